/*
 * Callback to which IndependenceCrasher passes its crash message.
 */
package jp.co.zenledex.bisque.lib;

public interface IndependenceHandler {
	public void independence(String _Message);
}
