/*
 * Checked exception, message only, declared by setIV, generateIV and symmetric cipher operations.
 */
package COM.rsa.jsafe;

public class JSAFE_IVException extends Exception
{
  public JSAFE_IVException(String message)
  {
    super(message);
  }
}
