/*
 * Holds a device's settings and packs them, in field order, into a fixed 44-byte record through
 * serialize; GetStructSize reports the same length so callers can size buffers without
 * serializing.
 */
package com.meldenix.idocare;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TLV_V_System{
	 int deviceId;            //设备唯一标识
	 byte[] deviceName = new byte[32];          //设备名称
	 byte  hdOverwrite;               //硬盘满时是否覆盖
	 byte  videoFormat;               //视频制式1 PAL，0 NTSC
	 byte  language;                  //语言
	 byte  dateFormat;                //日期格式
	 byte timeFormat;                 //时间格式
	 byte[]  reserve = new byte[3];                  //int   32bit对齐
	 
	public static int GetStructSize() {
		// deviceId 4 + deviceName 32 + five single-byte settings 5 + reserve 3 = 44, the exact
		// count serialize writes.
		return(4 + 32 + 1 * 5 + 3);
	}
	
	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();
		dos.write(m_util.ChangeByteOrder(m_util.int2bytes(this.deviceId), 4), 0, 4);
		// The fixed lengths of 32 and 3 need deviceName and reserve to stay at least that long, or
		// write throws IndexOutOfBoundsException.
		dos.write(this.deviceName, 0, 32);
		dos.writeByte(this.hdOverwrite);
		dos.writeByte(this.videoFormat);
		dos.writeByte(this.language);
		dos.writeByte(this.dateFormat);
		dos.writeByte(this.timeFormat);
		dos.write(this.reserve, 0, 3);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
