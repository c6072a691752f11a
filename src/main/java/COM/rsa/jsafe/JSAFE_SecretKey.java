/*
 * Holds a symmetric algorithm name and, once set, a private copy of the key bytes kept masked in
 * memory. setSecretKeyData copies and masks the bytes. getSecretKeyData unmasks them just long
 * enough to clone them. clearSensitiveData, or finalization, wipes them through the registry.
 */
package COM.rsa.jsafe;

/**
 * The key that the symmetric ciphers take. The key bytes are registered with JSAFE_Obfuscator and
 * kept masked while stored.
 */
public class JSAFE_SecretKey
{
  private String algorithm;
  private byte[] keyData;

  private JSAFE_SecretKey(String algorithm)
  {
    this.algorithm = algorithm;
  }

  /**
   * A key for a symmetric cipher that the "Java" device has, such as "DES".
   */
  public static JSAFE_SecretKey getInstance(String algorithm, String device)
    throws JSAFE_UnimplementedException
  {
    // The built object is thrown away; the call is made for its exception, raised when the name or
    // device cannot be built.
    JA_ParseTransformation.buildAlgorithm(algorithm, "", device, JA_AlgaeSymmetricCipher.class);
    return new JSAFE_SecretKey(algorithm);
  }

  public String getAlgorithm()
  {
    return algorithm;
  }

  /**
   * Always "Java", whatever device getInstance was given.
   */
  public String getDevice()
  {
    return "Java";
  }

  /**
   * Copies len bytes from offset; any key set before is wiped.
   */
  public void setSecretKeyData(byte[] data, int offset, int len)
  {
    clearSensitiveData();
    keyData = new byte[len];
    System.arraycopy(data, offset, keyData, 0, len);
    JSAFE_Obfuscator.register(keyData);
    JSAFE_Obfuscator.obfuscate(keyData);
  }

  /**
   * A clear copy of the key bytes, or null when none are set.
   */
  public byte[] getSecretKeyData()
  {
    if (keyData == null) return null;
    JSAFE_Obfuscator.deobfuscate(keyData);
    byte[] copy = keyData.clone();
    JSAFE_Obfuscator.obfuscate(keyData);
    return copy;
  }

  public void clearSensitiveData()
  {
    if (keyData != null) JSAFE_Obfuscator.deregister(keyData);
    keyData = null;
  }

  protected void finalize()
  {
    clearSensitiveData();
  }
}
