/*
 * Holds one channel's video encoder settings and serializes them into a fixed 24-byte record in
 * field order. Ints and shorts go through MyUtil's int2bytes or short2bytes and then
 * ChangeByteOrder, and the byte fields are written as they are.
 */
package com.meldenix.idocare;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TLV_V_VideoEncode {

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
		// deviceId 4 + channel 1 + reserve 3 + codec and bitrate 8 + width and height 4 + four
		// single bytes 4 = 24.
		return(4 + 1 + 3 * 1 + 4 * 2 + 2 * 2 + 4 * 1);
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();
		dos.write(m_util.ChangeByteOrder(m_util.int2bytes(this.deviceId), 4), 0, 4);
		dos.writeByte(this.channel);
		// These padding bytes put codec at offset 8.
		dos.write(this.reserve, 0, 3);
		dos.write(m_util.ChangeByteOrder(m_util.int2bytes(this.codec), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder(m_util.int2bytes(this.bitrate), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder(m_util.short2bytes(this.width), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder(m_util.short2bytes(this.height), 2), 0, 2);
		dos.writeByte(this.framerate);
		dos.writeByte(this.colorDepth);
		dos.writeByte(this.frameInterval);
		dos.writeByte(this.videoreserve);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}

}
