/*
 * Great-circle distance on a spherical Earth, plus length-prefixed UTF-8 string writing and
 * reading on a ByteBuffer.
 */
package org.telvirio.earthquakewarn.util.intensity_cal;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class SeismTool {
	private static final double EARTH_RADIUS = 6371.0;

	/**
	 * 两点间的大圆距离（km）
	 */
	public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		// Haversine formula with a 6371 km radius; e.g. one degree of latitude along a meridian
		// gives about 111.2 km.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}

	/**
	 * 先写字节长度再写字符串，返回写入的字节数
	 */
	public static int writeStringToBuffer(String str, ByteBuffer bb) {
		byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
		bb.putInt(bytes.length);
		bb.put(bytes);
		// Four bytes for the int prefix plus the UTF-8 length, e.g. 7 for "abc"; a buffer without
		// room throws BufferOverflowException.
		return 4 + bytes.length;
	}

	public static String getStringFromBuffer(ByteBuffer bb) {
		// Reads the prefix written by writeStringToBuffer, so reads must follow the order of
		// writes.
		byte[] bytes = new byte[bb.getInt()];
		bb.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
