/*
 * Runs each algorithm of the library in turn on the command-line words, joined by spaces and
 * encoded as UTF-8. It computes two digests, then makes a 512-bit RSA key pair and uses it for
 * PKCS #1 encryption and an MD5 signature, then encrypts with DES in CBC mode. Every object comes
 * from getInstance on the "Java" device and follows the same order of init, update and final
 * calls. One seeded random source serves key generation, padding, signing, and the DES key and IV.
 * The first exception ends the run.
 */
import COM.rsa.jsafe.*;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The library as a caller uses it, on the text given on the command line: digests, an RSA key
 * pair, RSA encryption and signature, and DES in CBC mode. A failure prints its message.
 */
public class Example {

  public static void main(String[] args) {
    byte[] text = String.join(" ", args).getBytes(StandardCharsets.UTF_8);
    try {
      for (String name : new String[] { "MD5", "SHA1" }) {
        JSAFE_MessageDigest md = JSAFE_MessageDigest.getInstance(name, "Java");
        // The output buffer is sized from the digest itself, 16 bytes for MD5 and 20 for SHA1,
        // before digestInit starts the hash.
        byte[] digest = new byte[md.getDigestSize()];
        md.digestInit();
        md.digestUpdate(text, 0, text.length);
        md.digestFinal(digest, 0);
        System.out.println(name + ": " + hex(digest, digest.length));
      }

      JSAFE_SecureRandom random = JSAFE_SecureRandom.getInstance("SHA1Random", "Java");
      random.autoseed();
      JSAFE_KeyPair keyPair = JSAFE_KeyPair.getInstance("RSA", "Java");
      keyPair.generateInit(null, new int[] { 512 }, random);
      keyPair.generate();
      // The first element of the "RSAPublicKey" key data is printed as the modulus, and its length
      // also sizes the RSA output buffer below.
      byte[] modulus = keyPair.getPublicKey().getKeyData("RSAPublicKey")[0];
      System.out.println("RSA key pair: modulus " + hex(modulus, modulus.length));

      JSAFE_AsymmetricCipher rsa = JSAFE_AsymmetricCipher.getInstance("RSA/PKCS1Block02Pad", "Java");
      rsa.encryptInit(keyPair.getPublicKey(), random);
      // An RSA block is as long as the modulus, so the ciphertext fits here. Type 02 padding takes
      // 11 bytes, so the text must be at least 11 bytes shorter than the modulus.
      byte[] encrypted = new byte[modulus.length];
      // n adds the bytes from encryptUpdate to those from encryptFinal, which writes at n; m is
      // summed the same way on decryption.
      int n = rsa.encryptUpdate(text, 0, text.length, encrypted, 0);
      n += rsa.encryptFinal(encrypted, n);
      rsa.decryptInit(keyPair.getPrivateKey());
      // Unpadding leaves fewer bytes than the ciphertext had, so n bytes are enough for the text.
      byte[] decrypted = new byte[n];
      int m = rsa.decryptUpdate(encrypted, 0, n, decrypted, 0);
      m += rsa.decryptFinal(decrypted, m);
      System.out.println("RSA/PKCS1Block02Pad: encrypted " + hex(encrypted, n) +
                         ", decrypted \"" + new String(decrypted, 0, m, StandardCharsets.UTF_8) + "\"");

      JSAFE_Signature signer = JSAFE_Signature.getInstance("MD5/RSA/PKCS1Block01Pad", "Java");
      signer.signInit(keyPair.getPrivateKey(), random);
      signer.signUpdate(text, 0, text.length);
      byte[] signature = new byte[signer.getSignatureSize()];
      // n now holds the signature length actually written, and verifyFinal must get back exactly
      // that length.
      n = signer.signFinal(signature, 0);
      signer.verifyInit(keyPair.getPublicKey(), random);
      signer.verifyUpdate(text, 0, text.length);
      // verifyFinal runs while this line is built, after verifyUpdate has fed the same text.
      System.out.println("MD5/RSA/PKCS1Block01Pad: signature " + hex(signature, n) +
                         ", verifies: " + signer.verifyFinal(signature, 0, n));

      byte[] keyBytes = new byte[8];
      // The eight random bytes become the DES key as they are.
      random.nextBytes(keyBytes);
      JSAFE_SecretKey key = JSAFE_SecretKey.getInstance("DES", "Java");
      key.setSecretKeyData(keyBytes, 0, keyBytes.length);
      JSAFE_SymmetricCipher des = JSAFE_SymmetricCipher.getInstance("DES/CBC/NoPad", "Java");
      des.generateIV(random);
      // NoPad is the only symmetric padding, so the text is padded with spaces to whole blocks.
      byte[] padded = Arrays.copyOf(text, (text.length + 7) / 8 * 8);
      // The length is rounded up to a multiple of 8: 13 bytes of text give (13 + 7) / 8 * 8 = 16,
      // so three spaces are added. A length that is already a multiple of 8 gains none, and empty
      // text stays empty.
      Arrays.fill(padded, text.length, padded.length, (byte) ' ');
      encrypted = new byte[padded.length];
      des.encryptInit(key, random);
      n = des.encryptUpdate(padded, 0, padded.length, encrypted, 0);
      n += des.encryptFinal(encrypted, n);
      decrypted = new byte[n];
      des.decryptInit(key, random);
      m = des.decryptUpdate(encrypted, 0, n, decrypted, 0);
      m += des.decryptFinal(decrypted, m);
      // The decrypted text keeps the padding spaces, since NoPad removes nothing.
      System.out.println("DES/CBC/NoPad: IV " + hex(des.getIV(), 8) + ", encrypted " + hex(encrypted, n) +
                         ", decrypted \"" + new String(decrypted, 0, m, StandardCharsets.UTF_8) + "\"");
    } catch (Exception e) {
      System.out.println("Failed: " + e.getMessage());
    }
  }

  /**
   * Writes only the first len bytes, each as two lowercase hex digits, so a caller can print part
   * of a larger buffer.
   */
  static String hex(byte[] bytes, int len) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < len; i++) out.append(String.format("%02x", bytes[i]));
    return out.toString();
  }
}
