/*
 * Supplies the WebView error page template through a native JNI method.
 */
package jp.co.zenledex.util.config;

public class AppConfigure {

    public static native String getWebViewErrorTemplate();

}
