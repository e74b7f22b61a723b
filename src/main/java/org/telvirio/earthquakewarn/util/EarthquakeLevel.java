/*
 * An immutable holder of three resource ids (background, warning image and felt-level image), set
 * once in the constructor and read through public final fields.
 */
package org.telvirio.earthquakewarn.util;

/**
 * 存储震级对应的预警等级的颜色和图片
 */

public class EarthquakeLevel {

    public final int bgRes;
    public final int warnRes;
    public final int feelRes;

    public EarthquakeLevel(int bgRes, int warnRes, int feelRes) {
        this.bgRes = bgRes;
        this.warnRes = warnRes;
        this.feelRes = feelRes;
    }
}
