/*
 * Runs on each global layout pass of Main's view tree, but does its work only while both recorded
 * dial dimensions are still zero. On that pass it stretches the dial image view to the screen
 * height and records the view's size. It then centres a shared, scaled dial bitmap in the view
 * through the shared dial matrix.
 */
package com.NorleDex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

class DialLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final Main activity;
	
	DialLayoutListener(Main activity) {
		this.activity = activity;
	}
	
	public void onGlobalLayout() {
		// Zero width and height mark the first pass; once they are set, later layout passes do
		// nothing.
		if (activity.dialHeight == 0 && activity.dialWidth == 0) {
			if (Main.dialBitmap == null) {
				// The static bitmap is decoded once and scaled to a square whose side is the lock
				// body image's width.
				Main.dialBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.dial), activity.lockBodyImage.getWidth(), activity.lockBodyImage.getWidth(), true);
			}
			
			activity.layoutParams = (RelativeLayout.LayoutParams) activity.dialImage.getLayoutParams();
			activity.layoutParams.height = activity.screenHeight;
			activity.dialImage.setLayoutParams(activity.layoutParams);
			activity.dialHeight = activity.dialImage.getHeight();
			activity.dialWidth = activity.dialImage.getWidth();
			// Center the dial bitmap inside the image view
			float x = activity.dialWidth / 2 - Main.dialBitmap.getWidth() / 2;
			// With a 900-high view and a 400-high bitmap, y = 450 - 200 = 250, so the bitmap's
			// centre meets the view's centre.
			float y = activity.dialHeight / 2 - Main.dialBitmap.getHeight() / 2;
			// postTranslate adds onto the static matrix's current transform rather than replacing
			// it.
			Main.dialMatrix.postTranslate(x, y);
			activity.dialImage.setImageBitmap(Main.dialBitmap);
			activity.dialImage.setImageMatrix(Main.dialMatrix);
		}
	}
}
