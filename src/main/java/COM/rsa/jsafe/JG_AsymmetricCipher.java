package COM.rsa.jsafe;

import java.security.SecureRandom;

public final class JG_AsymmetricCipher extends JSAFE_AsymmetricCipher {

    /**
     * Does the per-block work and supplies the block sizes. clone copies it, while the padding
     * scheme and random source are shared between copies.
     */
    private JA_AlgaeAsymmetricCipher algaeAsymmetricCipher;
	private JA_AsymmetricPaddingScheme paddingScheme;
	private SecureRandom random;
	/**
	 * Read from the cipher at each init, so these switch between encrypt and decrypt sizes; both
	 * are zero before the first init.
	 */
	private int inputBlockSize;
	private int outputBlockSize;
	/**
	 * Largest total input the padding scheme allows; UNLIMITED_DATA turns the check off. After
	 * decryptInit any finite limit is replaced by one input block.
	 */
	private int maxInputLen;
	/**
	 * Holds a partial or held-back block and is resized to inputBlockSize at each init; only the
	 * first unprocessedDataLen bytes are live.
	 */
	private byte[] unprocessedData;
	private int unprocessedDataLen;

    /**
     * One of the constants below, which getState folds into 0, 1 or 2. The INIT and FINAL states
     * allow a new init; the UPDATE states do not.
     */
    private int objectState;

    private static final int NOT_INITIALIZED = 1;
    private static final int ENCRYPT_INIT    = 2;
    private static final int ENCRYPT_UPDATE  = 3;
    private static final int ENCRYPT_FINAL   = 4;
    private static final int DECRYPT_INIT    = 5;
    private static final int DECRYPT_UPDATE  = 6;
    private static final int DECRYPT_FINAL   = 7;

    /**
     * maxInputLen value that means there is no limit on input length.
     */
    private static final int UNLIMITED_DATA = -1;

    /**
     * Rejects a null cipher or padding scheme here, so later calls can use both fields without
     * checks; the new object starts NOT_INITIALIZED.
     */
    public static JG_AsymmetricCipher getInstance(JA_AlgaeAsymmetricCipher algaeAsymmetricCipher,
                                                  JA_AsymmetricPaddingScheme paddingScheme)
                                                  throws JSAFE_InvalidUseException {
        if (algaeAsymmetricCipher == null || paddingScheme == null) {
            throw new JSAFE_InvalidUseException("A necessary object is missing.");
        } else {
            return new JG_AsymmetricCipher(algaeAsymmetricCipher, paddingScheme);
        }
    }

    protected JG_AsymmetricCipher(JA_AlgaeAsymmetricCipher algaeAsymmetricCipher,
                                  JA_AsymmetricPaddingScheme paddingScheme) {

        this.algaeAsymmetricCipher = algaeAsymmetricCipher;
        this.paddingScheme = paddingScheme;

        objectState = NOT_INITIALIZED;
    }

    /* For the clone method. */
    private JG_AsymmetricCipher() {
    }

    public String getEncryptionAlgorithm() {
        return algaeAsymmetricCipher.getAlgorithm();
    }

    void setAlgorithmBER(byte[] berEncoding, int offset) throws JSAFE_UnimplementedException {
        algaeAsymmetricCipher.setAlgorithmBER(berEncoding, offset);
    }

    public byte[] getDERAlgorithmID() throws JSAFE_UnimplementedException {
        return algaeAsymmetricCipher.getDERAlgorithmID(paddingScheme);
    }

    /* Returns the device the encryption takes place on. */
    public String getDevice() {
        return "Java";
    }

    public String getPaddingScheme() {
        return paddingScheme.getPaddingScheme();
    }

    public int getMaxInputLen() {
        return algaeAsymmetricCipher.getMaxInputLen(paddingScheme);
    }

    public int getInputBlockSize() {
        return inputBlockSize;
    }

    public int getOutputBlockSize() {
        return outputBlockSize;
    }

    public int[] getAlgorithmParameters() {
        return algaeAsymmetricCipher.getParameters();
    }

    /**
     * Adds the buffered bytes to the new input and then adds whatever the padding scheme reports
     * for that total and the input block size. For example, 3 buffered plus 5 new bytes, with a
     * scheme reporting 8, gives 16.
     */
    public int getOutputBufferSize(int inputLen) {
        int totalBytes = inputLen + unprocessedDataLen;
        return totalBytes + paddingScheme.getPadLength(totalBytes, inputBlockSize);
    }

    /**
     * Maps the seven internal states to 0 for not initialized, 1 for encryption and 2 for
     * decryption; an unknown value also gives 0.
     */
    public int getState() {
        switch (objectState) {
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

    /**
     * Builds an engine in the same state. The cipher and the buffer are cloned, so buffering on
     * one does not change the other's bytes, while the padding scheme and random source stay
     * shared references.
     */
    public java.lang.Object clone() throws java.lang.CloneNotSupportedException {
        JG_AsymmetricCipher newEngine = new JG_AsymmetricCipher();
        newEngine.algaeAsymmetricCipher = (JA_AlgaeAsymmetricCipher) algaeAsymmetricCipher.clone();
    	newEngine.paddingScheme = paddingScheme;
    	newEngine.random = random;
    	newEngine.inputBlockSize = inputBlockSize;
    	newEngine.outputBlockSize = outputBlockSize;
    	newEngine.maxInputLen = maxInputLen;
    	if (unprocessedData != null)
    	    newEngine.unprocessedData = unprocessedData.clone();
    	newEngine.unprocessedDataLen = unprocessedDataLen;
    	newEngine.objectState = objectState;
    	return newEngine;
    }

    /**
     * Allowed from any state except the two UPDATE ones, so an unfinished stream must first be
     * reset with a reinit. The key goes into the cipher, the block sizes and padding limit are
     * read back, and a fresh empty buffer is made. random is kept for padding in encryptFinal.
     */
    public void encryptInit(JSAFE_PublicKey publicKey, SecureRandom random)
        throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException {

        switch (objectState) {
            case NOT_INITIALIZED:
            case ENCRYPT_INIT:
            case ENCRYPT_FINAL:
            case DECRYPT_INIT:
            case DECRYPT_FINAL:
                algaeAsymmetricCipher.encryptInit(publicKey, random);
                algaeAsymmetricCipher.obfuscate();
                inputBlockSize = algaeAsymmetricCipher.getEncryptInputBlockSize();
                outputBlockSize = algaeAsymmetricCipher.getEncryptOutputBlockSize();
                unprocessedData = new byte[inputBlockSize];
                maxInputLen = paddingScheme.getMaxInputLen(inputBlockSize);

                this.random = random;
                unprocessedDataLen = 0;

                objectState = ENCRYPT_INIT;
                break;
            case ENCRYPT_UPDATE:
            case DECRYPT_UPDATE:
                throw new JSAFE_InvalidUseException("Object already initialized.");
            default:
                throw new JSAFE_InvalidUseException("Unknown object");
        }
    }

    /**
     * Keeps the key and block sizes from the last encryptInit and only drops the buffered bytes,
     * so a new message can start even mid-stream. It fails if there was no init or the last one
     * was for decryption.
     */
    public void encryptReInit() throws JSAFE_InvalidUseException {

        switch (objectState) {
            case NOT_INITIALIZED:
                throw new JSAFE_InvalidUseException("Object not initialized.");

            case ENCRYPT_INIT:
            case ENCRYPT_UPDATE:
            case ENCRYPT_FINAL:
                unprocessedDataLen = 0;

                objectState = ENCRYPT_INIT;
                break;

            case DECRYPT_INIT:
            case DECRYPT_UPDATE:
            case DECRYPT_FINAL:
                throw new JSAFE_InvalidUseException("Object initialized for decryption.");

            default:
                throw new JSAFE_InvalidUseException("Unknown object.");
        }
    }

    /**
     * Returns the number of output bytes written, which is 0 when the input is only buffered.
     * Output grows by outputBlockSize for each whole block completed, so outputData needs room for
     * all of them.
     */
    public int encryptUpdate(byte[] inputData, int inputDataOffset,
                             int inputDataLen, byte[] outputData,
                             int outputDataOffset)
                             throws JSAFE_InvalidUseException, JSAFE_InputException {
        int totalBytes;
        int totalOutputLen = 0;

        switch (objectState) {
            case NOT_INITIALIZED:
            case ENCRYPT_FINAL:
                throw new JSAFE_InvalidUseException("Object not initialized");

            case ENCRYPT_INIT:
            case ENCRYPT_UPDATE:

                // A zero or negative length writes nothing but still moves to ENCRYPT_UPDATE,
                // which blocks a new encryptInit.
                if (inputDataLen <= 0) {
                    objectState = ENCRYPT_UPDATE;
                    return 0;
                }

                totalBytes = unprocessedDataLen + inputDataLen;

                // The limit covers the bytes still buffered plus the new input.
                if (maxInputLen != UNLIMITED_DATA) {
                    if (totalBytes > maxInputLen) {
                        throw new JSAFE_InputException("Invalid Input Length");
                    }
                }

                int bytesToCopy, byteIndex;
                // A partly filled buffer is topped up first. With inputBlockSize 8, 3 bytes
                // buffered and 20 new, totalBytes is 23. Five bytes fill the buffer, that block is
                // encrypted and totalBytes drops to 15. The loop below then encrypts one block
                // from the input, and the last 7 bytes are buffered.
                if (unprocessedDataLen != 0) {
                    bytesToCopy = (totalBytes < inputBlockSize) ? totalBytes : inputBlockSize;

                    /* Fill the buffered block first */
                    for (byteIndex = unprocessedDataLen; byteIndex < bytesToCopy; byteIndex++, inputDataOffset++) {
                        unprocessedData[byteIndex] = inputData[inputDataOffset];
                    }

                    // Still short of a whole block, so the bytes are kept and the call returns
                    // before the cipher is touched.
                    if (bytesToCopy < inputBlockSize) {
                        unprocessedDataLen = bytesToCopy;

                        objectState = ENCRYPT_UPDATE;
                        return 0;
                    }

                    // A block the cipher rejects ends the call with JSAFE_InputException before
                    // that block is encrypted.
                    if (!algaeAsymmetricCipher.isValidInputBlock(unprocessedData, 0)) {
                        throw new JSAFE_InputException("Invalid Input Data");
                    }

                    algaeAsymmetricCipher.deObfuscate();

                    totalOutputLen += algaeAsymmetricCipher.encryptBlock(unprocessedData, 0, outputData, outputDataOffset);

                    totalBytes -= bytesToCopy;
                    outputDataOffset += outputBlockSize;
                    unprocessedDataLen = 0;
                }

                // Whole blocks are read straight from inputData without copying; inputDataOffset
                // already points past any bytes used to fill the buffer.
                for (; totalBytes >= inputBlockSize; totalBytes -= inputBlockSize, inputDataOffset += inputBlockSize, outputDataOffset += outputBlockSize) {
                    if (!algaeAsymmetricCipher.isValidInputBlock(inputData, inputDataOffset)) {
                        throw new JSAFE_InputException("Invalid Input Data");
                    }

                    algaeAsymmetricCipher.deObfuscate();

                    totalOutputLen += algaeAsymmetricCipher.encryptBlock(inputData, inputDataOffset, outputData, outputDataOffset);
                }
                // Runs after the loop whether or not any block was encrypted.
                algaeAsymmetricCipher.obfuscate();

                // The remaining bytes, fewer than one block by the loop condition, wait for the
                // next update or for encryptFinal.
                unprocessedDataLen = totalBytes;

                if (unprocessedDataLen > 0) {
                    for (byteIndex = 0; byteIndex < unprocessedDataLen; byteIndex++, inputDataOffset++)
                        unprocessedData[byteIndex] = inputData[inputDataOffset];
                }

                objectState = ENCRYPT_UPDATE;
                break;

            case DECRYPT_INIT:
            case DECRYPT_UPDATE:
            case DECRYPT_FINAL:
                throw new JSAFE_InvalidUseException("Object initialized for decrypt");

            default:
                throw new JSAFE_InvalidUseException("Unknown object.");

        }
        return totalOutputLen;
    }

    /**
     * Pads the buffered tail and encrypts it as the last block, returning its output length. It
     * returns 0 when nothing was buffered and the scheme added no padding.
     */
    public int encryptFinal(byte[] outputData, int outputDataOffset)
    						throws JSAFE_InvalidUseException,
                                   JSAFE_InputException,
    						       JSAFE_PaddingException {
    	int encryptedDataLen = 0;
        int paddedDataLen;

        switch (objectState) {
            case NOT_INITIALIZED:
            case ENCRYPT_FINAL:
            case DECRYPT_FINAL:
                throw new JSAFE_InvalidUseException("Object not initialized");

            case ENCRYPT_INIT:
            case ENCRYPT_UPDATE:
                // performPadding writes into unprocessedData after the live bytes and returns how
                // many bytes it added, with random available to the scheme.
                paddedDataLen = paddingScheme.performPadding(unprocessedData,
                                                             0,
                                                             unprocessedDataLen,
                                                             inputBlockSize,
                                                             random);
                unprocessedDataLen += paddedDataLen;

                if (unprocessedDataLen == 0) {
                    objectState = ENCRYPT_FINAL;
                    return 0;
                }

                // After padding, the data must fill exactly one block; a partial tail left by a
                // scheme that adds too little is rejected here.
                if (unprocessedDataLen != inputBlockSize) {
                    throw new JSAFE_InputException("Invalid input length for encryption.");
                }

                if (!algaeAsymmetricCipher.isValidInputBlock(unprocessedData, 0)) {
                    throw new JSAFE_InputException("Invalid input.");
                }

                algaeAsymmetricCipher.deObfuscate();

                encryptedDataLen = algaeAsymmetricCipher.encryptBlock(unprocessedData,
                                                                      0,
                                                                      outputData, outputDataOffset);

                unprocessedDataLen = 0;

                algaeAsymmetricCipher.obfuscate();

                objectState = ENCRYPT_FINAL;
                break;

            case DECRYPT_INIT:
            case DECRYPT_UPDATE:
                throw new JSAFE_InvalidUseException("Object initialized for decryption");

            default:
                throw new JSAFE_InvalidUseException("Unknown object.");
        }

        return encryptedDataLen;
    }

    /**
     * Follows the same state rules as encryptInit. No random source is passed to the cipher, and
     * the decrypt block sizes replace any encrypt ones.
     */
    public void decryptInit(JSAFE_PrivateKey privateKey)
        throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException {

        switch (objectState) {
            case NOT_INITIALIZED:
            case ENCRYPT_INIT:
            case ENCRYPT_FINAL:
            case DECRYPT_INIT:
            case DECRYPT_FINAL:
                algaeAsymmetricCipher.decryptInit(privateKey, null);
                algaeAsymmetricCipher.obfuscate();

                inputBlockSize = algaeAsymmetricCipher.getDecryptInputBlockSize();
                outputBlockSize = algaeAsymmetricCipher.getDecryptOutputBlockSize();
                unprocessedData = new byte[inputBlockSize];
                maxInputLen = paddingScheme.getMaxInputLen(inputBlockSize);
                // Any finite limit becomes exactly one input block, so at most one ciphertext
                // block is accepted per init; UNLIMITED_DATA stays as it is.
                if (maxInputLen != UNLIMITED_DATA) {
                    maxInputLen = inputBlockSize;
                }

                unprocessedDataLen = 0;

                objectState = DECRYPT_INIT;
                break;

            case ENCRYPT_UPDATE:
            case DECRYPT_UPDATE:
                throw new JSAFE_InvalidUseException("Object already initialized.");

            default:
                throw new JSAFE_InvalidUseException("Unknown object.");
        }
    }

    /**
     * Keeps the decryption key and sizes and drops the buffered bytes; it fails unless the last
     * init was decryptInit.
     */
    public void decryptReInit() throws JSAFE_InvalidUseException {

        switch (objectState) {
            case NOT_INITIALIZED:
                throw new JSAFE_InvalidUseException("Object not initialized.");

            case ENCRYPT_INIT:
            case ENCRYPT_UPDATE:
            case ENCRYPT_FINAL:
                throw new JSAFE_InvalidUseException("Object initialized for encryption.");

            case DECRYPT_INIT:
            case DECRYPT_UPDATE:
            case DECRYPT_FINAL:
                unprocessedDataLen = 0;

                objectState = DECRYPT_INIT;
                break;

            default:
                throw new JSAFE_InvalidUseException("Unknown object.");
        }
    }

    /**
     * Returns the number of plaintext bytes written. Blocks are decrypted as soon as possible,
     * except for the held-back tail kept for decryptFinal.
     */
    public int decryptUpdate(byte[] encryptedData, int encryptedDataOffset,
                             int encryptedDataLen, byte[] outputData,
                             int outputDataOffset)
                             throws JSAFE_InvalidUseException, JSAFE_InputException {
        int totalBytes, bytesToCopy;
        int decryptedDataLen = 0, byteIndex;
        int bufferLen;

        switch (objectState) {
            case NOT_INITIALIZED:
            case DECRYPT_FINAL:
                throw new JSAFE_InvalidUseException("Object not initialized");

            case ENCRYPT_INIT:
            case ENCRYPT_UPDATE:
            case ENCRYPT_FINAL:
                throw new JSAFE_InvalidUseException("Object Not Initialized for Decrypt");

            case DECRYPT_INIT:
            case DECRYPT_UPDATE:
                if (encryptedDataLen <= 0) {
                    objectState = DECRYPT_UPDATE;
                    return 0;
                }

                // bytesToCopy is the free room in the buffer: inputBlockSize means the buffer is
                // empty, and 0 means a whole block is waiting.
                totalBytes = encryptedDataLen + unprocessedDataLen;

                bytesToCopy = inputBlockSize - unprocessedDataLen;

                if (maxInputLen != UNLIMITED_DATA) {
                    if (totalBytes > maxInputLen) {
                        throw new JSAFE_InputException("Invalid Input Lenght");
                    }
                }

                /* Up to this many bytes are held back so the last block reaches decryptFinal */
                bufferLen = paddingScheme.getPadLength(0, inputBlockSize) == 0 ? inputBlockSize - 1 : inputBlockSize;

                // Empty buffer: if everything fits within bufferLen, it is only buffered and
                // nothing is output.
                if (bytesToCopy == inputBlockSize) {
                    if (totalBytes <= bufferLen) {
                        for (byteIndex = 0; byteIndex < totalBytes; byteIndex++, encryptedDataOffset++) {
                            unprocessedData[byteIndex] = encryptedData[encryptedDataOffset];
                        }

                        unprocessedDataLen = totalBytes;

                        objectState = DECRYPT_UPDATE;
                        return 0;
                    }
                } else if (bytesToCopy != 0) {
                    // Partly filled buffer: a total above bufferLen is at least one full block, so
                    // the buffer can be completed and decrypted; otherwise the new bytes are
                    // appended.
                    if (totalBytes > bufferLen) {
                        for (byteIndex = unprocessedDataLen; byteIndex < inputBlockSize; byteIndex++, encryptedDataOffset++) {
                            unprocessedData[byteIndex] = encryptedData[encryptedDataOffset];
                        }

                        algaeAsymmetricCipher.deObfuscate();

                        decryptedDataLen += algaeAsymmetricCipher.decryptBlock(unprocessedData, 0,
                                                                               outputData, outputDataOffset);
                        totalBytes -= inputBlockSize;
                        outputDataOffset += outputBlockSize;
                        unprocessedDataLen = 0;
                    } else {
                        for (byteIndex = unprocessedDataLen; byteIndex < totalBytes; byteIndex++, encryptedDataOffset++) {
                            unprocessedData[byteIndex] = encryptedData[encryptedDataOffset];
                        }

                        unprocessedDataLen = totalBytes;

                        objectState = DECRYPT_UPDATE;
                        return 0;
                    }
                } else { /* The buffered block is already full */
                    // Reached only with a full buffered block, which can happen only when
                    // bufferLen equals the block size. Because more data has arrived, this block
                    // is not the last, so it is decrypted now.
                    algaeAsymmetricCipher.deObfuscate();

                    decryptedDataLen += algaeAsymmetricCipher.decryptBlock(unprocessedData, 0,
                                                                           outputData, outputDataOffset);
                    totalBytes -= inputBlockSize;
                    outputDataOffset += outputBlockSize;
                    unprocessedDataLen = 0;
                }

                algaeAsymmetricCipher.deObfuscate();

                // Decrypts blocks straight from encryptedData, starting after any bytes used
                // above, until no more than bufferLen bytes remain for the buffer.
                for (; totalBytes > bufferLen; totalBytes -= inputBlockSize, encryptedDataOffset += inputBlockSize, outputDataOffset += outputBlockSize) {
                    decryptedDataLen += algaeAsymmetricCipher.decryptBlock(encryptedData, encryptedDataOffset,
                                                                           outputData, outputDataOffset);
                }

                algaeAsymmetricCipher.obfuscate();

                unprocessedDataLen = totalBytes;

                if (unprocessedDataLen > 0) {
                    for (byteIndex = 0; byteIndex < unprocessedDataLen; byteIndex++, encryptedDataOffset++)
                        unprocessedData[byteIndex] = encryptedData[encryptedDataOffset];

                }

                objectState = DECRYPT_UPDATE;
                break;

            default:
                throw new JSAFE_InvalidUseException("Unknown/Abnormal state");
        }

        return decryptedDataLen;
    }

    /**
     * Decrypts the held-back block into a temporary array, strips the padding and copies only the
     * kept bytes to outputData, returning their count. With nothing buffered it just finishes and
     * returns 0.
     */
    public int decryptFinal(byte[] outputData, int outputDataOffset)
                            throws JSAFE_InvalidUseException,
                                   JSAFE_InputException,
                                   JSAFE_PaddingException {

	    byte[] decryptedData = null;
    	int decryptedDataLen = 0;
    	int decryptedDataOffset = 0;
        int unpaddedDataLen;

        switch (objectState) {
            case NOT_INITIALIZED:
            case DECRYPT_FINAL:
                throw new JSAFE_InvalidUseException("Object Not Initialized");

            case ENCRYPT_INIT:
            case ENCRYPT_UPDATE:
            case ENCRYPT_FINAL:
                throw new JSAFE_InvalidUseException("Object not initialized for Decrypt.");

            case DECRYPT_INIT:
            case DECRYPT_UPDATE:
                if (unprocessedDataLen != 0) {
                    // The ciphertext must end on a block boundary; a partial tail throws.
                    if (unprocessedDataLen != inputBlockSize) {
                        throw new JSAFE_InputException("Invalid input length for decryption.");
                    }

                    decryptedData = new byte[outputBlockSize];

                    algaeAsymmetricCipher.deObfuscate();

                    algaeAsymmetricCipher.decryptBlock(unprocessedData,
                                                       0,
                                                       decryptedData,
                                                       decryptedDataOffset);

                    algaeAsymmetricCipher.obfuscate();

                    // performUnpadding returns how many leading bytes of the decrypted block are
                    // data; those bytes are copied starting from index 0.
                    unpaddedDataLen = paddingScheme.performUnpadding(decryptedData,
                                                                     decryptedDataOffset,
                                                                     outputBlockSize);

                    if (unpaddedDataLen > 0) {
                        int byteCount = 0;
                        for (byteCount = 0; byteCount < unpaddedDataLen; byteCount++, decryptedDataOffset++) {
                            outputData[outputDataOffset] = decryptedData[decryptedDataOffset];
                            outputDataOffset++;
                        }
                    }

                    decryptedDataLen = unpaddedDataLen;

                    // The temporary plaintext is zeroed before the array is dropped.
                    for (int i = 0; i < decryptedData.length; i++) {
                        decryptedData[i] = 0;
                    }

                }
                objectState = DECRYPT_FINAL;
                break;

            default:
                throw new JSAFE_InvalidUseException("Unknown object.");
        }

        return decryptedDataLen;
    }

    /**
     * Wipes the cipher's data and the buffer and returns to NOT_INITIALIZED, so an init is needed
     * before any further update or final call.
     */
    public void clearSensitiveData() {
        if (algaeAsymmetricCipher != null) {
            algaeAsymmetricCipher.clearSensitiveData();
        }
        if (unprocessedData != null) {
            for (int i = 0; i < unprocessedData.length; i++) {
                unprocessedData[i] = 0;
            }
        }
        objectState = NOT_INITIALIZED;
    }

    /**
     * Runs the same wipe if the garbage collector finalizes the object.
     */
    protected void finalize() {
        clearSensitiveData();
    }
}
