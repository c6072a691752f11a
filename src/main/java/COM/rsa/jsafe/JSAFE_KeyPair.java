/*
 * Factory and base for key pair generators. getInstance builds the implementation by name under
 * the "KeyPair" role. Callers then set parameters, call generateInit and generate, and read the
 * pair through getPublicKey and getPrivateKey, whose two fields setKeys fills.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

/**
 * A key pair generator that also holds the pair it generated or was given. JA_RSAKeyPair is the
 * implementation.
 */
public abstract class JSAFE_KeyPair
{
  private JSAFE_PublicKey publicKey;
  private JSAFE_PrivateKey privateKey;

  /**
   * "RSA" on the "Java" device.
   */
  public static JSAFE_KeyPair getInstance(String transformation, String device)
    throws JSAFE_UnimplementedException
  {
    return (JSAFE_KeyPair) JA_ParseTransformation.buildAlgorithm(transformation, "KeyPair", device,
      JSAFE_KeyPair.class);
  }

  /**
   * Stores both references as given, with no copy and no check in this body. Either may be null,
   * and later changes to the key objects show through the getters.
   */
  public void setKeys(JSAFE_PublicKey publicKey, JSAFE_PrivateKey privateKey)
    throws JSAFE_InvalidKeyException
  {
    this.publicKey = publicKey;
    this.privateKey = privateKey;
  }

  public JSAFE_PublicKey getPublicKey()
  {
    return publicKey;
  }

  public JSAFE_PrivateKey getPrivateKey()
  {
    return privateKey;
  }

  public abstract String getDevice();

  public abstract String getAlgorithm();

  public abstract void setParameters(int[] algParams) throws JSAFE_InvalidParameterException;

  public abstract int[] getParameters();

  public abstract void generateInit(JSAFE_Parameters params, int[] intParams, SecureRandom random)
    throws JSAFE_InvalidParameterException;

  public abstract void generate() throws JSAFE_InvalidUseException;

  public abstract void generateReInit();
}
