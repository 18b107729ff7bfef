/*
 * Static bridge that sends clipboard writes and reads to a BQClipboardDispatcher on a Handler's
 * thread. setDispatcher must be called first, because both operations use the static fields.
 * Writes are posted without waiting, while reads block the caller for up to one second through
 * AwaitInvoker.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQClipboardDispatcherNotify{

    public static BQClipboardDispatcher dispatcher;
    public static Handler handler;
    /**
     * In milliseconds; getStringFromClipboard gives up after this second.
     */
    private static final int MAX_INVOKE_WAIT_TIME = 1000;
    
    public static void setDispatcher(BQClipboardDispatcher _dispatcher,Handler _handler){
        dispatcher = _dispatcher;
        handler = _handler; 
    }
    
    public static void setStringToClipboard(String string){
        final String _string = string;
        // Posts to the same Handler as reads, so a later getStringFromClipboard runs after this
        // write in the queue.
        handler.post(new Runnable() {
            public void run() {
                dispatcher.setStringToClipboard(_string);
            }
        });
        
    }
    
    /**
     * Calling this on the Handler's own thread blocks the queue, so the read cannot run and the
     * call returns null after the timeout.
     */
    public static String getStringFromClipboard(){
        // Handlerのスレッドでクリップボードを読み取り、最大MAX_INVOKE_WAIT_TIMEミリ秒待つ
        AwaitInvoker invoker = new AwaitInvoker();
        // Each call reads into its own holder, so a read that ends after its wait reaches no
        // later call.
        final String[] text = new String[1];
        
        Runnable getClipBoardTextMethod = new Runnable() {
            public void run() {
                text[0] = dispatcher.getStringFromClipboard();
            }
        };
        
        boolean succeeded = invoker.invokeAndWait(handler, getClipBoardTextMethod, MAX_INVOKE_WAIT_TIME);
        // On timeout the holder may still be unset or may be filled later, so the value is dropped
        // below.
        String clipBoardText = text[0];
        
        if(!succeeded) {
            // タイムアウトした場合は結果を破棄する
            clipBoardText = null;
        }
        
        return clipBoardText;
    }
  
}
