/*
 * Checked exception, message only, for unusable keys, such as a 7-byte DES key at init.
 */
package COM.rsa.jsafe;

public class JSAFE_InvalidKeyException extends Exception
{
  public JSAFE_InvalidKeyException(String message)
  {
    super(message);
  }
}
