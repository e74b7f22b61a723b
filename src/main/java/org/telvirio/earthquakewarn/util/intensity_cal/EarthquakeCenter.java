/*
 * Plain holder for an epicentre's coordinates and magnitude text, all public mutable fields.
 */
package org.telvirio.earthquakewarn.util.intensity_cal;

/**
 * 震中：位置与震级文本，如 "5.2(ML)"
 */
public class EarthquakeCenter {
	public double latitude;
	public double longitude;
	public String ml;
}
