/*
 * Holds a 4-byte TLV head, a 2-byte type followed by a 2-byte length, which the record classes in
 * this package decode first. deserialize reads it after skipping iReadBefore bytes of the buffer,
 * and serialize writes it back.
 */
package com.meldenix.idocare;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RCFG_TLV_HEAD
{
	short type;
	short len;
	
	public static int GetStructSize()
	{
		return 4;
	}
	
	public static RCFG_TLV_HEAD deserialize(byte[] data, int iReadBefore) throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		RCFG_TLV_HEAD daHead = new RCFG_TLV_HEAD();
		MyUtil m_util = new MyUtil();
		dis.read(data, 0, iReadBefore);
		byte[] testbyte = new byte[2];
		dis.read(testbyte, 0, 2);
		daHead.type = m_util.bytes2short(testbyte);
		dis.read(testbyte, 0, 2);
		daHead.len = m_util.bytes2short(testbyte);
        bais.close(); dis.close();
		return daHead;
	}
	
	public byte[] serialize() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();
		// Each value passes through ChangeByteOrder before it is written, a step deserialize does
		// not take. write(..., 0, 2) takes exactly two bytes per field, so the result is 4 bytes,
		// matching GetStructSize.
		dos.write(m_util.ChangeByteOrder(m_util.short2bytes(type),2), 0, 2);
		dos.write(m_util.ChangeByteOrder(m_util.short2bytes(len),2), 0, 2);
		baos.close(); dos.close();
		byte[] result = baos.toByteArray();
		return result;
	}
}
