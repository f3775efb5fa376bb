package com.solletor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** MainActivity's events reach React Native's instance manager and the permission listener. */
@RunWith(AppTestRunner.class)
public class ActivityEventsTest {

    @Test
    public void eventsReachReactNative() throws Exception {
        MainActivity activity = AppHarness.startMainActivity();

        // A permission result reaches the listener that asked for it.
        List<int[]> results = new ArrayList<>();
        String[] camera = {"android.permission.CAMERA"};
        activity.requestPermissions(camera, 7, (code, permissions, grants) -> results.add(grants));
        assertArrayEquals(camera, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(7, camera, new int[] {0});
        assertArrayEquals(new int[] {0}, results.get(0));

        // With no JavaScript context, back falls through to the activity's own default.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        ReactInstanceManager manager = mock(ReactInstanceManager.class);
        MainActivity.reactInstanceManager = manager;
        Intent data = new Intent();
        activity.onActivityResult(1, 2, data);
        verify(manager).onActivityResult(activity, 1, 2, data);
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        verify(manager).showDevOptionsDialog();
        activity.onPause();
        verify(manager).onHostPause(activity);
        activity.onResume();
        verify(manager).onHostResume(same(activity), same(activity));
        activity.onDestroy();
        verify(manager).onHostDestroy(activity);
    }
}
