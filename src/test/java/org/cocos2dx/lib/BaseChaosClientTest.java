/*
 * Starts BaseChaosClient under Robolectric and checks four things. The engine's LuaGLSurfaceView
 * becomes the content view. The static helpers report the device's model, SDK level, release and
 * rotation. changeOrientation applies a requested orientation and updates
 * Cocos2dxHelper.naturalRotation. An activity restored from saved state goes back to landscape.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseChaosClientTest {

	@Test
	public void startShowsTheEngineViewAndReadsTheProduceCode() {
		BaseChaosClient activity = Robolectric.setupActivity(BaseChaosClient.class);
		assertTrue(activity.findViewById(android.R.id.content) != null);
		assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)
				instanceof LuaGLSurfaceView);
		// The shipped WX_ONEKEY_CHANNEL_ID is not a number, so it reads as 0.
		assertEquals("0", BaseChaosClient.produce_code);
	}

	@Test
	public void changeOrientationAsksAndHandsOnTheRotation() {
		Robolectric.setupActivity(BaseChaosClient.class);
		// Set to -1 first, so the assertion below proves that changeOrientation wrote the current
		// display rotation.
		Cocos2dxHelper.naturalRotation = -1;
		assertEquals(1, BaseChaosClient.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, BaseChaosClient.mainActivity.getRequestedOrientation());
		assertEquals(BaseChaosClient.getDisplayRotation(), Cocos2dxHelper.naturalRotation);
	}

	@Test
	public void deviceStringsAreTheDevicesValues() {
		Robolectric.setupActivity(BaseChaosClient.class);
		assertEquals(Build.MODEL, BaseChaosClient.getModelString());
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), BaseChaosClient.getSdkString());
		assertEquals(Build.VERSION.RELEASE, BaseChaosClient.getReleaseVersion());
		// The display rotation is one of the four Surface rotation values, 0 to 3.
		assertTrue(BaseChaosClient.getDisplayRotation() >= 0 && BaseChaosClient.getDisplayRotation() <= 3);
	}

	@Test
	public void restoringStatePutsItBackIntoLandscape() {
		ActivityController<BaseChaosClient> controller = Robolectric.buildActivity(BaseChaosClient.class).setup();
		BaseChaosClient.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Bundle state = new Bundle();
		// The portrait request is made before saving, so a landscape result shows that restoring
		// does not carry it over.
		controller.pause().saveInstanceState(state).stop().destroy();
		BaseChaosClient restored = Robolectric.buildActivity(BaseChaosClient.class).create(state).start()
				.restoreInstanceState(state).get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, restored.getRequestedOrientation());
	}
}
