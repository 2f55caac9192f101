/*
 * Checks the byte layouts of the configuration records and MyUtil's integer helpers. Each record
 * is serialized and read back, several are compared byte for byte with the expected wire form, and
 * one is read at a nonzero offset. Record heads and the replay reply are little-endian, while
 * int2bytes and the replay request write big-endian.
 */
package com.meldenix.idocare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyUtilTest {

	@Test
	public void tlvHeadsRoundTripLittleEndian() throws Exception {
		RCFG_TLV_HEAD head = new RCFG_TLV_HEAD();
		head.type = 0x1234;
		head.len = -2;
		byte[] wire = head.serialize();
		// 0x1234 goes out low byte first as 34 12, and len -2 as fe ff, so both fields are 16 bits
		// wide.
		assertArrayEquals(new byte[] { 0x34, 0x12, (byte) 0xfe, (byte) 0xff }, wire);
		RCFG_TLV_HEAD back = RCFG_TLV_HEAD.deserialize(wire, 0);
		assertEquals(0x1234, back.type);
		assertEquals(-2, back.len);

		TLV_HEADER tlv = new TLV_HEADER();
		tlv.tlv_type = 7;
		tlv.tlv_len = 0x8001;
		TLV_HEADER tlvBack = TLV_HEADER.deserialize(tlv.serialize(), 0);
		assertEquals(7, tlvBack.tlv_type);
		// 0x8001 comes back positive, so tlv_len is read without sign extension.
		assertEquals(0x8001, tlvBack.tlv_len);
	}

	@Test
	public void uidRecordRoundTripsAfterLeadingBytes() throws Exception {
		RCFG_TLV_UID_t uid = new RCFG_TLV_UID_t();
		uid.t = new RCFG_TLV_HEAD();
		uid.t.type = 0x0101;
		uid.t.len = 64;
		byte[] name = "CAM0001234567".getBytes();
		System.arraycopy(name, 0, uid.UID, 0, name.length);
		byte[] body = uid.serialize();
		// Three leading bytes make sure deserialize honours its offset instead of reading from 0.
		byte[] wire = new byte[3 + body.length];
		System.arraycopy(body, 0, wire, 3, body.length);
		RCFG_TLV_UID_t back = RCFG_TLV_UID_t.deserialize(wire, 3);
		assertEquals(0x0101, back.t.type);
		assertEquals(64, back.t.len);
		assertArrayEquals(uid.UID, back.UID);
	}

	@Test
	public void intsAreWrittenAndReadInOppositeOrders() {
		MyUtil util = new MyUtil();
		byte[] big = util.int2bytes(0x01020304);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, big);
		// int2bytes writes the high byte first. ChangeByteOrder reverses the four bytes and
		// bytes2int reads low byte first, so the chain returns the original value.
		assertEquals(0x01020304, util.bytes2int(util.ChangeByteOrder(big, 4)));
		// a reused 4-byte buffer: only its first two bytes make the short
		assertEquals((short) 0x8001, util.bytes2short(new byte[] { 0x01, (byte) 0x80, 0x55, 0x66 }));
	}

	@Test
	public void theReplayRequestGoesBigEndianAndTheReplyIsReadLittleEndian() throws Exception {
		byte[] req = RCFG_REPLAY_REQ_t.serialize(1, 2, 3, 0, 0x01020304, 0x0a0b0c0d);
		assertEquals(28, req.length);
		assertArrayEquals(new byte[] { 1, (byte) 0xc2, 1 }, java.util.Arrays.copyOfRange(req, 0, 3));
		// The request's last eight bytes carry the two times, each with its high byte first.
		assertArrayEquals(new byte[] { 0, 12, 3, 0, 2, 0, 1, 2, 3, 4, 10, 11, 12, 13 }, java.util.Arrays.copyOfRange(req, 14, 28));

		java.nio.ByteBuffer rsp = java.nio.ByteBuffer.allocate(40).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		// After 8 skipped bytes the reply holds its header bytes, a short 16, then channel 3, a
		// pad byte, total 5, current 2, more flag 1, event type 2 and the two times. Together
		// these fill all 40 bytes.
		rsp.put(new byte[8]).put((byte) 1).put((byte) 0xc2).put((byte) 0).put(new byte[11]).putShort((short) 16).put((byte) 3)
				.put((byte) 0).putShort((short) 5).putShort((short) 2).put((byte) 1).put((byte) 2).putInt(0x01020304).putInt(-5);
		RCFG_REPLAY_RSP_t r = RCFG_REPLAY_RSP_t.deserialize(rsp.array(), 8);
		assertEquals(3, r.chn_index);
		assertEquals(5, r.total_clips);
		assertEquals(2, r.curno);
		assertEquals(1, r.moreFlag);
		assertEquals(2, r.eventType);
		assertEquals(0x01020304, r.start_time);
		assertEquals(-5, r.stop_time);
	}
}
