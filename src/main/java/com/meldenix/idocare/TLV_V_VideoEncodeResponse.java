/*
 * Decodes a 24-byte video encoder record into a new instance. deserialize skips iReadBefore bytes,
 * then reads fields in the order TLV_V_VideoEncode.serialize writes them, turning the 4- and
 * 2-byte values into numbers with MyUtil's bytes2int and bytes2short.
 */
package com.meldenix.idocare;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_VideoEncodeResponse {
	 int deviceId;            //设备唯一标识
	 byte  channel;                       //通道号
	 byte[] reserve = new byte[3];                  //int   32bit对齐
	 
	 int  codec;                                 //video_codec
	 int  bitrate;
	 short width;
	 short height;
	 byte  framerate;
	 byte  colorDepth;
	 byte frameInterval;
	 byte videoreserve;

	public static int GetStructSize() {
		return(4 + 1 + 3 * 1 + 4 * 2 + 2 * 2 + 4 * 1);
	}

	public static TLV_V_VideoEncodeResponse deserialize(byte[] data, int iReadBefore) throws IOException  {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_VideoEncodeResponse daHead = new TLV_V_VideoEncodeResponse();
		MyUtil m_util = new MyUtil();
		// Copies data's first iReadBefore bytes onto themselves, leaving data unchanged; the
		// record is read from offset iReadBefore and ends at iReadBefore + 24.
		dis.read(data, 0, iReadBefore);
		byte[] testbyte = new byte[4];
		
		dis.read(testbyte, 0, 4);
		daHead.deviceId = m_util.bytes2int(testbyte);   
		daHead.channel = dis.readByte();
		dis.read(daHead.reserve, 0, 3);

		dis.read(testbyte, 0, 4);
		daHead.codec = m_util.bytes2int(testbyte);   
		dis.read(testbyte, 0, 4);
		daHead.bitrate = m_util.bytes2int(testbyte); 
		// Only slots 0 and 1 are refilled here, so slots 2 and 3 still hold bytes from the bitrate
		// read.
		dis.read(testbyte, 0, 2);
		daHead.width = m_util.bytes2short(testbyte);   
		dis.read(testbyte, 0, 2);
		daHead.height = m_util.bytes2short(testbyte); 
		daHead.framerate = dis.readByte();
		daHead.colorDepth = dis.readByte();
		daHead.frameInterval = dis.readByte();
		daHead.videoreserve = dis.readByte();
	    bais.close();
		dis.close();
		return daHead;

	}
	
}
