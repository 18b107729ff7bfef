/*
 * Measures a string drawn with a given font and size. newPaint builds the Paint, and
 * computeTextProperty finds the longest prefix narrower than the maximum width. The result holds
 * that prefix's width, the line height and the prefix's UTF-8 byte length.
 */
package jp.co.zenledex.bisque.lib;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.FloatMath;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class BQFontUtil {
	/**
	 * 文字列を描画した際のサイズを計測する。
	 * @param pString 対象となる文字列
	 * @param pFontName フォント名
	 * @param pFontSize フォントサイズ
	 * @param pMaxWidth 最大の横幅サイズ
	 * @return textProperty
	 */
	public static TextProperty getDrawSize(String pString, String pFontName, float pFontSize, float pMaxWidth) {
		final Paint paint = newPaint(pFontName, pFontSize);
		TextProperty textProperty = computeTextProperty(pString, pMaxWidth, paint);
		return textProperty;
	}

	/**
	 * 指定のフォント名とフォントサイズで描画用のPaintを生成する。
	 * @param pFontName
	 * @param pFontSize
	 * @return
	 */
	private static Paint newPaint(final String pFontName, float pFontSize) {
		final Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(pFontSize);
		paint.setAntiAlias(true);
		paint.setHinting(Paint.HINTING_ON);
		paint.setSubpixelText(true);
		paint.setTextAlign(Paint.Align.LEFT);

		// The ".ttf" suffix check is case-sensitive. Any failure from BQTypefaces falls back to
		// Typeface.create with the same name.
		if (pFontName.endsWith(".ttf")) {
			try {
				final Typeface typeFace = BQTypefaces.get(pFontName);
				paint.setTypeface(typeFace);
			} catch (Exception e) {
				Log.e("BQFontUtil", "error to create ttf type face: " + pFontName);
				paint.setTypeface(Typeface.create(pFontName, Typeface.NORMAL));
			}
		} else {
			paint.setTypeface(Typeface.create(pFontName, Typeface.NORMAL));
		}
		return paint;
	}


	/**
	 * 実際に文字列を描画したらどのような長さと幅になるか計測するメソッド
	 *
	 * @param pString 描画する文字列
	 * @param pMaxWidth 最大幅
	 * @param pPaint フォントの描画設定
	 * @return 幅、高さ、最大幅に収まる部分のUTF-8バイト長
	 */
	private static TextProperty computeTextProperty(String pString, float pMaxWidth, Paint pPaint) {
		// 高さ
		final Paint.FontMetricsInt fontMetrics = pPaint.getFontMetricsInt();
		// top is negative and bottom positive, so e.g. top -20 and bottom 5 give a height of 25.
		final int height = (int)Math.ceil(fontMetrics.bottom - fontMetrics.top);

		int stringLength = pString.length();
		float maxContentWidth = pMaxWidth;
		// 最大幅に収まる文字数。収まらない場合は0
		int fitLength = 0;
		// 文字列の幅を実測してサイズを取得
		for(int i = stringLength; i > 0; i--){
			float length = FloatMath.ceil(pPaint.measureText(pString, 0, i));
			// pStringの文字数毎にラベルの横幅widthを算出するが、長いほど文字数＊数回measureTextを行うので処理が重いことに注意。
			if(length < maxContentWidth) {
				maxContentWidth = length;
				fitLength = i;
				break;
			}
		}

		int byteLength;
		try {
			// The count is in UTF-8 bytes, not chars; e.g. a two-char Japanese prefix gives 6.
			byteLength = pString.substring(0,fitLength).getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			byteLength = 0;
		}
		// The width was already rounded up unless nothing fit, so the int cast drops at most
		// pMaxWidth's fraction.
		return new TextProperty((int)maxContentWidth, height, byteLength);
	}

	static class TextProperty {
		private final int m_width;
		private final int m_height;
		/**
		 * This holds the UTF-8 byte count of the fitting prefix, not its character count.
		 */
		private final int m_stringLength;

		TextProperty(
				final int pWidth,
				final int pHeight,
				final int pLength) {
			this.m_width = pWidth;
			this.m_height = pHeight;
			this.m_stringLength = pLength;
		}
	}
}
