/*
 * Declares integer arithmetic in which every operand, modulus and result is another JCMPInteger,
 * plus prime generation, conversion to and from byte arrays, cloning and clearing.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

public interface JCMPInteger
    extends Cloneable
{

    boolean compareTo(JCMPInteger x);

    boolean lessThan(JCMPInteger x);

    JCMPInteger add(JCMPInteger x);

    JCMPInteger subtract(JCMPInteger x);

    JCMPInteger multiply(JCMPInteger x);

    JCMPInteger divide(JCMPInteger x);

    JCMPInteger modReduce(JCMPInteger modulus);

    JCMPInteger modInvert(JCMPInteger modulus);

    JCMPInteger modExp(JCMPInteger exponent, JCMPInteger modulus);

    JCMPInteger modMultiply(JCMPInteger x, JCMPInteger modulus);

    JCMPInteger modExpCRT(JCMPInteger p, JCMPInteger q, JCMPInteger dP, JCMPInteger dQ, JCMPInteger qInv);

    JCMPInteger buildPrime();

    int getBitLength();

    void setValue(byte magnitude[]);

    void generatePrime(int bits, SecureRandom random);

    byte[] toByteArray();

    /**
     * Unlike toByteArray, this may throw JSAFE_InputException, which callers must catch or
     * declare.
     */
    byte[] toFixedLenByteArray(int len)
        throws JSAFE_InputException;

    void obfuscate();

    void deobfuscate();

    /**
     * Redeclared from Object so callers can clone through the interface; it may still throw
     * CloneNotSupportedException.
     */
    Object clone()
        throws CloneNotSupportedException;

    void clearSensitiveData();
}
