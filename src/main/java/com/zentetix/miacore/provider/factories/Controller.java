package com.zentetix.miacore.provider.factories;

import com.zentetix.miacore.core.ComponentContainer;
import com.zentetix.miacore.core.LoginViewController;

import java.util.HashMap;
import java.util.Locale;

/**
 * Resolves controller names (a controller's "android_controller") to activity classes.
 */
public class Controller {

    private static final HashMap<String, Class<?>> controllers = new HashMap<>();

    static {
        controllers.put("componentcontainer", ComponentContainer.class);
        controllers.put("miacomponentcontainer", ComponentContainer.class);
        controllers.put("loginviewcontroller", LoginViewController.class);
    }

    /**
     * @return the activity class for the name (any case), or null when the name is unknown
     */
    public Class<?> getControllerClass(String name) {
        return controllers.get(name.toLowerCase(Locale.ROOT));
    }
}
