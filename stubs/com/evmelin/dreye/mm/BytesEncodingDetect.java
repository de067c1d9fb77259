/*
 * Stand-in for the BytesEncodingDetect class that no registry serves: it hands the detection on
 * to juniversalchardet and answers with an index into nicename.
 */
package com.evmelin.dreye.mm;

import org.mozilla.universalchardet.UniversalDetector;

public class BytesEncodingDetect {

	/** The encodings detectEncoding can answer; the last one stands for any other. */
	public static String[] nicename = {"GB18030", "GBK", "BIG5", "UTF-8", "UTF-16BE", "UTF-16LE", "US-ASCII", "OTHER"};

	public int detectEncoding(byte[] rawtext) {
		UniversalDetector detector = new UniversalDetector();
		detector.handleData(rawtext, 0, rawtext.length);
		detector.dataEnd();
		String charset = detector.getDetectedCharset();
		for (int i = 0; i < nicename.length - 1; i++) {
			if (nicename[i].equalsIgnoreCase(charset)) {
				return i;
			}
		}
		return nicename.length - 1;
	}
}
