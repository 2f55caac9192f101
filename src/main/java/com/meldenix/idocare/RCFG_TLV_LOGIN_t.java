/*
 * Decodes a 36-byte login record that begins iReadBefore bytes into a buffer: a 4-byte TLV head,
 * then 16 bytes of user name and 16 of password, kept as raw fixed-size byte arrays with no text
 * decoding.
 */
package com.meldenix.idocare;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class RCFG_TLV_LOGIN_t
{
	RCFG_TLV_HEAD t;
	byte[] login_username = new byte[16];
	byte[] login_password = new byte[16];
	public static int GetStructSize()
	{
		return 36;
	}
	public static RCFG_TLV_LOGIN_t deserialize(byte[] data, int iReadBefore) throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		RCFG_TLV_LOGIN_t daHead = new RCFG_TLV_LOGIN_t();
		// Moves past the first iReadBefore bytes by reading them over the same positions of data,
		// so the array's contents stay unchanged.
		dis.read(data, 0, iReadBefore);
		byte[] testbyte = new byte[4];
		dis.read(testbyte, 0, 4);
		daHead.t = RCFG_TLV_HEAD
					   .deserialize(testbyte, 0);
		dis.read(daHead.login_username, 0, 16);
		dis.read(daHead.login_password, 0, 16);
		bais.close();dis.close();
		return daHead;
	}
	
	
}
