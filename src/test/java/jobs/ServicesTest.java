/*
 * Exercises the device services the game exposes to native code, each by driving Robolectric
 * shadows and then waiting for the matching NativeGame callback. The services are location
 * updates, an overlay video player, directory watching, a background intent service, audio state
 * and vibration, and the locale-change broadcast. Work posted to the main looper is visible only
 * after idle() or ShadowLooper, while callbacks that come back on other threads are read with
 * awaitNative or NativeGame.await and a timeout. NativeGame.await returns null when the given call
 * has not arrived in time, which is how missing callbacks are checked.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jp.co.zenledex.bisque.lib.BQGeoLocationHeloper;
import jp.co.zenledex.bisque.lib.BQJNIHelper;
import jp.co.zenledex.bisque.lib.DRBackgroundTaskHelper;
import jp.co.zenledex.bisque.lib.DRBackgroundTaskIntentService;
import jp.co.zenledex.bisque.lib.DRFileSystemNotifyHelper;
import jp.co.zenledex.bisque.lib.DRMoviePlayerManager;
import libgame.NativeGame;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/** Location, movies, file watch, background task, audio, locale. */
public class ServicesTest extends GameTest {

	/**
	 * Longitude is fixed at 139.7. Tests vary provider, latitude, time and accuracy, and use
	 * latitude to tell which fix was sent.
	 */
	private static Location fix(String provider, double lat, long time, float accuracy) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(139.7);
		l.setTime(time);
		l.setAccuracy(accuracy);
		return l;
	}

	/** A new GPS fix, past the 5 s interval the listeners asked for. */
	private static void deliver(LocationManager lm, Location fix) {
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		// Stamps each fix with the clock as advanced by idling, so the fix carries the time it is
		// delivered.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void locationFixesAndProviderChangesReachNativeCode() throws Exception {
		// With self cleared and no activity started, initialize fails.
		setStatic(BQGeoLocationHeloper.class, "self", null);
		assertFalse(BQGeoLocationHeloper.initialize());
		start();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, initialize succeeds but isAvailable and start report false.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertTrue(BQGeoLocationHeloper.initialize());
		assertFalse(BQGeoLocationHeloper.isAvailable());
		assertFalse(BQGeoLocationHeloper.start());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		long now = System.currentTimeMillis();
		// Both last-known fixes share a time, and GPS at 50 m beats network at 500 m, so the first
		// callback carries latitude 35.0.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix("gps", 35.0, now, 50));
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix("network", 34.0, now, 500));
		assertTrue(BQGeoLocationHeloper.isAvailable());
		assertTrue(BQGeoLocationHeloper.start());
		NativeGame.Call first = awaitNative("lockationChangedKallBacqk");
		// The arguments are latitude, longitude and accuracy, sent on the GL thread.
		assertEquals(Arrays.asList((Object) 35.0, 139.7, 50f), first.args);
		assertEquals("GLThread", first.thread);

		String gps = LocationManager.GPS_PROVIDER;
		// Age is weighed before accuracy. A fix 180000 ms older loses despite 5 m accuracy, and
		// one 400000 ms newer wins at 900 m.
		deliver(lm, fix("gps", 36.0, now - 180000, 5));    // much older: loses
		deliver(lm, fix("gps", 37.0, now + 1000, 200));    // newer, a little less accurate, same provider: wins
		deliver(lm, fix("gps", 38.0, now + 1000, 10));     // more accurate: wins
		deliver(lm, fix("network", 39.0, now + 2000, 900)); // much less accurate elsewhere: loses
		deliver(lm, fix("network", 40.0, now + 400000, 900)); // much newer: wins
		// Waits for the fourth callback, then expects none within 200 ms, so the two losing fixes
		// were dropped rather than just late.
		NativeGame.await("lockationChangedKallBacqk", 4, 5000);
		assertNull(NativeGame.await("lockationChangedKallBacqk", 5, 200));
		double[] sent = new double[4];
		for (int i = 0; i < 4; i++) {
			sent[i] = (Double) NativeGame.calls("lockationChangedKallBacqk").get(i).args.get(0);
		}
		assertArrayEquals(new double[] {35.0, 37.0, 38.0, 40.0}, sent, 0);

		// Turning the network provider off and on reaches native code as disabled and enabled
		// callbacks.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		awaitNative("providerDisabledKallBacqk");
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		awaitNative("providerEnabledKallBacqk");

		// After stop and idling, no GPS requests remain, so the listeners were removed.
		assertTrue(BQGeoLocationHeloper.stop());
		idle();
		assertTrue(shadowOf(lm).getLocationRequests(gps).isEmpty());
	}

	@Test
	public void moviePlaysPausesStopsAndSurvivesSuspend() throws Exception {
		start();
		assertFalse(DRMoviePlayerManager.isPlaying());
		// With no file set, play adds nothing; the layout keeps only the GL view at index 0.
		DRMoviePlayerManager.play();
		idle();
		assertEquals(1, layout().getChildCount());

		DRMoviePlayerManager.setFile("/sdcard/intro.mp4");
		// The float rectangle becomes int layout margins and sizes by truncation, so 10.9 turns
		// into 10.
		DRMoviePlayerManager.setRect(10.9f, 20f, 300f, 200f);
		DRMoviePlayerManager.play();
		idle();
		VideoView video = (VideoView) layout().getChildAt(1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
		assertEquals("/sdcard/intro.mp4", shadowOf(video).getVideoPath());
		// Playback and the native started callback begin only when the prepared listener fires,
		// which the test does by hand.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		awaitNative("nativeCallbackMovieStarted");
		assertTrue(video.isPlaying());

		DRMoviePlayerManager.pause();
		idle();
		assertTrue(DRMoviePlayerManager.isPaused());
		// Suspending at 1500 ms removes the video view and leaves only the GL view.
		video.seekTo(1500);
		DRMoviePlayerManager.onSuspend();
		idle();
		assertEquals(1, layout().getChildCount());
		// Resume adds a new VideoView. Once prepared, it is back at 1500 and still paused, and the
		// started callback is not sent again.
		DRMoviePlayerManager.onResume();
		idle();
		VideoView resumed = (VideoView) layout().getChildAt(1);
		shadowOf(resumed).getOnPreparedListener().onPrepared(null);
		assertEquals(1500, resumed.getCurrentPosition());
		assertTrue(DRMoviePlayerManager.isPaused());
		assertEquals(1, NativeGame.calls("nativeCallbackMovieStarted").size());
		assertTrue(NativeGame.calls("nativeCallbackMovieFinished").isEmpty());

		// Completion sends the finished callback, removes the view and clears the playing state.
		shadowOf(resumed).getOnCompletionListener().onCompletion(null);
		awaitNative("nativeCallbackMovieFinished");
		assertEquals(1, layout().getChildCount());
		assertFalse(DRMoviePlayerManager.isPlaying());
	}

	@Test
	public void fileSystemChangesReachNativeCode() throws Exception {
		// initialize fails before start() and succeeds after it.
		assertFalse(DRFileSystemNotifyHelper.initialize());
		start();
		assertTrue(DRFileSystemNotifyHelper.initialize());
		File dir = Files.createTempDirectory("saves").toFile();
		// Watching the same path a second time returns false.
		assertTrue(DRFileSystemNotifyHelper.setPath(dir.getPath()));
		assertFalse(DRFileSystemNotifyHelper.setPath(dir.getPath()));
		File save = new File(dir, "slot1.dat");
		assertTrue(save.createNewFile());
		// Creating a file reports NOTIFY_UPDATE with the directory's path, not the file's.
		assertEquals(Arrays.asList((Object) "NOTIFY_UPDATE", dir.getPath()), awaitNative("nativeCallbackFuncForReceiveNotify").args);
		assertTrue(save.delete());
		// Deleting the file leads to a second notification, waited for up to 10 s.
		NativeGame.await("nativeCallbackFuncForReceiveNotify", 2, 10000);

		// After unsetPath a new file gives no callback within 500 ms.
		DRFileSystemNotifyHelper.unsetPath(dir.getPath());
		int seen = NativeGame.calls("nativeCallbackFuncForReceiveNotify").size();
		assertTrue(new File(dir, "slot2.dat").createNewFile());
		Thread.sleep(500);
		assertEquals(seen, NativeGame.calls("nativeCallbackFuncForReceiveNotify").size());
	}

	@Test
	public void backgroundTaskRunsThenFinishes() throws Exception {
		assertFalse(DRBackgroundTaskHelper.initialize());
		start();
		assertTrue(DRBackgroundTaskHelper.initialize());
		assertTrue(DRBackgroundTaskHelper.start("task-1"));
		// The service intent that start queued is run by hand. It reports the task and then its
		// finish with the same id.
		Intent started = shadowOf(activity).getNextStartedService();
		runService(DRBackgroundTaskIntentService.class, started);
		assertEquals("task-1", awaitNative("nativeCallbackFuncForTask").args.get(0));
		assertEquals("task-1", awaitNative("nativeCallbackFuncForFinish").args.get(0));

		// A broadcast for another id with status "running" adds no finish callback.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("jp.co.zenledex.bisque.lib.drbackgroundtask.broadcast.BGTASK")
			.putExtra("jp.co.zenledex.bisque.lib.drbackgroundtask.extra.UUID", "task-2")
			.putExtra("jp.co.zenledex.bisque.lib.drbackgroundtask.extra.STATUS", "running"));
		idle();
		assertEquals(1, NativeGame.calls("nativeCallbackFuncForFinish").size());

		// finalization followed by initialize leaves the helper usable: task-3 finishes and the
		// count goes from 1 to 2.
		DRBackgroundTaskHelper.finalization();
		assertTrue(DRBackgroundTaskHelper.initialize());
		assertTrue(DRBackgroundTaskHelper.start("task-3"));
		runService(DRBackgroundTaskIntentService.class, shadowOf(activity).getNextStartedService());
		idle();
		assertEquals(2, NativeGame.calls("nativeCallbackFuncForFinish").size());
	}

	@Test
	public void audioStateRingerChangesAndVibration() throws Exception {
		start();
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		assertEquals(0f, BQJNIHelper.getAudioMasterVolume(), 0);
		// Master volume is music volume as a percentage of its maximum. For a maximum of 15, 15 /
		// 2 = 7 in integer division and 100 * 7 / 15 is about 46.67.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
		float half = 100f * (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(half, BQJNIHelper.getAudioMasterVolume(), 0.01);
		// The output device value is 0x1004000 by default and 0x2000000 once a wired headset is on
		// and the ringer is silent.
		assertEquals(0x1004000, BQJNIHelper.getAudioOutputDevice());
		audio.setWiredHeadsetOn(true);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertEquals(0x2000000, BQJNIHelper.getAudioOutputDevice());
		assertTrue(BQJNIHelper.isAudioSilentMode());
		assertTrue(BQJNIHelper.isSoundStateRecieverMapped());

		// Ringer broadcasts reach the mapped receiver: silent calls enterAudioSilentMode once, and
		// normal calls leaveAudioSilentMode.
		app().sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT));
		idle();
		awaitNative("enterAudioSilentMode");
		assertEquals(AudioManager.RINGER_MODE_SILENT, BQJNIHelper.getLastAudioRingMode());
		app().sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL));
		idle();
		awaitNative("leaveAudioSilentMode");
		assertEquals(1, NativeGame.calls("enterAudioSilentMode").size());

		// vibrate(-1, 30) is expected to give the pattern {0, 100} with repeat -1, which means no
		// repeat.
		BQJNIHelper.vibrate(-1, 30);
		idle();
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] {0, 100}, shadowOf(vibrator).getPattern());
		assertEquals(-1, shadowOf(vibrator).getRepeat());
	}

	@Test
	public void localeChangeEndsTheProcessOnceInitialised() {
		// Before start() a locale change leaves the process alive. After start() the same
		// broadcast kills it.
		app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		idle();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		start();
		app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
