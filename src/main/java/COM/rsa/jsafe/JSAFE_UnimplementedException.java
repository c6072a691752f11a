package COM.rsa.jsafe;

public class JSAFE_UnimplementedException extends Exception
{
  public JSAFE_UnimplementedException(String message)
  {
    super(message);
  }
}
