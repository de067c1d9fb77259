/*
 * Checks AppInfo with a fresh instance per test, built on an activity that is not created and a
 * main-looper handler. apk_checkUpdateVersion gives 0 for en and 5 for the other languages tried
 * with the same code and app name. After a check, apk_downloadApk writes the apk under
 * /dreye/dict/ when external storage is removed or /sdcard has no available blocks.
 */
package com.evmelin.dreye.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** AppInfo against the update service's stand-in (stubs/update), whose data names these versions. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
	/**
	 * Passed unchanged to every check, so only the language differs between the answers.
	 */
	private static final String PCODE = "OzgwMCo0ODA7OzAwMEFEMDAw";
	private final File onSdCard = new File("/sdcard/MultimediaRoom_1.0.1.apk");
	private final File onDevice = new File("/dreye/dict/MultimediaRoom_1.0.1.apk");
	private AppInfo appInfo;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		appInfo = new AppInfo(activity, new Handler(Looper.getMainLooper()));
	}

	@After
	public void tearDown() {
		onSdCard.delete();
		onDevice.delete();
	}

	@Test
	public void versionsAreComparedPartByPartWithVersionName() {
		assertEquals(0, appInfo.apk_checkUpdateVersion(PCODE, "media", "en"));
		assertEquals(5, appInfo.apk_checkUpdateVersion(PCODE, "media", "de"));
		assertEquals(5, appInfo.apk_checkUpdateVersion(PCODE, "media", "fr"));
		assertEquals(5, appInfo.apk_checkUpdateVersion(PCODE, "media", "xx"));
	}

	@Test
	public void withoutSdCardOrRoomOnItTheApkGoesToTheDeviceFolder() {
		assertEquals(0, appInfo.apk_checkUpdateVersion(PCODE, "media", "en"));
		ShadowStatFs.registerStats("/dreye/dict/", 1000, 1000, 1000);
		// Storage is removed although /sdcard reports 1000 available blocks, so removal alone must
		// send the apk to the device folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ShadowStatFs.registerStats("/sdcard/", 1000, 1000, 1000);
		assertEquals(0, appInfo.apk_downloadApk());
		assertTrue(onDevice.delete());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted now, but with 0 available blocks, so the card must again be passed over.
		ShadowStatFs.registerStats("/sdcard/", 1000, 1000, 0);
		assertEquals(0, appInfo.apk_downloadApk());
		assertTrue(onDevice.exists());
		assertFalse(onSdCard.exists());
	}
}
