/*
 * Checks mpa_num's modular arithmetic through JCMPInteger on small numbers built by num.
 */
package COM.rsa.jsafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class mpa_numTest {

  private static JCMPInteger num(int v) {
    JCMPInteger n = new mpa_num();
    n.setValue(JA_Utilities.intToByteArray(v));
    return n;
  }

  @Test
  public void crtAgreesWithThePlainExponent() {
    // p 61, q 53, e 17, d 2753: dP = d mod 60, dQ = d mod 52, qInv = 53^-1 mod 61.
    JCMPInteger c = num(2790);
    JCMPInteger plain = c.modExp(num(2753), num(61 * 53));
    // The arguments are p, q, dP 53, dQ 49 and qInv 38, since 53 * 38 = 2014 = 33 * 61 + 1. Both
    // routes must give 65.
    JCMPInteger crt = c.modExpCRT(num(61), num(53), num(53), num(49), num(38));
    assertTrue(plain.compareTo(crt));
    assertArrayEquals(new byte[] { 65 }, crt.toByteArray());
  }

  @Test
  public void noInverseGivesZero() {
    // gcd(6, 9) is 3, so no inverse exists and zero comes back; 2 * 5 = 10, which is 1 mod 9.
    assertTrue(num(6).modInvert(num(9)).compareTo(num(0)));
    assertTrue(num(2).modInvert(num(9)).compareTo(num(5)));
  }
}
