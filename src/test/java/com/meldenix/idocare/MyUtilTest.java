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
		assertArrayEquals(new byte[] { 0x34, 0x12, (byte) 0xfe, (byte) 0xff }, wire);
		RCFG_TLV_HEAD back = RCFG_TLV_HEAD.deserialize(wire, 0);
		assertEquals(0x1234, back.type);
		assertEquals(-2, back.len);

		TLV_HEADER tlv = new TLV_HEADER();
		tlv.tlv_type = 7;
		tlv.tlv_len = 0x8001;
		TLV_HEADER tlvBack = TLV_HEADER.deserialize(tlv.serialize(), 0);
		assertEquals(7, tlvBack.tlv_type);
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
		assertEquals(0x01020304, util.bytes2int(util.ChangeByteOrder(big, 4)));
		// a reused 4-byte buffer: only its first two bytes make the short
		assertEquals((short) 0x8001, util.bytes2short(new byte[] { 0x01, (byte) 0x80, 0x55, 0x66 }));
	}
}
