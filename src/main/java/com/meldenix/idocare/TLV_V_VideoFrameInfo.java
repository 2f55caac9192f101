/*
 * Parses a 12-byte frame header (channelId, reserve, checksum, frameIndex, time) from data after
 * skipping iReadBefore bytes, into a new instance.
 */
package com.meldenix.idocare;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_VideoFrameInfo {
	 byte channelId;
	 byte  reserve;
     short checksum;
     int frameIndex;
     int time;

	public static int GetStructSize() {
	  // Two single bytes + one 2-byte short + two 4-byte ints: 2 + 2 + 8 = 12.
	  return(1*2 + 2 + 4*2);
	}

	public static TLV_V_VideoFrameInfo deserialize(byte[] data, int iReadBefore) throws IOException  {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_VideoFrameInfo daHead = new TLV_V_VideoFrameInfo();
		MyUtil m_util = new MyUtil();
		dis.read(data, 0, iReadBefore);
		byte[] testbyte = new byte[4];
		
		// readByte throws EOFException if data ends before the record.
		daHead.channelId = dis.readByte();
		daHead.reserve = dis.readByte();

		dis.read(testbyte, 0, 2);
		daHead.checksum = m_util.bytes2short(testbyte);   
		
		dis.read(testbyte, 0, 4);
		daHead.frameIndex = m_util.bytes2int(testbyte);   
		dis.read(testbyte, 0, 4);
		daHead.time = m_util.bytes2int(testbyte); 
	
	    bais.close();
		dis.close();
		return daHead;

	}
	
}
