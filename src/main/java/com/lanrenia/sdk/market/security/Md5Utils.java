/*
 * Computes MD5 and MD2 digests as lowercase hex strings. md5 and md5Half go through md5Bytes,
 * which reuses a single MessageDigest created in the static initializer. md5Bytes is synchronized
 * so that concurrent callers cannot mix their updates into that shared instance. md5Hex creates
 * its own MessageDigest on each call, and fileDigest streams a file through the algorithm named by
 * a DigestType. Checked failures are printed or logged rather than thrown.
 */
package com.lanrenia.sdk.market.security;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A utility class to generate MD5 values of strings and digest values of files.
 *
 */
public class Md5Utils {

  public static final String TAG = "Md5Utils";
  private static final String ALGORITHM_MD5 = "MD5";
  private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
      'b', 'c', 'd', 'e', 'f'};
  /**
   * This instance is shared by every md5Bytes call; it stays null if MD5 is unavailable, because
   * the static block only logs that error.
   */
  private static MessageDigest digest;

  static {
    try {
      digest = MessageDigest.getInstance(ALGORITHM_MD5);
    } catch (NoSuchAlgorithmException e) {
      Log.e(TAG, "Get MD5 Digest failed.");
    }
  }

  /**
   * 支持任意长度字符串生成 32 位的 MD5 串
   *
   * @param s 原始字符串。
   */
  public static String md5(String s) {
    try {
      return md5Bytes(s.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static synchronized String md5Bytes(byte[] data) {
    digest.update(data);
    // digest() both finishes the hash and resets the shared instance, so the next call starts
    // clean; the 16-byte result becomes 32 hex characters.
    return toHex(digest.digest());
  }

  public static String md5Half(String ori) {
    // Keeps characters 8 through 23 of the 32-character hash, which are the middle 16 characters
    // and correspond to digest bytes 4 to 11.
    return md5(ori).substring(8, 24);
  }

  /**
   * to string
   */
  public static String md5Hex(byte[] data) {
    StringBuilder sb = new StringBuilder();
    try {

      MessageDigest md = MessageDigest.getInstance("MD5");
      md.reset();
      md.update(data);

      byte[] bs = md.digest();

      for (byte b : bs) {
        int val = b & 0xff;
        // Bytes below 0x10 give a single hex digit, so a leading zero is added to keep every byte
        // at two characters; e.g. 0x0a becomes "0a".
        if (Integer.toHexString(val).length() == 1) {
          sb.append("0").append(Integer.toHexString(val));

        } else {
          sb.append(Integer.toHexString(val));
        }
      }
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

  /**
   * Use digest type to to generate digest of file.
   * <p/>
   * type = MD5 or type = MD2
   *
   * @param type refer DigestType
   * @param f file
   */
  public static String fileDigest(DigestType type, File f) {

    MessageDigest digest;
    FileInputStream fis = null;
    byte[] buffer = new byte[8192];
    int byteCount;
    try {
      digest = MessageDigest.getInstance(type.getAlgorithm());
      fis = new FileInputStream(f);
      while ((byteCount = fis.read(buffer)) != -1) {
        digest.update(buffer, 0, byteCount);
      }

      // Signum 1 makes the digest a non-negative number, and %032x pads it with leading zeros. A
      // 16-byte MD5 or MD2 result therefore always prints as 32 characters.
      BigInteger bi = new BigInteger(1, digest.digest());
      return String.format("%032x", bi);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (null != fis) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // This line is reached only when opening, reading or hashing fails, and it returns the file's
    // path in place of a digest.
    return f.getPath();
  }

  public enum DigestType {
    MD2("MD2"), MD5(ALGORITHM_MD5);
    private final String algorithm;

    DigestType(String algorithm) {
      this.algorithm = algorithm;
    }

    public String getAlgorithm() {
      return algorithm;
    }
  }

  private static String toHex(byte[] data) {
    final StringBuilder sb = new StringBuilder(data.length * 2);

    for (byte b : data) {
      // (b & 0xF0) >>> 4 selects the high nibble and b & 0x0F the low one, and masking keeps
      // negative bytes in range; e.g. 0xAB gives "ab".
      sb.append(HEX_DIGITS[(b & 0xF0) >>> 4]);
      sb.append(HEX_DIGITS[b & 0x0F]);
    }

    return sb.toString();
  }
}
