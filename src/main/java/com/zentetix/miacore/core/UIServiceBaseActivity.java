package com.zentetix.miacore.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zentetix.miacore.R;
import com.zentetix.miacore.mcommerce.CartFragment;
import com.zentetix.miacore.permissions.PermissionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the screen activity: it binds UIService and owns the panels shown over the screen.
 */
public class UIServiceBaseActivity extends FragmentActivity {

    // Cart panel header: product values put into the header views with these tags.
    private static final String CART_COMPONENT = "{\"args\":{\"bindings\":["
            + "{\"data\":\"name\",\"view\":\"title\"},"
            + "{\"data\":\"price\",\"view\":\"price\"},"
            + "{\"data\":\"image\",\"view\":\"image\"}]}}";

    /**
     * Null until the service is bound.
     */
    protected UIService uiservice;

    protected CartFragment cartPanel;

    // Nothing opens a share panel; it stays null.
    protected CartFragment sharePanel;

    private boolean uiServiceBound;

    private ServiceConnection uiServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof UIService.LocalUIServiceBinder) {
                uiservice = ((UIService.LocalUIServiceBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            uiservice = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiServiceBound = bindService(new Intent(this, UIService.class), uiServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (uiServiceBound) {
            unbindService(uiServiceConnection);
            uiServiceBound = false;
        }
        uiservice = null;
        super.onDestroy();
    }

    /**
     * Android's answer to a permission request goes on to the PermissionManager that asked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens the cart panel for the product. The first call adds the panel in a layer over the
     * screen; later calls load the new product into it. The panel opens once the product is
     * loaded.
     */
    public void openCartPanel(JSONObject product) {
        JSONObject component;
        try {
            component = new JSONObject(CART_COMPONENT);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        if (cartPanel == null) {
            FrameLayout layer = new FrameLayout(this);
            layer.setId(R.id.cart_panel_container);
            ((ViewGroup) findViewById(android.R.id.content)).addView(layer,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            cartPanel = CartFragment.newInstance(component, new JSONObject(), product, true);
            // Now, so the panel's views exist before back asks whether it is open.
            getSupportFragmentManager().beginTransaction().add(R.id.cart_panel_container, cartPanel).commitNowAllowingStateLoss();
        } else {
            cartPanel.load(component, new JSONObject(), product);
        }
    }
}
