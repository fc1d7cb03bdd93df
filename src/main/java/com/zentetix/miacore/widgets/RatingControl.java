package com.zentetix.miacore.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws five stars side by side in one colour, each centred in a fifth of the width.
 */
public class RatingControl extends View {

    private static final int STARS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public RatingControl(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
    }

    public RatingControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) STARS;
        float outer = Math.min(cell, getHeight()) / 2f;
        float inner = outer * 0.4f;
        float cy = getHeight() / 2f;

        for (int s = 0; s < STARS; s++) {
            float cx = cell * s + cell / 2f;
            star.reset();
            // Ten points, alternating outer and inner radius, starting at the top.
            for (int i = 0; i < 10; i++) {
                double angle = Math.PI / 5 * i - Math.PI / 2;
                float r = (i % 2 == 0) ? outer : inner;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (i == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            canvas.drawPath(star, paint);
        }
    }
}
