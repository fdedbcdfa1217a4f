/*
 * Symmetric AES helpers. encryptEcb and decryptEcb build the key straight from a string's bytes,
 * use the PKCS5 ECB transformation and carry ciphertext as NO_WRAP Base64 text. encryptPkcs7 and
 * decryptPkcs7 take raw key bytes, request the PKCS7 transformation from the "BC" provider and
 * pass ciphertext as raw bytes. Each of these four catches any exception, prints its stack trace
 * and returns null, so callers must check for null. xorDecode is a separate character-wise XOR
 * helper.
 */
package com.lanrenia.sdk.market.security;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 安全类
 *
 */
public class AesUtils {

  /** 加密解密算法/加密模式/填充方式 PKCS5Padding */
  private static final String ECB_PKCS5_PADDING = "AES/ECB/PKCS5Padding";
  /**
   * This name is always requested together with the "BC" provider; if that provider is not
   * registered, getInstance throws and the method returns null.
   */
  private static final String ECB_PKCS7_PADDING = "AES/ECB/PKCS7Padding";
  /** 根据ECB模式使用Keyspec密钥初始化密码器，进行解密，返回字符串 */
  public static String decryptEcb(String key, String data) {
    byte[] result;
    try {
      Key k = AesUtils.buildKey(key);
      Cipher instance = Cipher.getInstance(AesUtils.ECB_PKCS5_PADDING);
      instance.init(Cipher.DECRYPT_MODE, k);
      // The input must be NO_WRAP Base64 as produced by encryptEcb; bad Base64, a wrong key or bad
      // padding throws here and the method returns null.
      result = instance.doFinal(Base64.decode(data, Base64.NO_WRAP));
    } catch (Exception e) {
      e.printStackTrace();
      result = null;
    }
    // trim() also removes leading and trailing whitespace that was part of the plaintext itself,
    // and the default charset here pairs with data.getBytes() in encryptEcb.
    return result == null ? null : new String(result).trim();
  }

  public static String decryptPkcs7(byte[] encrypted, byte[] keyBytes) {
    String result;
    try {
      // 根据算法名称/加密模式/填充方式 获取 aes 加密器
      Cipher cipher = Cipher.getInstance(AesUtils.ECB_PKCS7_PADDING,"BC");
      // 生成密钥规则
      SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
      // 设置为解密模式，并用密钥初始化
      cipher.init(Cipher.DECRYPT_MODE, keySpec);
      // 解密
      byte[] bytes = cipher.doFinal(encrypted);
      result = new String(bytes,"UTF-8");
    }catch (Exception e){
      e.printStackTrace();
      result = null;
    }
    return result;
  }

  /** 根据ECB模式使用Keyspec密钥初始化密码器，进行加密，并返回 Base64 字符串。 */
  public static String encryptEcb(String key, String data) {
    byte[] result;
    try {
      Key k = AesUtils.buildKey(key);// 生成密钥
      // mode ENCRYPT_MODE加密模式,DECRYPT_MODE解密模式。
      Cipher instance = Cipher.getInstance(AesUtils.ECB_PKCS5_PADDING);
      instance.init(Cipher.ENCRYPT_MODE, k);
      // The default charset is used both here and in decryptEcb, so a round trip relies on both
      // sides using the same default.
      result = instance.doFinal(data.getBytes());// 加密
    } catch (Exception e) {
      e.printStackTrace();
      result = null;
    }
    return result == null ? null : Base64.encodeToString(result,Base64.NO_WRAP);
  }

  public static byte[] encryptPkcs7(String source, byte[] keyBytes) {
    byte[] result;
    try {
      // 根据算法名称/加密模式/填充方式 获取 aes 加密器
      Cipher cipher = Cipher.getInstance(AesUtils.ECB_PKCS7_PADDING,"BC");
      // 生成密钥规则
      SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
      // 设置为加密模式，并用密钥初始化
      cipher.init(Cipher.ENCRYPT_MODE, keySpec);
      // 加密
      result = cipher.doFinal(source.getBytes("UTF-8"));
    }catch (Exception e){
      e.printStackTrace();
      result = null;
    }
    return result;
  }

  private static Key buildKey(String key) throws Exception {
    try {
      // The key length is the string's byte count in the default charset; AES accepts only 16, 24
      // or 32 bytes, so any other length makes the caller's init throw.
      return new SecretKeySpec(key.getBytes(), "AES");
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * 算法名称
   */
  public static final String ALGORITHM = "Aes";

  /**
   * 异或解码
   */
  public static String xorDecode(String content) {
    char[] datas = content.toCharArray();
    for (int i = 0; i < datas.length; i++) {
      // XOR with the same char undoes itself, so applying xorDecode twice returns the input; e.g.
      // 'a' (0x61) ^ 't' (0x74) = 0x15.
      datas[i] = (char) (datas[i] ^ 't');
    }
    return new String(datas);
  }
}
