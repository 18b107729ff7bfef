/*
 * Broadcast receiver that ends the process through Cocos2dxHelper on any broadcast it receives,
 * but only once BQJNIHelper reports it is initialized.
 */
package jp.co.zenledex.bisque.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxHelper;

public class LocaleChangedReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent data){
		if(BQJNIHelper.isInitialized()){
			Cocos2dxHelper.terminateProcess();
		}
	}
}
