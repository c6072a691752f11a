/*
 * Hashes "abc" with MD5 and SHA1 directly, and checks that a clone taken mid-hash finishes to the
 * same digest.
 */
package COM.rsa.jsafe;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class JA_DigestTest {

  private static void check(JA_AlgaeDigest digest, String expected) throws Exception {
    byte[] abc = "abc".getBytes("US-ASCII");
    byte[] out = new byte[digest.getDigestSize()];
    digest.digestInit();
    digest.digestUpdate(abc, 0, 1);
    // The clone holds one byte of input; both it and the original must reach the full digest, so
    // finishing one must not disturb the other.
    JA_AlgaeDigest copy = (JA_AlgaeDigest) digest.clone();
    digest.digestUpdate(abc, 1, 2);
    digest.digestFinal(out, 0);
    assertArrayEquals(JA_Utilities.hexStringToByteArray(expected), out);
    copy.digestUpdate(abc, 1, 2);
    copy.digestFinal(out, 0);
    assertArrayEquals(JA_Utilities.hexStringToByteArray(expected), out);
  }

  @Test
  public void md5AndSha1OfAbc() throws Exception {
    check(new JA_MD5(), "900150983cd24fb0d6963f7d28e17f72");
    check(new JA_SHA1(), "a9993e364706816aba3e25717850c26c9cd0d89d");
  }
}
