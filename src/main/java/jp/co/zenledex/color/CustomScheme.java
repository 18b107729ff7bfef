/*
 * Keeps one process-wide scheme string in a static field, which starts empty and returns to empty
 * when cleared.
 */
package jp.co.zenledex.color;

/**
 * カスタムスキームを処理するクラス
 */
public class CustomScheme {
	private static String schemeString = "";

	public static void setCustomScheme(String scheme) {
		schemeString = scheme;
	}

	public static String getCustomScheme() {
		return schemeString;
	}

	public static void clearCustomScheme() {
		schemeString = "";
	}
}
