/*
 * Sorts touches on Main's view into two areas by comparing coordinates with edges that Main has
 * recorded. Touches above cameraBottom within the shackle bounds mark the shackle as busy and go
 * to the gesture detector. Touches below it within the dial bounds turn the dial by the angle
 * change between events, mark the touched quadrant and also go to the gesture detector. Touches
 * outside both areas return false and are not consumed.
 */
package com.NorleDex;

import android.view.MotionEvent;
import android.view.View;

class DialTouchListener implements View.OnTouchListener {
	final Main activity;
	/**
	 * Angle of the previous touch point, used as the base for the next move's rotation delta.
	 */
	private double lastAngle;
	
	DialTouchListener(Main activity) {
		this.activity = activity;
	}
	
	public boolean onTouch(View view, MotionEvent event) {
		boolean passed = false;
		float touchX = event.getX(), touchY = event.getY();
		if (touchY < activity.cameraBottom) {
			if ((touchX < activity.settingsRight) || (touchX > activity.micLeft) || (touchY < activity.shackleTop) || (touchY > activity.shackleBaseTop)) {
				passed = false;
			} else {
				activity.shackleBusy = true;
				passed = true;
				activity.gestureDetector.onTouchEvent(event);
			}
		} else {
			if ((touchX < activity.logsRight) || (touchX > activity.bluetoothLeft) || (touchY < activity.cameraBottom) || (touchY > activity.gpsBottom)) {
				passed = false;
			} else {
				passed = true;
				// Moves the event into the dial image's coordinates; the shifted event is also
				// what the gesture detector receives below.
				event.offsetLocation(0, -activity.dialImage.getTop());
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A new press clears the quadrant marks of the last gesture and stops any
						// running fling, since FlingRunnable continues only while dialInitialized
						// is true.
						for (int i = 0; i < activity.pressedFlags.length; i++) {
							activity.pressedFlags[i] = false;
						}
						activity.dialInitialized = false;
						lastAngle = activity.angleOf(event.getX(), event.getY());
						activity.rotateCount = 0;
						if (activity.dialMode != 1) {
							activity.refreshLockIcons();
						}
						break;
					case MotionEvent.ACTION_UP:
						activity.dialInitialized = true;
						break;
					case MotionEvent.ACTION_MOVE:
						double currentAngle = activity.angleOf(event.getX(), event.getY());
						// Each move turns the dial by the change in angle; for example, angles of
						// 30 and then 45 turn it by 15.
						activity.rotateDial((float) (currentAngle - lastAngle));
						lastAngle = currentAngle;
						break;
				}
				// The y argument is flipped so that it grows upward from the dial's centre;
				// FlingGestureListener later reads the marked pressedFlags entry.
				activity.pressedFlags[Main.quadrantOf((event.getX() - activity.dialWidth / 2), activity.dialHeight - event.getY() - activity.dialHeight / 2)] = true;
				activity.gestureDetector.onTouchEvent(event);
			}
		}
		return passed;
	}
}
