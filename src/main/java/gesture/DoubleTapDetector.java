/*
 * Holds double-tap state that TapListener writes and callers read through isDoubleTap, plus a
 * TouchCallback. The constructor sets touch slop from the system configuration. It enables a
 * GestureDetector wired to a TapListener only when the app targets SDK 19 or higher, and flags
 * multi-touch from SDK 23.
 */
package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.ViewConfiguration;

public final class DoubleTapDetector {
	public final TouchCallback callback;
	public int touchSlop;
	public float tapSlopDistance;
	public boolean pressed;
	public boolean dragging;
	public long downTime;
	public long upTime;
	public float firstTapX;
	public float firstTapY;
	public float downX;
	public float downY;
	public float tapX;
	public float tapY;
	public int tapCount = 0;

	public boolean doubleTapEnabled;
	public boolean multiTouchEnabled;
	public GestureDetector detector;

	// The double-tap listener is only set up for apps targeting an SDK above 18.
	public DoubleTapDetector(Context context, GestureHandler.Listener callback) {
		this.callback = callback;
		ViewConfiguration config = ViewConfiguration.get(context);
		// Twice the scaled system slop, so a system slop of 8 px gives 16.
		touchSlop = 2 * config.getScaledTouchSlop();
		int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
		if (targetSdkVersion > 18) { // JELLY_BEAN_MR2
			doubleTapEnabled = true;
			if(this.detector == null) {
				TapListener listener = new TapListener(this);
				detector =  new GestureDetector(context, listener, null);
			}
		}

		if ( targetSdkVersion > 22 ) { // LOLLIPOP_MR1
			multiTouchEnabled = true;
		}
	}

	/**
	 * tapCount starts at 0, and TapListener sets it to 1 on a double tap.
	 */
	public boolean isDoubleTap() {
		return this.tapCount != 0;
	}

	public interface TouchCallback {
		void onUpdate(DoubleTapDetector detector);

		void onStart(DoubleTapDetector detector);

		void onFinish(DoubleTapDetector detector);
	}

}
