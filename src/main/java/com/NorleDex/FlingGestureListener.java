/*
 * Interprets flings reported by Main's gesture detector. When DialTouchListener has marked the
 * shackle busy, a vertical fling of more than 10 pixels at over 50 per second can lift or drop the
 * shackle. That happens only when no animation is running and the saved shackle state allows it,
 * and only for the pro license; other licenses get a toast. Any other fling spins the dial: its
 * start and end quadrants pick the direction, and FlingRunnable is posted to keep turning it.
 */
package com.NorleDex;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
	final Main activity;
	
	FlingGestureListener(Main activity) {
		this.activity = activity;
	}
	
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		// Cleared at once, so the next fling goes to the dial unless the shackle is touched again.
		if (activity.shackleBusy) {
			activity.shackleBusy = false;
			// Screen y grows downward, so a positive difference is a downward swipe; for example,
			// y going from 200 to 260 at a velocity of 300 passes.
			if ((event2.getY() - event1.getY() > 10) && (Math.abs(velocityY) > 50)) {
				if (!activity.animating) {
					if (!activity.appFunctions.getPrefBoolean("prefs_shackle_down")) {
						if (activity.vibrationGestures) {
							activity.vibrateShort();
						}
						if (!activity.licenseType.equals("pro")) {
							activity.showProToast();
						} else {
							activity.liftShackle();
						}
					}
				}
			} else if ((event1.getY() - event2.getY() > 10) && (Math.abs(velocityY) > 50)) {
				if (!activity.animating) {
					if (activity.appFunctions.getPrefBoolean("prefs_shackle_down")) {
						if (activity.vibrationGestures) {
							activity.vibrateShort();
						}
						if (!activity.licenseType.equals("pro")) {
							activity.showProToast();
						} else {
							activity.dropShackle();
						}
					}
				}
			}
		} else {
			if (activity.dialMode == 2) {
				// In precise mode each velocity component is clamped to ±400, so a fling of 900
				// counts as 400 and the dial spins less.
				if (velocityY > 400) velocityY = 400;
				if (velocityY < -400) velocityY = -400;
				if (velocityX > 400) velocityX = 400;
				if (velocityX < -400) velocityX = -400;
			}
			int quadrant1 = Main.quadrantOf((event1.getX() - activity.dialWidth / 2), activity.dialHeight - event1.getY() - activity.dialHeight / 2);
			int quadrant2 = Main.quadrantOf((event2.getX() - activity.dialWidth / 2), activity.dialHeight - event2.getY() - activity.dialHeight / 2);
			float velocity = 0;
			// Flings through these quadrant pairs turn the dial the other way
			if (((quadrant1 == 2) && (quadrant2 == 2) && (Math.abs(velocityX) < Math.abs(velocityY))) || ((quadrant1 == 3) && (quadrant2 == 3)) || ((quadrant1 == 1) && (quadrant2 == 3)) || ((quadrant1 == 4) && (quadrant2 == 4) && (Math.abs(velocityX) > Math.abs(velocityY))) || ((quadrant1 == 2) && (quadrant2 == 3)) || ((quadrant1 == 3) && (quadrant2 == 2)) || ((quadrant1 == 3) && (quadrant2 == 4)) || ((quadrant1 == 4) && (quadrant2 == 3)) || ((quadrant1 == 2) && (quadrant2 == 4) && activity.pressedFlags[3]) || ((quadrant1 == 4) && (quadrant2 == 2) && activity.pressedFlags[3])) {
				// Both components are summed into one signed speed; for example, velocityX 100 and
				// velocityY 300 give -400 here and 400 in the else branch.
				velocity = -1 * (velocityX + velocityY);
			} else {
				velocity = velocityX + velocityY;
			}
			// Posting to the dial image runs the fling on the UI thread after the current event
			// finishes.
			activity.dialImage.post(new FlingRunnable(activity, velocity));
		}
		return true;
	}
}
