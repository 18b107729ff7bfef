/*
 * Keeps one process-wide instance that holds the activity and its audio and vibrator services, and
 * exposes them through static getters. setContext must run first: until then isInitialized is
 * false and getSystemServiceWXP returns null. initInstance also records the starting music volume
 * and ringer mode. From API 17 it reads the output sample rate and frames per buffer through
 * reflection. Methods marked native are implemented outside Java and are called from here or from
 * native code.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;

import java.lang.reflect.Method;

public class BQJNIHelper {

	private static BQJNIHelper self = null;
	private Activity activity;
	private AudioManager audioSvc;
	private Vibrator vibratorSvc;
	private int lastAudioRingMode = -1;
	private int lastAudioVolume = -1;
	private boolean isSSRChecked = false;
	private boolean isSSRMapped = false;
	private int audioSampleRate = -1;
	private int audioSampleBufSize = -1;

	private BQJNIHelper() {
		super();
	}

	/**
	 * initAudioState reads the manager through the static getAudioSvc. That works only because
	 * setContext calls this on the instance already stored in self.
	 */
	private void initInstance(final Activity _Acc) {
		this.activity = _Acc;
		this.audioSvc = (AudioManager) this.activity
				.getSystemService(Activity.AUDIO_SERVICE);
		// A null vibrator makes vibrate return at once, so devices without the service never reach
		// the vibrator calls.
		try {
			this.vibratorSvc = (Vibrator) this.activity
					.getSystemService(Activity.VIBRATOR_SERVICE);
		} catch (Exception e) {
			// サービスが無い機種ではVIBRATE_SERVICEを登録時例外投げるっぽい
			this.vibratorSvc = null;
		}
		this.initAudioState();
	} // initInstance

	// sigleton instanse
	public static BQJNIHelper getInstance() {
		if (BQJNIHelper.self == null) {
			BQJNIHelper.self = new BQJNIHelper();
		} // if
		return (BQJNIHelper.self);
	} // getInstance

	public static void setContext(Activity _Acc) {
		getInstance().initInstance(_Acc);
	}

	/**
	 * Returns null until setContext has run. The location helper treats that null as a failed
	 * initialisation.
	 */
	public static Object getSystemServiceWXP(String _Name) {
		if (isInitialized() == false) {
			return (null);
		} // if
		Object kRet = self.activity.getSystemService(_Name);
		return (kRet);
	} // getSystemServiceWXP

	public static boolean isInitialized() {
		if (self == null) {
			return (false);
		} // if
		if (self.activity == null) {
			return (false);
		} // if
		return (true);
	} // isInitialized

	public static Activity getActivity() {
		return (BQJNIHelper.getInstance().activity);
	} // getActivity

	public static AudioManager getAudioSvc() {
		return (BQJNIHelper.getInstance().audioSvc);
	} // getAudioSvc

	/**
	 * Returns a percentage from 0 to 100. For example, volume 7 of a maximum 15 gives 100 × 7 / 15
	 * ≈ 46.7. The vol == 0 branch returns 0 without dividing, so a maximum of 0 with volume 0
	 * gives 0 rather than NaN.
	 */
	public static float getAudioMasterVolume() {
		int vol = getInstance().audioSvc
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		int max = getInstance().audioSvc
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		float percent;

		if (vol == 0) {
			percent = 0.0f;
		} else {
			float ratio = (float) vol / max;
			percent = 100.0f * ratio;
		}
		return percent;
	} // getAudioMasterVolume

	/**
	 * The earphone and speaker bits exclude each other, and 0x4000 is added whenever the ringer is
	 * not silent. For example, a wired headset with a normal ringer gives 0x2000000 | 0x4000 =
	 * 0x2004000.
	 */
	public static int getAudioOutputDevice() {
		int ret = 0;
		if (true == (getAudioSvc().isWiredHeadsetOn() || getAudioSvc()
				.isBluetoothA2dpOn())) {
			ret |= 0x2000000; // earphone
		} else {
			ret |= 0x1000000; // speaker
		} // if
		if (getAudioSvc().getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			ret |= 0x4000; // 消音モードOFF
		}
		return (ret);
	} // getAudioOutputDevice

	public static boolean isAudioSilentMode() {
		AudioManager mgr = BQJNIHelper.getAudioSvc();
		int rm = mgr.getRingerMode();
		return rm == AudioManager.RINGER_MODE_SILENT;
	}

	public static native void initNativeContext(Object _self);

	// 今の音量設定を保存
	public static void setLastAudioRingMode(int _Mode) {
		if (self != null)
			self.lastAudioRingMode = _Mode;
	} // setLastAudioRingMode

	public static int getLastAudioRingMode() {
		if (self == null)
			return (-1);
		return (self.lastAudioRingMode);
	} // getLastAudioRingMode

	// 音量
	public static void setLastAudioVolume(int _Volume) {
		if (self != null)
			self.lastAudioVolume = _Volume;
	} // setLastAudioVolume

	public static int getLastAudioVolume() {
		if (self == null)
			return (-1);
		return (self.lastAudioVolume);
	} // getLastAudioVolume

	public static int getAudioSampleRate() {
		if (self == null) {
			return (-1);
		}
		return (self.audioSampleRate);
	}

	public static int getAudioSampleBufSize() {
		if (self == null) {
			return (-1);
		}
		return (self.audioSampleBufSize);
	}

	public static native void enterAudioSilentMode();

	public void initAudioState() {
		AudioManager mgr = BQJNIHelper.getAudioSvc();
		// These starting values stay as the saved volume and ringer mode until the static setters
		// overwrite them.
		lastAudioVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		lastAudioRingMode = mgr.getRingerMode();
		// Each property is read in its own try. A failure on one leaves the other intact and sets
		// only that field to -1. A null property string leaves the field at its earlier value, -1
		// at first. For example, a rate string of "48000" parses to 48000.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// AudioManager.getProperty is looked up by reflection
			Method getPropertyMethod;
			try {
				getPropertyMethod = mgr.getClass().getMethod("getProperty", String.class);
				if (getPropertyMethod == null) {
					return;
				}
			} catch (Exception e) {
				return;
			}
			try {
				String sr = (String)getPropertyMethod.invoke(mgr, "android.media.property.OUTPUT_SAMPLE_RATE");
				if (sr != null) {
					audioSampleRate = Integer.parseInt(sr);
				}
			} catch (Exception e) {
				audioSampleRate = -1;
			}
			try {
				String bs = (String)getPropertyMethod.invoke(mgr, "android.media.property.OUTPUT_FRAMES_PER_BUFFER");
				if (bs != null) {
					audioSampleBufSize = Integer.parseInt(bs);
				}
			} catch (Exception e) {
				audioSampleBufSize = -1;
			}
		}
	}

	public static native void leaveAudioSilentMode();

	/**
	 * The first call scans the manifest's receivers for SoundStateReceiver, comparing names
	 * without case, and caches the answer. isSSRChecked is set before the lookup, so if the lookup
	 * fails or finds nothing, every later call returns the cached false without scanning again.
	 */
	public static boolean isSoundStateRecieverMapped() {
		if (self == null) {
			return false;
		}
		if(true != self.isSSRChecked) {
			self.isSSRChecked = true; // 基本１プロセス実行中に
			self.isSSRMapped = false;
			Activity activity = self.activity;
			PackageInfo pkgInfo;
			try {
				pkgInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_RECEIVERS);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
			if (pkgInfo == null) {
				return false;
			}
			if (pkgInfo.receivers == null) {
				return false;
			}
			for (ActivityInfo ari : pkgInfo.receivers) {
				if (ari.name.equalsIgnoreCase(SoundStateReceiver.class.getName())) {
					self.isSSRMapped = true; // これも１実行中基本的に変化しないではある
					return true; // つまりここよりこの関数はフリーサイクリング
				}
			}
			return false;
		}
		return self.isSSRMapped;
	}

	/**
	 * _Count is passed to Vibrator as the pattern's repeat index. With -1 the pattern plays once;
	 * with 0 it loops from the start until cancelled. The pattern is a 0 ms delay followed by
	 * _Interval ms of vibration, raised to at least 100 ms, so an interval of 50 vibrates for 100
	 * ms. The call runs on the UI thread, and any exception is swallowed.
	 */
	public static void vibrate(final int _Count, final int _Interval) {
		if (self == null || self.vibratorSvc == null) {
			return;
		}
		Activity _self = BQJNIHelper.getInstance().activity;
        _self.runOnUiThread(new Runnable() {
            public void run() {
                try {
					self.vibratorSvc.vibrate(new long[] {0, Math.max(_Interval, 100)}, _Count);
                } catch (Exception e) {
                    // ignore vibration failures
                }
            } // run
        });
	}

	public static native void abort();
	
} // class BQJNIHelper
