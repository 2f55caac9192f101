/*
 * Decodes the 10-byte response to adding a channel stream, which begins iReadBefore bytes into a
 * buffer: a 2-byte result, a 4-byte current channel mask and 4 reserved bytes, each converted with
 * MyUtil.
 */
package com.meldenix.idocare;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_AddChannelStreamResponse
{
	short result;
	int currentChannelMask;
	int reserve;
	public static int GetStructSize()
	{
		return 10;
	}
	public static TLV_V_AddChannelStreamResponse deserialize(byte[] data, int iReadBefore) throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_AddChannelStreamResponse daHead = new TLV_V_AddChannelStreamResponse();
		MyUtil m_util = new MyUtil();
		// Moves past the first iReadBefore bytes by reading them over the same positions of data,
		// which stays unchanged.
		dis.read(data, 0, iReadBefore);
		byte[] testbyte = new byte[4];
		dis.read(testbyte, 0, 2);
		daHead.result = m_util.bytes2short(testbyte);
		dis.read(testbyte, 0, 4);
		daHead.currentChannelMask = m_util.bytes2int(testbyte);
		dis.read(testbyte, 0, 4);
		daHead.reserve = m_util.bytes2int(testbyte);
         bais.close(); dis.close();
		
		return daHead;
	}
	
	
}
