/*
 * Single call for enabling or disabling user interaction on the element identified by an integer
 * tag.
 */
package jp.co.zenledex.bisque.lib;

public interface BQTouchDispatcher {
	void setUserInteractionEnabled(boolean b,int tag);
}
