/*
 * Holds one city's position and computed shaking values, and offers a copy, a length-prefixed
 * binary form, and text and XML renderings. The binary record is a 4-byte count followed by name,
 * longitude, latitude, intensityStr, pgaValue, level, a05Value and intensityInt. readBytes reads
 * back in exactly that order.
 */
package org.telvirio.earthquakewarn.util.intensity_cal;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CityInformation {
	public String name;
	public float latitude;
	public float longitude;
	public String intensityStr = "1";
	public float pgaValue = 0;
	public int level;
	public float a05Value = 0;
	public int intensityInt = 1;
	public CityInformation deepCopy(){
		CityInformation cpInf = new CityInformation();
		cpInf.name = name;
		cpInf.latitude = latitude;
		cpInf.longitude = longitude;
		cpInf.intensityStr = intensityStr;
		cpInf.pgaValue = pgaValue;
		cpInf.level = level;
		cpInf.a05Value = a05Value;
		cpInf.intensityInt = intensityInt;
		return cpInf;
	}
	
	public ByteBuffer getByteBuffer(){
		String strCity = this.toString();
		// The capacity is the byte length of toString's text, so the binary fields must fit within
		// it or put throws BufferOverflowException. The leading 0 reserves room for the count,
		// which leaves out those 4 bytes. The count is filled in after flip by an absolute put
		// that leaves the position at 0.
		ByteBuffer bb = ByteBuffer.allocate(strCity.getBytes().length);
		bb.putInt(0);
		int totalNum = 0;
		totalNum += SeismTool.writeStringToBuffer(name, bb);
		bb.putFloat(longitude);
		bb.putFloat(latitude);
		totalNum += 8;
		totalNum += SeismTool.writeStringToBuffer(intensityStr, bb);
		
		bb.putFloat(pgaValue);
		totalNum += 4;
		
		bb.putInt(level);
		totalNum += 4;
		
		bb.putFloat(a05Value);
		totalNum += 4;
		
		bb.putInt(intensityInt);
		totalNum += 4;

		((Buffer) bb).flip();
		bb.putInt(0, totalNum);
		return bb;
	}
	
	public int writeByteBuffer(ByteBuffer bb){
		ByteBuffer inner = getByteBuffer();
		bb.put(inner);
		// The returned size is the limit set by flip, so it covers the count prefix as well as
		// every field.
		return inner.limit();
	}
	
	public void readBytes(byte []data){
		ByteBuffer bb = ByteBuffer.wrap(data);
		((Buffer) bb).rewind();
		name = SeismTool.getStringFromBuffer(bb);
		longitude = bb.getFloat();
		latitude = bb.getFloat();
		intensityStr = SeismTool.getStringFromBuffer(bb);
		pgaValue = bb.getFloat();
		level = bb.getInt();
		a05Value = bb.getFloat();
		intensityInt = bb.getInt();
	}
	
	public void readByteBuffer(ByteBuffer bb){
		// Reads the prefix written by getByteBuffer and hands exactly that many following bytes to
		// readBytes, which leaves bb positioned just after the record.
		int count = bb.getInt();
		byte []data = new byte[count];
		bb.get(data);
		readBytes(data);
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("城市名称:"+ String.format("%10s",name) + "\t");
		sb.append("位置:"+String.format("%6.3f", longitude) + "  " +String.format("%6.3f", latitude) + "\t");
		sb.append("烈度：" + intensityStr+"度"+" \t");
		sb.append("峰值加速度：" + String.format("%6.2f", pgaValue) + " gal\t");
		sb.append("等效峰值加速度：" + String.format("%6.2f", a05Value) + " gal\t");
		sb.append("等级：" + level);
		return sb.toString();
	}
	
	public String toXMLString(XMLTool xmlTool){
		StringBuffer sb = new StringBuffer();
		sb.append(xmlTool.outputXML("<name>" + name + "</name>\r\n", 0));
		sb.append(xmlTool.outputXML("<latitude>" + latitude + "</latitude>\r\n", 0));
		sb.append(xmlTool.outputXML("<longitude>" + longitude + "</longitude>\r\n", 0));
		sb.append(xmlTool.outputXML("<level>" + level + "</level>\r\n", 0));
		sb.append(xmlTool.outputXML("<PGA>" + pgaValue + "</PGA>\r\n", 0));
		sb.append(xmlTool.outputXML("<Amax05>" + a05Value + "</Amax05>\r\n", 0));
		sb.append(xmlTool.outputXML("<intensity>" + intensityInt + "</intensity>\r\n", 0));
		return sb.toString();
	}
}
