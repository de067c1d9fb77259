package com.evmelin.dreye.mm;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Test setup: media folders, and MMEntryView set up as onCreate does after the licence check. */
final class EntryFixture {
	static final String SD_VIDEO = "/sdcard/dreye/video", DR_VIDEO = "/dreye/video";
	static final String SD_FLASH = "/sdcard/dreye/flash", DR_FLASH = "/dreye/flash";
	static final String DB = "/dreye/dict/Database/BookMark.db";
	/** Gallery and Spinner select as on a device (Robolectric's shadow would call the listener at once). */
	static final String REAL_SELECTION = "robolectric.useRealSpinnerSelection";
	private static final List<File> made = new ArrayList<>();
	ActivityController<MMEntryView> controller;
	MMEntryView act;

	EntryFixture() throws Exception {
		set(MMUtil.class, null, "toastFlash", false);
		// tearDown clears this so that other test classes get Robolectric's default selection.
		System.setProperty(REAL_SELECTION, "true");
		// Static, so it carries over between tests; tests that want style one set it to 0 after
		// this constructor.
		MMEntryView.mmOptionsStyle = 1;
		new File(DB).getParentFile().mkdirs();
		// Removes a bookmark database left by an earlier test.
		new File(DB).delete();
		for (String root : new String[] {SD_VIDEO, DR_VIDEO, SD_FLASH, DR_FLASH})
			new File(root).mkdirs();
	}

	static File folder(String root, String name, String... files) throws Exception {
		File dir = new File(root, name);
		dir.mkdirs();
		// Recorded so that tearDown removes the folder even when a test fails.
		made.add(dir);
		for (String f : files)
			new File(dir, f).createNewFile();
		return dir;
	}

	/** Refused by the licence check; then the fields and views onCreate sets after it. */
	MMEntryView start() throws Exception {
		// setup() runs onCreate, which the licence check refuses, so the fields that follow are
		// filled in by hand.
		controller = Robolectric.buildActivity(MMEntryView.class).setup();
		act = controller.get();
		act.searchSDCardVideoPath = act.getString(R.string.entry_SDCardVideoPath);
		act.searchSDCardFlashPath = act.getString(R.string.entry_SDCardFlashPath);
		act.searchDreyeVideoPath = act.getString(R.string.entry_DreyeVideoPath);
		act.searchDreyeFlashPath = act.getString(R.string.entry_DreyeFlashPath);
		// The four paths have to be set before this reads them.
		act.getFileContent(act.searchSDCardVideoPath, act.searchDreyeVideoPath, act.searchSDCardFlashPath,
				act.searchDreyeFlashPath);
		// The style layout is made before initFlipper runs, in the same order as onCreate.
		if (MMEntryView.mmOptionsStyle == 0) {
			act.layoutStyle1 = style1(act);
			act.thisIsStyle1();
		} else {
			act.layoutStyle2 = style2(act);
			act.thisIsStyle2();
		}
		call(act, "initFlipper");
		act.appState = (MyAppShare) act.getApplicationContext();
		// Runs what setup posted to the main looper before the test looks at the views.
		idle();
		return act;
	}

	/** MMStyle2 past its check: initViews and init. */
	static MMStyle2 style2(MMEntryView a) throws Exception {
		MMStyle2 s = new MMStyle2(a);
		a.layoutStyle2 = s;
		call(s, "initViews");
		call(s, "init");
		return s;
	}

	/** MMStyle1 past its check: the page-building thread, whose message LoadingHandler takes. */
	static MMStyle1 style1(MMEntryView a) throws Exception {
		MMStyle1 s = new MMStyle1(a);
		// preProcessThread is an inner class and needs this instance; join waits for it, and idle
		// then runs the message it posted.
		Thread t = s.new preProcessThread();
		t.start();
		t.join();
		idle();
		return s;
	}

	/** The text of the latest toast: getToast builds it as a column of TextViews. */
	static String toast() {
		ViewGroup v = (ViewGroup) ShadowToast.getLatestToast().getView();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < v.getChildCount(); i++)
			s.append(((TextView) v.getChildAt(i)).getText());
		return s.toString();
	}

	static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Whether an image button shows an image (ShareLayout hides one with setImageBitmap(null)). */
	static boolean shown(ImageView v) {
		// Throws if the drawable is not a BitmapDrawable.
		return ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
	}

	/** Idles the main looper until the condition holds (background threads post to it), at most 5 s. */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 50 tries of 100 ms each; returns false rather than failing, so the caller makes the
		// assertion.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
		return condition.getAsBoolean();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object call(Object o, String name) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name);
		// getDeclaredMethod finds only methods declared on the object's own class, not inherited
		// ones; get does the same for fields.
		m.setAccessible(true);
		return m.invoke(o);
	}

	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Class<?> c, Object o, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static void delete(File f) {
		// listFiles is null for a plain file or a missing path, so this deletes single files too.
		File[] fs = f.listFiles();
		if (fs != null)
			for (File c : fs)
				delete(c);
		f.delete();
	}

	void tearDown() {
		System.clearProperty(REAL_SELECTION);
		// Runs before destroy; each null check covers a test that failed before start finished.
		if (act != null && act.appState != null && act.appState.mThread != null)
			act.appState.mThread.finishAutoThread();
		if (controller != null)
			controller.destroy();
		for (File dir : made)
			delete(dir);
		made.clear();
		new File(DB).delete();
		// SQLite can leave a -journal file beside the database, so that file is removed too.
		new File(DB + "-journal").delete();
	}
}
