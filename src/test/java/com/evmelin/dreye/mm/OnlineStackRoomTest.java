/*
 * Robolectric tests drive the OnlineStackRoom activity: starting it with a URL intent, using its
 * toolbar and back key, and having its web view client take over file links so media is downloaded
 * into per-type folders under the video root. Other tests cover the cases that are refused or
 * cancelled, the wake lock, and leaving the screen mid-download. setUp mounts the card, registers
 * free space, turns the network on, gives one Wi-Fi scan result and resets the toast state;
 * tearDown destroys the screen and deletes the folders and database. Downloads run off the main
 * thread, so tests poll with await, which idles the main looper.
 */
package com.evmelin.dreye.mm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmelin.dreye.database.MMDataBaseHelper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The store is the local stand-in in stubs/store, found through the internet_site string. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStackRoomTest {
    /**
     * Root of the saved-media folders; saved() appends a folder-name resource and a file name, and
     * tearDown clears three folders beneath it.
     */
    private static final String VIDEO = "/sdcard/dreye/video/";
    private final Context app = RuntimeEnvironment.getApplication();
    private final String site = app.getString(R.string.internet_site);
    /**
     * Keeps everything up to and including the last slash of the home page address, so tap(name)
     * builds a link to a file beside that page.
     */
    private final String store = site.substring(0, site.lastIndexOf('/') + 1);
    private ActivityController<OnlineStackRoom> controller;
    private OnlineStackRoom room;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        // Each test starts with a mounted card whose stat reports 1000 total, free and available
        // blocks; single tests then unmount it or register zero free blocks to reach the refusal
        // toasts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/sdcard", 1000, 1000, 1000);
        network(true);
        // One scan result lets downloads proceed; the test that empties this list expects the
        // wifistop message instead of a saved file.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Collections.singletonList(new ScanResult()));
        clearToast();
    }

    @After
    public void tearDown() throws Exception {
        // A test that never called start() leaves controller null, and a screen a test already
        // destroyed is skipped so the lifecycle is not driven twice.
        if (controller != null && !room.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Files are deleted before their folder because File.delete only removes an empty
        // directory.
        for (int folder : new int[] {R.string.folder_name13, R.string.folder_name22, R.string.folder_name3}) {
            File dir = saved(folder, "");
            File[] files = dir.listFiles();
            // listFiles returns null when the folder was never created, which the loop condition
            // absorbs.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            dir.delete();
        }
        // The download test opens this same name as a database path, so removing it keeps history
        // rows out of later tests.
        new File(MMDataBaseHelper.DATABASE_NAME).delete();
    }

    private void network(boolean on) {
        // A null active network reads as offline; the connected Wi-Fi info is what the refusal and
        // cancel tests switch away from.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
                : null);
    }

    private void clearToast() throws Exception {
        ShadowToast.reset();
        // toastFlash is static, so reflection resets it along with the shadow toast list;
        // otherwise a value left by an earlier test or toast would carry into the next check.
        Field flash = OnlineStackRoom.class.getDeclaredField("toastFlash");
        flash.setAccessible(true);
        flash.set(null, false);
    }

    private Intent intent(String url) {
        return new Intent(app, OnlineStackRoom.class).putExtra("URL", url).putExtra("STYLE", 1);
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the web view
        // and its client exist before a test taps a link.
        controller = Robolectric.buildActivity(OnlineStackRoom.class, intent).setup();
        room = controller.get();
        // The web view is reached as the first child of the container, which ties these tests to
        // that layout.
        web = (WebView) ((ViewGroup) room.findViewById(R.id.WebContainer)).getChildAt(0);
    }

    private boolean tap(String name) {
        // Calls the web view client's link hook directly with a file beside the home page; the
        // tests assert its result: true when the room takes the link over, false for the refused
        // file types.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store + name);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper each round so
        // work posted from the download thread runs; the final assertion fails the test on
        // timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void awaitToast(int id) throws Exception {
        String text = room.getString(id);
        await(() -> {
            Toast toast = ShadowToast.getLatestToast();
            // The toast's first child holds the text; endsWith lets the shown text carry something
            // before the resource message.
            return toast != null && ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString().endsWith(text);
        });
        // Cleared after a match so the next awaitToast cannot succeed on this same toast.
        clearToast();
    }

    private String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    private File saved(int folder, String name) {
        return new File(VIDEO + app.getString(folder) + "/" + name);
    }

    @Test
    public void opensTheStoreInTheWebContainerAndFollowsPageHistory() {
        start(intent(site));
        ShadowWebView shadow = shadowOf(web);
        assertEquals(site, shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.TextSize.NORMAL, web.getSettings().getTextSize());
        // Two history entries put the page on the second one, so after onPageFinished back is
        // enabled and forward is not, and the title label copies the web view's title.
        shadow.pushEntryToHistory(site);
        shadow.pushEntryToHistory(store + "kongzi01.mp4");
        shadow.getWebViewClient().onPageFinished(web, store + "kongzi01.mp4");
        assertEquals(web.getTitle(), ((TextView) room.findViewById(R.id.WebPageName)).getText().toString());
        assertTrue(room.findViewById(R.id.BackButton).isEnabled());
        assertFalse(room.findViewById(R.id.ForwardButton).isEnabled());
    }

    @Test
    public void missingOrEmptyUrlOpensTheHomePage() {
        // An empty URL extra and a missing one both fall back to the home page; the first screen
        // is destroyed before the second starts so only one room is live.
        start(intent(""));
        assertEquals(site, shadowOf(web).getLastLoadedUrl());
        controller.pause().stop().destroy();
        start(new Intent(app, OnlineStackRoom.class));
        assertEquals(site, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void toolButtonsAndBackKeyDriveTheWebView() {
        start(intent(store + "kongzi01.mp4"));
        ShadowWebView shadow = shadowOf(web);
        // With two entries, back then forward lands on the second entry again, and each tool
        // button calls its web view method exactly once.
        shadow.pushEntryToHistory(site);
        shadow.pushEntryToHistory(store + "kongzi01.mp4");
        room.findViewById(R.id.BackButton).performClick();
        room.findViewById(R.id.ForwardButton).performClick();
        room.findViewById(R.id.ReloadButton).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());
        assertEquals(1, shadow.getReloadInvocations());
        room.findViewById(R.id.HomeButton).performClick();
        assertEquals(site, shadow.getLastLoadedUrl());
        // Starting from NORMAL, each font click steps the text size to LARGER, then LARGEST, then
        // back to NORMAL.
        WebSettings.TextSize[] sizes = {WebSettings.TextSize.LARGER, WebSettings.TextSize.LARGEST, WebSettings.TextSize.NORMAL};
        for (WebSettings.TextSize size : sizes) {
            room.findViewById(R.id.FontButton).performClick();
            assertEquals(size, web.getSettings().getTextSize());
        }
        // The first back key is taken by the page history and returns true without finishing; the
        // second press finishes the screen.
        assertTrue(room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(room.isFinishing());
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(room.isFinishing());
        // A fresh screen is needed for the close button because the previous one is already
        // finishing.
        start(intent(site));
        room.findViewById(R.id.CloseButton).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void mediaLinkIsDownloadedIntoItsFolderAndYesPlaysIt() throws Exception {
        start(intent(site));
        assertTrue(tap("kongzi01.mp4"));
        await(() -> room.downloadSuccessDialog != null);
        // The kongzi prefix is saved under folder_name13 and renamed to that folder name plus the
        // number and extension, so kongzi01.mp4 becomes the folder name followed by 01.mp4.
        File file = saved(R.string.folder_name13, app.getString(R.string.folder_name13) + "01.mp4");
        // The progress dialog is the second dialog shown; its message is the download word, two
        // spaces, then the saved file name.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(1);
        assertEquals(room.getString(R.string.download) + "  " + file.getName(), message(progress));
        assertEquals(room.getString(R.string.prompt_word), message(room.downloadSuccessDialog));
        // The saved bytes must equal what the same link serves when read again.
        try (InputStream in = new URL(store + "kongzi01.mp4").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        ((AlertDialog) room.downloadSuccessDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes starts the player for result with the folder path ending in a slash, the bare file
        // name and the bookmark tag.
        Intent play = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(MultiMediaRoom.class.getName(), play.getComponent().getClassName());
        assertEquals(file.getParent() + "/", play.getStringExtra("PATH"));
        assertEquals(file.getName(), play.getStringExtra("FILENAME"));
        assertEquals("bookmark", play.getStringExtra("BOOKMARK"));
        // One history row is recorded: the file name without .mp4, the full saved path and type 1.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(MMDataBaseHelper.DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
                Cursor row = db.rawQuery("select HistoryName, HistoryPath, HistoryType from HistoryTable", null)) {
            assertTrue(row.moveToFirst());
            assertEquals(file.getName().replace(".mp4", ""), row.getString(0));
            assertEquals(file.getPath(), row.getString(1));
            assertEquals("1", row.getString(2));
        }
    }

    @Test
    public void unknownKeyGoesToOthersAndNothingIsSavedWithoutScanResults() throws Exception {
        start(intent(site));
        // A prefix with no folder mapping lands in folder_name22 and keeps its original name.
        tap("zhouyi03.3gp");
        await(() -> room.downloadSuccessDialog != null);
        assertTrue(saved(R.string.folder_name22, "zhouyi03.3gp").exists());
        ((AlertDialog) room.downloadSuccessDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button dismisses and clears the success dialog without starting the player.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(room.downloadSuccessDialog);
        assertNull(shadowOf(room).getNextStartedActivity());
        // With no scan results, the next download shows wifistop in the finish dialog and writes
        // nothing.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.emptyList());
        tap("laozi02.swf");
        await(() -> room.downloadFinishDialog != null);
        assertEquals(room.getString(R.string.wifistop), message(room.downloadFinishDialog));
        assertFalse(saved(R.string.folder_name3, app.getString(R.string.folder_name3) + "02.swf").exists());
    }

    @Test
    public void existingFileNoNetworkOtherTypesNoCardAndFullCardAreRefused() throws Exception {
        start(intent(site));
        File file = saved(R.string.folder_name13, app.getString(R.string.folder_name13) + "01.mp4");
        file.getParentFile().mkdirs();
        // A one-byte file at the target name makes the next tap refuse with file_exists; the
        // length check proves the file was not overwritten.
        Files.write(file.toPath(), new byte[] {1});
        assertTrue(tap("kongzi01.mp4"));
        awaitToast(R.string.file_exists);
        assertEquals(1, file.length());
        // Text, archive and package links return false, and each raises unable_to_download.
        for (String name : new String[] {"notes01.txt", "pack01.rar", "reader01.apk"}) {
            assertFalse(tap(name));
            awaitToast(R.string.unable_to_download);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap("laozi02.swf");
        awaitToast(R.string.no_sdcard);
        // The card is remounted before the zero-free-blocks case; the offline case then runs with
        // that zero stat still registered, yet still expects no_internet and a link reported as
        // taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/sdcard", 1000, 0, 0);
        tap("laozi02.swf");
        awaitToast(R.string.no_size);
        network(false);
        assertTrue(tap("laozi02.swf"));
        awaitToast(R.string.no_internet);
        assertFalse(saved(R.string.folder_name3, app.getString(R.string.folder_name3) + "02.swf").exists());
    }

    @Test
    public void cancellingTheProgressDialogDeletesThePartialFile() throws Exception {
        start(intent(site));
        tap("kongzi01.mp4");
        network(false);
        // The connection goes off only after the tap; the test then waits until two dialogs have
        // been shown, the latest being the progress dialog.
        await(() -> ShadowDialog.getShownDialogs().size() == 2);
        File file = saved(R.string.folder_name13, app.getString(R.string.folder_name13) + "01.mp4");
        // Two bytes are written at the target so there is a partial file for the cancel button to
        // delete.
        Files.write(file.toPath(), new byte[] {1, 2});
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog's positive button cancels; it deletes the file and shows
        // prompt_word1 in the finish dialog.
        assertFalse(file.exists());
        assertEquals(room.getString(R.string.prompt_word1), message(room.downloadFinishDialog));
    }

    @Test
    public void destroyReleasesTheWakeLockAndARunningAutoThreadFinishesTheScreen() throws Exception {
        // The thread is built with an unrelated activity and 0, then set on the application before
        // start(), so it is in place when the room is created.
        AutoThread thread = new AutoThread(Robolectric.buildActivity(Activity.class).get(), 0);
        ((MyAppShare) app).mThread = thread;
        start(intent(site));
        // Creating the room holds a wake lock; starting the thread leads the room to finish, and
        // destroy must release the lock.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        thread.start();
        await(room::isFinishing);
        controller.pause().stop().destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void leavingDuringADownloadShowsNothingOnTheClosedScreen() throws Exception {
        // A loopback server with a backlog of one and a ten-second accept timeout serves the
        // download, so the test decides when bytes arrive.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            start(intent(site));
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                    "http://127.0.0.1:" + server.getLocalPort() + "/kongzi01.mp4"));
            Socket client = server.accept();
            OutputStream out = client.getOutputStream();
            // The header promises 4096 bytes but only 2048 are sent, leaving the reader blocked
            // partway through the body.
            out.write("HTTP/1.0 200 OK\r\nContent-Length: 4096\r\n\r\n".getBytes());
            out.write(new byte[2048]);
            out.flush();
            // Progress above zero shows the first 2048 bytes have been read.
            await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                    && ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress() > 0);
            // the download stays in its read until the store goes away, once the screen is leaving
            Field downloadWanted = OnlineStackRoom.class.getDeclaredField("downloadWanted");
            downloadWanted.setAccessible(true);
            // The helper waits up to 200 rounds of 10 ms for the room to clear downloadWanted,
            // then closes the socket, ending the blocked read.
            new Thread(() -> {
                try {
                    for (int i = 0; i < 200 && downloadWanted.getBoolean(room); i++)
                        Thread.sleep(10);
                    client.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            controller.pause().stop().destroy();
            // Each live thread whose stack mentions startDownloadFile is joined for up to five
            // seconds, so the download has ended before the looper is idled.
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (Arrays.toString(t.getStackTrace()).contains("startDownloadFile"))
                    t.join(5000);
            shadowOf(Looper.getMainLooper()).idle();
            // No finish dialog may be set on a screen that has been destroyed.
            assertNull(room.downloadFinishDialog);
        }
    }
}
