/*
 * Robolectric tests drive the About page of the style-2 entry screen through its update check and
 * APK download, setting network state and card stats per test. Update work runs off the main
 * thread, so await polls while idling the main looper, and checkForUpdate waits until the result
 * layout is attached. setUp records which host paths already exist, so tearDown removes only the
 * saved APK and the paths the download created.
 */
package com.evmelin.dreye.mm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The About page's update check and download against the update service's stand-in (stubs/update). */
@RunWith(RobolectricTestRunner.class)
public class ShareLayoutUpdateTest {
	private static final String APK = "MultimediaRoom_1.0.1.apk";
	// what the apk_download button's createDB makes on the host
	private static final String[] MADE = {"/data/data/com.evmelin.dreye.mm/databases/webview.db",
			"/data/data/com.evmelin.dreye.mm/databases/webviewCache.db", "/data/data/com.evmelin.dreye.mm/databases",
			"/data/data/com.evmelin.dreye.mm", "/data/data", "/data"};
	/**
	 * Entries of MADE that existed before the test; tearDown leaves these alone.
	 */
	private final List<String> existed = new ArrayList<String>();
	private MMEntryView activity;
	private ShareLayout about;

	@Before
	public void setUp() {
		for (String path : MADE)
			if (new File(path).exists())
				existed.add(path);
		activity = Robolectric.buildActivity(MMEntryView.class).setup().get();
		// Style 2 is chosen before switching to the About tab because the page is read from the
		// style-2 flipper.
		activity.thisIsStyle2();
		activity.changeTab(MMEntryView.ABOUT_LAYOUTTAG);
		about = (ShareLayout) ((ViewFlipper) activity.findViewById(R.id.style2entryview_flipper)).getCurrentView();
		setNetwork(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered card stats give the download free space; the no-room case clears them.
		ShadowStatFs.registerStats("/sdcard/", 1000, 1000, 1000);
	}

	@After
	public void tearDown() {
		new File("/sdcard/" + APK).delete();
		// MADE runs from the deepest path outward, so each directory's contents are gone by the
		// time File.delete reaches it.
		for (String path : MADE)
			if (!existed.contains(path))
				new File(path).delete();
	}

	private void setNetwork(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private void checkForUpdate() throws InterruptedException {
		activity.findViewById(R.id.btn_update).performClick();
		// The check is done once aboutLayout02 has a parent, that is, once the result layout is on
		// screen.
		await(() -> about.aboutLayout02.getParent() != null);
	}

	@Test
	public void updateCheckShowsTheNewerVersion() throws InterruptedException {
		activity.findViewById(R.id.btn_update).performClick();
		Dialog check = ShadowDialog.getLatestDialog();
		// The progress dialog shows while the check runs and is dismissed when the result arrives.
		assertTrue(check instanceof ProgressDialog && check.isShowing());
		await(() -> about.aboutLayout02.getParent() != null);
		assertFalse(check.isShowing());
		String info = about.apkUpdateTextView.getText().toString();
		for (String part : new String[]{"Multimedia Room", "1.0.1", "2013-05-20", "Plays flash files faster."})
			assertTrue(info, info.contains(part));
		assertEquals(View.VISIBLE, about.btnApkDownload.getVisibility());
	}

	@Test
	public void downloadSavesTheApkOnTheSdCardAndInstallsIt() throws Exception {
		checkForUpdate();
		about.btnApkDownload.performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		await(() -> !progress.isShowing());
		File saved = new File("/sdcard/" + APK);
		// The saved file must match the APK under stubs/update byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/update/apk/" + APK).toPath()), Files.readAllBytes(saved.toPath()));
		Intent install = shadowOf(activity).getNextStartedActivity();
		// The install intent views the saved file's URI with the package-archive MIME type.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void noNetworkAndNoRoomAreShownAndCancelDeletesTheDownload() throws Exception {
		setNetwork(false);
		checkForUpdate();
		// Offline, the check shows nonettitle and hides the download button.
		assertEquals(activity.getString(R.string.nonettitle), about.apkUpdateTextView.getText().toString());
		assertEquals(View.GONE, about.btnApkDownload.getVisibility());

		setNetwork(true);
		// The About button returns to the first layout so the next check can be awaited again.
		about.btnAbout.performClick();
		checkForUpdate();
		// Resetting the stats leaves the card with no registered space, and the download reports
		// nomemory.
		ShadowStatFs.reset();
		about.btnApkDownload.performClick();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getString(R.string.nomemory), about.apkUpdateTextView.getText().toString());

		ShadowStatFs.registerStats("/sdcard/", 1000, 1000, 1000);
		about.btnApkDownload.performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		File saved = new File("/sdcard/" + APK);
		long size = new File("stubs/update/apk/" + APK).length();
		// Polls the file length, without idling the looper, until it reaches the full APK size or
		// about ten seconds pass.
		for (int i = 0; i < 1000 && saved.length() < size; i++)
			Thread.sleep(10);
		assertEquals(size, saved.length());
		// The positive button on the progress dialog cancels, and the saved file is deleted.
		progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(saved.exists());
	}
}
