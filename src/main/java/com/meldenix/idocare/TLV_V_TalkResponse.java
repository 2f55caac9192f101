/*
 * Decodes a talk reply from a byte array into a new instance. deserialize skips iReadBefore bytes,
 * then reads three 4-byte ints and seven 2-byte shorts in field order, converting each through
 * MyUtil's bytes2int or bytes2short. That is 26 bytes, the same value GetStructSize returns.
 */
package com.meldenix.idocare;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_TalkResponse {
	int result;        // 0成功，-1设备拒绝， -2不支持

	int samplesPerSecond;   //采样频率 default: 44100  int 4
	int audiobitrate;
	short waveFormat;      // wave format: default: 1                 //2
	short channelNumber;    // channel number default: 1               //2
	short blockAlign;                                                  //2
	short bitsPerSample;                                             //2
	short frameInterval; 
	short audioreserve;
	short  reserve;

	public static int GetStructSize() {
		// result, samplesPerSecond and audiobitrate take 4 bytes each and the seven shorts 2 each:
		// 12 + 14 = 26, written here as 4 + 2 * 11.
		return(4 + 2 * 11);
	}
	
	public static TLV_V_TalkResponse deserialize(byte[] data, int iReadBefore) throws IOException  {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_TalkResponse daHead = new TLV_V_TalkResponse();
		MyUtil m_util = new MyUtil();
		dis.read(data, 0, iReadBefore);
		// One 4-byte scratch buffer serves every field; each 2-byte read fills only slots 0 and 1,
		// so slots 2 and 3 keep the last two bytes of the audiobitrate read.
		byte[] testbyte = new byte[4];
		
		dis.read(testbyte, 0, 4);
		daHead.result = m_util.bytes2int(testbyte);   
		dis.read(testbyte, 0, 4);
		daHead.samplesPerSecond = m_util.bytes2int(testbyte);   
		dis.read(testbyte, 0, 4);
		daHead.audiobitrate = m_util.bytes2int(testbyte); 
		dis.read(testbyte, 0, 2);
		daHead.waveFormat = m_util.bytes2short(testbyte); 
		dis.read(testbyte, 0, 2);
		daHead.channelNumber = m_util.bytes2short(testbyte); 
		dis.read(testbyte, 0, 2);
		daHead.blockAlign = m_util.bytes2short(testbyte); 
		dis.read(testbyte, 0, 2);
		daHead.bitsPerSample = m_util.bytes2short(testbyte); 
		dis.read(testbyte, 0, 2);
		daHead.frameInterval = m_util.bytes2short(testbyte); 
		dis.read(testbyte, 0, 2);
		daHead.audioreserve = m_util.bytes2short(testbyte); 
		dis.read(testbyte, 0, 2);
		daHead.reserve = m_util.bytes2short(testbyte); 
	    bais.close();
		dis.close();
		return daHead;

	}
}
