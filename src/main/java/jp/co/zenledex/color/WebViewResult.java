/*
 * Holds the boolean answer that a worker thread hands back to the web view load-request callback.
 */
package jp.co.zenledex.color;

class WebViewResult{
	public boolean ret;
	
	WebViewResult(){
	}
}
