package com.evvilio.cslib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game server stand-in at the configured address and the game under Robolectric, its
 * Android host, and prints what the activity shows:
 * {@code mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		GameServer server = new GameServer();
		server.start(NGameDefinition.getMethodUrl(RuntimeEnvironment.getApplication(), ""));
		Activity activity = Robolectric.setupActivity(PolarClient.class);
		System.out.println("started " + activity.getClass().getName() + ", produce code "
				+ PolarClient.getProduceCode() + ", device id " + PolarClient.getUid());
		print(activity.getWindow().getDecorView(), "");
		server.stop();
	}

	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		System.out.println(indent + view.getClass().getSimpleName());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
