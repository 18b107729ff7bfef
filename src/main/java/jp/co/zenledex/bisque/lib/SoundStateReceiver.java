/*
 * Turns ring-mode broadcasts into silent-mode enter and leave calls for native code, comparing
 * each new mode with the one stored in BQJNIHelper.
 */
package jp.co.zenledex.bisque.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Declared in the manifest for RINGER_MODE_CHANGED; BQJNIHelper checks that it is. Keeps the last
 * ring mode and tells native code when silent mode is entered or left.
 */
public class SoundStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as -1, which counts as not silent.
		int mode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
		int last = BQJNIHelper.getLastAudioRingMode();
		// The new mode is stored before notifying, so repeated broadcasts of the same mode send
		// nothing.
		BQJNIHelper.setLastAudioRingMode(mode);
		if (mode == AudioManager.RINGER_MODE_SILENT && last != AudioManager.RINGER_MODE_SILENT) {
			BQJNIHelper.enterAudioSilentMode();
		} else if (mode != AudioManager.RINGER_MODE_SILENT && last == AudioManager.RINGER_MODE_SILENT) {
			BQJNIHelper.leaveAudioSilentMode();
		}
	}
}
