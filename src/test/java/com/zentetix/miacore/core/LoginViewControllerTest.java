/*
 * Runs the login screen against the shared shop server: signing in must store a session token that
 * the server maps to the user and then open what the login stood in front of, while an empty field
 * is refused. signIn fills both fields and taps the button, and waitFinished waits until the
 * screen finishes, since the sign-in completes after the click returns.
 */
package com.zentetix.miacore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.zentetix.miacore.R;
import com.zentetix.miacore.Screens;
import com.zentetix.miacore.widgets.bottomnavigationview.BottomNavigationViewNew;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginViewControllerTest {

    /**
     * One Screens.Shop serves every test in the class; its server is used to look up which user a
     * stored token belongs to.
     */
    @ClassRule
    public static final Screens.Shop shop = new Screens.Shop();

    /** Starts the login screen for intent, fills the fields and taps the button. */
    private static LoginViewController signIn(Intent intent, String user, String password) {
        LoginViewController login = Screens.start(LoginViewController.class, intent).get();
        ((EditText) login.findViewById(R.id.login_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    private static void waitFinished(final LoginViewController login) throws Exception {
        // Screens.waitFor polls the callable until it returns true.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    @Test
    public void signingInStoresTheTokenAndOpensWhatWasLocked() throws Exception {
        // the tab bar's "orders" needs a user: its item opens the login screen
        AppTabBarActivity home = Screens.start(AppTabBarActivity.class, new Intent()).get();
        BottomNavigationViewNew navigator = home.findViewById(R.id.navigator);
        navigator.setSelectedItemId(R.id.tabbar_tab_index_2);
        // Selecting "orders" while signed out puts the login's intent on the application's record,
        // and that same intent starts the login below.
        Intent loginIntent = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(LoginViewController.class.getName(), loginIntent.getComponent().getClassName());

        waitFinished(signIn(loginIntent, "ann", "secret"));
        assertEquals("ann", shop.server.userForToken(SessionProvider.getSessionToken(home)));
        // After signing in, the home shows tab 2 and selects item 2, the tab the login stood in
        // front of.
        assertEquals(2, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals(R.id.tabbar_tab_index_2, navigator.getSelectedItemId());

        // a screen locked by a container (login_locked_instance) is started after signing in
        while (shadowOf(Screens.app()).getNextStartedActivity() != null) { }
        // A login started with login_locked_instance "orders" opens a ComponentContainer for that
        // instance once signed in.
        waitFinished(signIn(new Intent(Screens.app(), LoginViewController.class).putExtra("login_locked_instance", "orders"), "bob", "pw"));
        Intent opened = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(ComponentContainer.class.getName(), opened.getComponent().getClassName());
        assertEquals("orders", opened.getStringExtra("instance_id"));
    }

    @Test
    public void emptyFieldIsRefused() throws Exception {
        // An empty password shows the login_empty_field message, keeps the screen open and stores
        // no token, so the token read is "".
        LoginViewController login = signIn(new Intent(), "ann", "");
        Screens.settle();
        assertEquals(login.getString(R.string.login_empty_field), ((TextView) login.findViewById(R.id.login_message)).getText().toString());
        assertFalse(login.isFinishing());
        assertEquals("", SessionProvider.getSessionToken(login));
    }
}
