/*
 * Lets native code set and read clipboard text through one implementing object.
 */
package jp.co.zenledex.bisque.lib;

/**
 * Called on the thread of the Handler registered in BQClipboardDispatcherNotify.
 */
public interface BQClipboardDispatcher {
	public void setStringToClipboard(String text);
	public String getStringFromClipboard();
}
