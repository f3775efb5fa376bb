/*
 * A gesture listener that writes a double tap's position into its DoubleTapDetector and marks the
 * tap, so isDoubleTap turns true.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Records where a double tap happened on the detector.
 */
public final class TapListener extends GestureDetector.SimpleOnGestureListener {
	public final DoubleTapDetector detector;
	
	public TapListener(DoubleTapDetector detector) {
		this.detector = detector;
	}
	
	@Override
	public final boolean onDoubleTap(MotionEvent event) {
		// GestureDetector passes the down event of the first tap.
		this.detector.tapX = event.getX();
		this.detector.tapY = event.getY();
		this.detector.tapCount = 1;
		// Returning true marks the event as consumed.
		return true;
	}
}
