package com.zentetix.miacore.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Gives icon bitmaps by key, such as the tab bar's icons.
 */
public class ImageManager {

    private Context context;

    public ImageManager(Context context) {
        this.context = context;
    }

    /**
     * The app's drawable named key, drawn into a bitmap; null when the app has none.
     */
    public Bitmap getBitmap(String key) {
        int id = (key == null || key.length() == 0) ? 0 : context.getResources().getIdentifier(key, "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, id);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
