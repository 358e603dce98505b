/*
 * Formats byte arrays as hex text for dumps. toHexDump writes C-style "0xNN, " entries and
 * toHexDumpShort writes bare "NN" pairs; both indent each row with the given number of spaces and
 * end each row with a newline. toHex converts one byte into two uppercase hex characters.
 */
package com.welrotec.mobileid.sdk.lowlevel.valimoreusable.util;

public class HexUtils
{
	static int bytes_per_row = 16;

	public static String toHexDump(byte[] bytes, int spaces)
	{
		// Sized as six characters per byte plus one indent per started row, so 20 bytes with 2
		// spaces need 120 + 2*2 = 124 characters.
		char[] tmp_hex = new char[(6*bytes.length) + (spaces*((bytes.length/bytes_per_row) + ((bytes.length % bytes_per_row != 0) ? 1 : 0)))];
		int i, j, k, hi, lo;
		
		for(i = j = 0; i < bytes.length; i++)
		{
			if(i % bytes_per_row == 0) for(k = 0; k < spaces; k++, j++) tmp_hex[j] = ' ';
			tmp_hex[j++] = '0'; tmp_hex[j++] = 'x';
			hi = (bytes[i] & 0xf0)/16; lo = bytes[i] & 0x0f;
			tmp_hex[j++] = (hi > 9) ? (char)((hi+'A')-10) : (char)(hi+'0');
			tmp_hex[j++] = (lo > 9) ? (char)((lo+'A')-10) : (char)(lo+'0');
			tmp_hex[j++] = ',';
			// the slot is still zero here, so adding 10 writes a newline at the end of a row
			if(((i+1) % 16 == 0)) tmp_hex[j++] += 10;
			else tmp_hex[j++] = ' ';
		}

		// Turns the final entry's trailing comma and separator into spaces, so the single byte
		// 0x1F with 2 spaces reads "  0x1F  ".
		tmp_hex[j-1] = tmp_hex[j-2] = ' ';
		return new String(tmp_hex);
	}

	public static String toHexDumpShort(byte[] bytes, int spaces, int bytes_per_row)
	{
		int bpr = Integer.MAX_VALUE;
		int rows = 1;
		if(bytes_per_row > 0)
		{
			// Rounds up, so 3 bytes at 2 per row give 2 rows. A non-positive row width keeps a
			// single row, with an indent only before the first byte.
			rows = bytes.length/bytes_per_row;
			if(bytes.length % bytes_per_row != 0) rows++;
			bpr = bytes_per_row;
		}

		char[] tmp_hex = new char[(3*bytes.length) + (spaces*rows)];
		int i, j, k, hi, lo;
		
		for(i = j = 0; i < bytes.length; i++)
		{
			if(i % bpr == 0) for(k = 0; k < spaces; k++, j++) tmp_hex[j] = ' ';
			hi = (bytes[i] & 0xf0)/16; lo = bytes[i] & 0x0f;
			tmp_hex[j++] = (hi > 9) ? (char)((hi+'A')-10) : (char)(hi+'0');
			tmp_hex[j++] = (lo > 9) ? (char)((lo+'A')-10) : (char)(lo+'0');
			// the slot is still zero here, so adding 10 writes a newline at the end of a row
			if(((i+1) % bpr == 0)) tmp_hex[j++] += 10;
			else tmp_hex[j++] = ' ';
		}

		// Replaces the last separator with a space, so 0xAB 0xCD 0xEF with 1 space and 2 per row
		// give " AB CD\n EF ".
		tmp_hex[j-1] = ' ';
		return new String(tmp_hex);
	}

	public static char[] toHex(byte b)
	{
		char[] tmp_hex = new char[2];
		int hi, lo;
		
		hi = (b & 0xf0)/16; lo = b & 0x0f;
		tmp_hex[0] = (hi > 9) ? (char)((hi+'A')-10) : (char)(hi+'0');
		tmp_hex[1] = (lo > 9) ? (char)((lo+'A')-10) : (char)(lo+'0');

		return tmp_hex;
	}

	public static void main(String[] args)
	{
	}
}
