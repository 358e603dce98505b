/*
 * Renders bytes as uppercase hexadecimal text, two characters per byte with the high nibble first,
 * by indexing the DIGIT table.
 */
package com.welrotec.mobileid.sdk.lowlevel.valimoreusable.util;

public class Hex
{
	public static final char DIGIT[] =
	{
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

	private static final int[] digitValues;

	static
	{
		int i;
		// Holds one entry for each char code from 0 to 255, each set to Character.digit's base-16
		// value, which is -1 for a non-hex character.
		digitValues = new int[256];

		for(i = 0; i < digitValues.length; i++)
		{
			digitValues[i] = Character.digit((char)i, 16);
		}
	}

	public static String toString(byte[] input, int position, int length)
	{
		// A null array gives an empty string; otherwise {0x0A, 0xFF} at position 0 with length 2
		// gives "0AFF".
		if(input == null) return "";
		
		StringBuffer sb = new StringBuffer(length << 1);
		
		for(int i = position; i < position+length; i++)
		{
			sb.append(DIGIT[(input[i] & 0xf0) >> 4]);
			sb.append(DIGIT[input[i] & 0x0f]);
		}

		return sb.toString();
	}

	public static String toString(byte[] input)
	{
		if(input == null) return "";
		
		return toString(input, 0, input.length);
	}
	
	public static String toString(byte input)
	{
		return new String( new char[] {DIGIT[(input & 0xf0)>>4], DIGIT[input & 0xf]} );
	}
}
