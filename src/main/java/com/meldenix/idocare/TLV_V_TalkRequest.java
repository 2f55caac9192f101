/*
 * Holds a talk request with its audio parameters and serializes it into a fixed 28-byte record in
 * field order. Each int and short passes through MyUtil's int2bytes or short2bytes and then
 * ChangeByteOrder before writing, while action and reserve go out as raw bytes. GetStructSize
 * returns the same 28 so callers can size buffers.
 */
package com.meldenix.idocare;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TLV_V_TalkRequest {

	int deviceId;            //设备唯一标识
	byte action;               //0停止对讲，1开始对讲
	byte[]  reserve = new byte[3];                  //32bit对齐
	int samplesPerSecond;   //采样频率 default: 44100
	int audiobitrate;
	short waveFormat;      // wave format: default: 1
	short channelNumber;    // channel number default: 1
	short blockAlign;
	short bitsPerSample;
	short frameInterval; 
	short audioreserve;

	public static int GetStructSize() {
		// deviceId 4 + action 1 + reserve 3 + two ints 8 + six shorts 12 = 28, matching the bytes
		// serialize writes.
		return(4 + 1 + 3 * 1 + 4 * 2 + 2 * 6);
	}
	
	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();
		dos.write(m_util.ChangeByteOrder(m_util.int2bytes(this.deviceId), 4), 0, 4);
		dos.writeByte(this.action);
		// The 3 reserve bytes put samplesPerSecond at offset 8, a multiple of four; reserve must
		// hold at least 3 bytes or write throws.
		dos.write(this.reserve, 0, 3);
		dos.write(m_util.ChangeByteOrder(m_util.int2bytes(this.samplesPerSecond), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder(m_util.int2bytes(this.audiobitrate), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder(m_util.short2bytes(this.waveFormat), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder(m_util.short2bytes(this.channelNumber), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder(m_util.short2bytes(this.blockAlign), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder(m_util.short2bytes(this.bitsPerSample), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder(m_util.short2bytes(this.frameInterval), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder(m_util.short2bytes(this.audioreserve), 2), 0, 2);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
