/*
 * Thrown by the factories here when a name, device or combination cannot be built, and used to
 * rewrap other failures that happen while building.
 */
package COM.rsa.jsafe;

/**
 * A NoSuchAlgorithmException, so that JSAFE_SecureRandom.getInstance(String, String) may throw it
 * where it hides java.security.SecureRandom.getInstance(String, String).
 */
public class JSAFE_UnimplementedException extends java.security.NoSuchAlgorithmException
{
  public JSAFE_UnimplementedException(String message)
  {
    super(message);
  }
}
