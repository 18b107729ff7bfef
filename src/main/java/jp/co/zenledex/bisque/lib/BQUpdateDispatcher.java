/*
 * Calls a platform object implements for version checking and for opening the update or review
 * URI.
 */
package jp.co.zenledex.bisque.lib;

public interface BQUpdateDispatcher {
	public void checkUpdate(boolean bqnotify,int android_latestversion,String android_update_uri);
	public void execUpdate(String android_update_uri);
	public void execReview(String android_review_uri);
}
