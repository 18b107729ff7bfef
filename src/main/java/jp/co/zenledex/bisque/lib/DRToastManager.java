/*
 * Lets callers show a toast through one static call that takes integer codes. The codes are mapped
 * to enums on the calling thread, and the toast is shown later on the Handler thread given to
 * initialize. initialize must run first, or calls are ignored.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.os.Handler;

public class DRToastManager {
	private static DRToastManager	m_instance	= null;

	private Handler					m_handler	= null;
	private DRToast					m_toast		= null;

	public static void initialize (Activity context, Handler handler) {
		m_instance			= new DRToastManager();
		m_instance.m_handler= handler;
		m_instance.m_toast	= new DRToast (context);
	}

	public static void showMessage (final String message, int anchor_, int showTime_) {
		if (m_instance != null) {
			final DRToast.ANCHOR_POS	anchorValue	= DRToast.ANCHOR_POS.toEnum (anchor_);
			final DRToast.SHOW_TIME	showTimeValue	= DRToast.SHOW_TIME.toEnum (showTime_);

			m_instance.m_handler.post (new Runnable(){
				@Override
				public void run() {
					m_instance.m_toast.showMessage	(message, anchorValue, showTimeValue);					
				}	
			});
		}
	}
}
