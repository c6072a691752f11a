/*
 * An init checks and stores an 8-byte key and builds a JDK ECB cipher for one direction; each
 * block call then runs a single 8-byte update on that cipher. The feedback mode and padding appear
 * here only in the algorithm ID, built from their names and the mode's IV. Clones get their own
 * key copy and JDK cipher, and clearSensitiveData ends the key's registration.
 */
package COM.rsa.jsafe;

import COM.rsa.asn1.ASN1;
import COM.rsa.asn1.ASN1Container;
import COM.rsa.asn1.EncodedContainer;
import COM.rsa.asn1.OctetStringContainer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES on one 8-byte block at a time; JG_BlockCipher adds the feedback mode and padding. The block
 * transformation is handed on to the JDK's "DES/ECB/NoPadding". The key bytes kept here are
 * registered with JSAFE_Obfuscator and masked between operations.
 */
final class JA_DES implements JA_AlgaeBlockCipher, JA_AlgaeSymmetricCipher
{
  private static final int DES_BLOCK_SIZE = 8;

  /**
   * The bytes taken from the key at init and registered for masking; null before init and after
   * clearSensitiveData.
   */
  private byte[] key;
  /**
   * Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE once initialized, and des set up for it.
   */
  private int mode;
  /**
   * Null until an init, so encryptBlock and decryptBlock need an encryptInit or decryptInit first.
   */
  private Cipher des;

  JA_DES()
  {
  }

  JA_DES(int[] params)
    throws JSAFE_InvalidParameterException
  {
    // Only a null or empty parameter array is accepted.
    setParameters(params);
  }

  public String getAlgorithm()
  {
    return "DES";
  }

  public int getBlockSize()
  {
    return DES_BLOCK_SIZE;
  }

  public void setParameters(int[] params)
    throws JSAFE_InvalidParameterException
  {
    if ((params != null) && (params.length != 0))
    {
      throw new JSAFE_InvalidParameterException("Wrong Number of parameters: expected none");
    }
  }

  public int[] getParameters()
  {
    return new int[0];
  }

  /**
   * Names the transformation "DES/<mode>/<padding>"; a mode with an IV puts it in the parameters
   * as a DER OCTET STRING.
   */
  public byte[] getDERAlgorithmID(JA_FeedbackMode feedbackMode,
                                  JA_SymmetricPaddingScheme paddingScheme)
    throws JSAFE_UnimplementedException
  {
    // For a mode named CBC and padding NoPad this gives "DES/CBC/NoPad", one of the names
    // OIDContainer knows.
    String name = "DES/" + feedbackMode.getFeedbackMode() + "/" + paddingScheme.getPaddingScheme();
    byte[] iv = feedbackMode.getIV();
    try {
      // A mode without an IV gets an algorithm ID with no parameters.
      if (iv == null) return JA_AlgID.derEncodeAlgID(name, null, 0, 0);
      byte[] params = ASN1.derEncode(new ASN1Container[] {
        new OctetStringContainer(0, true, 0, iv, 0, iv.length) });
      return JA_AlgID.derEncodeAlgID(name, params, 0, params.length);
    } catch (Exception e) {
      // Any failure in either encoder, such as a name with no known OID, becomes this exception.
      throw new JSAFE_UnimplementedException("DER for " + name + " unknown");
    }
  }

  /**
   * Returns the IV from the parameters, or an empty array when there are none.
   */
  public byte[] setAlgorithmBER(byte[] ber, int offset)
    throws JSAFE_UnimplementedException
  {
    // 0x1FF00 includes the 0x10000 bit, so the parameters are optional, and an ID without them
    // leaves dataLen 0.
    EncodedContainer params = new EncodedContainer(0x1FF00, false, 0, null, 0, 0);
    OctetStringContainer iv = new OctetStringContainer(0, true, 0, null, 0, 0);
    try {
      JA_AlgID.berDecodeAlgID(ber, offset, params);
      if (params.dataLen == 0) return new byte[0];
      // params covers the whole encoded element, tag and length included, so it decodes from its
      // first byte as one OCTET STRING.
      ASN1.berDecode(params.data, params.dataOffset, new ASN1Container[] { iv });
    } catch (Exception e) {
      throw new JSAFE_UnimplementedException("Could not read the DES algorithm ID");
    }
    // Copied because iv points into the caller's ber array.
    byte[] out = new byte[iv.dataLen];
    System.arraycopy(iv.data, iv.dataOffset, out, 0, iv.dataLen);
    return out;
  }

  public void encryptInit(JSAFE_SecretKey secretKey, SecureRandom random)
    throws JSAFE_InvalidKeyException
  {
    init(Cipher.ENCRYPT_MODE, secretKey);
  }

  public void decryptInit(JSAFE_SecretKey secretKey, SecureRandom random)
    throws JSAFE_InvalidKeyException
  {
    init(Cipher.DECRYPT_MODE, secretKey);
  }

  /**
   * The key must be a "DES" key of 8 bytes.
   */
  private void init(int newMode, JSAFE_SecretKey secretKey)
    throws JSAFE_InvalidKeyException
  {
    if ((secretKey == null) || !"DES".equals(secretKey.getAlgorithm())) {
      throw new JSAFE_InvalidKeyException("Invalid Key Type");
    }
    byte[] keyData = secretKey.getSecretKeyData();
    if ((keyData == null) || (keyData.length != JA_KeySizes.DES_KEY_LENGTH / 8)) {
      throw new JSAFE_InvalidKeyException("Invalid Key Length");
    }
    // Clearing first ends the registration of any previous key and drops the old JDK cipher, so a
    // re-init leaves nothing of the last one behind.
    clearSensitiveData();
    key = keyData;
    mode = newMode;
    JSAFE_Obfuscator.register(key);
    start();
  }

  /**
   * Sets des up for mode from the clear key bytes.
   */
  private void start()
    throws JSAFE_InvalidKeyException
  {
    try {
      // A new JDK cipher is made on every start, so each object and each clone owns one. ECB with
      // no padding turns every 8 bytes into 8 bytes with no chaining.
      des = Cipher.getInstance("DES/ECB/NoPadding");
      des.init(mode, new SecretKeySpec(key, "DES"));
    } catch (GeneralSecurityException e) {
      throw new JSAFE_InvalidKeyException("Could not set up the DES key");
    }
  }

  public int encryptBlock(byte[] input, int inOffset, byte[] output, int outOffset)
  {
    // An update on exactly 8 bytes returns those 8 bytes transformed, and they are copied to
    // output at outOffset.
    System.arraycopy(des.update(input, inOffset, DES_BLOCK_SIZE), 0, output, outOffset,
                     DES_BLOCK_SIZE);
    return DES_BLOCK_SIZE;
  }

  public int decryptBlock(byte[] input, int inOffset, byte[] output, int outOffset)
  {
    // des already runs in the direction init chose, so one call serves both; on an object
    // initialized to encrypt, decryptBlock encrypts.
    return encryptBlock(input, inOffset, output, outOffset);
  }

  public void obfuscate()
  {
    if (key != null) JSAFE_Obfuscator.obfuscate(key);
  }

  public void deObfuscate()
  {
    if (key != null) JSAFE_Obfuscator.deobfuscate(key);
  }

  public void clearSensitiveData()
  {
    // The key is deregistered before its reference is dropped.
    if (key != null) JSAFE_Obfuscator.deregister(key);
    key = null;
    des = null;
    mode = 0;
  }

  /**
   * The key bytes are copied, and the copy sets up its own JDK cipher.
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    JA_DES copy = new JA_DES();
    if (key != null) {
      // The copy is unmasked only while start builds its cipher, then masked again, so clone
      // expects key to be masked as it is between operations.
      copy.key = JSAFE_Obfuscator.copy(key);
      copy.mode = mode;
      JSAFE_Obfuscator.deobfuscate(copy.key);
      try {
        copy.start();
      } catch (JSAFE_InvalidKeyException e) {
        // If the copy's cipher cannot be set up, the clone fails.
        throw new CloneNotSupportedException(e.getMessage());
      }
      JSAFE_Obfuscator.obfuscate(copy.key);
    }
    return copy;
  }

  protected void finalize()
  {
    // Collection deregisters the key the same way.
    clearSensitiveData();
  }
}
