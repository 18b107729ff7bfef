/*
 * Exposes this package's C2D_MESSAGE permission name as a constant.
 */
package jp.co.zenledex.color;

/**
 * オリジナルのパッケージに対してpermissionを追加する
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "jp.co.zenledex.color.permission.C2D_MESSAGE";
	}
}
