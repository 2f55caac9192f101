/*
 * Carries a UID record made of a TLV head followed by 64 raw UID bytes. deserialize skips
 * iReadBefore bytes, parses the 4-byte head through RCFG_TLV_HEAD and then reads the UID;
 * serialize writes the head's bytes and then the UID.
 */
package com.meldenix.idocare;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RCFG_TLV_UID_t
{
	RCFG_TLV_HEAD t;
	byte[] UID = new byte[64];
	public static int GetStructSize()
	{
		return 64;
	}
	public static RCFG_TLV_UID_t deserialize(byte[] data, int iReadBefore) throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		RCFG_TLV_UID_t daHead = new RCFG_TLV_UID_t();
		dis.read(data, 0, iReadBefore);
		byte[] testbyte = new byte[4];
		dis.read(testbyte, 0, 4);
		daHead.t = RCFG_TLV_HEAD
					   .deserialize(testbyte, 0);
		dis.read(daHead.UID, 0, 64);
		bais.close();dis.close();
		return daHead;
	}
	
	public byte[] serialize() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// t must be set before this is called, or this dereference throws a NullPointerException;
		// 4 head bytes and 64 UID bytes are written, 68 in total.
		dos.write(this.t.serialize(), 0, RCFG_TLV_HEAD.GetStructSize());
		dos.write(this.UID, 0, 64);
        baos.close(); dos.close();
        byte[] result = baos.toByteArray();
		return result;
	}
}
