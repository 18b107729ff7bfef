/*
 * Font lookup that delegates to a registered Implement and returns null when none is registered.
 */
package jp.co.zenledex.bisque.lib;

import android.graphics.Typeface;

public class BQTypefaces {
	public interface Implement{
		public Typeface getTypeface(String name);
	}
	
	private static Implement m_implement = null;
	public static void registImplement(Implement bqtypefaces){
		m_implement = bqtypefaces;
	}
	public static Typeface get(String fontName) {
		// With no implementation registered, every font name yields null.
		return (m_implement != null)
		?(m_implement.getTypeface(fontName))
		:(null);
	}
}
