/*
 * Signs and verifies with the key pair and generator built by FactoriesTest, with MD5, SHA1 or no
 * digest. It also checks one MD5 signature with the JDK's own verifier. Each helper call takes a
 * fresh JSAFE_Signature and runs it through init, update and final.
 */
package COM.rsa.caller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.rsa.jsafe.JA_PKCS1Block01Pad;
import COM.rsa.jsafe.JSAFE_InputException;
import COM.rsa.jsafe.JSAFE_InvalidUseException;
import COM.rsa.jsafe.JSAFE_Signature;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/** RSA signatures with MD5 or SHA1 and block type 01 padding. */
public class SignatureTest {

  static final byte[] DATA = "the data that is signed".getBytes();

  @BeforeClass
  public static void generateKeyPair() throws Exception {
    // Rebuilds the shared pair so this class also runs on its own; keyPair and random are replaced
    // for any test that follows.
    FactoriesTest.generateKeyPair();
  }

  static byte[] sign(String transformation, byte[] data) throws Exception {
    JSAFE_Signature s = JSAFE_Signature.getInstance(transformation, "Java");
    s.signInit(FactoriesTest.keyPair.getPrivateKey(), FactoriesTest.random);
    s.signUpdate(data, 0, data.length);
    byte[] signature = new byte[s.getSignatureSize()];
    return Arrays.copyOf(signature, s.signFinal(signature, 0));
  }

  static boolean verify(String transformation, byte[] data, byte[] signature) throws Exception {
    JSAFE_Signature s = JSAFE_Signature.getInstance(transformation, "Java");
    s.verifyInit(FactoriesTest.keyPair.getPublicKey(), FactoriesTest.random);
    // Input is split over two updates, so multi-part input must verify like one piece; data needs
    // at least 5 bytes.
    s.verifyUpdate(data, 0, 5);
    s.verifyUpdate(data, 5, data.length - 5);
    return s.verifyFinal(signature, 0, signature.length);
  }

  @Test
  public void signAndVerify() throws Exception {
    String[] names = { "MD5/RSA/PKCS1Block01Pad", "SHA1/RSA/PKCS1Block01Pad", "SHA1/RSA" };
    for (int i = 0; i < names.length; i++) {
      byte[] signature = sign(names[i], DATA);
      assertTrue(names[i], verify(names[i], DATA, signature));
      byte[] data = DATA.clone();
      // Each of three changes must make verifyFinal return false rather than throw: a flipped data
      // bit, a flipped bit in byte 40 of the signature, or one signature byte cut off.
      data[3] ^= 1;
      assertFalse(verify(names[i], data, signature));
      byte[] changed = signature.clone();
      changed[40] ^= 1;
      assertFalse(verify(names[i], DATA, changed));
      assertFalse(verify(names[i], DATA, Arrays.copyOf(signature, signature.length - 1)));
    }
  }

  @Test
  public void md5SignatureIsTheStandardOne() throws Exception {
    byte[][] key = FactoriesTest.keyPair.getPublicKey().getKeyData("RSAPublicKey");
    // key[0] is the modulus and key[1] the public exponent, both read as unsigned big-endian
    // numbers.
    RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, key[0]), new BigInteger(1, key[1]));
    Signature jdk = Signature.getInstance("MD5withRSA");
    jdk.initVerify(KeyFactory.getInstance("RSA").generatePublic(spec));
    jdk.update(DATA);
    assertTrue(jdk.verify(sign("MD5/RSA/PKCS1Block01Pad", DATA)));
  }

  @Test
  public void signingWithoutADigest() throws Exception {
    // DATA is zero-filled to 53 bytes, the most a 64-byte block holds after 11 bytes of type 01
    // padding; 54 must be refused.
    byte[] data = Arrays.copyOf(DATA, 53);
    assertTrue(verify("RSA/PKCS1Block01Pad", data, sign("RSA/PKCS1Block01Pad", data)));
    try {
      sign("RSA/PKCS1Block01Pad", new byte[54]);
      fail("more than getMaxInputLen");
    } catch (JSAFE_InputException expected) {
    }
    try {
      JSAFE_Signature.getInstance("MD5/RSA/PKCS1Block01Pad", "Java").signUpdate(DATA, 0, 1);
      fail("update before init");
    } catch (JSAFE_InvalidUseException expected) {
    }
  }

  @Test
  public void blockType01PaddingAtAnOffset() throws Exception {
    byte[] block = { 9, 9, 9, 9, 7, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    JA_PKCS1Block01Pad pad = JA_PKCS1Block01Pad.getInstance();
    // Padding works in place from offset 4 over 14 bytes: 00 01, nine 0xFF, 00, then the 2 data
    // bytes. That adds 12 bytes and leaves the four 9s before the offset untouched; null is passed
    // for the random source.
    assertEquals(12, pad.performPadding(block, 4, 2, 14, null));
    byte[] padded = { 9, 9, 9, 9, 0, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 7, 8 };
    assertArrayEquals(padded, block);
    // Unpadding the same 14 bytes at offset 4 reports the 2 data bytes.
    assertEquals(2, pad.performUnpadding(block, 4, 14));
  }
}
