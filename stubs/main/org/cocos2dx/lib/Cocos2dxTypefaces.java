/*
 * Stand-in for the cocos2d-x engine's typeface cache (org.cocos2dx.lib): a typeface from the
 * app's assets, loaded once per name.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class Cocos2dxTypefaces {
	private static final HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	public static synchronized Typeface get(Context context, String assetName) {
		if (!sTypefaces.containsKey(assetName)) {
			sTypefaces.put(assetName, Typeface.createFromAsset(context.getAssets(), assetName));
		}
		return sTypefaces.get(assetName);
	}
}
