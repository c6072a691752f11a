/*
 * Checked exception that carries nothing but its message text.
 */
package COM.rsa.jsafe;

public class JSAFE_InvalidArithmeticException extends Exception
{
  public JSAFE_InvalidArithmeticException(String message)
  {
    super(message);
  }
}
