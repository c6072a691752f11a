package COM.rsa.jsafe;

/**
 * Algorithm parameters for key pair generation. RSA takes none, so JA_RSAKeyPair accepts only null.
 */
public abstract class JSAFE_Parameters
{
}
