package COM.rsa.jsafe;

/**
 * The key that the symmetric ciphers take.
 */
public class JSAFE_SecretKey
{
}
