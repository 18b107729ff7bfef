/*
 * Declares the calls a platform implementation receives for notifications: registering for remote
 * notifications, scheduling and cancelling local ones, and callbacks for registration results,
 * registration errors and received notifications.
 */
package jp.co.zenledex.bisque.lib;

public interface BQNotificationDispatcher {
	/**
	 * 通知登録前処理
	 */
	public void registNotification();

	/**
	 * ローカル通知の登録
	 */
	public void registLocalNotification(long unixTimeMillis,String soundName,String message);

	/**
	 * BQNotificationDispatcherNotify passes its key string in here as the identifier.
	 */
	public void cancelLocalNotification(String identifier);
	/**
	 * 通知登録完了通知
	 * @param registrationIDs
	 */
	public void callbackForRegistNotification(String registrationIDs);
	
	/**
	 * 通知登録エラー
	 * @param error
	 */
	public void callbackForReceiveNotificationError(String error);
	
	/**
	 * サーバーから通知をユーザが受け取った場合の通知
	 * @param registrationIDs
	 */
	public void callbackForReceiveNotification(String registrationIDs); // ユーザが受け取った場合の処理
	
}
