/*
 * Builds a replay request as one byte array: a header of version 1, message type 0xc2, the
 * caller's subtype, 11 zero bytes and a length of 12, then channel, stream, event type, a zero pad
 * byte and the start and stop times.
 */
package com.meldenix.idocare;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RCFG_REPLAY_REQ_t
{
	public static byte[] serialize(int subType, int eventType, int chnIndex, int streamIndex, int startTime, int stopTime) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		DataOutputStream dos = new DataOutputStream(baos);
		
		MyUtil m_util = new MyUtil();
		
		dos.write(1);
		
		dos.write(0xc2);
		
		// DataOutputStream.write(int) keeps only the low 8 bits, so a subType of 0x1C3 goes out as
		// 0xC3; the same holds for the channel, stream and event values below.
		dos.write(subType);
		
		dos.write(new byte[11]);
		
		dos.write(m_util.short2bytes((short) 12));
		
		dos.write(chnIndex);
		
		dos.write(streamIndex);
		
		dos.write(eventType);
		
		dos.write(0);
		
		dos.write(m_util.int2bytes(startTime));
		
		dos.write(m_util.int2bytes(stopTime));
		
		baos.close(); dos.close();
		
		byte[] result = baos.toByteArray();
		
		return result;
	}
}
