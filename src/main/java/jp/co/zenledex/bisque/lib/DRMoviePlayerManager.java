/*
 * Exposes one DRMoviePlayer through static methods, so callers need no instance. The setters and
 * state queries run directly on the calling thread. play, stop, pause, onSuspend and onResume are
 * posted to the given Handler and run later on its thread. initialize must come first: before it,
 * every call returns false or does nothing, and calling it again replaces the player.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.os.Handler;
import android.widget.RelativeLayout;

public class DRMoviePlayerManager {
	private static DRMoviePlayerManager m_instance	= null;

	private Handler			m_handler		= null;
	private DRMoviePlayer	m_player		= null;

	public static void initialize (Activity context, Handler handler, RelativeLayout layout) {
		m_instance			= new DRMoviePlayerManager();
		m_instance.m_handler= handler;
		m_instance.m_player	= new DRMoviePlayer (context, layout);
	}

	public static boolean setFile (final String source) {
		// Returns false when initialize has not run; otherwise returns the player's own result.
		return m_instance == null ? false : m_instance.m_player.setFile (source);
	}

	public static boolean setUri (final String uri) {
		return m_instance == null ? false : m_instance.m_player.setUri (uri);
	}

	public static boolean setRect (final float x, final float y, final float w, final float h) {
		// The int casts truncate fractions, so 10.9 becomes 10.
		return m_instance == null ? false : m_instance.m_player.setRect ((int)x, (int) y, (int) w, (int) h);
	}

	public static boolean play() {
		boolean success	= false;

		if (m_instance == null) {
			success	= false;
		}
		else {
			m_instance.m_handler.post(new Runnable() {
				@Override
				public void run() {
					m_instance.m_player.play();
				}	
			});
			// True only means the request was posted; the player's own result is discarded.
			success	= true;
		}

		return success;
	}

	public static boolean stop() {
		boolean success	= false;

		if (m_instance == null) {
			success	= false;
		}
		else {
			m_instance.m_handler.post(new Runnable() {
				@Override
				public void run() {
					m_instance.m_player.stop();
				}	
			});
			success	= true;
		}

		return success;
	}

	public static boolean pause() {
		boolean success	= false;

		if (m_instance == null) {
			success	= false;
		}
		else {
			m_instance.m_handler.post(new Runnable() {
				@Override
				public void run() {
					m_instance.m_player.pause();
				}	
			});
			success	= true;
		}

		return success;
	}

	public static boolean isPlaying() {
		// Read at once, so it may not yet reflect a play or stop still waiting in the handler
		// queue.
		return m_instance == null ? false : m_instance.m_player.isPlaying();
	}

	public static boolean isPaused() {
		return m_instance == null ? false : m_instance.m_player.isPaused();
	}
	
	public static void onSuspend() {
		if (m_instance != null) {
			m_instance.m_handler.post(new Runnable() {
				@Override
				public void run() {
					m_instance.m_player.onSuspend();
				}	
			});
		}
	}
	
	public static void onResume() {
		if (m_instance != null) {
			m_instance.m_handler.post(new Runnable() {
				@Override
				public void run() {
					m_instance.m_player.onResume();
				}	
			});
		}
	}
}
