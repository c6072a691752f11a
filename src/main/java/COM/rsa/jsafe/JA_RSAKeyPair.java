/*
 * Generates RSA key pairs, or wraps a public and private key it is given. generateInit stores the
 * modulus bit length, the public exponent (0x11 unless a second integer is given) and the random
 * source. generate then builds the exponent as a JCMPInteger and draws primes until a pair gives a
 * modulus of exactly the requested length. The private key is stored in the eight-value CRT layout
 * that JA_RSA.decryptInit reads, and the public key as modulus and exponent. The finished keys go
 * to the superclass through setKeys.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

public class JA_RSAKeyPair extends JSAFE_KeyPair {

	/**
	 * Class instantiated for every big integer used in key generation; it defaults to mpa_num's
	 * class.
	 */
	private Class 
		arithmeticClass = new mpa_num().getClass();
	private int
		modulus_length,
		public_expo = 0x00000011;
	private SecureRandom
		random;

	public JA_RSAKeyPair()
	{
	}

	public JA_RSAKeyPair(JA_RSAPublicKey publicKey,
				JA_RSAPrivateKey privateKey)
			throws JSAFE_InvalidKeyException
	{
		setKeys(publicKey, privateKey);
	}

	public String getDevice()
	{
		return "Java";
	}

	public String getAlgorithm()
	{
		return "RSA";
	}

	/**
	 * The casts make any keys other than JA_RSAPublicKey and JA_RSAPrivateKey fail with
	 * ClassCastException before they reach the superclass.
	 */
	public void setKeys(JSAFE_PublicKey publicKey, 
				JSAFE_PrivateKey privateKey)
			throws JSAFE_InvalidKeyException
	{
		super.setKeys((JA_RSAPublicKey)publicKey,
				(JA_RSAPrivateKey)privateKey);
	}

	public void setParameters(int[] algParams)
		throws JSAFE_InvalidParameterException
	{
		if (algParams == null || algParams.length == 0) {
			/* OK */
		} else {
			throw new JSAFE_InvalidParameterException
				("Incorrect Number of Parameters: expected none");
		}
	}

	public int[] getParameters()
	{
		return new int [] {};
	}

	protected void setArithmetic(Class arithmeticClass)
		throws JSAFE_InvalidUseException
	{
		try {
			JCMPInteger num = 
				(JCMPInteger)arithmeticClass.newInstance();
		} catch (Exception e) {
			throw new JSAFE_InvalidUseException
					("Incorrect Arithmetic Class");
		}
		this.arithmeticClass = arithmeticClass;
	}

	public void generateInit(JSAFE_Parameters params, 
				int[] intParams, SecureRandom random)
			throws JSAFE_InvalidParameterException
	{
		// Only a null params object with one or two integers passes: the modulus length in bits,
		// then optionally the public exponent.
		if (params != null) {
			throw new JSAFE_InvalidParameterException
					("Missing JSAFE_Parameters Object");
		}
		if (intParams.length == 1  || intParams.length == 2) {
		} else {
			throw new JSAFE_InvalidParameterException
				("Incorrect Length of integer parameters: expected one or two");
		}
		modulus_length = intParams[0];
		if (intParams.length == 2) {
			public_expo = intParams[1];
		} else {
			// Resetting to 0x11 stops an exponent from an earlier two-integer call from carrying
			// over.
			public_expo = 0x00000011;
		}
		this.random = random;
	}

	public void generate()
		throws JSAFE_InvalidUseException
	{
		// Any failure during generation, including an invalid key, surfaces as
		// JSAFE_InvalidUseException.
		try {
			JCMPInteger publicExpo = 
				(JCMPInteger)arithmeticClass.newInstance();
			publicExpo.setValue(JA_Utilities.intToByteArray(public_expo));
			generateKeyPair(modulus_length, publicExpo, random);
		} catch (Exception e) {
			throw new JSAFE_InvalidUseException
				("Could not Generate the Key Pair at this time");
		}

	}

	public void generateReInit() {
	}

	private void generateKeyPair(int numBits, JCMPInteger publicExpo,
				SecureRandom random)
			throws JSAFE_InvalidKeyException
	{
		// The modulus bits are split between the primes, with q taking the odd bit: 1024 gives 512
		// and 512, while 1025 gives p 512 bits and q 513.
		int primeBits = (numBits) / 2;
		int qbits = (numBits + 1) / 2;
		try {
			JCMPInteger p = (JCMPInteger)arithmeticClass.newInstance();
			JCMPInteger q = (JCMPInteger)arithmeticClass.newInstance();
			JCMPInteger privateExpo = null;
			JCMPInteger modulus = null;
			JCMPInteger one = null;
			JCMPInteger zero = null;
			JCMPInteger qMinus1 = null;
			JA_RSAPrivateKey privKey = new JA_RSAPrivateKey();
			JA_RSAPublicKey pubKey = new JA_RSAPublicKey();
			byte[][]	vecKeyData = new byte[8][];

			byte[][]	vecPubKeyData = new byte[2][];
			one = (JCMPInteger)(arithmeticClass.newInstance());
			zero = (JCMPInteger)(arithmeticClass.newInstance());
			byte[] b = new byte[1];
			// zero is loaded from the single zero byte and one from the byte 1.
			zero.setValue(b);
			b[0] = 1;
			one.setValue(b);
			// p is redrawn until p-1 is not a multiple of the public exponent, then q likewise;
			// otherwise the exponent could have no inverse modulo (p-1)(q-1).
			while (true) {
				p.generatePrime(primeBits, random);
				JCMPInteger pMinus1 = p.subtract(one);
				/* p-1 and q-1 must not be divisible by the public exponent */
				if (pMinus1.modReduce(publicExpo).compareTo(zero)) continue;
				do {
					q.generatePrime(qbits, random);
					qMinus1 = q.subtract(one);
				} while (qMinus1.modReduce(publicExpo).compareTo(zero));
				JCMPInteger phi = pMinus1.multiply(qMinus1);
				modulus = p.multiply(q);
				// Two primes of these sizes may give a modulus one bit short; then both are drawn again.
				if (modulus.getBitLength() != numBits) continue;
				// privateExpo is the inverse of the public exponent modulo phi; a zero result
				// restarts the loop with new primes.
				privateExpo = publicExpo.modInvert(phi);
				if (privateExpo.compareTo(zero)) continue;
				vecKeyData[0] = modulus.toByteArray();
				vecKeyData[1] = publicExpo.toByteArray();
				vecKeyData[2] = privateExpo.toByteArray();
				vecKeyData[3] = p.toByteArray();
				vecKeyData[4] = q.toByteArray();
				// These are the CRT values d mod (p-1), d mod (q-1) and q inverse mod p, at
				// indices 5, 6 and 7 as decryptInit expects.
				vecKeyData[5] = privateExpo.modReduce(pMinus1).toByteArray();
				vecKeyData[6] = privateExpo.modReduce(qMinus1).toByteArray();
				vecKeyData[7] = q.modInvert(p).toByteArray();
				privKey.setKeyData("RSAPrivateKeyCRT", vecKeyData);
				// The public key data reuses the modulus and exponent arrays from the private key
				// data.
				vecPubKeyData[0] = vecKeyData[0];
				vecPubKeyData[1] = vecKeyData[1];
				pubKey.setKeyData("RSAPublicKey", vecPubKeyData);
				break;
			}
			setKeys(pubKey, privKey);
		} catch (InstantiationException ex) {
			throw new JSAFE_InvalidKeyException
					("Could not generate keys");
		} catch (IllegalAccessException ee) {
			throw new JSAFE_InvalidKeyException
					("Could not generate keys");
		} catch (JSAFE_UnimplementedException eee) {
			throw new JSAFE_InvalidKeyException
					("Could not generate keys");
		}
	}
}
