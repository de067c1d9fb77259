/*
 * Runs WVideoView under Robolectric, where ShadowMediaPlayer treats a three-byte file as 20000 ms
 * of media and idling the main looper advances preparation and playback. One test follows a seek
 * and start made before preparation through pause, completion and stop; the other follows the
 * surface holder into the player by reflection and checks the measured size.
 */
package com.evmelin.dreye.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View.MeasureSpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WVideoViewTest {
	static final String FILE = "/sdcard/dreye/video/w4.mp4";
	WVideoView w;
	int prepared, completed;

	@Before
	public void setUp() throws Exception {
		new File(FILE).getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(FILE);
		o.write(new byte[] { 1, 2, 3 });
		o.close();
		// With a preparation delay of 0, preparation finishes on the next idle of the main looper.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		w = new WVideoView(RuntimeEnvironment.getApplication());
		w.setOnPreparedListener(mp -> prepared++);
		w.setOnCompletionListener(mp -> completed++);
	}

	@After
	public void tearDown() {
		new File(FILE).delete();
	}

	/**
	 * getDeclaredField does not search superclasses, so c must be the class that declares the
	 * field.
	 */
	static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void playsFileKeepingSeekAndStartUntilPrepared() throws Exception {
		w.setVideoPath(FILE);
		w.seekTo(5000);
		w.start();
		// Until prepared the requests are only held: nothing plays, duration is -1 and the
		// position reports the requested 5000.
		assertFalse(w.isPlaying());
		assertEquals(-1, w.getDuration());
		assertEquals(5000, w.getCurrentPosition());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, prepared);
		assertTrue(w.isPlaying());
		assertEquals(20000, w.getDuration());
		assertEquals(5000, w.getCurrentPosition());
		w.pause();
		assertFalse(w.isPlaying());
		w.start();
		// Play resumes at 5000, so 15000 ms more reaches the 20000 ms end and completion fires
		// once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
		assertEquals(1, completed);
		w.stopPlayback();
		assertEquals(-1, w.getDuration());
	}

	@Test
	public void surfaceGoesToPlayerAndDisplaySizeDecidesMeasure() throws Exception {
		SurfaceHolder h = w.getHolder();
		w.setVideoPath(FILE);
		for (SurfaceHolder.Callback cb : shadowOf(w).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(h);
		assertSame(h, field(field(w, WVideoView.class, "mPlayer"), android.media.MediaPlayer.class, "mSurfaceHolder"));
		// Whatever player exists after a second setVideoPath must still hold the surface without
		// another surfaceCreated.
		w.setVideoPath(FILE);
		Object p = field(w, WVideoView.class, "mPlayer");
		assertSame(h, field(p, android.media.MediaPlayer.class, "mSurfaceHolder"));
		w.surfaceDestroyed(h);
		assertNull(field(p, android.media.MediaPlayer.class, "mSurfaceHolder"));
		int wide = MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY);
		int high = MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY);
		w.setDisplaySize(320, 240);
		// Though both specs are exactly 800 by 480, the display size of 320 by 240 wins until
		// fullscreen is on.
		w.measure(wide, high);
		assertEquals(320, w.getMeasuredWidth());
		assertEquals(240, w.getMeasuredHeight());
		w.doFullscreen(true);
		w.measure(wide, high);
		assertEquals(800, w.getMeasuredWidth());
		assertEquals(480, w.getMeasuredHeight());
	}
}
