package com.zentetix.miacore.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentetix.miacore.R;
import com.zentetix.miacore.provider.Factory;
import com.zentetix.miacore.provider.factories.Controller;
import com.zentetix.miacore.utils.StringUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The left drawer menu: a sign-in row, then one row per app section. A tapped section is marked
 * and handed to the listener.
 */
public class MIABaseMenuSlidingContainer {

    private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers;
    private Activity activity;
    private OnMenuListener listener;
    private int lastPosition;

    // Rows of the last view built: the sign-in row first, then the sections in order.
    private LinearLayout list;
    private TextView loginRow;

    public MIABaseMenuSlidingContainer(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers, Activity activity,
                                       OnMenuListener listener, int lastPosition) {
        this.controllers = controllers;
        this.activity = activity;
        this.listener = listener;
        this.lastPosition = lastPosition;
    }

    /**
     * Builds a new view each time; the rows are tagged "menu_login" and "menu_item_" + position.
     */
    public View createView() {
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);

        loginRow = createRow("menu_login");
        loginRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSignedIn()) {
                    listener.onCloseMenu();
                    Intent loginIntent = new Intent(activity, Factory.of(Controller.class).getControllerClass("LoginViewController"));
                    NavigationFactory.getInstance().startActivityAfterPermissionRequests(activity, loginIntent);
                }
            }
        });
        list.addView(loginRow);

        if (controllers != null) {
            for (int i = 0; i < controllers.size(); i++) {
                final int position = i;
                final ConcurrentHashMap<String, String> controller = controllers.get(i);
                TextView row = createRow("menu_item_" + i);
                row.setText(getLocalizedTitle(activity, controller.get("title_key")));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lastPosition = position;
                        styleView();
                        String instanceId = controller.get("instance_id");
                        listener.onSectionSelected(instanceId, controller.get("android_controller"), position,
                                NavigationFactory.getInstance().getIntentByInstance(activity, instanceId));
                    }
                });
                list.addView(row);
            }
        }

        styleView();
        return scrollView;
    }

    /**
     * Marks the last chosen section (selected and bold) and refreshes the sign-in row.
     */
    public void styleView() {
        if (list == null) {
            return;
        }
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            boolean selected = (i - 1) == lastPosition;
            row.setSelected(selected);
            row.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            row.setBackgroundColor(selected ? 0x1F000000 : Color.TRANSPARENT);
        }
        styleLoginViews();
    }

    /**
     * "Signed in" while SessionProvider holds a token, else "Sign in" (a tap opens the login
     * screen).
     */
    public void styleLoginViews() {
        if (loginRow != null) {
            loginRow.setText(isSignedIn() ? R.string.menu_signed_in : R.string.menu_sign_in);
        }
    }

    private boolean isSignedIn() {
        return SessionProvider.getSessionToken(activity).length() > 0;
    }

    private TextView createRow(String tag) {
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        TextView row = new TextView(activity);
        row.setTag(tag);
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.DKGRAY);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * The setting named titleKey, localized through the app string of the same (normalized) name
     * as the tab bar does; the key itself when there is no such setting.
     */
    public static String getLocalizedTitle(Context context, String titleKey) {
        if (titleKey == null) {
            return "";
        }
        String title = IPConstants.getKeySafely(titleKey);
        if (title.length() == 0) {
            return titleKey;
        }
        return StringUtils.localizeRaw(context, title);
    }

    public interface OnMenuListener {
        void onSectionSelected(String instanceId, String activity_name, int position, Intent intent);

        void onCloseMenu();

        void onMenuClosed();
    }
}
