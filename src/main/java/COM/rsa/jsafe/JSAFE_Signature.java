/*
 * Builds signature objects from names and declares the sign and verify sequence: an init with a
 * key, update calls with the data, then signFinal or verifyFinal. getInstance removes an optional
 * leading digest from the parsed parts and fills in a default padding when only the algorithm
 * remains. It then checks the roles and lets the signature algorithm accept or refuse the digest
 * and padding before building JG_Signature.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

/**
 * A signature: a digest, a signature algorithm and its padding. JG_Signature is the
 * implementation.
 */
public abstract class JSAFE_Signature
{
  /**
   * "MD5/RSA/PKCS1Block01Pad" or "SHA1/RSA/PKCS1Block01Pad" on the "Java" device. Without a
   * padding ("MD5/RSA") the algorithm's default is taken; without a digest
   * ("RSA/PKCS1Block01Pad") the input itself is signed.
   */
  public static JSAFE_Signature getInstance(String transformation, String device)
    throws JSAFE_UnimplementedException
  {
    Object[] objects = JA_ParseTransformation.buildObjects(transformation, "", device);
    JA_AlgaeDigest digest = null;
    // Only the first part is tested for being a digest, and the length check keeps an empty parse
    // from failing on index 0.
    if ((objects.length > 0) &&
        JA_ParseTransformation.isInterface(objects[0].getClass(), JA_AlgaeDigest.class)) {
      digest = (JA_AlgaeDigest) objects[0];
      objects = java.util.Arrays.copyOfRange(objects, 1, objects.length);
    }
    if (objects.length == 1) {
      JA_ParseTransformation.checkRoles(objects, new Class[] { JA_AlgaeSignature.class });
      String padding = ((JA_AlgaeSignature) objects[0]).getDefaultSignaturePaddingName();
      objects = new Object[] { objects[0], JA_ParseTransformation.buildObject(padding, null) };
    }
    JA_ParseTransformation.checkRoles(objects, new Class[] { JA_AlgaeSignature.class,
                                                             JA_SignaturePaddingScheme.class });
    JA_AlgaeSignature algorithm = (JA_AlgaeSignature) objects[0];
    JA_SignaturePaddingScheme padding = (JA_SignaturePaddingScheme) objects[1];
    // A null digest skips the digest check, leaving only the padding to be validated.
    if (((digest != null) && !algorithm.isValidDigestAlgorithm(digest)) ||
        !algorithm.isValidPaddingScheme(padding)) {
      // Parts that parse and fill their roles can still be refused here, as a combination the
      // algorithm does not support.
      throw new JSAFE_UnimplementedException("Invalid combination: " + transformation);
    }
    return new JG_Signature(digest, algorithm, padding);
  }

  public abstract byte[] getDERAlgorithmID() throws JSAFE_UnimplementedException;

  public abstract String getDevice();

  public abstract int getSignatureSize();

  public abstract void signInit(JSAFE_PrivateKey key, SecureRandom random)
    throws JSAFE_InvalidKeyException;

  public abstract void signUpdate(byte[] data, int offset, int len)
    throws JSAFE_InvalidUseException, JSAFE_InputException;

  public abstract int signFinal(byte[] signature, int offset)
    throws JSAFE_InvalidUseException;

  public abstract void verifyInit(JSAFE_PublicKey key, SecureRandom random)
    throws JSAFE_InvalidKeyException;

  public abstract void verifyUpdate(byte[] data, int offset, int len)
    throws JSAFE_InvalidUseException, JSAFE_InputException;

  public abstract boolean verifyFinal(byte[] signature, int offset, int len)
    throws JSAFE_InvalidUseException;

  public abstract void clearSensitiveData();
}
