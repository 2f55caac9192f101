/*
 * Rebuilds a settings record from a byte array: deserialize skips a caller-given prefix of
 * iReadBefore bytes, then reads the same 44-byte field order that TLV_V_System.serialize writes
 * into a new instance.
 */
package com.meldenix.idocare;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_SystemResponse{
	 int deviceId;            //设备唯一标识
	 byte[] deviceName = new byte[32];          //设备名称
	 byte  hdOverwrite;               //硬盘满时是否覆盖
	 byte  videoFormat;               //视频制式1 PAL，0 NTSC
	 byte  language;                  //语言
	 byte  dateFormat;                //日期格式
	 byte timeFormat;                 //时间格式
	 byte[]  reserve = new byte[3];                  //int   32bit对齐
	 
	public static int GetStructSize() {
		return(4 + 32 + 1 * 5 + 3);
	}
	
	public static TLV_V_SystemResponse deserialize(byte[] data, int iReadBefore) throws IOException  {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_SystemResponse daHead = new TLV_V_SystemResponse();
		MyUtil m_util = new MyUtil();
		// Skips the prefix by copying data's first iReadBefore bytes back onto the same positions,
		// so data's contents stay unchanged and reading resumes at offset iReadBefore.
		dis.read(data, 0, iReadBefore);
		byte[] testbyte = new byte[4];
		
		dis.read(testbyte, 0, 4);
		daHead.deviceId = m_util.bytes2int(testbyte);   
		dis.read(daHead.deviceName, 0, 32);
		// Once data runs out, readByte throws EOFException, while the array reads above just
		// return fewer bytes or -1 and leave their buffers as they were.
		daHead.hdOverwrite = dis.readByte();
		
		daHead.videoFormat = dis.readByte();
		daHead.language = dis.readByte();
		daHead.dateFormat = dis.readByte();
		daHead.timeFormat = dis.readByte();
		dis.read(daHead.reserve, 0, 3);
	    bais.close();
				dis.close();
		return daHead;

	}
}
