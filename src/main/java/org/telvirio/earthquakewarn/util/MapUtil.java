/*
 * Holds a LatLng conversion method that returns null for every input, so callers must handle a
 * null result.
 */
package org.telvirio.earthquakewarn.util;

import com.amap.api.maps.model.LatLng;

public class MapUtil {
    // 坐标转换未实现，始终返回 null
    public static LatLng converterPoint(LatLng sourceLatLng) {
        return null;
    }
}
