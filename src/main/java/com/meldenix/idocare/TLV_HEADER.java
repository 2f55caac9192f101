/*
 * TLV header with a 2-byte type and a length. serialize writes both as 2-byte fields through
 * ChangeByteOrder. deserialize reads them after skipping iReadBefore bytes, then rebuilds the
 * length from its two bytes with get, which tests single bits, so the length comes out unsigned.
 */
package com.meldenix.idocare;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TLV_HEADER
{
	short tlv_type;
	/**
	 * Held as an int so deserialize can store values up to 65535. serialize casts it to short and
	 * keeps only the low 16 bits, so 70000 would be written as 4464.
	 */
	int tlv_len;
	public static int GetStructSize()
	{
		return 4;
	}
	public byte[] serialize() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();
		dos.write(m_util.ChangeByteOrder(m_util.short2bytes(tlv_type),2), 0, 2);
		dos.write(m_util.ChangeByteOrder(m_util.short2bytes((short) tlv_len),2), 0, 2);
		baos.close(); dos.close();
		byte[] result = baos.toByteArray();
		return result;
	}
	/**
	 * Returns bit which of num as 0 or 1, where 0 is the lowest bit. For num 0x05 and which 2, the
	 * mask is 0x04 and the result is 1. A which outside 0 to 7 leaves the mask at 0, so the result
	 * is 0. A negative byte is sign-extended, but masks up to 0x80 see only its low eight bits.
	 */
	public static int get(byte num, int which) {  
        int result = 0;  
        switch (which) {  
        case 0: {  
            result = 0x01;  
            break;  
        }  
        case 1: {  
            result = 0x02;  
            break;  
        }  
        case 2: {  
            result = 0x04;  
            break;  
        }  
        case 3: {  
            result = 0x08;  
            break;  
        }  
        case 4: {  
            result = 0x10;  
            break;  
        }  
        case 5: {  
            result = 0x20;  
            break;  
        }  
        case 6: {  
            result = 0x40;  
            break;  
        }  
        case 7: {  
            result = 0x80;  
            break;  
        }  
        default: {  
            break;  
        }  
        }  
            
        if ((num & result) == 0) {  
            return 0;  
        } else {  
            return 1;  
        }  
  
    }  
	
	public static TLV_HEADER deserialize(byte[] data, int iReadBefore) throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		TLV_HEADER daHead = new TLV_HEADER();
		MyUtil m_util = new MyUtil();
		dis.read(data, 0, iReadBefore);
		byte[] testbyte = new byte[2];
		dis.read(testbyte, 0, 2);
		daHead.tlv_type = m_util.bytes2short(testbyte);
		dis.read(testbyte, 0, 2);
		daHead.tlv_len = m_util.bytes2short(testbyte);
		
		// rebuild the length bit by bit: first byte is the low byte, second the high byte
		byte[] bytes = testbyte;
		int lowValue=0;
		int highValue=0;
		byte[] left= new byte[8];
		// left holds the bits of the first byte from highest to lowest, so left[7] is bit 0; the
		// next loop therefore weights left[7-j] by 2 to the j.
		for(int i = 0;i<8;i++){
			left[i]=(byte)get(bytes[0],7-i);
		}
		for(int j = 0;j<8;j++){			
			// Math.pow returns a double; the compound += casts the sum back to int, which is exact
			// for these powers of two.
			lowValue+=left[7-j]*Math.pow(2,j);
		}
		byte[] right =new byte[8];
		for(int j = 0;j<8;j++){
			right[j]=(byte)get(bytes[1],7-j);
		}
		for(int k = 0;k<8;k++){				
			highValue+=right[7-k]*Math.pow(2,k+8);
		}

		// For bytes 0x10 and 0x01 this gives 16 + 256 = 272. For 0xF0 and 0x00 it gives 240, not a
		// negative number, so the final tlv_len spans 0 to 65535 and replaces the value set from
		// bytes2short.
		daHead.tlv_len = highValue+lowValue;
		bais.close(); dis.close();
		return daHead;
	}
}
