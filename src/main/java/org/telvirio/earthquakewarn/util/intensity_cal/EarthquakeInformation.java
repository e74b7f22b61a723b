/*
 * Holds an epicentre and a magnitude as nested float holders; both are created with the object and
 * final, so the getters never return null and callers fill them through the setters.
 */
package org.telvirio.earthquakewarn.util.intensity_cal;

/**
 * 地震信息：震中位置与震级
 */
public class EarthquakeInformation {
	private final Epicenter epic = new Epicenter();
	private final Magnitude mag = new Magnitude();

	public Epicenter getEpic() {
		return epic;
	}

	public Magnitude getMag() {
		return mag;
	}

	public static class Epicenter {
		private float lat;
		private float lon;

		public float getLat() {
			return lat;
		}

		public void setLat(float lat) {
			this.lat = lat;
		}

		public float getLon() {
			return lon;
		}

		public void setLon(float lon) {
			this.lon = lon;
		}
	}

	public static class Magnitude {
		private float ms;
		private float mI;

		public float getMs() {
			return ms;
		}

		public void setMs(float ms) {
			this.ms = ms;
		}

		public float getmI() {
			return mI;
		}

		public void setmI(float mI) {
			this.mI = mI;
		}
	}
}
