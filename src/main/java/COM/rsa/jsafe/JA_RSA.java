/*
 * Performs raw RSA on one block the size of the modulus, for both encryption and signatures,
 * holding key values as JCMPInteger objects made from a replaceable arithmetic class. encryptInit
 * or decryptInit, reached directly or through verifyInit and signInit, first wipes all held key
 * state, then loads a cloned key and sets blockSize to the byte length of the modulus. Every block
 * method and size getter depends on that init having run. encryptBlock uses the public exponent,
 * and decryptBlock uses either the private exponent or the CRT values. sign pads and then calls
 * decryptBlock; verify calls encryptBlock, unpads and compares, leaving padding and digest
 * encoding to the scheme and digest objects.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

final class JA_RSA implements JA_AlgaeAsymmetricCipher, JA_AlgaeSignature {

	/**
	 * newInstance() on this class produces every JCMPInteger used here; it defaults to mpa_num's
	 * class and setArithmetic can replace it.
	 */
	private Class
		arithmeticClass = new mpa_num().getClass();
	private SecureRandom
		secureRandom;
	/**
	 * Byte length of the loaded key's modulus data; it stays -1 until encryptInit or decryptInit
	 * runs, so every size getter returns -1 before then.
	 */
	private int
		blockSize = -1;
	private JA_RSAPublicKey
		pubKey;
	private JA_RSAPrivateKey
		privKey;
	/**
	 * encryptInit fills only publicExpo and modulus; decryptInit fills modulus and privateExpo, or
	 * modulus plus the five CRT values when the key offers them.
	 */
	private JCMPInteger
		publicExpo,
		privateExpo,
		modulus,
		primeP,
		primeQ,
		expoP,
		expoQ,
		crtCoeff;
	/**
	 * Set only by decryptInit, and true when the private key lists "RSAPrivateKeyCRT" among its
	 * get formats; decryptBlock then calls modExpCRT instead of modExp.
	 */
	private boolean
		crtAvailable = false;

	JA_RSA() {
	}

	/**
	 * Accepts only a null or empty parameter array, since RSA here takes no algorithm parameters.
	 */
	JA_RSA(int[] algParams) throws JSAFE_InvalidParameterException
	{
		this();
		if (algParams == null || algParams.length == 0) {
			/* OK */
		} else {
			throw new JSAFE_InvalidParameterException
				("Incorrect Number of Algorithm Parameters: expected none");
		}
	}

	public String getAlgorithm()
	{
		return "RSA";
	}

	public String getDefaultCipherPaddingName()
	{
		return "COM.rsa.jsafe.JA_PKCS1Block02Pad";
	}

	public String getDefaultSignaturePaddingName()
	{
		return "COM.rsa.jsafe.JA_PKCS1Block01Pad";
	}

	public void setAlgorithmBER(byte[] ber, int offset) {}

	public byte[] getDERAlgorithmID(JA_AsymmetricPaddingScheme scheme)
		throws JSAFE_UnimplementedException
	{
		byte[]	ber = null;
		try {
			ber = JA_AlgID.derEncodeAlgID("RSA", null, 0, 0);
		} catch (Exception e) {
			throw new JSAFE_UnimplementedException("DER for RSA unknown");
		}
		return ber;
	}

	/**
	 * Joins the digest's algorithm name, "RSA" and the padding scheme name with slashes, or uses
	 * "RSA/" plus the padding name when there is no digest; any encoder failure becomes
	 * JSAFE_UnimplementedException naming that string.
	 */
	public byte[] getDERAlgorithmID(JA_AlgaeDigest digest, 
					JA_SignaturePaddingScheme scheme)
			throws JSAFE_UnimplementedException
	{
		String		str = null;
		if (digest == null) {
			str = "RSA/"+scheme.getPaddingScheme();
		} else {
			str = digest.getAlgorithm()+"/RSA/"+scheme.getPaddingScheme();
		}
		byte[] ber = null;
		try {
			ber = JA_AlgID.derEncodeAlgID(str, null, 0, 0);
		} catch (Exception e) {
			throw new JSAFE_UnimplementedException
				("DER for "+str+" unknown");
		}
		return ber;
	}

	public int getEncryptInputBlockSize()
	{
		return blockSize;
	}

	public int getEncryptOutputBlockSize()
	{
		return blockSize;
	}

	public int getDecryptInputBlockSize()
	{
		return blockSize;
	}

	public int getDecryptOutputBlockSize()
	{
		return blockSize;
	}

	public int getInputBlockSize()
	{
		return blockSize;
	}

	/**
	 * The padding scheme decides how much data fits once its own overhead is taken out of
	 * blockSize.
	 */
	public int getMaxInputLen(JA_AsymmetricPaddingScheme scheme)
	{
		return scheme.getMaxInputLen(blockSize);
	}

	public int getMaxInputLen(JA_SignaturePaddingScheme scheme)
	{
		return scheme.getMaxInputLen(blockSize);
	}

	public int getSignatureBlockSize()
	{
		return blockSize;
	}


	public void setParameters(int[] algParams) 
		throws JSAFE_InvalidParameterException
	{
		if (algParams == null || algParams.length == 0) {
			/* OK */
		} else {
			throw new JSAFE_InvalidParameterException
				("Incorrect Number of Algorithm Parameters: expected none");
		}
	}

	public int[] getParameters()
	{
		return new int [] {};
	}

	/**
	 * Every digest is accepted here; whether its encoding fits the key is checked later in
	 * signInit and verifyInit.
	 */
	public boolean isValidDigestAlgorithm(JA_AlgaeDigest digest)
	{
		return true;
	}

	public boolean isValidPaddingScheme(JA_SignaturePaddingScheme scheme)
	{
		return true;
	}

	/**
	 * Builds one trial instance to check that the class yields a JCMPInteger; on any failure it
	 * throws JSAFE_InvalidArithmeticException and keeps the previous class.
	 */
	public void setArithmetic(Class arithmeticClass)
		throws JSAFE_InvalidArithmeticException
	{
		try {
			Object o = arithmeticClass.newInstance();
			if (o instanceof JCMPInteger == false) {
				throw new JSAFE_InvalidArithmeticException
					("Not a correct Arithmetic Class");
			}
		} catch (Exception e) {
				throw new JSAFE_InvalidArithmeticException
					("Could not instantiate arithmetic Class");
		}
		this.arithmeticClass = arithmeticClass;
	}

	/**
	 * Answers whether the blockSize bytes starting at offset, loaded into a fresh integer, are
	 * below the modulus. Any exception, such as a block shorter than offset plus blockSize, ends
	 * in false.
	 */
	public boolean isValidInputBlock(byte[] block, int offset)
	{
		JCMPInteger 	tempInt = null;
		try {
			tempInt = (JCMPInteger)arithmeticClass.newInstance();
			if (offset == 0 && block.length == blockSize) {
				tempInt.setValue(block);
			} else {
				byte[] tBlock = new byte[blockSize];
				for (int i = 0; i < blockSize; i++) {
					tBlock[i] = block[i+offset];
				}
				tempInt.setValue(tBlock);
				JSAFE_Obfuscator.deregister(tBlock);
			}
			boolean answer = tempInt.lessThan(modulus);
			tempInt.clearSensitiveData();
			return answer;
		} catch (Exception e) {
			/* Should not happen */
		}
		return false;
	}

	/**
	 * Copies the settings and clones each non-null key and integer; secureRandom and
	 * arithmeticClass are shared with the copy by reference.
	 */
	public Object clone()
		throws CloneNotSupportedException
	{
		JA_RSA o = new JA_RSA();
		o.arithmeticClass = arithmeticClass;
		o.secureRandom = secureRandom;
		o.blockSize = blockSize;
		deObfuscate();
		if (pubKey != null) {
			o.pubKey = (JA_RSAPublicKey)pubKey.clone();
		}
		if (privKey != null) {
			o.privKey = (JA_RSAPrivateKey)privKey.clone();
		}
		if (publicExpo != null) {
			o.publicExpo = (JCMPInteger)publicExpo.clone();
		}
		if (privateExpo != null) {
			o.privateExpo = (JCMPInteger)privateExpo.clone();
		}
		if (modulus != null) {
			o.modulus = (JCMPInteger)modulus.clone();
		}
		if (primeP != null) {
			o.primeP = (JCMPInteger)primeP.clone();
		}
		if (primeQ != null) {
			o.primeQ = (JCMPInteger)primeQ.clone();
		}
		if (expoP != null) {
			o.expoP = (JCMPInteger)expoP.clone();
		}
		if (expoQ != null) {
			o.expoQ = (JCMPInteger)expoQ.clone();
		}
		if (crtCoeff != null) {
			o.crtCoeff = (JCMPInteger)crtCoeff.clone();
		}
		obfuscate();
		o.crtAvailable = crtAvailable;
		o.obfuscate();
		return o;
	}

	/**
	 * Wipes each held key and integer through clearSensitiveData before dropping the reference, so
	 * an init with a different key keeps nothing from the previous one; crtAvailable and blockSize
	 * are left for the next init to set.
	 */
	private void clearKeys()
	{
		if (pubKey != null) {
			pubKey.clearSensitiveData();
		}
		if (privKey != null) {
			privKey.clearSensitiveData();
		}
		if (publicExpo != null) {
			publicExpo.clearSensitiveData();
		}
		if (privateExpo != null) {
			privateExpo.clearSensitiveData();
		}
		if (modulus != null) {
			modulus.clearSensitiveData();
		}
		if (primeP != null) {
			primeP.clearSensitiveData();
		}
		if (primeQ != null) {
			primeQ.clearSensitiveData();
		}
		if (expoP != null) {
			expoP.clearSensitiveData();
		}
		if (expoQ != null) {
			expoQ.clearSensitiveData();
		}
		if (crtCoeff != null) {
			crtCoeff.clearSensitiveData();
		}
		pubKey = null;
		privKey = null;
		publicExpo = null;
		privateExpo = null;
		modulus = null;
		primeP = null;
		primeQ = null;
		expoP = null;
		expoQ = null;
		crtCoeff = null;
	}

	public void encryptInit 
		(JSAFE_PublicKey key, SecureRandom random)
			throws JSAFE_InvalidKeyException
	{
		// The old key is wiped before the type check, so a rejected key still leaves this object
		// with no key loaded.
		clearKeys();
		if (key instanceof JA_RSAPublicKey) {
			pubKey = (JA_RSAPublicKey)((JA_RSAPublicKey)key).clone();
		} else {
			throw new JSAFE_InvalidKeyException("Invalid Key Type");
		}
		try {
			publicExpo = (JCMPInteger)(arithmeticClass.newInstance());
			modulus = (JCMPInteger)(arithmeticClass.newInstance());
		} catch (Exception e) {
			throw new JSAFE_InvalidKeyException
				("THIS ERROR SHOULD NOT HAPPEN: the JSAFE Package is corrupt");
		}
		byte[][] vecKeyData = null;
		try {
			vecKeyData = (byte[][])pubKey.getKeyData("RSAPublicKey");
		} catch (JSAFE_UnimplementedException e) {
			throw new JSAFE_InvalidKeyException
				("Incorrect Key Type or Format");
		}

		// "RSAPublicKey" data holds the modulus at index 0 and the public exponent at index 1.
		publicExpo.setValue(vecKeyData[1]);
		modulus.setValue(vecKeyData[0]);

		// For example, 128 bytes of modulus data give a blockSize of 128, which every block method
		// then reads and writes.
		blockSize = vecKeyData[0].length;
	}

	/**
	 * Prefers the CRT form: if the key's supported get formats include "RSAPrivateKeyCRT", it
	 * loads all the CRT values and returns early. Otherwise it falls back to "RSAPrivateKey" data,
	 * which holds the modulus at index 0 and the private exponent at index 1.
	 */
	public void decryptInit 
		(JSAFE_PrivateKey key, SecureRandom random)
			throws JSAFE_InvalidKeyException
	{
		clearKeys();
		if (key instanceof JA_RSAPrivateKey) {
			privKey = (JA_RSAPrivateKey)((JA_RSAPrivateKey)key).clone();
		} else {
			throw new JSAFE_InvalidKeyException("Incorrect Key Type");
		}

		String[] formats = privKey.getSupportedGetFormats();
		int 	i = 0;
		crtAvailable = false;
		for (i = 0; i < formats.length; i++) {
			if (formats[i].equals("RSAPrivateKeyCRT")) {
				crtAvailable = true;
				break;
			}
		}
		byte[][] 	vecKeyData = null;
		if (crtAvailable == true) {
			try {
				vecKeyData = 
					(byte[][])privKey.getKeyData("RSAPrivateKeyCRT");
			} catch (JSAFE_UnimplementedException e) {
				throw new JSAFE_InvalidKeyException
						("Badly Corrupt Key");
			}
			try {
				modulus = (JCMPInteger)(arithmeticClass.newInstance());
				privateExpo = (JCMPInteger)(arithmeticClass.newInstance());
				primeP = (JCMPInteger)(arithmeticClass.newInstance());
				primeQ = (JCMPInteger)(arithmeticClass.newInstance());
				expoP = (JCMPInteger)(arithmeticClass.newInstance());
				expoQ = (JCMPInteger)(arithmeticClass.newInstance());
				crtCoeff = (JCMPInteger)(arithmeticClass.newInstance());
			} catch (Exception e) {
				throw new JSAFE_InvalidKeyException
					("THIS ERROR SHOULD NOT HAPPEN: The JSAFE Package is corrupt");
			}

			/* CRT key data: n, e, d, p, q, d mod (p-1), d mod (q-1), q^-1 mod p */
			modulus.setValue(vecKeyData[0]);
			privateExpo.setValue(vecKeyData[2]);
			primeP.setValue(vecKeyData[3]);
			primeQ.setValue(vecKeyData[4]);
			expoP.setValue(vecKeyData[5]);
			expoQ.setValue(vecKeyData[6]);
			crtCoeff.setValue(vecKeyData[7]);

			blockSize = vecKeyData[0].length;
			for (i = 0; i < vecKeyData.length; i++) {
				JSAFE_Obfuscator.deregister(vecKeyData[i]);
			}
			return;
		}
		try {
			vecKeyData = (byte[][])privKey.getKeyData("RSAPrivateKey");
		} catch (JSAFE_UnimplementedException e) {
			throw new JSAFE_InvalidKeyException
				("Key object is incorrect");
		}

		// Only the plain path checks its data: an empty array, or a null or empty modulus or
		// exponent, is refused before any integer is built.
		if (vecKeyData.length == 0) {
			throw new JSAFE_InvalidKeyException("No Key Data");
		}
		if (vecKeyData[0] == null || vecKeyData[1] == null) {
			throw new JSAFE_InvalidKeyException("Incomplete Key Data");
		}
		if (vecKeyData[0].length == 0 || vecKeyData[1].length == 0) {
			throw new JSAFE_InvalidKeyException("Incomplete Key Data");
		}

		try {
			privateExpo = (JCMPInteger)(arithmeticClass.newInstance());
			modulus = (JCMPInteger)(arithmeticClass.newInstance());
		} catch (Exception e) {
			throw new JSAFE_InvalidKeyException
				("THIS ERROR SHOULD NOT HAPPEN: The JSAFE Package is corrupt");
		}

		privateExpo.setValue(vecKeyData[1]);
		modulus.setValue(vecKeyData[0]);

		blockSize = vecKeyData[0].length;
		for (i = 0; i < vecKeyData.length; i++) {
			JSAFE_Obfuscator.deregister(vecKeyData[i]);
		}
	}

	/**
	 * Reads exactly blockSize bytes at inputOffset, writes exactly blockSize bytes and returns
	 * blockSize; it needs publicExpo, which only encryptInit (or verifyInit through it) sets.
	 */
	public int encryptBlock(byte[] inputBuf, int inputOffset,
				byte[] outputBuf, int outputOffset)
	{
		JCMPInteger input = null;
		try {
			input = (JCMPInteger)arithmeticClass.newInstance();
		} catch (Exception e) {
			/* Should not happen */
		}
		byte[] intBuf = new byte[blockSize];
		System.arraycopy(inputBuf, inputOffset, intBuf, 0, blockSize);
		input.setValue(intBuf);

		JCMPInteger modulus_result =
			input.modExp(publicExpo, modulus);
		// The result's byte form can be shorter than the modulus, so it is right-aligned in a
		// zeroed block: a 126-byte result in a 128-byte block lands at offset 2, behind two zero
		// bytes.
		byte[] temp = modulus_result.toByteArray();
		intBuf = new byte[blockSize];
		System.arraycopy(temp, 0, intBuf, blockSize-temp.length,temp.length);
		System.arraycopy(intBuf, 0, outputBuf, outputOffset, intBuf.length);
		return blockSize;
	}

	/**
	 * Uses the same block framing as encryptBlock but applies the private key, so decryptInit or
	 * signInit must come first.
	 */
	public int decryptBlock(byte[] inputBuf, int inputOffset,
				byte[] outputBuf, int outputOffset)
	{
		JCMPInteger modulus_result = null;
		JCMPInteger input = null;
		try {
			input = (JCMPInteger)arithmeticClass.newInstance();
		} catch (Exception e) {
			/* Should not happen */
		}
		byte[] intBuf = new byte[blockSize];
		System.arraycopy(inputBuf, inputOffset, intBuf, 0, blockSize);
		input.setValue(intBuf);

		if (crtAvailable == true) {
			// modExpCRT takes p, q, the two reduced exponents and the coefficient, but no modulus.
			modulus_result = input.modExpCRT(primeP, primeQ, expoP, expoQ, crtCoeff);
		} else {
			modulus_result = input.modExp(privateExpo, modulus);
		}
		byte[] temp = modulus_result.toByteArray();
		intBuf = new byte[blockSize];
		System.arraycopy(temp, 0, intBuf, blockSize-temp.length,temp.length);
		System.arraycopy(intBuf, 0, outputBuf, outputOffset, intBuf.length);
		return blockSize;
	}

	/**
	 * Loads the private key through decryptInit. When a digest is given, it asks the scheme for
	 * the pad length of the digest's encoded size within blockSize; a result of -1 means the
	 * encoding does not fit, and the key is refused.
	 */
	public void signInit 
		(JSAFE_PrivateKey privKey, JA_AlgaeDigest digest,
		 JA_SignaturePaddingScheme scheme, SecureRandom random)
			throws JSAFE_InvalidKeyException
	{
		decryptInit(privKey, random);
		if (digest != null) {
			int pl = scheme.getPadLength(digest.getEncodedDigestSize(), 
								blockSize);
			if (pl == -1) {
				throw new JSAFE_InvalidKeyException
					("Key too small for RSA signatures.");
			}
		}
	}

	/**
	 * Works like signInit, but loads the public key through encryptInit.
	 */
	public void verifyInit 
		(JSAFE_PublicKey pubKey, JA_AlgaeDigest digest,
		 JA_SignaturePaddingScheme scheme, SecureRandom random)
			throws JSAFE_InvalidKeyException
	{
		encryptInit(pubKey, random);
		if (digest != null) {
			int pl = scheme.getPadLength(digest.getEncodedDigestSize(), 
								blockSize);
			if (pl == -1) {
				throw new JSAFE_InvalidKeyException
					("Key too small for RSA signatures.");
			}
		}
	}

	/**
	 * Fills a blockSize buffer from digest.derEncode of the input, or from len raw bytes when
	 * digest is null, pads it in place, and applies the private key through decryptBlock, writing
	 * blockSize signature bytes. It returns 0 when padding fails on a block that is not full.
	 */
	public int sign(byte[] input, int offset, int len,
			JA_AlgaeDigest digest, 
			JA_SignaturePaddingScheme scheme,
			byte[] signature, int sigOffset)
	{
		byte[]	block = new byte[blockSize];
		int	bLen = 0;
		if (digest != null) {
			bLen = digest.derEncode(input, offset, block, 0);
		} else {
			System.arraycopy(input, offset, block, 0, len);
			bLen = len;
		}
		if (scheme != null) {
			try {
				scheme.performPadding(block, 0, bLen, 
							blockSize, secureRandom);
			} catch (JSAFE_PaddingException e) {
				/* a padding failure is tolerated only when 
				 * the data already fills a whole block 
				 */
				if (bLen != blockSize) {
					return 0;
				}
			}
		}
		return decryptBlock(block, 0, signature, sigOffset);
	}

	/**
	 * Applies the public key to the signature through encryptBlock to get back the padded block,
	 * strips the padding to learn its length, and BER-decodes the digest encoding when a digest is
	 * given. The result must then match the len input bytes exactly.
	 */
	public boolean verify(byte[] input, int offset, int len,
			JA_AlgaeDigest digest, 
			JA_SignaturePaddingScheme scheme,
			byte[] signature, int sigOffset, int sigLen)
	{
		byte[]	block = new byte[blockSize];
		// bLen starts at -1, so with neither a scheme nor a digest, no non-negative len can match
		// and verify returns false.
		int	bLen = -1;
		encryptBlock(signature, sigOffset, block, 0);
		if (scheme != null) {
			try {
				bLen = scheme.performUnpadding(block, 0, blockSize);
			} catch (JSAFE_PaddingException e) {
				return false;
			}
		}
		if (digest != null) {
			try {
				// The decoded digest replaces block and sets bLen, so the comparison below is
				// against the digest bytes rather than the unpadded block.
				block = JSAFE_MessageDigest.berDecodeDigest(block, 0);
				bLen = block.length;
			} catch (JSAFE_InputException ee) {
				return false;
			}
		}
		if (bLen != len) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			if (block[i] != input[i+offset]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * obfuscate the private key values with methods in JCMPInteger
	 */
	public void obfuscate() {
		if (privateExpo != null) privateExpo.obfuscate();
		if (primeP != null) primeP.obfuscate();
		if (primeQ != null) primeQ.obfuscate();
		if (expoP != null) expoP.obfuscate();
		if (expoQ != null) expoQ.obfuscate();
		if (crtCoeff != null) crtCoeff.obfuscate();
	}
	/**
	 * the counterpart for obfuscate
	 */
	public void deObfuscate() {
		if (privateExpo != null) privateExpo.deobfuscate();
		if (primeP != null) primeP.deobfuscate();
		if (primeQ != null) primeQ.deobfuscate();
		if (expoP != null) expoP.deobfuscate();
		if (expoQ != null) expoQ.deobfuscate();
		if (crtCoeff != null) crtCoeff.deobfuscate();
	}

	/**
	 * Also drops the random source, so an init call is needed again before any block operation.
	 */
	public void clearSensitiveData()
	{
		clearKeys();
		secureRandom = null;
		pubKey = null;
		privKey = null;
	}

	protected void finalize()
	{
		// The garbage collector calls this, so key values are wiped even if the owner never calls
		// clearSensitiveData.
		clearSensitiveData();
	}
}
