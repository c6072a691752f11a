/*
 * Runs the JSAFE algorithms the way an outside caller reaches them: by name and device through the
 * getInstance factories. One 512-bit RSA key pair and one seeded generator are built once and held
 * in static fields, which SignatureTest also uses. The encrypt and decrypt helpers drive a cipher
 * through init, update and final against that pair, so each test only picks names and inputs.
 */
package COM.rsa.caller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import COM.rsa.jsafe.JA_Utilities;
import COM.rsa.jsafe.JSAFE_AsymmetricCipher;
import COM.rsa.jsafe.JSAFE_InputException;
import COM.rsa.jsafe.JSAFE_InvalidUseException;
import COM.rsa.jsafe.JSAFE_KeyPair;
import COM.rsa.jsafe.JSAFE_MessageDigest;
import COM.rsa.jsafe.JSAFE_PaddingException;
import COM.rsa.jsafe.JSAFE_PublicKey;
import COM.rsa.jsafe.JSAFE_SecureRandom;
import COM.rsa.jsafe.JSAFE_UnimplementedException;
import java.math.BigInteger;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/** The algorithms as a caller outside the package gets them: by name, through the factories. */
public class FactoriesTest {

  /**
   * Shared by every encryption and by SignatureTest, so the bytes a test draws depend on which
   * tests ran before it. Tests compare results with each other, never with fixed ciphertext.
   */
  static JSAFE_SecureRandom random;
  static JSAFE_KeyPair keyPair;

  static JSAFE_SecureRandom seeded(String seed) throws Exception {
    JSAFE_SecureRandom r = JSAFE_SecureRandom.getInstance("SHA1Random", "Java");
    r.seed(seed.getBytes("US-ASCII"));
    return r;
  }

  @BeforeClass
  public static void generateKeyPair() throws Exception {
    random = seeded("factories");
    keyPair = JSAFE_KeyPair.getInstance("RSA", "Java");
    // The int array asks for a 512-bit modulus, so every RSA block below is 64 bytes.
    keyPair.generateInit(null, new int[] { 512 }, random);
    keyPair.generate();
  }

  static byte[] encrypt(JSAFE_AsymmetricCipher c, byte[] text) throws Exception {
    c.encryptInit(keyPair.getPublicKey(), random);
    // The buffer is one 64-byte block. Final writes at offset n, after whatever update wrote, and
    // the sum of both counts trims the result.
    byte[] out = new byte[64];
    int n = c.encryptUpdate(text, 0, text.length, out, 0);
    return Arrays.copyOf(out, n + c.encryptFinal(out, n));
  }

  static byte[] decrypt(JSAFE_AsymmetricCipher c, byte[] cipherText) throws Exception {
    c.decryptInit(keyPair.getPrivateKey());
    byte[] out = new byte[64];
    int n = c.decryptUpdate(cipherText, 0, cipherText.length, out, 0);
    return Arrays.copyOf(out, n + c.decryptFinal(out, n));
  }

  @Test
  public void digests() throws Exception {
    String[][] known = { { "MD5", "900150983cd24fb0d6963f7d28e17f72" },
                         { "SHA1", "a9993e364706816aba3e25717850c26c9cd0d89d" } };
    for (int i = 0; i < known.length; i++) {
      JSAFE_MessageDigest md = JSAFE_MessageDigest.getInstance(known[i][0], "Java");
      byte[] out = new byte[md.getDigestSize()];
      md.digestInit();
      md.digestUpdate("abc".getBytes("US-ASCII"), 0, 3);
      md.digestFinal(out, 0);
      assertArrayEquals(JA_Utilities.hexStringToByteArray(known[i][1]), out);
    }
    try {
      JSAFE_MessageDigest.getInstance("MD5", "Java").digestUpdate(new byte[1], 0, 1);
      fail("update before init");
    } catch (JSAFE_InvalidUseException expected) {
    }
  }

  @Test
  public void seededGeneratorsRepeat() throws Exception {
    // For the same seed, generateRandomBytes and nextBytes must give the same 45 bytes; a
    // different seed must change them.
    byte[][] out = new byte[3][45];
    seeded("one").generateRandomBytes(out[0], 0, 45);
    seeded("one").nextBytes(out[1]);
    seeded("two").nextBytes(out[2]);
    assertArrayEquals(out[0], out[1]);
    assertFalse(Arrays.equals(out[0], out[2]));
  }

  @Test
  public void publicKeyComponentsSurviveBER() throws Exception {
    byte[][] components = keyPair.getPublicKey().getKeyData("RSAPublicKey");
    assertEquals(512, new BigInteger(1, components[0]).bitLength());
    JSAFE_PublicKey key = JSAFE_PublicKey.getInstance("RSA", "Java");
    key.setKeyData("RSAPublicKey", components);
    JSAFE_PublicKey read = JSAFE_PublicKey.getInstance("RSA", "Java");
    // One key object writes BER and another reads it. The comparison needs the exact component
    // arrays back, with no byte added or lost.
    read.setKeyData("RSAPublicKeyBER", key.getKeyData("RSAPublicKeyBER"));
    assertArrayEquals(components, read.getKeyData("RSAPublicKey"));
  }

  @Test
  public void rsaWithBlockType02Padding() throws Exception {
    JSAFE_AsymmetricCipher c = JSAFE_AsymmetricCipher.getInstance("RSA/PKCS1Block02Pad", "Java");
    // The clone is taken before any init and later decrypts while c encrypts, so the two must keep
    // separate state.
    JSAFE_AsymmetricCipher copy = (JSAFE_AsymmetricCipher) c.clone();  // before any init
    byte[] text = "a short secret".getBytes("US-ASCII");
    byte[] first = encrypt(c, text);
    assertArrayEquals(text, decrypt(copy, first));
    assertEquals(64, first.length);
    // A second encryption of the same text must differ, since type 02 padding draws fresh bytes
    // from the shared generator.
    assertFalse(Arrays.equals(first, encrypt(c, text)));
    // The bare name "RSA" must undo the type 02 padding, so it decrypts the padded output.
    assertArrayEquals(text, decrypt(JSAFE_AsymmetricCipher.getInstance("RSA", "Java"), first));
    try {
      // The limit is 53 for a 64-byte block with 11 bytes of padding; one byte more must raise
      // JSAFE_InputException.
      encrypt(c, new byte[c.getMaxInputLen() + 1]);
      fail("longer than getMaxInputLen");
    } catch (JSAFE_InputException expected) {
    }
  }

  @Test
  public void rsaWithoutPadding() throws Exception {
    JSAFE_AsymmetricCipher c = JSAFE_AsymmetricCipher.getInstance("RSA/NoPad", "Java");
    // Byte 0 stays zero, so the block as a number is below the 512-bit modulus and comes back
    // unchanged from raw RSA.
    byte[] block = new byte[64];
    Arrays.fill(block, 1, 64, (byte) 0xA5);
    assertArrayEquals(block, decrypt(c, encrypt(c, block)));
    // The block now begins 00 01; decrypting it with the default "RSA" cipher must raise
    // JSAFE_PaddingException.
    block[1] = 1;
    try {
      decrypt(JSAFE_AsymmetricCipher.getInstance("RSA", "Java"), encrypt(c, block));
      fail("00 01 unpadded as block type 02");
    } catch (JSAFE_PaddingException expected) {
    }
  }

  @Test
  public void unknownNamesDevicesAndParameters() throws Exception {
    // The three pairs are an unknown algorithm, a device other than Java and a parameter suffix on
    // a known name; each must raise JSAFE_UnimplementedException.
    String[][] refused = { { "MD4", "Java" }, { "SHA1Random", "Native" }, { "SHA1Random-5", "Java" } };
    for (int i = 0; i < refused.length; i++) {
      try {
        JSAFE_SecureRandom.getInstance(refused[i][0], refused[i][1]);
        fail(refused[i][0] + " on " + refused[i][1]);
      } catch (JSAFE_UnimplementedException expected) {
      }
    }
    try {
      JSAFE_MessageDigest.getInstance("RSA", "Java");
      fail("a cipher as a digest");
    } catch (JSAFE_UnimplementedException expected) {
    }
  }
}
