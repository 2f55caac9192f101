/*
 * Decodes a 16-byte broadcast base-info record, as GetStructSize reports, that begins iReadBefore
 * bytes into a buffer. It reads a 4-byte TLV head parsed by RCFG_TLV_HEAD, four raw source IP
 * bytes, three 2-byte ports, and single bytes for device type and channel count.
 */
package com.meldenix.idocare;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class RCFG_TLV_BRO_BASEINFO_t
{
	RCFG_TLV_HEAD t;
	/**
	 * Kept as the four raw bytes in the order received, with no conversion to a number or text.
	 */
	byte[] src_ip = new byte[4];
	short rcfg_port;
	short http_port;
	short rtsp_port;
	byte dev_type;
	byte chn_num;
	public static int GetStructSize()
	{
		return 16;
	}
	public static RCFG_TLV_BRO_BASEINFO_t deserialize(byte[] data, int iReadBefore) throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		RCFG_TLV_BRO_BASEINFO_t daHead = new RCFG_TLV_BRO_BASEINFO_t();
		MyUtil m_util = new MyUtil();
		// Reading the first iReadBefore bytes back into data copies them onto the same positions,
		// so this only moves the stream past them; with iReadBefore 0 nothing is skipped.
		dis.read(data, 0, iReadBefore);
		byte[] testbyte = new byte[4];
		dis.read(testbyte, 0, 4);
		daHead.t = RCFG_TLV_HEAD
					   .deserialize(testbyte, 0);
		dis.read(daHead.src_ip, 0, 4);
		dis.read(testbyte, 0, 2);
		daHead.rcfg_port = m_util.bytes2short(testbyte);
		dis.read(testbyte, 0, 2);
		daHead.http_port = m_util.bytes2short(testbyte);
		dis.read(testbyte, 0, 2);
		daHead.rtsp_port = m_util.bytes2short(testbyte);
		
		daHead.dev_type = dis.readByte();
		daHead.chn_num = dis.readByte();
		bais.close();dis.close();
		return daHead;		
	}
}
