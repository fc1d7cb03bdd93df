package com.zentetix.miacore.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Zoomable image view on the PhotoView library: pinch, double tap and drag come from its
 * PhotoViewAttacher.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the zoom at once (no animation). focalX and focalY are fractions of the view's width
     * and height, so 0.5, 0.5 is the centre.
     */
    public void zoomTo(float scale, float focalX, float focalY) {
        setScale(scale, focalX * getWidth(), focalY * getHeight(), false);
    }

    /**
     * While zoom is on the attacher takes the touches, so a tap reaches the listener as a view
     * tap; with zoom off the view's own click handling calls it.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        super.setOnClickListener(listener);
        setOnViewTapListener(listener == null ? null : new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                listener.onClick(PhotoView.this);
            }
        });
    }
}
