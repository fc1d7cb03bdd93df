/*
 * Validates the two fields, then posts them form-encoded to SIGNIN_URL inside a TaskBuilder work
 * operation. The JSON answer is read into a two-slot array shared with the post operation, which
 * passes it to onSignInAnswer. On success the token is stored through SessionProvider. Then the
 * locked instance or the tab bar's pending tab is opened, and the login screen finishes.
 */
package com.zentetix.miacore.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentetix.miacore.R;
import com.zentetix.miacore.utils.TaskBuilder;
import com.zentetix.miacore.utils.Utils;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Login screen (controller "LoginViewController"): signs in at the shop, keeps the session token and
 * opens what was locked: the login_locked_instance, else the tab the tab bar was asked to show.
 */
public class LoginViewController extends Activity {

    public static final String SIGNIN_URL = "https://api.shopbuilder.example/v2/signin.php";

    private EditText user;
    private EditText password;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_view);

        user = (EditText) findViewById(R.id.login_user);
        password = (EditText) findViewById(R.id.login_password);
        message = (TextView) findViewById(R.id.login_message);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // The user name is trimmed but the password is not, so spaces in a password are sent as
        // typed.
        final String userValue = user.getText().toString().trim();
        final String passwordValue = password.getText().toString();
        // Both fields must be non-empty; otherwise only the message is shown and no request is
        // made.
        if (userValue.length() == 0 || passwordValue.length() == 0) {
            message.setText(R.string.login_empty_field);
            return;
        }
        // Clears an earlier error before the new attempt.
        message.setText("");

        // answer[0] is the token, answer[1] the server's error message
        final String[] answer = new String[2];
        new TaskBuilder().addWorkOperation(new TaskBuilder.WorkOperation() {
            @Override
            public void doWork() {
                // run() is called directly, so the request executes on whatever thread runs
                // doWork, not on a new thread.
                HttpBackgroundThread request = new HttpBackgroundThread(LoginViewController.this, SIGNIN_URL,
                        new HttpBackgroundThread.OnDownloadListener() {
                            @Override
                            public void onJSONDownloadListener(ResponseObject responseObject, Class<?> caller, String url, String tag) {
                                try {
                                    JSONObject json = new JSONObject(responseObject.getString());
                                    // Success needs code 200 and a non-empty token. For example,
                                    // {"code":"200","token":"abc"} fills answer[0], while
                                    // {"code":"401","error":"Bad password"} fills answer[1].
                                    if ("200".equals(json.optString("code")) && json.optString("token").length() > 0) {
                                        answer[0] = json.optString("token");
                                    } else {
                                        answer[1] = json.optString("error");
                                    }
                                } catch (Exception e) {
                                    // A body that is not JSON leaves both slots null, which
                                    // onSignInAnswer shows as the generic failure.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> caller, String url, String key) {
                            }

                            // Non-2xx answers and connection failures leave both slots null, so
                            // they also end as the generic failure.
                            @Override
                            public void onError(ResponseObject responseObject, Class<?> caller, String url) {
                            }
                        });
                try {
                    request.setReq_mode("POST");
                    // URLEncoder turns "a b&c" into "a+b%26c", so the body keeps exactly one user
                    // field and one password field. Since it does not start with '{', it is sent
                    // as form data.
                    request.setPostData("user=" + URLEncoder.encode(userValue, "UTF-8")
                            + "&password=" + URLEncoder.encode(passwordValue, "UTF-8"));
                    request.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).addPostOperation(new TaskBuilder.PostOperation() {
            @Override
            public void doWork() {
                // answer is a final array so that both anonymous operations can share it while its
                // slots stay writable.
                onSignInAnswer(answer[0], answer[1]);
            }
        }).build().run();
    }

    private void onSignInAnswer(String token, String error) {
        if (token == null) {
            // A non-empty server error text is shown in place of the generic login_failed string.
            message.setText(error != null && error.length() > 0 ? error : getString(R.string.login_failed));
            return;
        }

        // The token is stored before any navigation, so the screen opened next already has the
        // session.
        SessionProvider.setSessionToken(this, token);

        // The locked instance is read from this screen's own intent extras.
        Object locked = Utils.getBundleValue(getIntent(), "login_locked_instance");
        if (locked != null && locked.toString().length() > 0) {
            NavigationFactory.getInstance().startActivityAfterPermissionRequests(this,
                    NavigationFactory.getInstance().getIntentByInstance(this, locked.toString()));
        } else if (AppTabBarActivity.getAppTabBarActivity() != null) {
            AppTabBarActivity.getAppTabBarActivity().resolveTabIntentTo();
        }
        // Every successful sign-in ends by closing the login screen.
        finish();
    }
}
