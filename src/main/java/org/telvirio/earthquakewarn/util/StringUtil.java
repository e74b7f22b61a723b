/*
 * Static string helpers: blank checks, a URL scheme test, coordinate format choice, and version
 * comparisons against the installed version name.
 */
package org.telvirio.earthquakewarn.util;

import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.constant.GlobalConstant;

public class StringUtil {

	/**
	 * null、空串或只含空白时为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isUrl(String str) {
		return str != null && (str.startsWith("http://") || str.startsWith("https://"));
	}

	/**
	 * 按经纬度的正负选择东西经、南北纬的格式，经度在前
	 */
	public static String toProperLonLatFormat(double lon, double lat) {
		// Zero counts as east or north; e.g. lon 116.4, lat -33.9 picks the east-south format.
		if (lon >= 0) {
			return lat >= 0 ? GlobalConstant.LONLAT_FORMAT_EAST_NORTH : GlobalConstant.LONLAT_FORMAT_EAST_SOUTH;
		}
		return lat >= 0 ? GlobalConstant.LONLAT_FORMAT_WEST_NORTH : GlobalConstant.LONLAT_FORMAT_WEST_SOUTH;
	}

	/**
	 * 新版本的主版本号大于已安装版本的主版本号时强制更新
	 */
	public static boolean isForcedUpdating(String version) {
		AppContext app = AppContext.getInstance();
		return majorVersion(version) > majorVersion(app.getVersionName(app));
	}

	private static int majorVersion(String version) {
		// The part before the first dot, e.g. 2 for "2.10.1"; a non-numeric part throws
		// NumberFormatException.
		return Integer.parseInt(version.split("\\.")[0].trim());
	}

	/**
	 * 按数字逐段比较版本号，如1.9小于1.10；缺少的段按0计
	 */
	public static int compareVersion(String version, String other) {
		String[] a = version.split("\\."), b = other.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// Returns the first non-zero difference, not just its sign: "1.9" vs "1.10" gives 9 -
			// 10 = -1, and "1.0" vs "1" gives 0.
			int diff = (i < a.length ? Integer.parseInt(a[i].trim()) : 0) - (i < b.length ? Integer.parseInt(b[i].trim()) : 0);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}
}
