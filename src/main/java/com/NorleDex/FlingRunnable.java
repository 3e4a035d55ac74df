package com.NorleDex;

class FlingRunnable implements Runnable {
	final Main activity;
	private float velocity;
	
	public FlingRunnable(Main activity, float velocity) {
		this.activity = activity;
		this.velocity = velocity;
	}
	
	// Keeps turning the dial with a decaying velocity until it falls below the threshold
	public void run() {
		if (Math.abs(velocity) > 5 && activity.dialInitialized) {
			activity.rotateDial(velocity / 75);
			// Example: 400 px/s falls below 5 after about 68 steps.
			velocity /= 1.0666F;
			activity.dialImage.post(this);
		}
	}
}
