package COM.rsa.jsafe;

import java.security.SecureRandom;

/**
 * Integer operations with modular arithmetic and prime generation. Extends Cloneable and
 * redeclares clone so that implementations can be copied through this interface type.
 */
public interface JCMPInteger
    extends Cloneable
{

    boolean compareTo(JCMPInteger jcmpinteger);

    boolean lessThan(JCMPInteger jcmpinteger);

    JCMPInteger add(JCMPInteger jcmpinteger);

    JCMPInteger subtract(JCMPInteger jcmpinteger);

    JCMPInteger multiply(JCMPInteger jcmpinteger);

    JCMPInteger divide(JCMPInteger jcmpinteger);

    JCMPInteger modReduce(JCMPInteger jcmpinteger);

    JCMPInteger modInvert(JCMPInteger jcmpinteger);

    JCMPInteger modExp(JCMPInteger jcmpinteger, JCMPInteger jcmpinteger1);

    JCMPInteger modMultiply(JCMPInteger jcmpinteger, JCMPInteger jcmpinteger1);

    JCMPInteger modExpCRT(JCMPInteger jcmpinteger, JCMPInteger jcmpinteger1, JCMPInteger jcmpinteger2, JCMPInteger jcmpinteger3, JCMPInteger jcmpinteger4);

    JCMPInteger buildPrime();

    int getBitLength();

    void setValue(byte abyte0[]);

    void generatePrime(int i, SecureRandom securerandom);

    byte[] toByteArray();

    byte[] toFixedLenByteArray(int i)
        throws JSAFE_InputException;

    void obfuscate();

    void deobfuscate();

    Object clone()
        throws CloneNotSupportedException;

    void clearSensitiveData();
}
