/*
 * Single call a platform object implements to allow or prevent device sleep.
 */
package jp.co.zenledex.bisque.lib;

public interface BQSleepSettingDispatcher {
	void setDeviceSleep(boolean b);
}
