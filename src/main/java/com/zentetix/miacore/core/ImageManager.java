package com.zentetix.miacore.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
     * The app's drawable named key, drawn into a bitmap. Without one, a plain grey square of
     * 24dp is given instead.
     */
    public Bitmap getImageF(String key) {
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        int id = (key == null || key.length() == 0) ? 0 : context.getResources().getIdentifier(key, "drawable", context.getPackageName());
        Drawable drawable = null;
        try {
            drawable = (id != 0) ? ContextCompat.getDrawable(context, id) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (drawable == null) {
            Bitmap placeholder = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            placeholder.eraseColor(Color.LTGRAY);
            return placeholder;
        }

        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
