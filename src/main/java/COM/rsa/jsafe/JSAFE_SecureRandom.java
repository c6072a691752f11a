/*
 * Abstract base whose subclasses provide seeding and generateRandomBytes; getInstance builds one
 * by name through the transformation parser under the JSAFE_SecureRandom role.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

/**
 * Base of the library's random generators. nextBytes draws from generateRandomBytes, so nextInt,
 * nextLong and every other java.util.Random method draw from the same generator.
 */
public abstract class JSAFE_SecureRandom extends SecureRandom
  implements Cloneable
{
  /**
   * "SHA1Random" on the "Java" device. The generator is not seeded yet.
   */
  public static JSAFE_SecureRandom getInstance(String transformation, String device)
    throws JSAFE_UnimplementedException
  {
    return (JSAFE_SecureRandom) JA_ParseTransformation.buildAlgorithm(transformation, "", device,
      JSAFE_SecureRandom.class);
  }

  public abstract String getDevice();

  public abstract String getAlgorithm();

  public abstract void seed(byte[] seedBytes);

  public abstract void autoseed();

  public abstract void generateRandomBytes(byte[] output, int offset, int len);

  public abstract void clearSensitiveData();

  public void nextBytes(byte[] bytes)
  {
    generateRandomBytes(bytes, 0, bytes.length);
  }

  /**
   * next(16) yields 0 to 65535 from the same generator, and the cast wraps the upper half to
   * negatives, so 0xFFFF becomes -1.
   */
  public short nextShort()
  {
    return (short) next(16);
  }
}
