/*
 * Encrypts and decrypts strings and streams with AES/CBC/PKCS5Padding using hex-encoded keys, and
 * computes hex HMAC-SHA256 signatures. IVs and keys come from one shared SecureRandom through
 * randomBytes. When an IV is generated here, it is written in front of the cipher text, and the
 * matching decrypt method reads it back from there. Key decoding and cipher failures are logged
 * through Analytics and give a null result.
 */
package com.zalvovan.util.ids;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES and HMAC helpers working on hex-encoded keys and data.
 */
public class CryptoUtils {

  /**
   * Built once when the class loads, after createSecureRandom tries PrngFixes.apply; every IV and
   * key from randomBytes is drawn from this instance.
   */
  private static final SecureRandom secureRandom = createSecureRandom();

  /**
   * Rounds length up to the next multiple of blockSize with integer division, e.g. (17 + 15) / 16
   * * 16 = 32 and (16 + 15) / 16 * 16 = 16.
   */
  private static int roundUp(int length, int blockSize) {
    return (length + blockSize - 1) / blockSize * blockSize;
  }

  /**
   * Returns a stream that yields a fresh 16-byte IV and then the cipher text of in, encrypted
   * lazily as it is read; decryptStream expects this layout.
   */
  public static InputStream encryptStream(Context ctx, InputStream in, int len, String keyHex) {
    try {
      byte[] key = Hex.decodeHex(keyHex.toCharArray());

      SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

      AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
      // A new IV per call makes two encryptions of the same data differ.
      byte[] iv = randomBytes(16);
      params.init(new IvParameterSpec(iv));

      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec, params);

      return new SequenceInputStream(
          new ByteArrayInputStream(iv),
          new CipherInputStream(in, cipher)
      );
    } catch (DecoderException e) {
      // Key text that is not valid hex, or a cipher setup failure such as a key of unsupported
      // length, yields null instead of an exception.
      Analytics.logException(ctx, Category.UTIL_ERROR, e);
      return null;
    } catch (GeneralSecurityException e) {
      Analytics.logException(ctx, Category.UTIL_ERROR, e);
      return null;
    }
  }

  /**
   * Reverses encryptStream by taking the first 16 bytes of in as the IV and decrypting the rest as
   * it is read.
   */
  public static InputStream decryptStream(Context ctx, InputStream in, String keyHex)
      throws IOException {
    byte[] iv = new byte[16];
    int nr = in.read(iv);
    // If this single read delivers other than 16 bytes, the stream is treated as too short to hold
    // an IV.
    if (nr != 16) {
      throw new IOException("Stream too short");
    }
    try {
      byte[] key = Hex.decodeHex(keyHex.toCharArray());

      SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

      AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
      params.init(new IvParameterSpec(iv));

      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, skeySpec, params);

      // The stream is already past the IV, so the cipher sees only cipher text.
      return new CipherInputStream(in, cipher);
    } catch (DecoderException e) {
      Analytics.logException(ctx, Category.UTIL_ERROR, e);
      return null;
    } catch (GeneralSecurityException e) {
      Analytics.logException(ctx, Category.UTIL_ERROR, e);
      return null;
    }
  }

  /**
   * 32 random bytes make a 256-bit AES key, returned in the form produced by Hex.encodeHex.
   */
  public static String randomKeyString() {
    byte[] data = randomBytes(32);
    return String.valueOf(Hex.encodeHex(data));
  }

  /**
   * The key is used as its UTF-8 bytes as given and is not passed through Hex.decodeHex the way
   * the AES keys are. Returns null if HMAC setup or encoding fails.
   */
  public static String hmacSha256(Context ctx, String message, String key) {
    try {
      byte[] messageData = message.getBytes("UTF8");
      byte[] keyData = key.getBytes("UTF8");

      Mac hmacSha256 = Mac.getInstance("HmacSHA256");
      SecretKeySpec secretKey = new SecretKeySpec(keyData, "HmacSHA256");

      hmacSha256.init(secretKey);

      byte[] hmacData = hmacSha256.doFinal(messageData);
      return String.valueOf(Hex.encodeHex(hmacData));
    } catch (GeneralSecurityException e) {
      Analytics.logException(ctx, Category.UTIL_ERROR, e);
      return null;
    } catch (UnsupportedEncodingException e) {
      Analytics.logException(ctx, Category.UTIL_ERROR, e);
      return null;
    }
  }

  // Signs "<accountId>@<app>[:<talkId>]" with the given key.
  public static String signRequest(Context context, String accountId, String key, String talkId) {
    // E.g. accountId "42" with talkId "7" signs "42@ExampleApp:7", and with a null talkId signs
    // "42@ExampleApp".
    StringBuilder message = new StringBuilder("").append(accountId).append("@").append("ExampleApp");
    if (talkId != null) {
      message.append(":").append(talkId);
    }
    return hmacSha256(context, message.toString(), key);
  }

  /**
   * Encrypts the UTF-8 bytes of text into hex. A null iv is replaced by a random one stored in
   * front of the result; a given iv is not stored, so the caller must pass it again to
   * decryptStringWithIv.
   */
  public static String encryptStringWithIv(Context ctx, String text, String keyHex, byte[] iv) {
    boolean generateIv = (iv == null);
    try {
      byte[] key = Hex.decodeHex(keyHex.toCharArray());

      SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

      AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
      iv = generateIv ? randomBytes(16) : iv;
      params.init(new IvParameterSpec(iv));

      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec, params);

      byte[] textData = text.getBytes("UTF8");

      // PKCS5 padding adds 1 to 16 bytes, so 5 bytes of text give 16 bytes of cipher text and 16
      // bytes give 32.
      byte[] data = cipher.doFinal(textData);
      if (generateIv) {
        // E.g. 16 bytes of cipher text plus the 16-byte IV give 32 bytes, which become 64 hex
        // characters.
        int size = 16 + data.length;
        byte[] result = new byte[size];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(data, 0, result, iv.length, data.length);
        data = result;
      }
      return String.valueOf(Hex.encodeHex(data));
    } catch (DecoderException e) {
      Analytics.logException(ctx, Category.UTIL_ERROR, e);
      return null;
    } catch (GeneralSecurityException e) {
      Analytics.logException(ctx, Category.UTIL_ERROR, e);
      return null;
    } catch (UnsupportedEncodingException e) {
      Analytics.logException(ctx, Category.UTIL_ERROR, e);
      return null;
    }
  }

  public static byte[] randomBytes(int n) {
    byte[] data = new byte[n];
    secureRandom.nextBytes(data);
    return data;
  }

  /**
   * Byte length, before hex encoding, of IV-prefixed output for len bytes of input, e.g. len 16
   * gives roundUp(17, 16) + 16 = 48.
   */
  public static int paddedLength(int len) {
    // Round up to whole AES blocks, leaving room for the padding
    int aesLen = roundUp(len + 1, 16);
    return aesLen + 16; // include space for storing IV
  }

  public static String encryptString(Context ctx, String text, String keyHex) {
    return encryptStringWithIv(ctx, text, keyHex, null);
  }

  /**
   * With a null iv, the first 16 decoded bytes are the IV and the rest the cipher text; with a
   * given iv, the whole decoded string is cipher text.
   */
  public static String decryptStringWithIv(Context ctx, String cipherText, String keyHex,
                                           byte[] iv) {
    boolean generateIv = iv == null;
    try {
      byte[] data = Hex.decodeHex(cipherText.toCharArray());

      if (generateIv) {
        // The IV is stored in front of the cipher text; shorter data holds no IV to read
        if (data.length < 16) {
          return null;
        }
        iv = new byte[16];
        System.arraycopy(data, 0, iv, 0, 16);

        byte[] newData = new byte[data.length - 16];
        System.arraycopy(data, 16, newData, 0, newData.length);
        data = newData;
      }

      byte[] keyData = Hex.decodeHex(keyHex.toCharArray());

      SecretKeySpec skeySpec = new SecretKeySpec(keyData, "AES");

      AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
      params.init(new IvParameterSpec(iv));

      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, skeySpec, params);

      // Bad padding throws a GeneralSecurityException here, which the catch below turns into null.
      byte[] rawData = cipher.doFinal(data);
      return new String(rawData, "UTF8");
    } catch (DecoderException e) {
      Analytics.logException(ctx, Category.UTIL_ERROR, e);
      return null;
    } catch (GeneralSecurityException e) {
      Analytics.logException(ctx, Category.UTIL_ERROR, e);
      return null;
    } catch (UnsupportedEncodingException e) {
      Analytics.logException(ctx, Category.UTIL_ERROR, e);
      return null;
    }
  }

  @SuppressLint("TrulyRandom")
  private static SecureRandom createSecureRandom() {
    try {
      PrngFixes.apply();
    } catch (RuntimeException e) {
      // Applying the fixes is best effort
    }
    return new SecureRandom();
  }

  public static String decryptString(Context ctx, String cipherText, String keyHex) {
    return decryptStringWithIv(ctx, cipherText, keyHex, null);
  }
}
