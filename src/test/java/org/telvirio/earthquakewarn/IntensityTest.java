/*
 * Checks the intensity and arrival arithmetic directly, with no backend. DataProcessor turns a
 * warning and a place into distance, intensity, arrival time and countdown. AttenuationIntensity
 * sets the intensity of CityInformation entries from an epicentre and a magnitude. CityInformation
 * and DataConvert are checked for their byte, XML and hex conversions.
 */
package org.telvirio.earthquakewarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telvirio.earthquakewarn.model.Earlywarning;
import org.telvirio.earthquakewarn.util.intensity_cal.AttenuationIntensity;
import org.telvirio.earthquakewarn.util.intensity_cal.CityInformation;
import org.telvirio.earthquakewarn.util.intensity_cal.DataConvert;
import org.telvirio.earthquakewarn.util.intensity_cal.DataProcessor;
import org.telvirio.earthquakewarn.util.intensity_cal.EarthquakeCenter;
import org.telvirio.earthquakewarn.util.intensity_cal.EarthquakeInformation;
import org.telvirio.earthquakewarn.util.intensity_cal.XMLTool;

@RunWith(RobolectricTestRunner.class)
public class IntensityTest {

    /** A magnitude 6.0 earthquake 47 km from Xiamen (24.4798, 118.0894). */
    private static DataProcessor nearXiamen(String place, String shockTime, String sendTime) {
        // Only the place name and the two times differ between calls; the place matters because a
        // Taiwan name selects another travel-time line.
        Earlywarning warning = new Earlywarning();
        warning.setPlaceName(place);
        warning.setLatitude(24.80);
        warning.setLongitude(118.40);
        warning.setMagnitude(6.0);
        warning.setShockTime(shockTime);
        warning.setSendtime(sendTime);
        return new DataProcessor(warning);
    }

    @Test
    public void distanceIntensityAndCountdownFromTheSendTime() throws Exception {
        // calc takes the device's latitude and longitude and returns a processor whose getters
        // give the results.
        DataProcessor quake = nearXiamen("福建厦门市同安区", "2026-12-16 10:00:00", "2026-12-16 10:00:10").calc(24.4798, 118.0894);
        assertEquals(47, quake.getDistance());
        assertEquals(6, quake.getIntensity());
        assertEquals("6", quake.getIntensityStr());
        // the S wave needs 0.28237 s a km: 13.27 s after the shock, 3 s after the message was sent
        assertEquals(3, quake.getCountdown());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2026-12-16 10:00:13.271"), quake.getEqArriveTime());
        // Taiwan has its own line, 0.21881 s a km plus 10.21 s
        assertEquals(10, nearXiamen("台湾海峡", "2026-12-16 10:00:00", "2026-12-16 10:00:10").calc(24.4798, 118.0894).getCountdown());
        // an arrival that has passed counts down from 0
        assertEquals(0, nearXiamen("福建厦门市同安区", "2026-12-16 10:00:00", "2026-12-16 10:01:00").calc(24.4798, 118.0894).getCountdown());
    }

    @Test
    public void countdownFromTheDeviceClock() {
        // The time is cut to whole seconds because the shock time is written without milliseconds;
        // it is set 20 s ahead so the arrival is still to come.
        long shock = new Date().getTime() / 1000 * 1000 + 20000;
        // The send time is long past; with the third argument true, the countdown runs from the
        // device clock instead.
        DataProcessor quake = nearXiamen("福建厦门市同安区", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(shock)), "2000-01-01 00:00:00")
                .calc(24.4798, 118.0894, true);
        long left = shock + 13271 - new Date().getTime();
        // The countdown is in whole seconds and time passes during the test, so up to 1 s of
        // difference is allowed; the arrival time must match within 50 ms.
        assertTrue(quake.getCountdown() + " for " + left, Math.abs(quake.getCountdown() * 1000 - left) <= 1000);
        assertEquals(shock + 13271, quake.getEqArriveTime().getTime(), 50);
    }

    private static int intensityAt(String ml, float lat) {
        EarthquakeCenter center = new EarthquakeCenter();
        // Epicentre and city share longitude 118.0, so latitude alone sets the distance: 0.05° is
        // about 5.6 km and 0.5° about 55.6 km.
        center.latitude = 24.0;
        center.longitude = 118.0;
        center.ml = ml;
        CityInformation city = new CityInformation();
        city.latitude = lat;
        city.longitude = 118.0f;
        new AttenuationIntensity(center).getCityIntensity(new CityInformation[]{city});
        return city.intensityInt;
    }

    @Test
    public void magnitudeBandsAndFaultLength() {
        // 5.6 km from the epicentre
        assertEquals(2, intensityAt("3.5(ML)", 24.05f));
        assertEquals(7, intensityAt("5.0(ML)", 24.05f));
        assertEquals(11, intensityAt("9.5(ML)", 24.05f));
        // a magnitude 7.0 fault is 58.9 km long: 55.6 km away counts as 26.2 km
        assertEquals(9, intensityAt("7.0(ML)", 24.5f));
        // Here getFaultLength depends only on ml, since centerOf sets nothing else.
        assertEquals(58.88, new AttenuationIntensity(centerOf("7.0(ML)")).getFaultLength(), 0.01);
        assertEquals(1.0, new AttenuationIntensity(centerOf("4.0(ML)")).getFaultLength(), 0);
    }

    private static EarthquakeCenter centerOf(String ml) {
        EarthquakeCenter center = new EarthquakeCenter();
        center.ml = ml;
        return center;
    }

    @Test
    public void a05IntensityOnlyEverRaisesACity() {
        EarthquakeInformation quake = new EarthquakeInformation();
        quake.getEpic().setLat(24.0f);
        quake.getEpic().setLon(118.0f);
        quake.getMag().setMs(5.0f);
        quake.getMag().setmI(7.0f);
        CityInformation near = new CityInformation();
        near.latitude = 24.05f;
        near.longitude = 118.0f;
        // The copy has the same place but starts at 11, so a lower computed value must leave it
        // unchanged.
        CityInformation alreadyStrong = near.deepCopy();
        alreadyStrong.intensityInt = 11;
        alreadyStrong.intensityStr = "11";
        new AttenuationIntensity(quake).getCityA05Intensity(new CityInformation[]{near, alreadyStrong});
        assertTrue(near.intensityInt > 1);
        assertEquals(String.valueOf(near.intensityInt), near.intensityStr);
        assertEquals(11, alreadyStrong.intensityInt);
    }

    @Test
    public void cityInformationToBytesAndBackAndToXml() {
        CityInformation city = new CityInformation();
        city.name = "厦门市";
        city.latitude = 24.48f;
        city.longitude = 118.09f;
        city.intensityStr = "6";
        city.intensityInt = 6;
        city.pgaValue = 59.9f;
        city.a05Value = 37.5f;
        city.level = 2;
        CityInformation read = new CityInformation();
        // getByteBuffer's output is read back into a fresh object; equal toString output shows
        // that the fields came through.
        read.readByteBuffer(city.getByteBuffer());
        assertEquals(city.toString(), read.toString());
        assertEquals(6, read.intensityInt);
        // The XML puts one tag on each line, separated by CRLF, with the name first and latitude
        // next.
        assertTrue(city.toXMLString(new XMLTool()).startsWith("<name>厦门市</name>\r\n<latitude>24.48</latitude>"));
    }

    @Test
    public void dataConvertAnswers() {
        // null gives null, as do odd-length hex for hexReverse and a digit other than 0 or 1 for
        // binFlip.
        assertEquals("AB", DataConvert.hex2String("414200ff"));
        assertNull(DataConvert.hex2String(null));
        // hexReverse reverses the order of the byte pairs, not of single characters.
        assertEquals("c3b2a1", DataConvert.hexReverse("a1b2c3"));
        assertNull(DataConvert.hexReverse("a1b"));
        assertEquals("0110", DataConvert.binFlip("1001"));
        assertNull(DataConvert.binFlip("102"));
        // Bytes turned back into hex keep the leading zero and come out lowercase.
        assertEquals("0aff", DataConvert.bytes2Hex(DataConvert.hex2Bytes("0aff")));
    }
}
