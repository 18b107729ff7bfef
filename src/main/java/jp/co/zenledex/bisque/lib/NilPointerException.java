package jp.co.zenledex.bisque.lib;

/**
 * Unchecked exception. Its constructors only pass their arguments to RuntimeException and, unlike
 * IndependenceException, never abort.
 */
public class NilPointerException extends RuntimeException {

	/**
	 * コンストラクタ.
	 */
	public NilPointerException() {
		super();
	}

	/**
	 * コンストラクタ.
	 * @param detailMessage メッセージ.
	 */
	public NilPointerException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * コンストラクタ.
	 * @param throwable 例外発生オブジェクト.
	 */
	public NilPointerException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * コンストラクタ.
	 * @param detailMessage メッセージ.
	 * @param throwable 例外発生オブジェクト.
	 */
	public NilPointerException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
