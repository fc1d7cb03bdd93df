/*
 * Edit text that rises while focused. It starts at 2dp elevation and, on each real focus change,
 * animates translationZ between 2dp and 8dp over 200 ms. The focus listener stores the new state
 * and posts one shared runnable to the main thread, which starts the animator for the latest
 * state.
 */
package com.zentetix.miacore.core;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;

public class ElevationEditText extends AppCompatEditText implements View.OnFocusChangeListener{
	
	private ObjectAnimator elevationUp;
	private ObjectAnimator elevationDown;

	
	private Handler handler;
	private Runnable runnable;
	private boolean hasFocus = false;
	
	public ElevationEditText(Context context) {
		super(context);
		init();
	}
	
	public ElevationEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public ElevationEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Elevation exists only from API 21. Example: at density 3, 2dp is 6 pixels.
			this.setTranslationZ(2*getContext().getResources().getDisplayMetrics().density);
			this.setElevation(2*getContext().getResources().getDisplayMetrics().density);
		}
		
		elevationUp = ObjectAnimator.ofFloat(ElevationEditText.this, "translationZ", 2*getContext().getResources().getDisplayMetrics().density, 8*getContext().getResources().getDisplayMetrics().density);
		elevationUp.setDuration(200);
		
		elevationDown = ObjectAnimator.ofFloat(ElevationEditText.this, "translationZ", 8*getContext().getResources().getDisplayMetrics().density, 2*getContext().getResources().getDisplayMetrics().density);
		elevationDown.setDuration(200);
		
		handler = new Handler(Looper.getMainLooper());
		runnable = new Runnable() {
			
			@Override
			public void run() {
				// Cancelling both first keeps a quick focus toggle from running two animations at
				// once.
				elevationUp.cancel();
				elevationDown.cancel();
				
				if( hasFocus ){
					elevationUp.start();
				}else{
					elevationDown.start();
				}
				
			}
		};
		
		this.setTag("textField");
		// Another setOnFocusChangeListener call would replace this listener and stop the
		// animation.
		this.setOnFocusChangeListener(this);
				
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A repeated callback with an unchanged state posts nothing.
		if( hasFocus != this.hasFocus ){
			
			this.hasFocus = hasFocus;
			
			handler.post(runnable);
		}
	}

}
