/*
 * Runtime exception that also calls BQJNIHelper.abort during construction when it is built with a
 * cause; the no-argument and message-only forms only construct.
 */
package jp.co.zenledex.bisque.lib;

public class IndependenceException extends RuntimeException {

	public IndependenceException() {
		super();
	}
	
	public IndependenceException(String message) {
		super(message);
	}
	
	public IndependenceException(String message, Throwable cause) {
		super(message, cause);
		destruct();
	}
	
	public IndependenceException(Throwable cause) {
		super(cause);
		destruct();
	}

	void destruct() {
		BQJNIHelper.abort();
	}
}
