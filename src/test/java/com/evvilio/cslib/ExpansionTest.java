/*
 * Checks how the game handles its expansion OBB file, controlled by manifest meta-data that is set
 * before each start. Each test starts with no engine expansion path and meta-data naming version 3
 * with size "5L". Each test writes a zero-filled file of a chosen length at the main.3 path. The
 * Lua natives are shadowed by Game.LuaSide, which records native calls.
 */
package com.evvilio.cslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.LuaSide.class)
public class ExpansionTest {

	private final File obb = new File(Environment.getExternalStorageDirectory(),
			"Android/obb/com.evvilio.cslib/main.3.com.evvilio.cslib.obb");

	@Before
	public void useExpansionVersion3Of5Bytes() {
		// expansionPath is static, so it is reset here; otherwise a path set in one test would
		// carry over into the next test's checks.
		Cocos2dxHelper.expansionPath = null;
		Game.metaData().putInt("expansion_main_version", 3);
		Game.metaData().putString("expansion_main_bytes", "5L");
	}

	private void writeObb(int bytes) throws Exception {
		obb.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(obb);
		out.write(new byte[bytes]);
		out.close();
	}

	@Test
	public void withoutExpansionNothingIsNeededAndNothingDownloads() throws Exception {
		writeObb(5);
		Game.start();
		assertFalse(PolarClient.getIsNeedExpansionFile());
		assertNull(Cocos2dxHelper.expansionPath);
		assertEquals("", PolarClient.getDownloadExpansionState());
		assertEquals(0, PolarClient.getDownloadExpansionProgressNow());
		assertEquals(0, PolarClient.getDownloadExpansionProgressTotal());
	}

	@Test
	public void onlyAFileOfTheRightSizeReachesTheEngine() throws Exception {
		Game.metaData().putBoolean("use_expansion", true);
		// A 4-byte file does not match the size in the meta-data, so the game still needs the
		// expansion and passes no path to the engine. Rewriting the file at 5 bytes and starting
		// again passes the file's path.
		writeObb(4);
		Game.start();
		assertTrue(PolarClient.getIsNeedExpansionFile());
		assertNull(Cocos2dxHelper.expansionPath);

		writeObb(5);
		Game.start();
		assertEquals(obb.getPath(), Cocos2dxHelper.expansionPath);
	}

	@Test
	public void aMissingFileIsDownloadedAndRefusedByLicensing() throws Exception {
		Game.metaData().putBoolean("use_expansion", true);
		Game.start();
		assertNull(Cocos2dxHelper.expansionPath);
		PolarClient.startDownloadExpansionFile();
		// The test expects state "2" right after the download starts and "15" once the main looper
		// has run, with both progress counters still at 0.
		assertEquals("2", PolarClient.getDownloadExpansionState());
		Game.idle();
		assertEquals("15", PolarClient.getDownloadExpansionState());
		assertEquals(0, PolarClient.getDownloadExpansionProgressNow());
		assertEquals(0, PolarClient.getDownloadExpansionProgressTotal());
	}
}
