/*
 * Static helpers convert between hex text, binary text, byte arrays, primitive numbers and several
 * fixed-position time strings. The multi-byte hex parsers treat input as little-endian and reverse
 * the byte pairs before parsing, while hex2Float lets the caller choose whether to reverse. The
 * time helpers come in pairs: a calendar2BTime variant writes a layout with fixed separators and
 * the matching bTime2Calendar variant reads the same character offsets back, so both sides must
 * change together. hex2Byte is shared by hex2Float and hex2Bytes, getFormattedTime reuses
 * calendar2BTime2, and no state is kept between calls.
 */
package org.telvirio.earthquakewarn.util.intensity_cal;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 数据转换工具(*要求：所有的BInt必须为小端模式/"点写"方式)
 */
public class DataConvert {
    /**
     * 十六进制转换字符串
     *
     * @param strHex 十六进制数据
     * @return 字符串
     */
    public static String hex2String(String strHex) {
        // Null and empty input are returned unchanged rather than converted.
        if (strHex == null || strHex.equals("")) {
            return strHex;
        }

        StringBuffer sb = new StringBuffer();
        // Each step reads two hex digits as one character code, so "4142" gives 0x41 and 0x42,
        // which is "AB"; an odd length makes the last substring run past the end and throw.
        for (int i = 0; i < strHex.length(); i += 2) {
            int c = Integer.parseInt(strHex.substring(i, i + 2), 16);
            // A 00 pair ends the text, so everything after the first zero byte is dropped:
            // "410042" yields "A".
            if (c == 0) {
                break;
            }

            sb.append((char) c);
        }

        return sb.toString();
    }

    /**
     * 二进制数据位取反
     *
     * @param binString 二进制数据
     * @return 位取反的二进制数据
     */
    public static String binFlip(String binString) {
        if (binString == null || binString.equals("")) {
            return binString;
        }

        StringBuffer sb = new StringBuffer(binString.length());
        for (int i = 0; i < binString.length(); i++) {
            switch (binString.charAt(i)) {
                case '0':
                    sb.append('1');
                    break;
                case '1':
                    sb.append('0');
                    break;
                // Any character other than 0 or 1 discards the partial result, and null is
                // returned instead of an exception.
                default:
                    binString = null;
                    return binString;
            }
        }

        return sb.toString();
    }

    /**
     * 十六进制数据的倒序
     *
     * @param hexString 十六进制数据
     * @return 倒序的十六进制数据
     */
    public static String hexReverse(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return hexString;
        }

        // An odd digit count cannot be split into byte pairs, so null is returned.
        if (hexString.length() % 2 != 0) {
            hexString = null;
            return hexString;
        }

        StringBuffer sb = new StringBuffer(hexString.length());
        // Walks the pairs from the end, which reverses the byte order but keeps the digits inside
        // each pair: "a1b2c3" becomes "c3b2a1".
        for (int i = hexString.length() - 2; i >= 0; i -= 2) {
            sb.append(hexString.substring(i, i + 2));
        }

        return sb.toString();
    }

    /**
     * 十六进制数据转换成二进制数据
     *
     * @param hexString 十六进制数据
     * @return 二进制数据
     */
    public static String hex2Bin(String hexString) {
        StringBuffer sb = new StringBuffer();

        // Lowercasing lets upper-case digits match the cases below; there is no null guard, so
        // null throws here, while empty input returns an empty string.
        String tmp = hexString.toLowerCase();
        for (int i = 0; i < hexString.length(); i++) {
            switch (tmp.charAt(i)) {
                case '0':
                    sb.append("0000");
                    break;
                case '1':
                    sb.append("0001");
                    break;
                case '2':
                    sb.append("0010");
                    break;
                case '3':
                    sb.append("0011");
                    break;
                case '4':
                    sb.append("0100");
                    break;
                case '5':
                    sb.append("0101");
                    break;
                case '6':
                    sb.append("0110");
                    break;
                case '7':
                    sb.append("0111");
                    break;
                case '8':
                    sb.append("1000");
                    break;
                case '9':
                    sb.append("1001");
                    break;
                case 'a':
                    sb.append("1010");
                    break;
                case 'b':
                    sb.append("1011");
                    break;
                case 'c':
                    sb.append("1100");
                    break;
                case 'd':
                    sb.append("1101");
                    break;
                case 'e':
                    sb.append("1110");
                    break;
                case 'f':
                    sb.append("1111");
                    break;
                // Spaces pass through as single spaces, so grouped input keeps its grouping: "1f
                // 2a" gives "00011111 00101010".
                case ' ':
                    sb.append(' ');
                    break;
                // Any other character makes the whole conversion return null.
                default:
                    return null;
            }
        }
        return sb.toString();
    }

    /**
     * 十六进制数据转换成byte(*数据的长度不能判断，否则可能会越界)
     *
     * @param hexString 十六进制数据
     * @return byte
     */
    public static byte hex2Byte(String hexString) {
        // Parsing as a short accepts values up to ff, which Byte.parseByte would reject, and the
        // cast then wraps them: "ff" is 255 and becomes -1. Values above 7fff still throw
        // NumberFormatException.
        return (byte) Short.parseShort(hexString, 16);
    }

    /**
     * 十六进制数据转换成short(小端模式)
     *
     * @param hexString 十六进制数据
     * @return short
     */
    public static short hex2Short(String hexString) {
        StringBuffer sb = new StringBuffer(4);
        // Swaps the two bytes of little-endian input, so "3412" is parsed as "1234", which is
        // 4660. Only the first four digits are read, and fewer than four throws. The int parse
        // followed by the cast wraps "ffff" to -1.
        sb.append(hexString.substring(2, 4));
        sb.append(hexString.substring(0, 2));

        return (short) Integer.parseInt(sb.toString(), 16);
    }

    /**
     * 十六进制数据转换成int(小端模式)
     *
     * @param hexString 十六进制数据
     * @return int
     */
    public static int hex2Int(String hexString) {
        StringBuffer sb = new StringBuffer(8);
        // The four byte pairs are reordered and parsed as a long, so values above 7fffffff are
        // accepted before the cast wraps them: "ffffffff" gives -1 and "01000000" gives 1.
        sb.append(hexString.substring(6, 8));
        sb.append(hexString.substring(4, 6));
        sb.append(hexString.substring(2, 4));
        sb.append(hexString.substring(0, 2));

        return (int) Long.parseLong(sb.toString(), 16);
    }

    /**
     * 十六进制数据转换成long(小端模式)
     *
     * @param hexString 十六进制数据
     * @return long
     */
    public static long hex2Long(String hexString) {
        // Little-endian eight bytes, parsed unsigned and then wrapped like hex2Int, so a top byte
        // of 80 or more gives a negative long.
        StringBuffer sb = new StringBuffer(16);
        sb.append(hexString.substring(14, 16));
        sb.append(hexString.substring(12, 14));
        sb.append(hexString.substring(10, 12));
        sb.append(hexString.substring(8, 10));
        sb.append(hexString.substring(6, 8));
        sb.append(hexString.substring(4, 6));
        sb.append(hexString.substring(2, 4));
        sb.append(hexString.substring(0, 2));

        // BigInteger accepts all sixteen digits even when the value exceeds Long.MAX_VALUE, and
        // longValue keeps the low 64 bits.
        return new BigInteger(sb.toString(), 16).longValue();
    }

    /**
     * 十六进制数据转换成float
     *
     * @param hexString 十六进制数据
     * @param needSwap 是否需要先将十六进制数据倒序
     * @return float
     */
    public static float hex2Float(String hexString, boolean needSwap) {
        // Odd lengths are rejected before any byte is written.
        if (hexString.length() % 2 != 0) {
            throw new IllegalArgumentException("浮点转换：十六进制字串长度不为偶数");
        }

        // The buffer holds one byte per digit pair and reads big-endian by default, so needSwap is
        // what handles little-endian input: "3f800000" without a swap, or "0000803f" with one,
        // gives 1.0f. Fewer than four bytes makes get() throw BufferUnderflowException; bytes
        // after the fourth are ignored.
        ByteBuffer bb = ByteBuffer.allocate(hexString.length() / 2);
        String tmp = (needSwap) ? hexReverse(hexString) : hexString;
        for (int i = 0; i < tmp.length(); i += 2) {
            // Absolute puts leave the position at zero, so the float view starts at the first byte
            // without a flip().
            bb.put((i / 2), hex2Byte(tmp.substring(i, i + 2)));
        }
        return bb.asFloatBuffer().get();
    }

    /**
     * Calendar对象转换为B时间(4年,3J天,2时:2分:2秒.4毫秒)
     *
     * @param cd Calendar对象
     * @return B时间
     */
    public static String calendar2BTime(Calendar cd) {
        int year = cd.get(Calendar.YEAR);
        int day = cd.get(Calendar.DAY_OF_YEAR);
        int hour = cd.get(Calendar.HOUR_OF_DAY);
        int min = cd.get(Calendar.MINUTE);
        int sec = cd.get(Calendar.SECOND);
        // Milliseconds are multiplied by ten to fill the four-digit fraction field, so 2 December
        // 2004 12:01:02.123 is written as "2004,337,12:01:02.1230".
        int fract = cd.get(Calendar.MILLISECOND) * 10;

        return String.format("%04d,%03d,%02d:%02d:%02d.%04d", year, day,
                hour, min, sec, fract);
    }

    /**
     * B时间(4年,3J天,2时:2分:2秒.4毫秒)转换为Calendar对象
     *
     * @param bTime B时间
     * @return Calendar对象
     */
    public static Calendar bTime2Calendar(String bTime) {
        // The fixed offsets match the calendar2BTime layout: year at 0-3, day of year at 5-7,
        // hour, minute and second from 9, and the fraction at 18-21. Separator characters are
        // skipped, not checked.
        int year = Integer.valueOf(bTime.substring(0, 4));
        int day = Integer.valueOf(bTime.substring(5, 8));
        int hour = Integer.valueOf(bTime.substring(9, 11));
        int min = Integer.valueOf(bTime.substring(12, 14));
        int sec = Integer.valueOf(bTime.substring(15, 17));
        int fract = Integer.valueOf(bTime.substring(18, 22));

        // Building the date from 1 January and then adding day - 1 days lets the calendar handle
        // month lengths and leap years: day 337 of 2004 lands on 2 December.
        GregorianCalendar ggc = new GregorianCalendar(year, 0, 1, hour, min,
                sec);
        // Dividing by ten undoes the scaling in calendar2BTime, so 1230 becomes 123 ms and any
        // fourth fraction digit is dropped.
        ggc.set(Calendar.MILLISECOND, fract / 10);
        ggc.add(Calendar.DAY_OF_YEAR, day - 1);

        return ggc;
    }

    /**
     * Calendar对象转换为B时间(4年,2J月,2J日,2时:2分:2秒.4毫秒)
     *
     * @param cd Calendar对象
     * @return B时间
     */
    public static String calendar2BTime2(Calendar cd) {
        int year = cd.get(Calendar.YEAR);
        // Calendar months start at zero, so one is added to print 1 to 12.
        int month = cd.get(Calendar.MONTH) + 1;
        int day = cd.get(Calendar.DAY_OF_MONTH);
        int hour = cd.get(Calendar.HOUR_OF_DAY);
        int min = cd.get(Calendar.MINUTE);
        int sec = cd.get(Calendar.SECOND);
        int fract = cd.get(Calendar.MILLISECOND) * 10;

        return String.format("%04d,%02d,%02d,%02d:%02d:%02d.%04d", year, month,
                day, hour, min, sec, fract);
    }

    /**
     * Calendar对象转换为新B时间(4年,2J月,2J日,2时:2分:2秒)
     *
     * @param cd Calendar对象
     * @return 新B时间
     */
    public static String calendar2BTime3(Calendar cd) {
        int year = cd.get(Calendar.YEAR);
        int month = cd.get(Calendar.MONTH) + 1;
        int day = cd.get(Calendar.DAY_OF_MONTH);
        int hour = cd.get(Calendar.HOUR_OF_DAY);
        int min = cd.get(Calendar.MINUTE);
        int sec = cd.get(Calendar.SECOND);

        // No separators and no fraction: 2 December 2004 12:01:02 becomes "20041202120102", the
        // layout that bTime2Calendar3 reads.
        return String.format("%04d%02d%02d%02d%02d%02d", year, month, day,
                hour, min, sec);
    }

    /**
     * B2时间(4年,2J月,2J日,2时:2分:2秒.4毫秒)转换为Calendar对象
     *
     * @param bTime B2时间
     * @return Calendar对象
     */
    public static Calendar bTime2Calendar2(String bTime) {
        // The offsets match calendar2BTime2 output such as "2004,12,02,12:01:02.1230".
        int year = Integer.valueOf(bTime.substring(0, 4));
        int month = Integer.valueOf(bTime.substring(5, 7));
        int day = Integer.valueOf(bTime.substring(8, 10));
        int hour = Integer.valueOf(bTime.substring(11, 13));
        int min = Integer.valueOf(bTime.substring(14, 16));
        int sec = Integer.valueOf(bTime.substring(17, 19));
        int fract = Integer.valueOf(bTime.substring(20, 24));

        // The month is converted back to zero-based for GregorianCalendar.
        GregorianCalendar ggc = new GregorianCalendar(year, month - 1, day,
                hour, min, sec);
        ggc.set(Calendar.MILLISECOND, fract / 10);

        return ggc;
    }

    /**
     * B3时间(4年,2J月,2J日,2时:2分:2秒)转换为Calendar对象
     *
     * @param bTime B3时间
     * @return Calendar对象
     */
    public static Calendar bTime2Calendar3(String bTime) {
        // Reads the separator-free calendar2BTime3 layout in two-digit steps after the four-digit
        // year.
        int year = Integer.valueOf(bTime.substring(0, 4));
        int month = Integer.valueOf(bTime.substring(4, 6));
        int day = Integer.valueOf(bTime.substring(6, 8));
        int hour = Integer.valueOf(bTime.substring(8, 10));
        int min = Integer.valueOf(bTime.substring(10, 12));
        int sec = Integer.valueOf(bTime.substring(12, 14));

        GregorianCalendar ggc = new GregorianCalendar(year, month - 1, day,
                hour, min, sec);

        return ggc;
    }

    /**
     * B时间(4年,2J月,2J日,2时:2分:2秒.4毫秒)转换为字符串名(2004_12_02_12_01_02)
     *
     * @param bTime B时间
     * @return 字符串名
     */
    public static String bTime2StrName(String bTime) {
        // Uses the same offsets as bTime2Calendar2 but copies the digits as text, so leading zeros
        // stay and the fraction is dropped.
        String year = bTime.substring(0, 4);
        String month = bTime.substring(5, 7);
        String day = bTime.substring(8, 10);
        String hour = bTime.substring(11, 13);
        String min = bTime.substring(14, 16);
        String sec = bTime.substring(17, 19);

        return (year + "_" + month + "_" + day + "_" + hour + "_" + min + "_" + sec);
    }

    /**
     * B时间(4年,2J月,2J日,2时:2分:2秒.4毫秒)转换为字符串名2(2004-12-02 12:01:02)
     *
     * @param bTime B时间
     * @return 字符串名
     */
    public static String bTime2StrName2(String bTime) {
        String year = bTime.substring(0, 4);
        String month = bTime.substring(5, 7);
        String day = bTime.substring(8, 10);
        String hour = bTime.substring(11, 13);
        String min = bTime.substring(14, 16);
        String sec = bTime.substring(17, 19);

        return (year + "-" + month + "-" + day + " " + hour + ":" + min + ":" + sec);
    }

    /**
     * B时间(4年,2J月,2J日,2时:2分:2秒.4毫秒)转换为字符串名3(20041202120102)
     *
     * @param bTime B时间
     * @return 字符串名
     */
    public static String bTime2StrName3(String bTime) {
        String year = bTime.substring(0, 4);
        String month = bTime.substring(5, 7);
        String day = bTime.substring(8, 10);
        String hour = bTime.substring(11, 13);
        String min = bTime.substring(14, 16);
        String sec = bTime.substring(17, 19);

        return (year + month + day + hour + min + sec);
    }

    /**
     * B时间(4年,2J月,2J日,2时:2分:2秒.4毫秒)转换为字符串名4(2004-12-02 12:01:02.001)
     *
     * @param bTime B时间
     * @return 字符串名
     */
    public static String bTime2StrName4(String bTime) {
        String year = bTime.substring(0, 4);
        String month = bTime.substring(5, 7);
        String day = bTime.substring(8, 10);
        String hour = bTime.substring(11, 13);
        String min = bTime.substring(14, 16);
        String sec = bTime.substring(17, 19);
        // Takes the first three fraction digits. Because the fraction holds milliseconds times
        // ten, these are the milliseconds: ".1230" gives "123".
        String msec = bTime.substring(20, 23);

        return (year + "-" + month + "-" + day + " " + hour + ":" + min + ":"
                + sec + "." + msec);
    }

    /**
     * byte[] to Hex String
     */
    public static String bytes2Hex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        String tmp;
        sb.setLength(0);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes to 0..255. The "00" prefix followed by keeping
            // only the last two characters pads single digits, so 10 gives "0a" and -1 gives "ff",
            // in lower case.
            tmp = "00" + Integer.toHexString(bytes[i] & 0XFF);
            sb.append(tmp.substring(tmp.length() - 2, tmp.length()));
        }

        return sb.toString();
    }

    /**
     * Hex String to byte[]
     */
    public static byte[] hex2Bytes(String strHex) {
        // An odd length loses its last digit because len rounds down. Each pair goes through
        // hex2Byte, so "0aff" gives {10, -1}.
        int len = strHex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = hex2Byte(strHex.substring(i * 2, i * 2 + 2));
        }
        return result;
    }

    /**
     * Big-endian, so b1 is the most significant byte. Masking each byte stops sign extension from
     * filling the upper bits: (0x12, 0x34, 0x56, 0x78) gives 0x12345678, and four bytes of -1 give
     * -1.
     */
    public static int bytes2Int(byte b1, byte b2, byte b3, byte b4) {
        int i1 = (b1 & 0xFF) << 24;
        int i2 = (b2 & 0xFF) << 16;
        int i3 = (b3 & 0xFF) << 8;
        int i4 = b4 & 0xFF;

        return i1 | i2 | i3 | i4;
    }
    public static String bytes2String(byte[] data) {
        // Null or empty data gives null, not an empty string.
        String s = null;
        if (data != null && data.length != 0) {
            char[] chs = new char[data.length];
            // Each byte is widened with sign extension rather than decoded through a charset, so
            // bytes 0 to 127 become the same char value while -1 becomes char 0xFFFF.
            for(int i=0;i<data.length;i++)
                chs[i]=(char) data[i];
            s = String.valueOf(chs);
        }
        return s;
    }

    /**
     * 获取格式化时间
     */
    public static String getFormattedTime(long exTime)
    {
        // The epoch milliseconds go into a calendar for the default time zone before being
        // formatted in the calendar2BTime2 layout.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(exTime);

        String strTime = DataConvert.calendar2BTime2(cal);

        return strTime;
    }
}
