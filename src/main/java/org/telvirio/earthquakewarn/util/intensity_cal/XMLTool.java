/*
 * Prefixes the text with one tab per level, so zero or a negative level leaves it unindented.
 */
package org.telvirio.earthquakewarn.util.intensity_cal;

public class XMLTool {

	/**
	 * 按层级缩进输出
	 */
	public String outputXML(String text, int level) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < level; i++) {
			sb.append('\t');
		}
		return sb.append(text).toString();
	}
}
