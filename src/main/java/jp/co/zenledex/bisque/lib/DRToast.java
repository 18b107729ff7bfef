/*
 * Shows a toast for the given activity, with its position set by an anchor enum and its length by
 * a time enum; each enum maps to and from the integer codes that callers pass in.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public class DRToast {
	private Activity	m_context	= null;

	public enum ANCHOR_POS {
		TOP(0),
		CENTER(1),
		BOTTOM(2)
		;

		private int m_value;

		private ANCHOR_POS (int value) {
			m_value	= value;
		}

		public int getValue () {
			return m_value;
		}

		/**
		 * Unknown codes fall back to TOP, so 5 yields TOP.
		 */
		public static ANCHOR_POS toEnum (int value) {
			for(ANCHOR_POS pos : ANCHOR_POS.values()) {
				if (pos.getValue() == value) return pos;
			}
			return TOP;
		}
	}

	public enum SHOW_TIME {
		SHORT(0),
		LONG(1)
		;

		private int m_value;

		private SHOW_TIME (int value) {
			m_value	= value;
		}

		public int getValue () {
			return m_value;
		}

		/**
		 * Unknown codes fall back to SHORT.
		 */
		public static SHOW_TIME toEnum (int value) {
			for(SHOW_TIME time : SHOW_TIME.values()) {
				if (time.getValue() == value) return time;
			}
			return SHORT;
		}
	}

	public DRToast (Activity context) {
		m_context	= context;
	}

	public void showMessage (String message, ANCHOR_POS anchor, SHOW_TIME showTime) {		
		// Only LONG gives the long duration; any other value gives the short one.
		int duration	= (showTime == SHOW_TIME.LONG) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		Toast t	= Toast.makeText (m_context, message, duration);
		switch (anchor) {
			case TOP :
				t.setGravity (Gravity.TOP, 0, 0);
				break;
			case BOTTOM :
				t.setGravity (Gravity.BOTTOM, 0, 0);
				break;
			case CENTER :
				t.setGravity (Gravity.CENTER, 0, 0);
				break;
			default :
				t.setGravity (Gravity.TOP, 0, 0);
				break;
		}
		t.show ();
	}
}
