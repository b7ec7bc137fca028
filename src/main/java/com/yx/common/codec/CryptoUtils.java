/*
 * Wraps a byte transform and converts its output between byte arrays, one-char-per-byte strings
 * and lowercase hex text. It also has a standalone keystream XOR function for strings. Every
 * public method except rc4Transform returns null for null input.
 */
package com.yx.common.codec;

/**
 * 加解密工具类
 */
public class CryptoUtils {
	
	public static String encryptToString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return bytesToString(com.gl.softphone.b.a().a(bytes));
	}
	
	public static byte[] encrypt(byte[] bytes){
		if(bytes == null){
			return null;
		}
		
		return com.gl.softphone.b.a().a(bytes);
	}
	
	public static byte[] decrypt(byte[] bytes){
		if(bytes == null){
			return null;
		}
		
		return com.gl.softphone.b.a().a(bytes);
	}
		
	public static String decryptHex(String s){
		if(s == null){
			return null;
		}
		return new String(com.gl.softphone.b.a().a(hexToBytes(s)));
	}
	
	public static byte[] encryptString(String s) {
		if (s == null) {
			return null;
		}
		byte[] bs = s.getBytes();
		return com.gl.softphone.b.a().a(bs);
	}
	
	public static String encryptToHex(String s) {
		if (s == null) {
			return null;
		}
		return toHex(bytesToString(encryptString(s)));
	}	
	
	private static String bytesToString(byte[] bytes) {
		// Each byte becomes one char through a signed cast, so byte -1 becomes char 0xFFFF; toHex
		// masks it back to 0xFF.
		StringBuffer s = new StringBuffer(bytes.length);
		for (int k = 0; k < bytes.length; k++)
			s.append((char) bytes[k]);
		return s.toString();
	}
	
	private static String toHex(String s) {
		String ret = "";
		for (int k = 0; k < s.length(); k++) {
			// Masking gives 0–255 and one-digit results are zero-padded, so char 0x0A yields "0a"
			// and each char gives exactly two digits.
			String s1 = Integer.toHexString(s.charAt(k) & 0xFF);
			if (s1.length() == 1)
				s1 = '0' + s1;
			ret = ret + s1;
		}
		return ret;
	}
	
	private static byte[] hexToBytes(String s) {
		int n = s.length();
		// Digits are read in pairs, and an odd trailing digit is dropped, so "0a1" yields the
		// single byte 0x0A.
		byte[] ret = new byte[n / 2];
		byte[] bs = s.getBytes();
		for (int k = 0; k < n / 2; k++)
			ret[k] = hexPairToByte(bs[2 * k], bs[2 * k + 1]);
		return ret;
	}
		
	private static byte hexPairToByte(byte high, byte low) {
		// Each digit is decoded on its own with a "0x" prefix; the high one is shifted left 4 and
		// the two are XORed, so "a5" gives 0xA0 ^ 0x05 = 0xA5.
		char c1 = (char) (Byte.decode("0x" + new String(new byte[] { high })).byteValue() << 4);
		char c2 = (char) Byte.decode("0x" + new String(new byte[] { low })).byteValue();
		return (byte) (c1 ^ c2);
	}
	
	/**
	 * RC4转码
	 */
	public static String rc4Transform(String  text, String key)  
    {  
        int state[] = new int[256];  
        byte keyBytes[] = new byte[256];  
        for(int i = 0; i < 256; i++)  
        {  
            state[i] = i;  
        }  
  
        int j = 1;  
        for(short index = 0; index < 256; index++)  
        {  
            // Key chars repeat to fill 256 slots; key "ab" gives a,b,a,b,… and keeps only the low
            // 8 bits of each char.
            keyBytes[index] = (byte)key.charAt(index % key.length());  
        }  
  
        int k = 0;  
        for(int l = 0; l < 255; l++)  
        {  
            k = (k + state[l] + (keyBytes[l] & 0xff)) % 256;  
            int tmp = state[l];  
            state[l] = state[k];  
            state[k] = tmp;  
        }  
  
        int x = 0;  
        int y = 0;  
        char input[] = text.toCharArray();  
        char output[] = new char[input.length];  
        for(int pos = 0; pos < input.length; pos++)  
        {  
            x = (x + j) % 256;  
            y = (y + state[x]) % 256;  
            int tmp = state[x];  
            state[x] = state[y];  
            state[y] = tmp;  
            char keyChar = (char)state[(state[x] + state[y] % 256) % 256];  
            char srcChar = input[pos];  
            // The keystream depends only on the key and position, so running the output back
            // through with the same key restores the input.
            output[pos] = (char)(srcChar ^ keyChar);  
        }  
  
        return new String(output);  
    } 
}
