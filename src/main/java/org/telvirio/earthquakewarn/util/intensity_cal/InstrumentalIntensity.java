/*
 * Maps a peak acceleration to an integer intensity by counting how many ascending thresholds it
 * reaches.
 */
package org.telvirio.earthquakewarn.util.intensity_cal;

/**
 * 仪器烈度：按 GB/T 17742-2008 的峰值加速度（gal）分档求中国地震烈度
 */
public class InstrumentalIntensity {
	/**
	 * 各烈度（II 度起）的加速度下限
	 */
	private static final double[] LOWER_BOUNDS = {2.8, 5.5, 11, 22, 45, 90, 178, 354, 708, 1415};

	public static int getIntensityFromA(double pga) {
		// Starts at 1 and adds one per bound reached: 30 gal passes 2.8, 5.5, 11 and 22, giving 5;
		// below 2.8 gives 1, and 1415 or more gives 11.
		int intensity = 1;
		for (double bound : LOWER_BOUNDS) {
			if (pga >= bound) {
				intensity++;
			}
		}
		return intensity;
	}

	public static int getIntensityFromA05(double a05) {
		// Uses the same table as getIntensityFromA.
		return getIntensityFromA(a05);
	}
}
