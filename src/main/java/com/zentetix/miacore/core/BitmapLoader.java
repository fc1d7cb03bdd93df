package com.zentetix.miacore.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads a drawable by key: a drawable resource name in the app package, else a file path, else an
 * http(s) URL. A URL is downloaded on the calling thread, so call it from a worker thread.
 */
public class BitmapLoader {

    /**
     * Returns null when the key is empty or nothing can be loaded for it.
     */
    public static Drawable getImage(String key, Context ctx) {
        if (key == null || key.length() == 0) {
            return null;
        }

        int id = ctx.getResources().getIdentifier(key, "drawable", ctx.getPackageName());
        if (id != 0) {
            return ContextCompat.getDrawable(ctx, id);
        }

        if (new File(key).isFile()) {
            return toDrawable(BitmapFactory.decodeFile(key), ctx);
        }

        if (key.startsWith("http://") || key.startsWith("https://")) {
            try {
                InputStream in = new URL(key).openStream();
                try {
                    return toDrawable(BitmapFactory.decodeStream(in), ctx);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static Drawable toDrawable(Bitmap bitmap, Context ctx) {
        return bitmap == null ? null : new BitmapDrawable(ctx.getResources(), bitmap);
    }
}
