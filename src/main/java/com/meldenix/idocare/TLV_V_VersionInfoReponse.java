/*
 * Reads a version pair, major then minor, as two 2-byte values from data starting at offset
 * iReadBefore, converting each with MyUtil.bytes2short.
 */
package com.meldenix.idocare;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_VersionInfoReponse {
	 short versionMajor;
	 short versionMinor;

	public static int GetStructSize() {
		return(2*2);
	}

	public static TLV_V_VersionInfoReponse deserialize(byte[] data, int iReadBefore) throws IOException  {
		// Starting the stream at offset iReadBefore replaces the skip read used by the other
		// parsers, so data itself is only read.
		ByteArrayInputStream bais = new ByteArrayInputStream(data,iReadBefore,data.length - iReadBefore);
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_VersionInfoReponse daHead = new TLV_V_VersionInfoReponse();
		MyUtil m_util = new MyUtil();
		byte[] testbyte = new byte[2];
		
		dis.read(testbyte, 0, 2);
		daHead.versionMajor = m_util.bytes2short(testbyte);   
		dis.read(testbyte, 0, 2);
		daHead.versionMinor = m_util.bytes2short(testbyte); 
	    bais.close();
		dis.close();
		return daHead;

	}
	
}
