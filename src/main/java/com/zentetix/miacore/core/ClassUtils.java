package com.zentetix.miacore.core;

import android.content.Context;
import android.content.Intent;

import com.zentetix.miacore.provider.Factory;
import com.zentetix.miacore.provider.factories.Controller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassUtils {

    /**
     * Builds the Intent for a controller: its android_controller class, with every string of the
     * controller map as an extra.
     *
     * @throws ClassNotFoundException when the map names no known controller class
     */
    public static Intent getController(ConcurrentHashMap<String, String> controller, Context ctx) throws ClassNotFoundException {
        String name = controller != null ? controller.get("android_controller") : null;
        Class<?> cls = name != null ? Factory.of(Controller.class).getControllerClass(name) : null;
        if (cls == null) {
            throw new ClassNotFoundException("No controller class for " + name);
        }

        Intent intent = new Intent(ctx, cls);
        for (Map.Entry<String, String> entry : controller.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }
}
