/*
 * Launches the activity and checks what start() wires up. The GL view is first in the game layout,
 * which sits under the content view. The activity becomes the static Cocos2dx context, the JNI
 * helper is initialised with the package name sent to native code, and the clipboard bridge works.
 * Back and Menu keys are consumed, but other keys are not.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;

import jp.co.zenledex.bisque.lib.BQClipboardDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQJNIHelper;
import jp.co.zenledex.bisque.lib.DRMoviePlayerManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;

/** Android launches color. */
public class StartTest extends GameTest {

	@Test
	public void launchSetsUpTheGame() throws Exception {
		assertFalse(BQJNIHelper.isInitialized());
		start();

		assertSame(gl(), layout().getChildAt(0));
		assertSame(layout(), ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(activity, Cocos2dxActivity.getContext());
		assertTrue(BQJNIHelper.isInitialized());
		assertEquals("jp.co.zenledex.color.color", awaitNative("initNativeContext").args.get(0));
		assertTrue(DRMoviePlayerManager.setFile("movie.mp4"));

		// Setting the clipboard is visible only after idle(), so it runs through the main looper.
		BQClipboardDispatcherNotify.setStringToClipboard("registered");
		idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("registered", clipboard.getText().toString());

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}
}
