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
    Object[] objects = JA_ParseTransformation.buildObjects(transformation, "", device);
    JA_ParseTransformation.checkRoles(objects, new Class[] { JSAFE_SecureRandom.class });
    return (JSAFE_SecureRandom) objects[0];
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

  public short nextShort()
  {
    return (short) next(16);
  }
}
