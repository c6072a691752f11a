/*
 * Checked exception that carries only a message, passed unchanged to Exception.
 */
package COM.rsa.jsafe;

public class JSAFE_PaddingException extends Exception
{
  public JSAFE_PaddingException(String message)
  {
    super(message);
  }
}
