/*
 * Estimates ground motion at city positions from an epicenter and a magnitude, then turns it into
 * an intensity through InstrumentalIntensity. Both constructors derive a fault length from the
 * magnitude, and each distance to a city is shortened by half that length. getCityIntensity feeds
 * the magnitude into one of three band formulas and overwrites each city's intensity.
 * getCityA05Intensity uses magI and only raises the intensity, so calling the former first leaves
 * each city with the larger of the two results.
 */
package org.telvirio.earthquakewarn.util.intensity_cal;

public class AttenuationIntensity {
	private double coeffA = -0.044824;
	private double coeffB = -1.6896;
	private double coeffC = -0.00348;
	private double coeffD = 1.7722;
	private double R0 = 10;
	private double latitude;
	private double longitude;
	private double mag = 0;
	private double magI = 0;
	private double duanCoeffA = 0.62;
	private double duanCoeffB = -2.57;
	private final double minMs = 4.15;
	private final double maxMs = 9.5;
	private double duancengDistance;

	public AttenuationIntensity(EarthquakeCenter inf) {
		latitude = inf.latitude;
		longitude = inf.longitude;
		// ml must contain an opening parenthesis, and the number before it is read, so 5.2(x)
		// gives 5.2; magI stays 0 with this constructor.
		mag = (Double.valueOf(inf.ml.substring(0, inf.ml.indexOf("("))));
		// The length is 10^(0.62·mag − 2.57) only for magnitudes above 4.15 up to 9.5, so 6.0
		// gives 10^1.15 ≈ 14.1; every other magnitude gives 1.
		if (mag > minMs && mag <= maxMs) {
			duancengDistance = Math.pow(10, duanCoeffA * mag + duanCoeffB);
		} else {
			duancengDistance = 1;
		}
	}

	public AttenuationIntensity(EarthquakeInformation earthquakeInfor) {
		latitude = earthquakeInfor.getEpic().getLat();
		longitude = earthquakeInfor.getEpic().getLon();
		mag = earthquakeInfor.getMag().getMs();
		magI = earthquakeInfor.getMag().getmI();
		if (mag > minMs && mag <= maxMs) {
			duancengDistance = Math.pow(10, duanCoeffA * mag + duanCoeffB);
		} else {
			duancengDistance = 1;
		}
	}

	public void getCityA05Intensity(CityInformation cityInfors[]) {
		for (int i = 0; i < cityInfors.length; i++) {
			cityInfors[i].a05Value = (float) getA05(cityInfors[i].latitude,
					cityInfors[i].longitude);
			int intensity = InstrumentalIntensity
					.getIntensityFromA05(cityInfors[i].a05Value);
			if (intensity > cityInfors[i].intensityInt) {
				cityInfors[i].intensityStr = String.valueOf(intensity);
				cityInfors[i].intensityInt = intensity;
			}
		}
	}

	private double getA05(float lat, float lon) {
		double epiDist = SeismTool.getDistance(longitude, latitude, lon, lat);
		// A city within half the fault length counts as distance 0; with a length of 14.1, a city
		// 20 away is treated as 12.9 away.
		if (epiDist > duancengDistance / 2) {
			epiDist = epiDist - duancengDistance / 2;
		} else {
			epiDist = 0;
		}
		double logis = 2.28 + 1.0 * magI + -3.36
				* Math.log10(R0 + epiDist);
		double a05 = Math.pow(10, logis / 2.09);
		if (a05 >= 2000) {
			a05 = 2000;
		}
		return a05;
	}

	public void getCityIntensity(CityInformation cityInfors[]) {
		for (int i = 0; i < cityInfors.length; i++) {
			cityInfors[i].pgaValue = (float) getIntensity(cityInfors[i].latitude, cityInfors[i].longitude);
			cityInfors[i].intensityStr = String
					.valueOf(InstrumentalIntensity
							.getIntensityFromA(cityInfors[i].pgaValue));
			cityInfors[i].intensityInt = Integer.valueOf(cityInfors[i].intensityStr);
		}
	}

	private double getIntensity(float lat, float lon) {
		double epiDist = SeismTool.getDistance(longitude, latitude, lon, lat);
		if (epiDist > duancengDistance / 2) {
			epiDist = epiDist - duancengDistance / 2;
		} else {
			epiDist = 0;
		}
		double logis = 0;

		// Above 9.0 the value is fixed at 2000, the same cap that is applied after each band
		// formula.
		if (mag <= 4.0) {
			logis = coeffA + coeffB * Math.log(R0 + epiDist) + coeffC
					* epiDist + coeffD * mag;
			logis = Math.exp(logis);
		} else if (mag <= 6.5) {
			logis = 1.6683 + 1.4315 * mag + (-1.7457 + 0.0289 * mag)
					* Math.log(R0 + epiDist);
			logis = Math.exp(logis);
		} else if (mag <= 9.0) {
			logis = 1.71 + -2.18 * Math.log10(R0 + epiDist + 15)
					+ 0.657 * mag;
			logis = Math.pow(10, logis);
		} else {
			logis = 2000;
		}
		if (logis >= 2000)
			logis = 2000;
		return logis;
	}

	public double getFaultLength() {
		return duancengDistance;
	}
}
