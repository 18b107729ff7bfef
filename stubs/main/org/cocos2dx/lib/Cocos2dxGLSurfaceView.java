/*
 * Stand-in for the cocos2d-x engine's GL view (org.cocos2dx.lib): queued events run in order on
 * one stand-in GL thread; touches and BACK/MENU keys are taken while interaction is on, as the
 * engine would take them. No GL is drawn.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "GLThread");
			thread.setDaemon(true);
			return thread;
		}
	});

	private boolean mInteraction = true;
	/** Touch events the engine took. */
	public int touchEvents = 0;

	public Cocos2dxGLSurfaceView(Context context, boolean transparent) {
		super(context);
		if (transparent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
	}

	/** No GL is drawn, so the renderer is never driven. */
	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
	}

	public void setInteraction(boolean enabled) {
		mInteraction = enabled;
	}

	@Override
	public void queueEvent(Runnable runnable) {
		GL_THREAD.execute(runnable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mInteraction) {
			return false;
		}
		touchEvents++;
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU;
	}
}
