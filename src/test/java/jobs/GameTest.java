/*
 * Base for Robolectric tests that launch the color activity through its launch intent and check
 * the native callbacks NativeGame recorded. Subclasses call start in their own @Before, which
 * JUnit runs after this class's freshProcess, so the singletons are reset before each launch.
 * close tears the activity down after each test. The helpers reach private fields by reflection.
 */
package jobs;

import static org.junit.Assert.assertNotNull;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

import jp.co.zenledex.bisque.lib.BQJNIHelper;
import jp.co.zenledex.bisque.lib.BQTwitterHelper;
import jp.co.zenledex.bisque.lib.DRBackgroundTaskHelper;
import jp.co.zenledex.bisque.lib.DRFileSystemNotifyHelper;
import jp.co.zenledex.color.color;
import libgame.NativeGame;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the game as the host does and reads what reaches the native-library stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<color> controller;
	protected color activity;

	@Before
	public void freshProcess() throws Exception {
		// one sandbox serves many tests: the singletons start over as in a new process
		NativeGame.clear();
		// Clearing the static self field drops the instance kept from an earlier test.
		setStatic(BQJNIHelper.class, "self", null);
		BQTwitterHelper.finalization();
		DRFileSystemNotifyHelper.finalization();
		DRBackgroundTaskHelper.finalization();
	}

	@After
	public void close() {
		if (controller != null) {
			// Runs the remaining lifecycle, so the next test starts without a live activity.
			controller.pause().stop().destroy();
		}
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static Intent launchIntent() {
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
	}

	protected color start(Intent intent) {
		// setup drives create, start, post-create, resume and visible; the idle that follows runs
		// the work those steps posted to the main looper.
		controller = Robolectric.buildActivity(color.class, intent).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected color start() {
		return start(launchIntent());
	}

	protected RelativeLayout layout() {
		// The GL view's parent also holds the web views; tests index its children with the GL view
		// at 0 until they reorder them.
		return (RelativeLayout) gl().getParent();
	}

	protected Cocos2dxGLSurfaceView gl() {
		return (Cocos2dxGLSurfaceView) getField(activity, "mGLSurfaceView");
	}

	/** The host runs a started IntentService's work. */
	protected static <T extends IntentService> T runService(Class<T> service, Intent intent) {
		return Robolectric.buildIntentService(service, intent).create().handleIntent().get();
	}

	protected static void idle() {
		// Runs the main looper's queued tasks that are due now.
		ShadowLooper.idleMainLooper();
	}

	/** The call the native side got, waiting for it while the host runs its main looper. */
	protected static NativeGame.Call awaitNative(String name) throws InterruptedException {
		NativeGame.Call call = NativeGame.await(name);
		assertNotNull(name + " never reached native code; got " + NativeGame.calls(), call);
		return call;
	}

	protected static Object getField(Object target, String name) {
		try {
			Class<?> c = target.getClass();
			// Walks up the superclasses until one declares the field; if none does, the last
			// NoSuchFieldException becomes an AssertionError.
			while (true) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(target);
				} catch (NoSuchFieldException e) {
					c = c.getSuperclass();
					if (c == null) {
						throw e;
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
