package COM.rsa.jsafe;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * The default JCMPInteger, on java.math.BigInteger. Values are non-negative and set and read as
 * unsigned big-endian magnitudes. Arithmetic returns new objects and leaves its operands alone.
 * While obfuscated, the value is held XORed with a random mask.
 */
public class mpa_num
  implements JCMPInteger
{
  private BigInteger value = BigInteger.ZERO;
  private BigInteger mask;
  private boolean obfuscated = false;

  public mpa_num()
  {
  }

  private mpa_num(BigInteger value)
  {
    this.value = value;
  }

  /**
   * Every operand must be an mpa_num; any other JCMPInteger fails here with ClassCastException.
   */
  private static BigInteger val(JCMPInteger x)
  {
    return ((mpa_num) x).value;
  }

  /**
   * True when the two values are equal.
   */
  public boolean compareTo(JCMPInteger x)
  {
    return value.equals(val(x));
  }

  public boolean lessThan(JCMPInteger x)
  {
    return value.compareTo(val(x)) < 0;
  }

  public JCMPInteger add(JCMPInteger x)
  {
    return new mpa_num(value.add(val(x)));
  }

  public JCMPInteger subtract(JCMPInteger x)
  {
    return new mpa_num(value.subtract(val(x)));
  }

  public JCMPInteger multiply(JCMPInteger x)
  {
    return new mpa_num(value.multiply(val(x)));
  }

  public JCMPInteger divide(JCMPInteger x)
  {
    return new mpa_num(value.divide(val(x)));
  }

  public JCMPInteger modReduce(JCMPInteger modulus)
  {
    return new mpa_num(value.mod(val(modulus)));
  }

  /**
   * Zero where no inverse exists.
   */
  public JCMPInteger modInvert(JCMPInteger modulus)
  {
    // BigInteger throws when no inverse exists or the modulus is zero or less. For example, 3
    // modulo 6 has no inverse, so zero comes back.
    try {
      return new mpa_num(value.modInverse(val(modulus)));
    } catch (ArithmeticException e) {
      return new mpa_num();
    }
  }

  public JCMPInteger modExp(JCMPInteger exponent, JCMPInteger modulus)
  {
    return new mpa_num(value.modPow(val(exponent), val(modulus)));
  }

  public JCMPInteger modMultiply(JCMPInteger x, JCMPInteger modulus)
  {
    return new mpa_num(value.multiply(val(x)).mod(val(modulus)));
  }

  /**
   * this^d mod pq from p, q, d mod (p-1), d mod (q-1) and qInv = q^-1 mod p.
   */
  public JCMPInteger modExpCRT(JCMPInteger p, JCMPInteger q, JCMPInteger dP, JCMPInteger dQ,
                               JCMPInteger qInv)
  {
    // Example with p = 5, q = 3, d = 3 and a value of 2: dP = 3, dQ = 1, qInv = 2, m1 = 8 mod 5 =
    // 3, m2 = 2 mod 3 = 2, h = 2·(3−2) mod 5 = 2, and the result is 2 + 2·3 = 8, which equals 2^3
    // mod 15.
    BigInteger m1 = value.modPow(val(dP), val(p));
    BigInteger m2 = value.modPow(val(dQ), val(q));
    // mod keeps h in [0, p) even when m1 is below m2, so the result stays in [0, pq).
    BigInteger h = val(qInv).multiply(m1.subtract(m2)).mod(val(p));
    return new mpa_num(m2.add(h.multiply(val(q))));
  }

  /**
   * The next probable prime after this value.
   */
  public JCMPInteger buildPrime()
  {
    return new mpa_num(value.nextProbablePrime());
  }

  public int getBitLength()
  {
    return value.bitLength();
  }

  /**
   * The bytes are copied, so the caller may wipe its array afterwards.
   */
  public void setValue(byte[] magnitude)
  {
    // Signum 1 reads the bytes as unsigned, so {0xFF} is 255, not -1; any old mask is dropped with
    // the old value.
    value = new BigInteger(1, magnitude);
    mask = null;
    obfuscated = false;
  }

  /**
   * A probable prime of exactly bits bits, drawn from random.
   */
  public void generatePrime(int bits, SecureRandom random)
  {
    value = BigInteger.probablePrime(bits, random);
    mask = null;
    obfuscated = false;
  }

  /**
   * The minimal magnitude, with no sign byte. Zero is the single byte 0.
   */
  public byte[] toByteArray()
  {
    // BigInteger adds a leading zero when the top bit is set, so 255 encodes as {0x00, 0xFF};
    // dropping that byte leaves {0xFF}.
    byte[] bytes = value.toByteArray();
    if ((bytes.length > 1) && (bytes[0] == 0)) {
      byte[] magnitude = new byte[bytes.length - 1];
      System.arraycopy(bytes, 1, magnitude, 0, magnitude.length);
      return magnitude;
    }
    return bytes;
  }

  /**
   * The magnitude padded on the left with zeros to len bytes.
   */
  public byte[] toFixedLenByteArray(int len)
    throws JSAFE_InputException
  {
    byte[] magnitude = toByteArray();
    // Example: 0x01FF has 9 bits, and (9 + 7) / 8 = 2 bytes, so len 4 gives {0, 0, 0x01, 0xFF}
    // while len 1 throws.
    if ((value.bitLength() + 7) / 8 > len) {
      throw new JSAFE_InputException("Value does not fit in " + len + " bytes");
    }
    byte[] fixed = new byte[len];
    int copy = Math.min(magnitude.length, len);
    System.arraycopy(magnitude, magnitude.length - copy, fixed, len - copy, copy);
    return fixed;
  }

  public void obfuscate()
  {
    if (obfuscated) return;
    if (mask == null) {
      mask = new BigInteger(value.bitLength() + 8, JSAFE_Obfuscator.myRandom);
    }
    value = value.xor(mask);
    obfuscated = true;
  }

  public void deobfuscate()
  {
    if (!obfuscated) return;
    value = value.xor(mask);
    obfuscated = false;
  }

  public Object clone()
  {
    // The copy shares the mask and the masked state, so it can be unmasked on its own, separately
    // from this object.
    mpa_num copy = new mpa_num(value);
    copy.mask = mask;
    copy.obfuscated = obfuscated;
    return copy;
  }

  public void clearSensitiveData()
  {
    value = BigInteger.ZERO;
    mask = null;
    obfuscated = false;
  }
}
