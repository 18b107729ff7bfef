/*
 * Callback contract to which BQUrlSchemeDispatcherNotify hands URLs to open.
 */
package jp.co.zenledex.bisque.lib;

public interface BQUrlSchemeDispatcher {
	public void execUrlScheme(String url);
}
