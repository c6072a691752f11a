/*
 * Checked exception, message only, declared where algorithm or generation parameters are set.
 */
package COM.rsa.jsafe;

public class JSAFE_InvalidParameterException extends Exception
{
  public JSAFE_InvalidParameterException(String message)
  {
    super(message);
  }
}
