/*
 * Queries the platform helpers after start() and checks each answer against a Robolectric
 * environment that the test changes step by step: build and settings values, the default Locale,
 * memory, disk, battery broadcasts, mock-location settings, installed packages, font measurement,
 * a UI-thread callback into NativeGame and the crash path. Several assertions depend on global
 * state changed just before them, so the order of steps inside each test matters. These include
 * ShadowBuild, secure settings, the default Locale and static fields cleared with setStatic. The
 * default Locale is put back after every test so that later tests start clean.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.zenledex.bisque.lib.BQAppPlatformManager;
import jp.co.zenledex.bisque.lib.BQArtilleryJava;
import jp.co.zenledex.bisque.lib.BQDiag;
import jp.co.zenledex.bisque.lib.BQFontUtil;
import jp.co.zenledex.bisque.lib.IndependenceCrasher;
import jp.co.zenledex.bisque.lib.IndependenceException;
import jp.co.zenledex.bisque.lib.IndependenceHandler;
import libgame.NativeGame;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

/** Platform info, package check, text measuring, UI callback, crash. */
public class PlatformTest extends GameTest {
	/**
	 * Captured when JUnit builds the instance for a test, before the test body changes the
	 * default, so restoreLocale can put it back.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void platformInfo() throws Exception {
		start();
		ContentResolver resolver = activity.getContentResolver();
		assertEquals(Build.VERSION.RELEASE, BQAppPlatformManager.getOsVersion());
		assertEquals(35, BQAppPlatformManager.getOsVersionCode());
		assertEquals(Build.MODEL, BQAppPlatformManager.getModelName());
		// The default model does not count as an emulator but "sdk" does. That change shows up
		// right away, so the model is read on each call rather than kept from start().
		assertFalse(BQAppPlatformManager.isEmulator());
		ShadowBuild.setModel("sdk");
		assertTrue(BQAppPlatformManager.isEmulator());
		// A missing ANDROID_ID comes back as an empty string rather than null.
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, null);
		assertEquals("", BQAppPlatformManager.getAndroidID());
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", BQAppPlatformManager.getAndroidID());
		assertEquals("1.0", BQAppPlatformManager.getVersionName());
		// The version code is returned as a string, not a number.
		assertEquals("1", BQAppPlatformManager.getVersionCode());

		// Country and currency follow the current default Locale. Locale.JAPAN gives JP and JPY,
		// while a language-only "ja" has no country and must give a null currency.
		Locale.setDefault(Locale.JAPAN);
		assertEquals("JP", BQAppPlatformManager.getCountryCode());
		assertEquals("JPY", BQAppPlatformManager.getCurrencyCode());
		Locale.setDefault(new Locale("ja"));
		assertNull(BQAppPlatformManager.getCurrencyCode());

		assertEquals(Runtime.getRuntime().maxMemory(), BQAppPlatformManager.getDalvikHeapMaxSize());
		assertTrue(BQAppPlatformManager.getDalvikHeapAllocatedSize() > 0);
		// The ActivityManager figures come back exactly as they were put into the shadow, so the
		// helper passes MemoryInfo fields through unchanged.
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 123456789L;
		memory.threshold = 1000L;
		memory.lowMemory = true;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(123456789L, BQAppPlatformManager.getAvailMem());
		assertEquals(1000L, BQAppPlatformManager.getThreshold());
		assertTrue(BQAppPlatformManager.isLowMemory());
		// The arguments are 100 total, 20 free and 10 available blocks. The expected value is 10
		// times the block size, so free space counts only blocks available to the app, not all 20
		// free ones.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
		assertEquals(10L * new android.os.StatFs(Environment.getDataDirectory().getPath()).getBlockSize(),
			BQAppPlatformManager.getDiskFreeSpaceInternal());

		// Before any battery broadcast there is no sticky intent and the level reads -2. This is a
		// different value from the -1 seen below when the context is gone.
		assertEquals(-2f, BQAppPlatformManager.getBatteryLevel(), 0);
		assertFalse(BQAppPlatformManager.isExternalPowerSupplyConnected());
		// Level 40 over scale 50 gives 40 / 50 = 0.8. A plugged value of 2, which is
		// BatteryManager.BATTERY_PLUGGED_USB, counts as external power.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 50).putExtra("plugged", 2));
		assertEquals(0.8f, BQAppPlatformManager.getBatteryLevel(), 0.0001);
		assertTrue(BQAppPlatformManager.isExternalPowerSupplyConnected());

		// An unset setting gives -1 and a setting of 1 gives 1. A setting of 2 gives 0, so the
		// result is not the raw setting.
		assertEquals(-1, BQAppPlatformManager.getMockLocation());
		Settings.Secure.putInt(resolver, "mock_location", 1);
		assertEquals(1, BQAppPlatformManager.getMockLocation());
		Settings.Secure.putInt(resolver, "mock_location", 2);
		assertEquals(0, BQAppPlatformManager.getMockLocation());

		// With m_context cleared, context-dependent queries return -1 instead of failing.
		setStatic(BQAppPlatformManager.class, "m_context", null);
		assertEquals(-1f, BQAppPlatformManager.getBatteryLevel(), 0);
		assertEquals(-1, BQAppPlatformManager.getMockLocation());
	}

	@Test
	public void packageCheck() {
		start();
		// Answers 1 or 0 as an int, for the app's own package and for a package that is not
		// installed.
		assertEquals(1, BQDiag.existsPackage(app().getPackageName()));
		assertEquals(0, BQDiag.existsPackage("com.example.not.installed"));
	}

	/**
	 * Measures at a fixed size of 24 and reads the result object's private fields by reflection,
	 * returned as {width, height, stringLength}.
	 */
	private static int[] measure(String text, String font, float maxWidth) {
		Object p = BQFontUtil.getDrawSize(text, font, 24f, maxWidth);
		return new int[] {(Integer) getField(p, "m_width"), (Integer) getField(p, "m_height"), (Integer) getField(p, "m_stringLength")};
	}

	@Test
	public void textMeasuring() {
		start();
		// With a very wide limit all three kana fit. The length is 9, which equals their UTF-8
		// size of 3 bytes each, so lengths count bytes rather than characters.
		int[] full = measure("あいう", "sans-serif", 10000f);
		assertTrue(full[0] > 0 && full[0] < 10000);
		assertTrue(full[1] > 0);
		assertEquals(9, full[2]);

		// A limit equal to the full width still drops at least the last character. The length
		// stays a whole number of characters, 3 or 6 bytes.
		int[] part = measure("あいう", "sans-serif", full[0]);
		assertTrue(part[0] < full[0]);
		assertTrue(part[2] == 3 || part[2] == 6);

		// A zero width fits nothing: width and length are 0, but one line's height is still
		// reported.
		assertTrue(Arrays.equals(new int[] {0, full[1], 0}, measure("あいう", "sans-serif", 0f)));
		// a .ttf the game's assets lack: through BQTypefaces to the engine, then a system family
		assertEquals(9, measure("あいう", "missing.ttf", 10000f)[2]);
	}

	@Test
	public void uiThreadCallback() throws Exception {
		// Before start() invoke returns false and nothing is delivered. The size check at the end
		// shows the 7 never reaches native code later either.
		assertFalse(new BQArtilleryJava().invoke(7L));
		start();
		assertTrue(new BQArtilleryJava().invoke(42L));
		// After start() the value reaches native callbackMethod exactly once, on the main looper's
		// thread.
		NativeGame.Call call = awaitNative("callbackMethod");
		assertEquals(42L, call.args.get(0));
		assertEquals(android.os.Looper.getMainLooper().getThread().getName(), call.thread);
		assertEquals(1, NativeGame.calls("callbackMethod").size());
	}

	@Test
	public void intentionalCrash() throws Exception {
		// With _instance cleared there is no handler, so crash throws IndependenceException
		// carrying the message and leaves native abort uncalled.
		setStatic(IndependenceCrasher.class, "_instance", null);
		try {
			IndependenceCrasher.crash("no handler");
			fail();
		} catch (IndependenceException e) {
			assertEquals("no handler", e.getMessage());
		}
		assertTrue(NativeGame.calls("abort").isEmpty());

		final AtomicReference<String> got = new AtomicReference<String>();
		// Once init registers a handler, crash passes the message to it instead of throwing.
		IndependenceCrasher.init(new IndependenceHandler() {
			public void independence(String message) {
				got.set(message);
			}
		});
		IndependenceCrasher.crash("handled");
		assertEquals("handled", got.get());

		// Only constructing an exception with a cause is enough to call native abort once; it is
		// never thrown here.
		new IndependenceException("fatal", new IllegalStateException());
		assertEquals(1, NativeGame.calls("abort").size());
	}
}
