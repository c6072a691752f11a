package COM.rsa.jsafe;

import java.security.SecureRandom;

/********************************************************************
JG_BlockCipher is a Java implementation of Generic Block Cipher that
implements a wide variety of block cipher algorithms and feedback 
modes.  In addition, it performs padding and unpadding when necessary.
********************************************************************/
class JG_BlockCipher extends JSAFE_SymmetricCipher {

  /**
   * Holds the start of a block not yet processed. Only the first unprocessedDataLen bytes are
   * valid, from 0 up to blockSize.
   */
  private JA_AlgaeBlockCipher algaeBlockCipher;
  private JA_FeedbackMode feedbackMode;
  private JA_SymmetricPaddingScheme paddingScheme;
  private SecureRandom random;
  private int blockSize;
  private byte[] unprocessedData;
  /**
   * Holds an IV given by setIV once update or final has run. The next encryptInit, decryptInit or
   * ReInit loads it into the feedback mode and then clears it.
   */
  private byte[] replacementIV;
  private int unprocessedDataLen;
  /**
   * Used only for decryption: the most bytes decryptUpdate may hold back. Set in decryptInit to
   * blockSize or blockSize - 1.
   */
  private int bufferLen;
  /**
   * One of the state constants below. getState folds them into 0, 1 or 2.
   */
  private int objectState;

  private static final int NOT_INITIALIZED = 1;
  
  private static final int ENCRYPT_INIT = 2;
  private static final int ENCRYPT_UPDATE = 3;
  private static final int ENCRYPT_FINAL = 4;

  private static final int DECRYPT_INIT = 5;
  private static final int DECRYPT_UPDATE = 6;
  private static final int DECRYPT_FINAL = 7;

/********************************************************************
getInstance is used to create a new object of class JG_BlockCipher.
********************************************************************/
  static JG_BlockCipher getInstance(JA_AlgaeBlockCipher algaeBlockCipher, 
                                    JA_FeedbackMode feedbackMode,
                                    JA_SymmetricPaddingScheme paddingScheme)
       throws JSAFE_InvalidUseException {
    
    // All three parts are required. Every later method uses them without checking for null.
    if (algaeBlockCipher == null ||
        feedbackMode == null ||
        paddingScheme == null)
      throw new JSAFE_InvalidUseException
        ("A necessary object is missing.");

    int blockSize = algaeBlockCipher.getBlockSize();
    // The holding buffer is exactly one block long. Update and final never keep more than
    // blockSize bytes in it.
    byte[] unprocessedData = new byte[blockSize];
      
    return new JG_BlockCipher(algaeBlockCipher, feedbackMode, paddingScheme,
                              blockSize, unprocessedData);
  }

/********************************************************************
The constructor for JG_BlockCipher is protected; objects are created
through getInstance.
********************************************************************/
  protected JG_BlockCipher(JA_AlgaeBlockCipher algaeBlockCipher,
                           JA_FeedbackMode feedbackMode,
                           JA_SymmetricPaddingScheme paddingScheme,
                           int blockSize,byte[] unprocessedData) {

    this.algaeBlockCipher = algaeBlockCipher;
    this.feedbackMode = feedbackMode;
    this.paddingScheme = paddingScheme;
    this.blockSize = blockSize;
    this.unprocessedData = unprocessedData;
    objectState = NOT_INITIALIZED;
  }
  
/********************************************************************
Dummy constructor used for clone.
********************************************************************/
  private JG_BlockCipher() {
    return;
  }

//=====================================================================
// Various Methods
//=====================================================================
  
/********************************************************************
setAlgorithmBER sets all necessary parameters of the algorithm 
that is being set. 
********************************************************************/
  void setAlgorithmBER(byte[] inBER, int offset)
    throws JSAFE_UnimplementedException, JSAFE_IVException {

    byte[] iv = algaeBlockCipher.setAlgorithmBER(inBER, offset);
    // The IV carried in the BER goes straight to the feedback mode, whatever state the object is
    // in.
    feedbackMode.setIV(iv, 0, iv.length);
      
    return;
  }

/********************************************************************
getDERAlgorithmID retrieves the DER encoded algorithm ID associated 
with the current object.
********************************************************************/
  public byte[] getDERAlgorithmID()
    throws JSAFE_UnimplementedException {

    // A mode that needs an IV cannot be encoded until one is set, because the IV goes into the
    // algorithm ID.
    if (feedbackMode.IVRequired() &&
        feedbackMode.getIVLength() == 0) 
      throw new JSAFE_UnimplementedException
        ("Cannot find DER without IV.");

    return algaeBlockCipher.getDERAlgorithmID(feedbackMode, paddingScheme);
  }

/********************************************************************
getDevice returns the name of the device.
********************************************************************/
  public String getDevice() {

    return "Java";
  }

/********************************************************************
getEncryptionAlgorithm retrieves the actual encryption algorithm.
********************************************************************/
  public String getEncryptionAlgorithm() {

    return ((JA_AlgaeSymmetricCipher)algaeBlockCipher).getAlgorithm();
  }

/********************************************************************
getFeedbackMode retrieves the current feedback mode.
********************************************************************/
  public String getFeedbackMode() {

    return feedbackMode.getFeedbackMode();
  }

/********************************************************************
getPaddingScheme retrieves the current padding scheme.
********************************************************************/
  public String getPaddingScheme() {

    return paddingScheme.getPaddingScheme();
  }

/********************************************************************
getBlockSize retrieves the block size of the current object.
********************************************************************/
  public int getBlockSize() {

    return blockSize;
  }

/********************************************************************
getState returns the current state of the object:
0 = not initialized, 1 = encryption, 2 = decryption.
********************************************************************/
  public int getState() {

    switch(objectState) {

    case NOT_INITIALIZED:
      return 0;
    case ENCRYPT_INIT:
    case ENCRYPT_UPDATE:
    case ENCRYPT_FINAL:
      return 1;
    case DECRYPT_INIT:
    case DECRYPT_UPDATE:
    case DECRYPT_FINAL:
      return 2;
    default:
      return 0;
    }
  }

/********************************************************************
getAlgorithmParameters retrieves the parameters of the current 
encryption algorithm.
********************************************************************/
  public int[] getAlgorithmParameters() {

    return ((JA_AlgaeSymmetricCipher)algaeBlockCipher).getParameters();
  }

/********************************************************************
setAlgorithmParameters sets the parameters for the current encryption
algorithm.
********************************************************************/
  public void setAlgorithmParameters(int[] parameters)
    throws JSAFE_InvalidParameterException {

    if(algaeBlockCipher != null) {
      ((JA_AlgaeSymmetricCipher)algaeBlockCipher).setParameters(parameters);
    }
    return;
  }

/********************************************************************
getFeedbackParameters retrieves the parameters of the current feedback
mode.
********************************************************************/
  public int[] getFeedbackParameters() {

    return feedbackMode.getParameters();
  }

/********************************************************************
getPaddingParameters retrieves the parameters of the current padding
scheme.
********************************************************************/
  public int[] getPaddingParameters() {

    return paddingScheme.getParameters();

  }

/********************************************************************
setIV sets the IV for the current algorithm.
********************************************************************/
  public void setIV(byte[] iv, int offset, int length)
    throws JSAFE_IVException {

    //see If the IV length is right
    if (length != feedbackMode.getIVSize(blockSize))
      throw new JSAFE_IVException("Invalid IV length.");

    // Before any update, the new IV can go into the mode at once. After update or final the mode's
    // IV is in use, so the new one waits in replacementIV.
    if (objectState != ENCRYPT_UPDATE &&
        objectState != ENCRYPT_FINAL &&
        objectState != DECRYPT_UPDATE && 
        objectState != DECRYPT_FINAL) {
      
      feedbackMode.setIV(iv, offset, blockSize);
      // An IV set directly replaces any IV still waiting from an earlier call.
      replacementIV = null;

    }
    else {

      //The object update or final has been called.
      //In this case we save off the IV until encryptInit or decryptInit has
      //been called again. 
      byte[] newIV = new byte[length];
      // Copies the caller's bytes, so later changes to the caller's array do not change the
      // waiting IV.
      for (int i = 0; i < length; i++) {
        
        newIV[i] = iv[offset];
        offset++;
      }
      replacementIV = newIV;
      
    }

    return;
  }

/******************************************************************** 
generateIV generates a random IV for the current block cipher
algorithm.
********************************************************************/
  public void generateIV(SecureRandom r)
    throws JSAFE_IVException, JSAFE_InvalidUseException {
   
    SecureRandom rand;
    if (random == null && r == null)
      throw new JSAFE_InvalidUseException
        ("A necessary object is missing.");
    // An explicit generator wins over the one kept from the last init. If both are null the call
    // fails before any IV is touched.
    if (r != null)
      rand = r;
    else
      rand = random;
    
    int blockSize = getBlockSize();
    // The IV is always one block long. setIV throws JSAFE_IVException if the mode's IV size for
    // this block size is different.
    byte[] iv = new byte[blockSize];
    rand.nextBytes(iv);
    setIV(iv, 0, iv.length);

    return;
  }

/******************************************************************** 
getIV gets the IV for the current algorithm.
********************************************************************/
  public byte[] getIV() {

    return feedbackMode.getIV();
  }

/********************************************************************
getOutputBufferSize gets the size of the output buffer that is 
needed.
********************************************************************/
  public int getOutputBufferSize(int inSize) {

    // Counts the bytes already buffered as well as the new ones. Example: blockSize 8, 5 buffered,
    // inSize 10 gives 15. If the scheme reports a pad length of 1 for 15, the result is 16.
    inSize += unprocessedDataLen;
    int padAmount = paddingScheme.getPadLength
      (inSize, blockSize);
    inSize += padAmount;
    return inSize;
  }

/********************************************************************
clone returns a cloned Block Cipher object.
********************************************************************/
  public Object clone() throws CloneNotSupportedException {

    JG_BlockCipher bc = new JG_BlockCipher();
    // The cipher and the feedback mode are cloned, so the copy chains on its own. The padding
    // scheme and the random generator are shared with the original.
    bc.algaeBlockCipher = (JA_AlgaeBlockCipher)algaeBlockCipher.clone();
    bc.feedbackMode = (JA_FeedbackMode)feedbackMode.clone();
    bc.paddingScheme = paddingScheme;
    bc.random = random;
    bc.blockSize = blockSize;
    if (unprocessedData != null)
      bc.unprocessedData = unprocessedData.clone();
    if (replacementIV != null) 
      bc.replacementIV = replacementIV.clone();
    bc.unprocessedDataLen = unprocessedDataLen;
    // The clone keeps the state and the buffered bytes, so it can carry on an operation already in
    // progress.
    bc.bufferLen = bufferLen;
    bc.objectState = objectState;

    return bc;
  }

//=====================================================================
// Encryption Routines
//=====================================================================

/********************************************************************
encryptInit initializes the current block cipher object for an 
encryption operation.
********************************************************************/
  public void encryptInit(JSAFE_SecretKey key, SecureRandom r)
    throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException,
           JSAFE_IVException {

    //Checking the object's state.
    switch(objectState) {

    case NOT_INITIALIZED:
    case DECRYPT_INIT:
    case ENCRYPT_INIT:

      //We can continue in this case.
      break;

    // A previous operation has run, so the IV is reloaded: from a waiting replacementIV if there
    // is one, otherwise from what the mode's getIV reports.
    case DECRYPT_UPDATE:
    case DECRYPT_FINAL:
    case ENCRYPT_UPDATE:
    case ENCRYPT_FINAL:

       //We need to reset the IV if an IV has been added.
      if (replacementIV == null) {
        
        byte[] iv = feedbackMode.getIV();
        feedbackMode.setIV(iv, 0, blockSize);
      }
      else {
        
        feedbackMode.setIV(replacementIV, 0, blockSize);
        replacementIV = null;
      }
      break;

    default:
      throw new JSAFE_InvalidUseException
        ("Unknown object.");
    }

    feedbackMode.encryptInit(algaeBlockCipher, key, r);
    ((JA_AlgaeSymmetricCipher)algaeBlockCipher).obfuscate();
    // Kept for padding in encryptFinal and as the fallback generator in generateIV.
    random = r;
    // Drops any bytes buffered by an earlier operation.
    unprocessedDataLen = 0;
    objectState = ENCRYPT_INIT;

    return;
  }


/******************************************************************** 
encryptReInit reinitializes the current object for another encryption
operation.
********************************************************************/
  public void encryptReInit() throws JSAFE_InvalidUseException, 
    JSAFE_IVException {

    //All variables should be kept the same except the IV which needs to go
    //back to the original value.

    switch(objectState) {

    // Keeps the key from the last init. Only the IV is reloaded, and only after update or final.
    case DECRYPT_INIT:
    case ENCRYPT_INIT:

      //We can continue in this case.
      break;

    case DECRYPT_UPDATE:
    case DECRYPT_FINAL:
    case ENCRYPT_UPDATE:
    case ENCRYPT_FINAL:
      
      //We need to reset the IV if an IV has been added.
      if (replacementIV == null) {

        byte[] iv = feedbackMode.getIV();
        feedbackMode.setIV(iv, 0, blockSize);
      }
      else {

        feedbackMode.setIV(replacementIV, 0, blockSize);
        replacementIV = null;
      }
      break;
      
    // ReInit needs an earlier init to supply the key.
    case NOT_INITIALIZED:
      throw new JSAFE_InvalidUseException("Object not initialized.");

    default:
      throw new JSAFE_InvalidUseException("Unknown object.");
    }
  
    unprocessedDataLen = 0;
    objectState = ENCRYPT_INIT;

    return;
  }

/********************************************************************
encryptUpdate adds input data to the current block cipher object and 
returns the resulting encrypted data.
********************************************************************/
  public int encryptUpdate(byte[] inBuf, int inOffset, int inLen, 
                           byte[] outBuf, int outOffset)
    throws JSAFE_InvalidUseException, JSAFE_IVException {

    //See if the IV has been set.
    switch(objectState) {

    // The IV check runs only on the first update after an init. Later updates skip it.
    case ENCRYPT_INIT:
      if (feedbackMode.IVRequired() &&
          feedbackMode.getIVLength() == 0)
        throw new JSAFE_InvalidUseException("IV missing.");
      break;

    case ENCRYPT_UPDATE:
      break;

    case DECRYPT_INIT:
    case DECRYPT_UPDATE:
      throw new JSAFE_InvalidUseException("Object initialized for decryption.");

    case NOT_INITIALIZED:
    // A finished operation needs a new init or ReInit before more data is accepted.
    case ENCRYPT_FINAL:
    case DECRYPT_FINAL:
      throw new JSAFE_InvalidUseException("Object not initialized.");

    default:
      throw new JSAFE_InvalidUseException("Unknown object.");
    }

    //We need to know the total amount of data we have to work with.
    int total = unprocessedDataLen + inLen;
    int encryptedLen = 0;
    int i;

    // An empty or negative length writes nothing, but still moves the state to ENCRYPT_UPDATE.
    if (inLen <= 0) {
      //Nothing to do.
      objectState = ENCRYPT_UPDATE;
      return encryptedLen;
    }

    //Fill up block so that it has blockSize # of bytes in it.
    if (unprocessedDataLen != 0) {

      // Not enough for a full block, so the input is only added to the buffer. Example: blockSize
      // 8, 3 buffered, inLen 4 gives total 7, so nothing is encrypted and 0 is returned.
      if (total < blockSize) {

        for (i = unprocessedDataLen; i < total; i++) {

          unprocessedData[i] = inBuf[inOffset++];
        }
        unprocessedDataLen = total;
        objectState = ENCRYPT_UPDATE;
        return (encryptedLen);
      }
      else {

        // Completes the partial block from the input and encrypts it first. Example: blockSize 8,
        // 3 buffered, inLen 10: 5 bytes fill the block, 8 bytes are written, and 5 bytes remain
        // buffered.
        for (i = unprocessedDataLen; i < blockSize; i++) {
          
          unprocessedData[i] = inBuf[inOffset++];
        }
        
        //The encryption algorithms need to work on deobfuscated data.
        ((JA_AlgaeSymmetricCipher)algaeBlockCipher).deObfuscate();
        encryptedLen += feedbackMode.encryptBlock(algaeBlockCipher, 
                                                  unprocessedData, 0,
                                                  outBuf, outOffset);
        outOffset += blockSize;
        total -= blockSize;
        unprocessedDataLen = 0;
      }
    }

    ((JA_AlgaeSymmetricCipher)algaeBlockCipher).deObfuscate();
    // Whole blocks are encrypted straight from inBuf. outBuf needs room for every full block of
    // buffered plus new bytes.
    while(total >= blockSize) {
      
      encryptedLen += feedbackMode.encryptBlock(algaeBlockCipher, 
                                                inBuf, inOffset,
                                                outBuf, outOffset);
      inOffset += blockSize;
      outOffset += blockSize;
      total-=blockSize;
    }

    ((JA_AlgaeSymmetricCipher)algaeBlockCipher).obfuscate();

    //Now we have less than blockSize bytes left.
    unprocessedDataLen = total;
    // The tail, always shorter than one block, is copied to the start of the buffer for the next
    // update or final.
    if (unprocessedDataLen > 0) {
      for (i = 0; i < unprocessedDataLen; i++) {
        unprocessedData[i] = inBuf[inOffset];
        inOffset++;
      }
    }
    objectState = ENCRYPT_UPDATE;
    return encryptedLen;
  }

/********************************************************************
encryptFinal processes the last of the user supplied data in the 
current object and returns the encrypted data.
********************************************************************/
  public int encryptFinal(byte[] outBuf, int outOffset)
    throws JSAFE_InvalidUseException, JSAFE_InputException, 
           JSAFE_IVException, JSAFE_PaddingException {

    //We'll be doing nothing if the object ain't initialized
    switch(objectState) {

    case ENCRYPT_INIT:
    case ENCRYPT_UPDATE:
      break;

    case NOT_INITIALIZED:
    case ENCRYPT_FINAL:
    case DECRYPT_FINAL:
      throw new JSAFE_InvalidUseException("Object not initialized.");

    case DECRYPT_INIT:
    case DECRYPT_UPDATE:
      throw new JSAFE_InvalidUseException
        ("Object initialized for decryption.");

    default:
      throw new JSAFE_InvalidUseException("Unknown object.");
    }

    // The padding is written into the buffer just after the leftover bytes. A scheme that returns
    // 0 leaves the length as it was.
    int paddingPerformed = paddingScheme.
      performPadding(unprocessedData, 0, 
                     unprocessedDataLen, blockSize, random);
    unprocessedDataLen += paddingPerformed;

    // Nothing left after padding: no output, but the operation still counts as finished.
    if (unprocessedDataLen == 0) {

      objectState = ENCRYPT_FINAL;
      return 0;
    }
    
    // Without padding, leftover bytes that are not a whole block cannot be encrypted.
    if (unprocessedDataLen != blockSize)
      throw new JSAFE_InputException
        ("Invalid input length for encryption.");

    //The below calls should not have any exceptions since the
    //IV length is correct and we are working with the correct block size.
    //The call to setIV may have replaced the IV with a new one.
    //The encryption algorithms need to work on deobfuscated data.
    ((JA_AlgaeSymmetricCipher)algaeBlockCipher).deObfuscate();
    int encryptedLen = feedbackMode.encryptBlock
      (algaeBlockCipher, unprocessedData, 0, outBuf, outOffset);
    unprocessedDataLen = 0;
    ((JA_AlgaeSymmetricCipher)algaeBlockCipher).obfuscate();
    objectState = ENCRYPT_FINAL;
   
    return encryptedLen;
  }

//=====================================================================
// Decryption Routines
//=====================================================================

/********************************************************************
decryptInit initializes the current block cipher object for a 
decryption operation.
********************************************************************/
  public void decryptInit(JSAFE_SecretKey key, SecureRandom r)
    throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException,
           JSAFE_IVException {

    //Checking the object's state.
    switch(objectState) {

    case NOT_INITIALIZED:
    case DECRYPT_INIT:
    case ENCRYPT_INIT:

      //We can continue in this case.
      break;

    case DECRYPT_UPDATE:
    case DECRYPT_FINAL:
    case ENCRYPT_UPDATE:
    case ENCRYPT_FINAL:

       //We need to reset the IV if an IV has been added.
      if (replacementIV == null) {

        byte[] iv = feedbackMode.getIV();
        feedbackMode.setIV(iv, 0, blockSize);
      }
      else {

        feedbackMode.setIV(replacementIV, 0, blockSize);
        replacementIV = null;
      }
      break;

    default:
      throw new JSAFE_InvalidUseException
        ("Unknown object.");
    }

    feedbackMode.decryptInit(algaeBlockCipher, key, r);
    random = r;
    unprocessedDataLen = 0;

    //Set up the buffer length which depends upon whether there are no-pad
    //paddings or paddings that look like the No-Pad ones (Xrsa-style or all 0's)
    int pad = paddingScheme.getPadLength
      (0, blockSize);
    // When the scheme adds no padding to an empty input, the last block needs no unpadding, so
    // every whole block can be decrypted as it arrives. Otherwise one full block is held back for
    // decryptFinal to unpad. Example: blockSize 8, 16 bytes in: with bufferLen 7 two blocks come
    // out; with bufferLen 8 one block comes out and 8 bytes stay buffered.
    if (pad == 0)
      bufferLen = blockSize - 1;
    else
      bufferLen = blockSize;

    objectState = DECRYPT_INIT;
    
    return;
  }

/******************************************************************** 
decryptReInit reinitializes the current object for another decryption
operation.
********************************************************************/
  public void decryptReInit() throws JSAFE_InvalidUseException, 
    JSAFE_IVException {

    //All variables should be kept the same except the IV which needs to go
    //back to the original value.

    switch(objectState) {

    case DECRYPT_INIT:
    case ENCRYPT_INIT:

      //We can continue in this case.
      break;

    case DECRYPT_UPDATE:
    case DECRYPT_FINAL:
    case ENCRYPT_UPDATE:
    case ENCRYPT_FINAL:
      
      //We need to reset the IV if an IV has been added.
      if (replacementIV == null) {

        byte[] iv = feedbackMode.getIV();
        feedbackMode.setIV(iv, 0, blockSize);
      }
      else {

        feedbackMode.setIV(replacementIV, 0, blockSize);
        replacementIV = null;
      }
      break;
      
    case NOT_INITIALIZED:
      throw new JSAFE_InvalidUseException("Object not initialized.");

    default:
      throw new JSAFE_InvalidUseException("Unknown object.");
    }
  
    unprocessedDataLen = 0;
    objectState = DECRYPT_INIT;
    
    return;
  }

/********************************************************************
decryptUpdate adds input data to the current block cipher object and 
returns the resulting decrypted data. 
********************************************************************/
  public int decryptUpdate(byte[] inBuf, int inOffset, int inLen, 
                           byte[] outBuf, int outOffset)
    throws JSAFE_InvalidUseException, JSAFE_IVException{
    
    switch(objectState) {
      
    // After a final, decryption needs a new init or ReInit.
    case NOT_INITIALIZED:
    case DECRYPT_FINAL:
    case ENCRYPT_FINAL:
      throw new JSAFE_InvalidUseException("Object not initialized.");
      
    case DECRYPT_INIT:
      // The IV check runs only on the first update after an init.
      if (feedbackMode.IVRequired() &&
          feedbackMode.getIVLength() == 0)
        throw new JSAFE_InvalidUseException("IV missing.");
      break;
    
    case ENCRYPT_UPDATE:
    case ENCRYPT_INIT:
      throw new JSAFE_InvalidUseException("Object initialized for encryption.");
      
    case DECRYPT_UPDATE:
      break;

    default:
      throw new JSAFE_InvalidUseException("Unknown object.");
    }

    //We need to find the total number of bytes to process.
    int total = unprocessedDataLen + inLen;
    int decryptedLen = 0;
    int i;

    // An empty or negative length writes nothing, but still moves the state to DECRYPT_UPDATE.
    if (inLen <= 0) {
      //Nothing to do.
      objectState = DECRYPT_UPDATE;
      return decryptedLen;
    }

    //Fill up block so that the block has blockSize # of bytes in it
    //but do not yet decrypt it.
      
    //Check to see if there is not enough room in the block.
    int spaceInBlock = blockSize - unprocessedDataLen;
    // Some bytes are already buffered. A full buffer can only happen when bufferLen equals
    // blockSize.
    if (spaceInBlock != blockSize) {

      if (spaceInBlock != 0) {

        //There is not enough space in block so load up block.
        if (total <= bufferLen) {

          for (i = unprocessedDataLen; i < total; i++) {
            
            unprocessedData[i] = inBuf[inOffset++];
          }
          unprocessedDataLen = total;
          objectState = DECRYPT_UPDATE;
          return decryptedLen;
        }
        
        //Now we can typically decrypt the block of data.
        for (i = unprocessedDataLen; i < blockSize; i++) {
          
          unprocessedData[i] = inBuf[inOffset++];
        }

        ((JA_AlgaeSymmetricCipher)algaeBlockCipher).deObfuscate();
        decryptedLen += feedbackMode.decryptBlock(algaeBlockCipher, 
                                                  unprocessedData, 0,
                                                  outBuf, outOffset);
        outOffset += blockSize;
        total -= blockSize;
       unprocessedDataLen = 0;
             
      }
      else {

        //The block is completely full so we need to do something with it.
        ((JA_AlgaeSymmetricCipher)algaeBlockCipher).deObfuscate();
        decryptedLen += feedbackMode.decryptBlock(algaeBlockCipher, 
                                                  unprocessedData, 0,
                                                  outBuf, outOffset);
        outOffset += blockSize;
        total -= blockSize;
        unprocessedDataLen = 0;
      }
    }
    else {

      //The block is empty; just buffer the input if it fits.
      if (total <= bufferLen) {

        for (i = 0; i < total; i++) {

          unprocessedData[i] = inBuf[inOffset++];
        }
        unprocessedDataLen = total;
        objectState = DECRYPT_UPDATE;
        return decryptedLen;
      }
    }
  
    ((JA_AlgaeSymmetricCipher)algaeBlockCipher).deObfuscate();
    // Stops while total is at most bufferLen, so with padding up to one whole block is always kept
    // for decryptFinal.
    while(total > bufferLen) {
      
      decryptedLen += feedbackMode.decryptBlock(algaeBlockCipher, 
                                                inBuf, inOffset,
                                                outBuf, outOffset);
      inOffset += blockSize;
      outOffset += blockSize;
      total-=blockSize;
    }

    ((JA_AlgaeSymmetricCipher)algaeBlockCipher).obfuscate();

    //Now we have less than buffer length bytes left.
    unprocessedDataLen = total;
    // At most bufferLen bytes stay behind, copied to the start of the buffer.
    if (unprocessedDataLen > 0) {
      for (i = 0; i < unprocessedDataLen; i++) {
        unprocessedData[i] = inBuf[inOffset];
        inOffset++;
      }
    }
    objectState = DECRYPT_UPDATE;
    return decryptedLen;
  }

/********************************************************************
decryptFinal processes the last of the user supplied data in the 
current object and returns the decrypted data. 
********************************************************************/
  public int decryptFinal(byte[] outBuf, int outOffset)
    throws JSAFE_InvalidUseException, JSAFE_InputException, 
           JSAFE_PaddingException {

    //We'll be doing nothing if the object ain't initialized
    switch(objectState) {
    
    case DECRYPT_INIT:
    case DECRYPT_UPDATE:
      break;
    
    case NOT_INITIALIZED:
    case DECRYPT_FINAL:
    case ENCRYPT_FINAL:
      throw new JSAFE_InvalidUseException("Object not initialized.");
      
    case ENCRYPT_UPDATE:
    case ENCRYPT_INIT:
      throw new JSAFE_InvalidUseException
        ("Object initialized for encryption.");
      
    default:
      throw new JSAFE_InvalidUseException("Unknown object.");
    }

    int actualDecryptedLen = 0;
    byte[] decryptedBytes = null;

    // Nothing buffered: returns 0 and only moves the state to DECRYPT_FINAL.
    if (unprocessedDataLen != 0) {
      
      // The ciphertext must end on a block boundary. A partial final block is an input error.
      if (unprocessedDataLen != blockSize) 
        throw new JSAFE_InputException
          ("Invalid input length for decryption.");

      //The below calls should not have any exceptions since the
      //IV length is correct and we are working with the correct block size.
      //The call to setIV may have replaced the IV.
  
      ((JA_AlgaeSymmetricCipher)algaeBlockCipher).deObfuscate();
      // Decrypts into a temporary block, so padding bytes never reach outBuf.
      decryptedBytes = new byte[blockSize];
      feedbackMode.decryptBlock(algaeBlockCipher, 
                                unprocessedData, 0,
                                decryptedBytes, 0);
      ((JA_AlgaeSymmetricCipher)algaeBlockCipher).obfuscate();
      // The unpadded length decides how many bytes are copied. outBuf needs room for at most one
      // block.
      actualDecryptedLen = paddingScheme.
        performUnpadding(decryptedBytes, 0, blockSize);
      unprocessedDataLen = 0;
      if (actualDecryptedLen > 0) {

        for (int i = 0; i < actualDecryptedLen; i++) {

          outBuf[outOffset++] = decryptedBytes[i];
        }
      }
      //clear the data.
      for (int j = 0; j < blockSize; j++) {

        decryptedBytes[j] = 0;
      }
    }

    objectState = DECRYPT_FINAL;
    return actualDecryptedLen;
  }

//=====================================================================
// Miscellaneous Routines
//=====================================================================

/********************************************************************
clearSensitiveData clears all sensitive data including the state and
returns the object to an uninitialized state.
********************************************************************/
  public void clearSensitiveData() {

    if (algaeBlockCipher != null)
      ((JA_AlgaeSymmetricCipher)algaeBlockCipher).clearSensitiveData();
    if (feedbackMode != null)
      feedbackMode.clearSensitiveData();
    // Zeroes the whole buffer, not just the valid bytes.
    for (int i = 0; i < unprocessedData.length; i++)
      unprocessedData[i] = 0;
    unprocessedDataLen = 0;
    
    // After this, ReInit is refused. Only encryptInit or decryptInit can start a new operation.
    objectState = NOT_INITIALIZED;
    
    return;

  }

/********************************************************************
finalize ensures that all sensitive data is cleared.
********************************************************************/
  protected void finalize() {

    clearSensitiveData();
    return;
  }

}
