/*
 * Writes and reads plain text through the legacy android.text.ClipboardManager of the given
 * Context, looking the service up again on each call.
 */
package jp.co.zenledex.bisque.lib;

import android.content.Context;
import android.text.ClipboardManager;

public class BQClipboard {
	private Context context;
	
	public BQClipboard(Context context) {
		this.context = context;
	}
	
	public void setStringToClipboard(String string){
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setText(string);
  }
  
	public String getStringFromClipboard(){
    ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    // null is returned when the service or its text is missing; other text is converted with
    // toString.
    if(clipboard == null || clipboard.getText() == null){
      return null;
    }
    return clipboard.getText().toString();
  }  
}
