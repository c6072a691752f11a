/*
 * Joins a digest, a signature algorithm and a padding scheme into one signer and verifier driven
 * by a state machine. An init picks the direction and key, updates feed data, and the matching
 * final ends the operation; after that another init is needed. With a digest, data streams into it
 * and finishInput swaps in the digest value. Without one, data is buffered in input up to a fixed
 * size. The signing key inside algaeSignature stays masked except during sign.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

/*******************************************************************
JG_Signature is a Java implementation of Generic Signature: a
digest, a signature algorithm and a signature padding scheme.
*******************************************************************/

public final class JG_Signature extends JSAFE_Signature {

  /**
   * Null when the input itself is signed.
   */
  private JA_AlgaeDigest algaeDigest;
  private JA_AlgaeSignature algaeSignature;
  private JA_SignaturePaddingScheme paddingScheme;
  /**
   * Without a digest, the input collected so far; after a digest's final, the digest value.
   */
  private byte[] input;
  /**
   * How many bytes of input are in use: those collected so far, or the digest length after
   * finishInput.
   */
  private int inputLen;
  /**
   * Holds one of the constants below; every update and final checks it against the init and update
   * states of its direction.
   */
  private int objectState;

  //The variables below define the object's possible states.
  private static final int NOT_INITIALIZED = 1;
  private static final int SIGN_INIT = 2;
  private static final int SIGN_UPDATE = 3;
  private static final int SIGN_FINAL = 4;
  private static final int VERIFY_INIT = 5;
  private static final int VERIFY_UPDATE = 6;
  private static final int VERIFY_FINAL = 7;

  /**
   * digest may be null; the algorithm and padding objects are kept and reused by every operation.
   */
  JG_Signature(JA_AlgaeDigest digest, JA_AlgaeSignature algorithm,
               JA_SignaturePaddingScheme padding) {

    algaeDigest = digest;
    algaeSignature = algorithm;
    paddingScheme = padding;
    objectState = NOT_INITIALIZED;
  }

/*******************************************************************
getDERAlgorithmID gets the DER-encoded algorithm ID of the digest,
algorithm and padding together.
*******************************************************************/
  public byte[] getDERAlgorithmID() throws JSAFE_UnimplementedException {

    // The signature algorithm builds the combined ID and is given the digest and padding to
    // describe.
    return algaeSignature.getDERAlgorithmID(algaeDigest, paddingScheme);
  }

  public String getDevice() {

    return "Java";
  }

/*******************************************************************
getSignatureSize is the length of a signature, known once the key
is set.
*******************************************************************/
  public int getSignatureSize() {

    return algaeSignature.getSignatureBlockSize();
  }

/*******************************************************************
signInit and verifyInit are allowed in any state and restart the
operation with the key.
*******************************************************************/
  public void signInit(JSAFE_PrivateKey key, SecureRandom random)
    throws JSAFE_InvalidKeyException {

    // The key is set before masking starts. If signInit throws, objectState and input are left as
    // they were.
    algaeSignature.signInit(key, algaeDigest, paddingScheme, random);
    algaeSignature.obfuscate();
    startInput();
    objectState = SIGN_INIT;
  }

  public void verifyInit(JSAFE_PublicKey key, SecureRandom random)
    throws JSAFE_InvalidKeyException {

    // No masking call follows here; only the sign path masks and unmasks algaeSignature.
    algaeSignature.verifyInit(key, algaeDigest, paddingScheme, random);
    startInput();
    objectState = VERIFY_INIT;
  }

  // Without a digest the input is collected, up to the algorithm's limit for the padding; a
  // padding without a limit (-1) takes up to one block.
  private void startInput() {

    if (algaeDigest != null) {
      algaeDigest.digestInit();
      return;
    }
    int maxInputLen = algaeSignature.getMaxInputLen(paddingScheme);
    // For a padding that reports -1 and a 64-byte input block, the buffer holds 64 bytes.
    // Otherwise it holds exactly the limit, and any further input is refused.
    input = new byte[maxInputLen < 0 ? algaeSignature.getInputBlockSize() : maxInputLen];
    inputLen = 0;
  }

  public void signUpdate(byte[] data, int offset, int len)
    throws JSAFE_InvalidUseException, JSAFE_InputException {

    update(data, offset, len, SIGN_INIT, SIGN_UPDATE);
  }

  public void verifyUpdate(byte[] data, int offset, int len)
    throws JSAFE_InvalidUseException, JSAFE_InputException {

    update(data, offset, len, VERIFY_INIT, VERIFY_UPDATE);
  }

  private void update(byte[] data, int offset, int len, int initState, int updateState)
    throws JSAFE_InvalidUseException, JSAFE_InputException {

    // Updates must follow an init of the same direction. A final also ends the run, so updating
    // after one needs a new init.
    if (objectState != initState && objectState != updateState)
      throw new JSAFE_InvalidUseException("Object not initialized for this operation");
    // An empty update changes nothing but still moves to the update state.
    if (len > 0) {
      if (algaeDigest != null) {
        algaeDigest.digestUpdate(data, offset, len);
      }
      else {
        // Comparing len with the room left, not with inputLen + len, avoids int overflow when len
        // is huge.
        if (len > input.length - inputLen)
          throw new JSAFE_InputException("Invalid Input Length");
        System.arraycopy(data, offset, input, inputLen, len);
        inputLen += len;
      }
    }
    objectState = updateState;
  }

  // Ends the input: with a digest, input becomes the digest value.
  private void finishInput(int initState, int updateState)
    throws JSAFE_InvalidUseException {

    if (objectState != initState && objectState != updateState)
      throw new JSAFE_InvalidUseException("Object not initialized for this operation");
    if (algaeDigest != null) {
      // A new array each time, sized by the digest, so input holds exactly the digest value, for
      // example 20 bytes for JA_SHA1.
      input = new byte[algaeDigest.getDigestSize()];
      inputLen = algaeDigest.digestFinal(input, 0);
    }
  }

/*******************************************************************
signFinal writes the signature at offset and returns its length.
*******************************************************************/
  public int signFinal(byte[] signature, int offset)
    throws JSAFE_InvalidUseException {

    finishInput(SIGN_INIT, SIGN_UPDATE);
    // The private key values are unmasked only for the signing itself.
    algaeSignature.deObfuscate();
    // input from 0 holds either the raw data or the digest value, and the digest and padding
    // objects are passed along with it.
    int signatureLen = algaeSignature.sign(input, 0, inputLen, algaeDigest, paddingScheme,
                                           signature, offset);
    algaeSignature.obfuscate();
    // SIGN_FINAL accepts no further update or final until signInit.
    objectState = SIGN_FINAL;
    return signatureLen;
  }

/*******************************************************************
verifyFinal tells whether the len bytes of signature at offset sign
the input. A signature of the wrong length does not.
*******************************************************************/
  public boolean verifyFinal(byte[] signature, int offset, int len)
    throws JSAFE_InvalidUseException {

    finishInput(VERIFY_INIT, VERIFY_UPDATE);
    // The state changes before the length check, so a signature of the wrong length also ends the
    // verification.
    objectState = VERIFY_FINAL;
    if (len != getSignatureSize())
      return false;
    return algaeSignature.verify(input, 0, inputLen, algaeDigest, paddingScheme,
                                 signature, offset, len);
  }

/*******************************************************************
clearSensitiveData clears the key, the digest and the collected
input; an init is needed before any further update.
*******************************************************************/
  public void clearSensitiveData() {

    algaeSignature.clearSensitiveData();
    if (algaeDigest != null)
      algaeDigest.clearSensitiveData();
    if (input != null)
      JA_Utilities.clearArray(input);
    // The array stays allocated and inputLen returns to 0, so nothing reads the old bytes as
    // input.
    inputLen = 0;
    objectState = NOT_INITIALIZED;
  }

  protected void finalize() {

    // The same clearing runs when the object is collected.
    clearSensitiveData();
  }
}
