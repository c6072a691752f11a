/*
 * Tests the RSA key classes directly: round trips through the BER formats, rejection of malformed
 * BER, and how a private key stores and clears its secrets. Component bytes come from a formula,
 * so only encoding and storage are checked.
 */
package COM.rsa.jsafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import org.junit.Test;

public class JA_RSAKeyTest {

  /** Eight components; the modulus has its top bit set. */
  private static byte[][] components() {
    // Lengths are 64, then 56 down to 36 in steps of 4, and index 1 holds a single byte 0x11. Byte
    // i of array k is 0x81 + 7i + k cut to a byte, so every other array's first byte has its top
    // bit set.
    byte[][] c = new byte[8][];
    for (int k = 0; k < 8; k++) {
      c[k] = new byte[k == 1 ? 1 : 64 - 4 * k];
      for (int i = 0; i < c[k].length; i++) c[k][i] = (byte) (0x81 + 7 * i + k);
    }
    c[1][0] = 0x11;
    return c;
  }

  @Test
  public void keysSurviveTheBERFormats() throws Exception {
    byte[][] c = components();
    JA_RSAPublicKey pub = new JA_RSAPublicKey();
    pub.setKeyData("RSAPublicKey", new byte[][] { c[0], c[1] });
    JA_RSAPublicKey pub2 = new JA_RSAPublicKey();
    pub2.setKeyData("RSAPublicKeyBER", pub.getKeyData("RSAPublicKeyBER"));
    assertArrayEquals(new byte[][] { c[0], c[1] }, pub2.getKeyData("RSAPublicKey"));

    JA_RSAPrivateKey priv = new JA_RSAPrivateKey();
    priv.setKeyData("RSAPrivateKeyCRT", c);
    JA_RSAPrivateKey priv2 = new JA_RSAPrivateKey();
    priv2.setKeyData("RSAPrivateKeyBER", priv.getKeyData("RSAPrivateKeyBER"));
    // A fresh set is compared, so any change setKeyData made to c cannot hide a mismatch.
    assertArrayEquals(components(), priv2.getKeyData("RSAPrivateKeyCRT"));
  }

  @Test
  public void malformedBERIsAnInvalidKey() throws Exception {
    JA_RSAPublicKey pub = new JA_RSAPublicKey();
    pub.setKeyData("RSAPublicKey", new byte[][] { components()[0], { 3 } });
    byte[] ber = pub.getKeyData("RSAPublicKeyBER")[0];
    byte[][] broken = {
      Arrays.copyOf(ber, ber.length - 1),     // cut short
      ber.clone(), ber.clone() };
    broken[1][0] = 0x31;                      // not a SEQUENCE
    broken[2][6] = 0x2b;                      // OID changed to an unknown one
    // Each must end in JSAFE_InvalidKeyException, not some other exception.
    for (int i = 0; i < broken.length; i++) {
      try {
        new JA_RSAPublicKey().setKeyData("RSAPublicKeyBER", new byte[][] { broken[i] });
        fail("accepted broken BER " + i);
      } catch (JSAFE_InvalidKeyException expected) {
      }
    }
    try {
      new JA_RSAPrivateKey().setKeyData("RSAPrivateKeyBER", new byte[][] { ber });
      fail("a public key's BER read as a private key");
    } catch (JSAFE_InvalidKeyException expected) {
    }
  }

  @Test
  public void privateKeyKeepsItsSecretsMasked() throws Exception {
    byte[][] c = components();
    JA_RSAPrivateKey priv = new JA_RSAPrivateKey();
    priv.setKeyData(c);
    String[] secret = { "privateExponent", "prime1", "prime2", "exponent1", "exponent2", "coefficient" };
    java.lang.reflect.Field[] f = new java.lang.reflect.Field[secret.length];
    for (int k = 0; k < secret.length; k++) {
      f[k] = JA_RSAPrivateKey.class.getDeclaredField(secret[k]);
      f[k].setAccessible(true);
      // Each secret field, read by reflection, must differ from the component at index k + 2, yet
      // getKeyData must return the originals.
      assertFalse(secret[k] + " held in the clear", Arrays.equals(c[k + 2], (byte[]) f[k].get(priv)));
    }
    assertArrayEquals(c, priv.getKeyData());
    // The clone is taken before clearing and must still return the original components afterwards.
    JA_RSAPrivateKey copy = (JA_RSAPrivateKey) priv.clone();
    priv.clearSensitiveData();
    assertArrayEquals(c, copy.getKeyData());
    // Cleared secrets are dropped, not kept as wiped arrays that a clone would copy.
    for (int k = 0; k < secret.length; k++) assertNull(secret[k], f[k].get(priv));
  }
}
