/*
 * Stand-in for the Android host that starts the game: Robolectric builds the real color activity
 * from the launcher intent that the manifest declares, runs it through its start, prints what the
 * screen holds and the calls that reached the native-library stand-in, then closes it.
 * Run by the README's start command (mvn -B -q test -Dtest=GameStart ...).
 */
package host;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import jp.co.zenledex.color.color;
import libgame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("launch intent: " + launch);
		ActivityController<color> controller = Robolectric.buildActivity(color.class, launch).setup();
		ShadowLooper.idleMainLooper();
		color activity = controller.get();
		System.out.println("screen of " + activity.getClass().getName() + ":");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		System.out.println("native calls:");
		for (NativeGame.Call call : NativeGame.calls()) {
			System.out.println("  " + call);
		}
		controller.pause().stop().destroy();
		System.out.println("closed: " + activity.isDestroyed());
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
			+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
