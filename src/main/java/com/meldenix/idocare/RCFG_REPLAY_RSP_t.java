/*
 * Parses a replay response that starts at offset iReadBefore in a received buffer. It reads the
 * fields strictly in wire order into a new instance: the header (version, type, subtype, 11
 * reserved bytes, length), then channel and stream indexes, the clip count and current clip
 * number, a more-data flag, the event type and the start and stop times.
 */
package com.meldenix.idocare;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class RCFG_REPLAY_RSP_t
{
	byte version;
	byte msg_type;
	byte msg_sub_type;
	byte[] resv = new byte[11];
	short msgLength;
	byte chn_index = 0;
	byte stream_index;
	short total_clips;
	short curno;
	byte moreFlag;
	byte eventType;
	int start_time;
	int stop_time;
	public static RCFG_REPLAY_RSP_t deserialize(byte[] data, int iReadBefore) throws IOException
	{
		RCFG_REPLAY_RSP_t rsp = new RCFG_REPLAY_RSP_t();
		
		// The stream covers only the bytes from iReadBefore to the end of data, so the first byte
		// read is the message's version byte and no separate skip step is needed.
		ByteArrayInputStream bais = new ByteArrayInputStream(data, iReadBefore, (data.length - iReadBefore));
		DataInputStream dis = new DataInputStream(bais);
		MyUtil util = new MyUtil();
		byte[] buffer = new byte[4];
		byte[] len = new byte[2];
		// readByte throws EOFException if the data ends before the field, so a buffer cut short in
		// a single-byte field fails with that exception instead of returning an object.
		rsp.version = dis.readByte();
        rsp.msg_type = dis.readByte();
        rsp.msg_sub_type = dis.readByte();
        dis.read(rsp.resv);
        dis.read(len);
        rsp.msgLength = util.bytes2short(len);
        rsp.chn_index = dis.readByte();
        rsp.stream_index = dis.readByte();
        // 读出总片段数
        dis.read(len);
        rsp.total_clips = util.bytes2short(len);
        dis.read(len);
        rsp.curno = util.bytes2short(len);
        rsp.moreFlag = dis.readByte();
        rsp.eventType = dis.readByte();
        dis.read(buffer);
        rsp.start_time = util.bytes2int(buffer);
        dis.read(buffer);
        rsp.stop_time = util.bytes2int(buffer);
        bais.close(); dis.close();
        return rsp;
	}
}
