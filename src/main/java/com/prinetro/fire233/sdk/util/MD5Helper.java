/*
 * Computes MD5 digests of files and strings as lowercase hexadecimal text, and compares a file's
 * digest with an expected value. Both digest paths give the same 32-character format, two digits
 * per byte. Failures are printed and returned as null rather than thrown.
 */
package com.prinetro.fire233.sdk.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Helper {
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String generateMD5FromFile(String filePath) {
		String ret = null;
		File file = new File(filePath);
		if (!file.exists() || !file.isFile())
			return null;

		FileInputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buff = new byte[8192];
			int len;
			// read returns -1 at end of file, which ends the loop; each chunk of up to 8192 bytes
			// is fed to the digest in order.
			while ((len = in.read(buff)) > 0) {
				digest.update(buff, 0, len);
			}
			ret = toHexString(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}

	// 字节数组转十六进制字符串
	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The mask drops the sign extension from byte-to-int promotion: for b = -1 (0xFF),
			// (0xF0 >>> 4) = 15 and 0x0F = 15, giving "ff".
			sb.append(HEX_DIGITS[(b & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b & 0x0f]);
		}
		return sb.toString();
	}

	public static boolean checkMD5(String filePath, String md5) {
		boolean ret = false;
		String temp = generateMD5FromFile(filePath);

		// The comparison is case-sensitive against lowercase output, so an uppercase expected hash
		// fails; a missing file yields null and also false.
		if (TextUtils.isEmpty(md5))
			ret = false;
		else if (md5.equals(temp))
			ret = true;
		else
			ret = false;

		return ret;
	}
	
	public static String generateMD5FromString(String str) {
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			// Uses the platform default charset, so non-ASCII text may digest differently across
			// devices; a null str throws NullPointerException, which is not caught.
			algorithm.update(str.getBytes());
			byte[] messageDigest = algorithm.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String temp = Integer.toHexString((0xFF & messageDigest[i]));
				// Pads single-digit bytes: 0x0A gives "a", which becomes "0a", matching
				// toHexString's output.
				if (temp.length() == 1) {
					temp = "0" + temp;
				}
				hexString.append(temp);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		}
		return null;
	}		
}
