/*
 * Decodes a 36-byte software-version record that begins iReadBefore bytes into a buffer: a 4-byte
 * TLV head parsed by RCFG_TLV_HEAD, then 32 raw version bytes.
 */
package com.meldenix.idocare;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class RCFG_TLV_VERSION_t
{
	RCFG_TLV_HEAD t;
	byte[] sw_version = new byte[32];
	public static int GetStructSize()
	{
		return 36;
	}
	public static RCFG_TLV_VERSION_t deserialize(byte[] data, int iReadBefore) throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		RCFG_TLV_VERSION_t daHead = new RCFG_TLV_VERSION_t();
		dis.read(data, 0, iReadBefore);
		byte[] testbyte = new byte[4];
		dis.read(testbyte, 0, 4);
		daHead.t = RCFG_TLV_HEAD
					   .deserialize(testbyte, 0);
		dis.read(daHead.sw_version, 0, 32);
		bais.close();dis.close();
		return daHead;
	}

	
}
