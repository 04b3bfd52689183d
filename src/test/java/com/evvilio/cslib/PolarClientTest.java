/*
 * Robolectric tests of the static bridge methods on PolarClient that game code calls: start-up
 * proxies and device id, lifecycle forwarding to the channel proxy, exit, analytics, market links,
 * clipboard, orientation, device strings and video playback. Most tests start the game with
 * Game.start() and then call PolarClient statics, which act on that running activity. Outcomes are
 * read from Robolectric shadows and from the static recorders JPushInterface.initialized and
 * Analytics.events.
 */
package com.evvilio.cslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowVideoView;

import cn.jpush.android.api.JPushInterface;
import de.analytics.Analytics;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.LuaSide.class)
public class PolarClientTest {

	@Test
	public void startMakesTheKorProxiesAndTheDeviceId() {
		// Both values are static and outlive a single test, so they are reset before start-up
		// writes to them.
		JPushInterface.initialized = false;
		Analytics.events.clear();
		PolarClient game = Game.start();
		assertTrue(game.getSdkProxy() instanceof SDKProxy_kor);
		assertTrue(game.m_pushcontorl instanceof PushSDKProxy_jp);
		assertTrue(JPushInterface.initialized);
		// Start-up records a single analytics event, a resume that carries the screen name.
		assertEquals(Arrays.asList("resume {screen=PolarClient}"), Analytics.events);
		// The id must be exactly 32 uppercase hexadecimal characters.
		assertTrue(PolarClient.getUid().matches("[0-9A-F]{32}"));
		assertEquals("kor", PolarClient.getProduceCode());

		// Holding the Bluetooth permission on a device without Bluetooth.
		PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo("com.evvilio.cslib");
		info.requestedPermissions = new String[] { "android.permission.BLUETOOTH" };
		info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Game.start();
		assertTrue(PolarClient.getUid().matches("[0-9A-F]{32}"));
	}

	@Test
	public void lifecycleReachesTheChannelProxy() throws Exception {
		// setup() already runs create, start and resume, so the recorder is swapped in afterwards
		// and only the callbacks that follow get recorded.
		ActivityController<PolarClient> controller = Game.build().setup();
		final List<String> calls = new ArrayList<String>();
		BaseSDKProxy recorder = new BaseSDKProxy(controller.get()) {
			public void onStart() { calls.add("start"); }
			public void onStop() { calls.add("stop"); }
			public void onRestart() { calls.add("restart"); }
			public void onResume() { calls.add("resume"); }
			public void onPause() { calls.add("pause"); }
			public void onFinish() { calls.add("finish"); }
			public void onDestroy() { calls.add("destroy"); }
		};
		// m_proxy is private, so reflection puts the recording proxy in its place.
		Field proxy = PolarClient.class.getDeclaredField("m_proxy");
		proxy.setAccessible(true);
		proxy.set(controller.get(), recorder);
		controller.pause().stop().restart().resume();
		controller.get().finish();
		controller.pause().stop().destroy();
		// The recorder logs restart before start, as Android calls onRestart ahead of onStart.
		// "finish" is logged at the finish() call, while the activity is still resumed and before
		// the pause, stop and destroy that follow.
		assertEquals(Arrays.asList("pause", "stop", "restart", "start", "resume", "finish", "pause", "stop", "destroy"), calls);
	}

	@Test
	public void exitFinishesTheGame() {
		PolarClient game = Game.start();
		PolarClient.doExit();
		assertTrue(game.isFinishing());
	}

	@Test
	public void everyAnalyticsCallReachesTheBackEndWithItsValues() {
		Game.start();
		// Clearing after start drops the resume event that start-up records, so only the calls
		// below are compared.
		Analytics.events.clear();
		PolarClient.doTdSetAccount("acc", 3, "Hero", "s1");
		PolarClient.doTdChangeLevel("acc", 4);
		PolarClient.doTdReceiveDiamond("acc", 50f, "quest");
		PolarClient.doTdChargeRequest("acc", "o1", "gem_1", 1.5f, "USD", 100f, "google");
		PolarClient.doTdChargeSuccess("acc", "o1");
		PolarClient.doTdPurchase("acc", "sword", 2, 30f);
		PolarClient.doTdUseitem("acc", "potion", 1);
		PolarClient.doTdBeginStage("acc", "1-1");
		PolarClient.doTdCompleteStage("acc", "1-1");
		PolarClient.doTdFailedStage("acc", "1-2", "boss");
		PolarClient.doTdStartEvent("gacha");
		PolarClient.doTdAddEventIntData("count", 10);
		PolarClient.doTdAddEventStrData("pool", "rare");
		PolarClient.doTdEndEvent();
		// Each call becomes one entry named after the method, with its values keyed by name and
		// floats printed as 50.0 and 1.5. The four calls from doTdStartEvent to doTdEndEvent add a
		// single entry, "gacha", that holds both data pairs.
		assertEquals(Arrays.asList(
				"setAccount {account=acc, level=3, name=Hero, server=s1}",
				"changeLevel {account=acc, level=4}",
				"receiveDiamond {account=acc, diamond=50.0, reason=quest}",
				"chargeRequest {account=acc, orderId=o1, pid=gem_1, currencyAmount=1.5, currencyType=USD, diamondAmount=100.0, paymentType=google}",
				"chargeSuccess {account=acc, orderId=o1}",
				"purchase {account=acc, item=sword, itemNum=2, diamondAmount=30.0}",
				"useItem {account=acc, item=potion, itemNum=1}",
				"beginStage {account=acc, stage=1-1}",
				"completeStage {account=acc, stage=1-1}",
				"failedStage {account=acc, stage=1-2, reason=boss}",
				"gacha {count=10, pool=rare}"), Analytics.events);
	}

	@Test
	public void marketClipboardOrientationAndDeviceStrings() {
		PolarClient game = Game.start();
		PolarClient.gotoGoogleMarket();
		// With no checks in place, the first call opens the market URI for this package.
		assertEquals(Uri.parse("market://details?id=com.evvilio.cslib"), shadowOf(game).getNextStartedActivity().getData());

		// Without a market app the store's web page opens.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evvilio.cslib"));
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		PolarClient.gotoGoogleMarket();
		assertEquals(web.getData(), shadowOf(game).getNextStartedActivity().getData());

		PolarClient.copyToClipBoard("code-123");
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// changeOrientation returns 1 here and sets the requested orientation on the game
		// activity.
		assertEquals(1, PolarClient.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		assertEquals(PolarClient.getDisplayRotation(), Cocos2dxHelper.naturalRotation);
		assertEquals(Build.MODEL, PolarClient.getModelString());
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), PolarClient.getSdkString());
		assertEquals(Build.VERSION.RELEASE, PolarClient.getReleaseVersion());
	}

	@Test
	public void videoPlaysTheFileAndClosesAtItsEndOrOnFailure() {
		PolarClient game = Game.start();
		PolarClient.playVideo("/sdcard/intro.mp4");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Cocos2dxVideo.class.getName(), intent.getComponent().getClassName());

		// The video activity is built from the captured intent, so the file path reaches it only
		// through that intent.
		Cocos2dxVideo video = Robolectric.buildActivity(Cocos2dxVideo.class, intent).setup().get();
		ShadowVideoView view = shadowOf(videoView(video));
		assertEquals("/sdcard/intro.mp4", view.getVideoPath());
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
		// Firing the completion listener with a null player must be enough to finish the activity.
		view.getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());

		Cocos2dxVideo failing = Robolectric.buildActivity(Cocos2dxVideo.class, intent).setup().get();
		// An error callback (what 1, extra 0) with a null player also finishes the activity.
		shadowOf(videoView(failing)).getOnErrorListener().onError(null, 1, 0);
		assertTrue(failing.isFinishing());
	}

	/**
	 * The VideoView is read as the first child of the content view.
	 */
	private static VideoView videoView(Cocos2dxVideo video) {
		return (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
	}
}
