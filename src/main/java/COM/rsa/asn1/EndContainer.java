/*
 * Marker that ends a SEQUENCE in container arrays; it carries no data.
 */
package COM.rsa.asn1;

/**
 * Closes the SEQUENCE opened last.
 */
public class EndContainer extends ASN1Container
{
  public EndContainer()
  {
    super(0, null, 0, 0);
  }
}
