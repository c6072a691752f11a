/*
 * Checked exception, message only, for calls made in a state that forbids them.
 */
package COM.rsa.jsafe;

public class JSAFE_InvalidUseException extends Exception
{
  public JSAFE_InvalidUseException(String message)
  {
    super(message);
  }
}
