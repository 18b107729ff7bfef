/*
 * Holds one activity, UI Handler and GLSurfaceView set by initialize, and hands runnables to
 * either thread. runOnGLThread queues a runnable on the surface's GL thread, and runOnUIThread
 * posts it to the handler. getInstance returns null until initialize runs. Each run method uses
 * its field directly, and the matching enable method reports whether that field is set.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;

public class HandlerJava {
	private static HandlerJava m_instance = null;

	private Activity	m_activity		= null;
	private Handler		m_handler		= null;
	private GLSurfaceView   m_surfaceview   = null;

	public static void initialize (Activity activity, Handler handler, GLSurfaceView surfaceview) {
		m_instance				= new HandlerJava();
		m_instance.m_handler	= handler;
		m_instance.m_activity	= activity;
		m_instance.m_surfaceview	= surfaceview;
	}

	public static HandlerJava getInstance () {
		return	m_instance;
	}

	// utility
	public boolean enableRunOnGLThread() {
		if( m_surfaceview != null )
			return true;

		return false;
	}

	public void runOnGLThread (Runnable pRunnable) {
		m_surfaceview.queueEvent (pRunnable);
	}

	public boolean enableRunOnUIThread() {
		if( m_handler != null )
			return true;

		return false;
	}

	public void runOnUIThread (Runnable pRunnable) {
		m_handler.post (pRunnable);
	}

	// accessor
	public Activity getActivity () {
		return	m_activity;
	}
}
