/*
 * Checked exception, message only, for input that cannot be taken, such as undecodable BER or
 * too-large values.
 */
package COM.rsa.jsafe;

public class JSAFE_InputException extends Exception
{
  public JSAFE_InputException(String message)
  {
    super(message);
  }
}
