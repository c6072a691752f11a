/*
 * JUnit tests that drive the DES cipher through a known answer, split updates, refused uses and
 * reconstruction from its DER algorithm ID, plus an RSA round trip through its ID. The shared
 * helpers are key, which wraps bytes in a DES JSAFE_SecretKey, and run, which feeds input in the
 * given chunk sizes, calls the final step and trims the output to what was written.
 */
package COM.rsa.caller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import COM.rsa.jsafe.JA_Utilities;
import COM.rsa.jsafe.JSAFE_AsymmetricCipher;
import COM.rsa.jsafe.JSAFE_InvalidKeyException;
import COM.rsa.jsafe.JSAFE_InvalidUseException;
import COM.rsa.jsafe.JSAFE_PaddingException;
import COM.rsa.jsafe.JSAFE_SecretKey;
import COM.rsa.jsafe.JSAFE_SymmetricCipher;
import COM.rsa.jsafe.JSAFE_UnimplementedException;
import java.util.Arrays;
import org.junit.Test;

/** DES in ECB and CBC, on the FIPS 81 examples, and ciphers rebuilt from their algorithm IDs. */
public class BlockCipherTest {

  static final byte[] KEY = JA_Utilities.hexStringToByteArray("0123456789abcdef");
  static final byte[] IV = JA_Utilities.hexStringToByteArray("1234567890abcdef");

  static JSAFE_SecretKey key(byte[] data) throws Exception {
    JSAFE_SecretKey key = JSAFE_SecretKey.getInstance("DES", "Java");
    key.setSecretKeyData(data, 0, data.length);
    return key;
  }

  /** Encrypts or decrypts in, fed in updates of the given lengths. */
  static byte[] run(JSAFE_SymmetricCipher c, boolean encrypt, byte[] in, int[] updates) throws Exception {
    // Eight spare bytes leave room for one block beyond the input; with NoPad the output equals
    // the input length.
    byte[] out = new byte[in.length + 8];
    int n = 0;
    // at advances by each update's length after that update is used, so the sizes must add up to
    // in.length; a size of 0 tests an empty update.
    for (int i = 0, at = 0; i < updates.length; at += updates[i++]) {
      n += encrypt ? c.encryptUpdate(in, at, updates[i], out, n) : c.decryptUpdate(in, at, updates[i], out, n);
    }
    n += encrypt ? c.encryptFinal(out, n) : c.decryptFinal(out, n);
    return Arrays.copyOf(out, n);
  }

  @Test
  public void ecbKnownAnswer() throws Exception {
    JSAFE_SymmetricCipher c = JSAFE_SymmetricCipher.getInstance("DES/ECB/NoPad", "Java");
    c.encryptInit(key(KEY), null);
    assertArrayEquals(JA_Utilities.hexStringToByteArray("3fa40e8a984d4815"),
                      run(c, true, "Now is t".getBytes("US-ASCII"), new int[] { 8 }));
  }

  @Test
  public void cbcInUnevenUpdates() throws Exception {
    byte[] text = "Now is the time for all ".getBytes("US-ASCII");
    JSAFE_SymmetricCipher c = JSAFE_SymmetricCipher.getInstance("DES/CBC/NoPad", "Java");
    c.setIV(IV, 0, 8);
    c.encryptInit(key(KEY), null);
    // Sizes 5, 11, 0 and 8 cross block borders at odd points, so the cipher must carry partial
    // blocks between calls. Decryption below splits differently (3, 14, 7) to show that the split
    // does not change the result.
    byte[] cipherText = run(c, true, text, new int[] { 5, 11, 0, 8 });
    assertArrayEquals(JA_Utilities.hexStringToByteArray(
        "e5c7cdde872bf27c43e934008c389c0f683788499a7c05f6"), cipherText);
    c.decryptInit(key(KEY), null);
    assertArrayEquals(text, run(c, false, cipherText, new int[] { 3, 14, 7 }));
  }

  @Test
  public void refusedUses() throws Exception {
    JSAFE_SymmetricCipher c = JSAFE_SymmetricCipher.getInstance("DES/CBC/NoPad", "Java");
    c.encryptInit(key(KEY), null);
    // No setIV call was made, so CBC accepts the init but refuses the first update.
    try {
      c.encryptUpdate(new byte[8], 0, 8, new byte[8], 0);
      fail("CBC without an IV");
    } catch (JSAFE_InvalidUseException expected) {
    }
    try {
      // DES takes 8 key bytes, so the 7-byte key is refused at init.
      c.encryptInit(key(Arrays.copyOf(KEY, 7)), null);
      fail("a 7-byte key");
    } catch (JSAFE_InvalidKeyException expected) {
    }
    c.setIV(IV, 0, 8);
    c.encryptInit(key(KEY), null);
    // 12 bytes leave 4 pending after one whole block, which NoPad cannot finish.
    c.encryptUpdate(new byte[12], 0, 12, new byte[16], 0);
    try {
      c.encryptFinal(new byte[16], 0);
      fail("not a whole number of blocks");
    } catch (JSAFE_PaddingException expected) {
    }
  }

  @Test
  public void cbcRebuiltFromItsAlgorithmID() throws Exception {
    JSAFE_SymmetricCipher c = JSAFE_SymmetricCipher.getInstance("DES/CBC/NoPad", "Java");
    c.setIV(IV, 0, 8);
    c.encryptInit(key(KEY), null);
    byte[] text = "sixteen byte txt".getBytes("US-ASCII");
    byte[] cipherText = run(c, true, text, new int[] { 16 });
    // The rebuilt cipher gets no setIV call, so it decrypts correctly only if the DER ID carried
    // the mode and the IV.
    JSAFE_SymmetricCipher rebuilt = JSAFE_SymmetricCipher.getInstance(c.getDERAlgorithmID(), 0, "Java");
    rebuilt.decryptInit(key(KEY), null);
    assertArrayEquals(text, run(rebuilt, false, cipherText, new int[] { 16 }));
    // An arbitrary short encoding and RSA's own identifier must both be refused by the symmetric
    // factory.
    byte[][] unknown = { { 0x30, 0x03, 0x02, 0x01, 0x00 },
                         JSAFE_AsymmetricCipher.getInstance("RSA", "Java").getDERAlgorithmID() };
    for (int i = 0; i < unknown.length; i++) {
      try {
        JSAFE_SymmetricCipher.getInstance(unknown[i], 0, "Java");
        fail("built a symmetric cipher from algorithm ID " + i);
      } catch (JSAFE_UnimplementedException expected) {
      }
    }
  }

  @Test
  public void rsaRebuiltFromItsAlgorithmID() throws Exception {
    JSAFE_AsymmetricCipher c = JSAFE_AsymmetricCipher.getInstance("RSA/PKCS1Block02Pad", "Java");
    FactoriesTest.generateKeyPair();
    byte[] text = "rebuilt".getBytes("US-ASCII");
    byte[] cipherText = FactoriesTest.encrypt(c, text);
    // The rebuilt cipher gets no padding name from the caller, so the round trip succeeds only if
    // the ID carries it.
    JSAFE_AsymmetricCipher rebuilt = JSAFE_AsymmetricCipher.getInstance(c.getDERAlgorithmID(), 0, "Java");
    assertArrayEquals(text, FactoriesTest.decrypt(rebuilt, cipherText));
  }
}
