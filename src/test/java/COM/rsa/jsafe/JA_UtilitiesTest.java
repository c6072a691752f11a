/*
 * Checks that hex parsing skips a 0x prefix and spaces and returns null for a non-hex digit.
 */
package COM.rsa.jsafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JA_UtilitiesTest {

  @Test
  public void hexStrings() {
    assertArrayEquals(new byte[] { 10, 27 }, JA_Utilities.hexStringToByteArray("0x0a 1b"));
    assertNull(JA_Utilities.hexStringToByteArray("0a1g"));
  }
}
