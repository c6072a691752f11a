/*
 * Checked exception for bytes or containers that the encoder and decoder cannot handle.
 */
package COM.rsa.asn1;

public class ASN_Exception extends Exception
{
  public ASN_Exception(String message)
  {
    super(message);
  }
}
