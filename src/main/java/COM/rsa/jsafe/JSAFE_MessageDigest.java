/*
 * Builds message digests by name and decodes encoded DigestInfo structures. getInstance asks the
 * transformation parser for a digest algorithm object and wraps it in JG_Digest. The declared
 * methods are then used as digestInit, any number of digestUpdate calls and digestFinal, with
 * derEncode writing an encoded form of a digest.
 */
package COM.rsa.jsafe;

import COM.rsa.asn1.ASN1;
import COM.rsa.asn1.ASN1Container;
import COM.rsa.asn1.EncodedContainer;
import COM.rsa.asn1.EndContainer;
import COM.rsa.asn1.OIDContainer;
import COM.rsa.asn1.OctetStringContainer;
import COM.rsa.asn1.SequenceContainer;

/**
 * A message digest. JG_Digest is the implementation.
 */
public abstract class JSAFE_MessageDigest
{
  /**
   * "MD5" or "SHA1" on the "Java" device.
   */
  public static JSAFE_MessageDigest getInstance(String transformation, String device)
    throws JSAFE_UnimplementedException
  {
    Object digest = JA_ParseTransformation.buildAlgorithm(transformation, "", device,
                                                          JA_AlgaeDigest.class);
    // Any failure in JG_Digest.getInstance, checked or not, is reported as
    // JSAFE_UnimplementedException with the same message.
    try {
      return JG_Digest.getInstance((JA_AlgaeDigest) digest);
    } catch (Exception e) {
      throw new JSAFE_UnimplementedException(e.getMessage());
    }
  }

  /**
   * Decodes the DigestInfo (SEQUENCE { AlgorithmIdentifier, OCTET STRING }) at offset and returns
   * a copy of the digest bytes.
   */
  public static byte[] berDecodeDigest(byte[] data, int offset)
    throws JSAFE_InputException
  {
    SequenceContainer sq = new SequenceContainer(0, true, 0);
    EndContainer en = new EndContainer();
    OIDContainer oid = new OIDContainer(0, true, 0, null);
    EncodedContainer params = new EncodedContainer(0x1FF00, false, 5, null, 0, 0);
    OctetStringContainer digest = new OctetStringContainer(0, true, 0, null, 0, 0);
    // The containers are listed in the order the encoding is read: outer sequence, inner sequence,
    // algorithm OID, parameters, end of inner sequence, digest octets, end of outer sequence. The
    // one SequenceContainer object serves for both sequences.
    ASN1Container[] reader = { sq, sq, oid, params, en, digest, en };
    try {
      ASN1.berDecode(data, offset, reader);
    } catch (Exception e) {
      throw new JSAFE_InputException("Could not perform BER decode");
    }
    // dataOffset and dataLen locate the digest inside digest.data; the copy gives the caller an
    // array of exactly the digest length.
    byte[] out = new byte[digest.dataLen];
    System.arraycopy(digest.data, digest.dataOffset, out, 0, digest.dataLen);
    return out;
  }

  public abstract byte[] getDERAlgorithmID();

  public abstract String getDevice();

  public abstract String getAlgorithm();

  public abstract int getDigestSize();

  public abstract int getEncodedDigestSize();

  public abstract int[] getParameters();

  public abstract Object clone() throws CloneNotSupportedException;

  public abstract void digestInit();

  public abstract void digestUpdate(byte[] data, int offset, int len)
    throws JSAFE_InvalidUseException;

  public abstract int digestFinal(byte[] outBuf, int outBufOffset)
    throws JSAFE_InvalidUseException;

  public abstract int derEncode(byte[] digest, int digestOffset, byte[] outBuf, int outBufOffset);

  public abstract void clearSensitiveData();
}
