/*
 * SEQUENCE marker with tag 0x30; ASN1 collects its elements and computes its length.
 */
package COM.rsa.asn1;

/**
 * Opens a SEQUENCE. The containers after it, up to the matching EndContainer, are its elements.
 */
public class SequenceContainer extends ASN1Container
{
  public SequenceContainer(int special, boolean present, int tag)
  {
    super(0x30, null, 0, 0);
  }
}
