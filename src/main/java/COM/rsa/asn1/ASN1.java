/*
 * Converts between an array of container objects and ASN.1 bytes. derEncode walks the array and
 * writes each element; berDecode walks it, reads elements from a buffer and points each container
 * at what it found. SequenceContainer and EndContainer bracket the elements of a SEQUENCE. While
 * encoding, the inner bytes go to a separate stream so that the outer length is known before it is
 * written. In both directions every SequenceContainer needs a later EndContainer.
 */
package COM.rsa.asn1;

import java.io.ByteArrayOutputStream;
import java.util.Stack;

/**
 * DER encoder and BER decoder driven by an array of containers. A SequenceContainer opens a
 * SEQUENCE and an EndContainer closes it. The same container object may stand at several places in
 * one array, so the nesting is kept here and not in the containers. Lengths are definite: the short
 * form under 128, and 0x81 to 0x84 followed by one to four length bytes above.
 */
public final class ASN1
{
  /**
   * No instances are made; only the static methods are used.
   */
  private ASN1()
  {
  }

  public static byte[] derEncode(ASN1Container[] containers)
    throws ASN_Exception
  {
    // Each open SEQUENCE parks the stream it interrupted here, so the top of the stack is the
    // parent of the current stream.
    Stack open = new Stack();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < containers.length; i++) {
      ASN1Container c = containers[i];
      if (c instanceof SequenceContainer) {
        open.push(out);
        out = new ByteArrayOutputStream();
      }
      else if (c instanceof EndContainer) {
        if (open.empty()) throw new ASN_Exception("End without a sequence");
        byte[] contents = out.toByteArray();
        out = (ByteArrayOutputStream) open.pop();
        // The length is known only once the sequence closes, so tag 0x30 and the length go in
        // front of the collected contents on the parent stream.
        writeElement(out, 0x30, contents);
      }
      else if (c instanceof EncodedContainer) {
        if (((EncodedContainer) c).present) {
          // Encoded containers are copied as they stand, with no tag or length added.
          out.write(c.data, c.dataOffset, c.dataLen);
        }
      }
      else {
        writeElement(out, c.universalTag, c.getContents());
      }
    }
    if (!open.empty()) throw new ASN_Exception("Sequence not closed");
    return out.toByteArray();
  }

  private static void writeElement(ByteArrayOutputStream out, int tag, byte[] contents)
  {
    out.write(tag);
    int len = contents.length;
    if (len < 128) {
      out.write(len);
    }
    else {
      // count is the fewest bytes that hold len. For 300, which is 0x12C and above 0xFF, count is
      // 2 and the header is 82 01 2C.
      int count = (len > 0xFFFFFF) ? 4 : (len > 0xFFFF) ? 3 : (len > 0xFF) ? 2 : 1;
      out.write(0x80 | count);
      for (int shift = 8 * (count - 1); shift >= 0; shift -= 8) {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so each step writes one byte of
        // len, highest first.
        out.write(len >>> shift);
      }
    }
    out.write(contents, 0, len);
  }

  /**
   * Reads the elements that the containers describe from offset on. Each container is pointed at
   * its contents inside data. Bytes after the outermost element are ignored.
   */
  public static void berDecode(byte[] data, int offset, ASN1Container[] containers)
    throws ASN_Exception
  {
    // ends[depth] is where the innermost open sequence ends.
    int[] ends = new int[containers.length + 1];
    int depth = 0;
    // At the top level the only bound is the end of the buffer.
    ends[0] = data.length;
    int pos = offset;
    for (int i = 0; i < containers.length; i++) {
      ASN1Container c = containers[i];
      if (c instanceof EndContainer) {
        // An EndContainer must fall exactly where its sequence's contents end, which catches both
        // extra and missing elements inside a sequence.
        if ((depth == 0) || (pos != ends[depth])) {
          throw new ASN_Exception("Sequence does not end here");
        }
        depth--;
        continue;
      }
      int end = ends[depth];
      // An optional encoded element counts as absent only when its sequence has no bytes left; its
      // tag is never checked.
      if ((c instanceof EncodedContainer) && (pos >= end)) {
        if (!((EncodedContainer) c).optional) throw new ASN_Exception("Element missing");
        c.setContents(null, 0, 0);
        continue;
      }
      if (pos + 2 > end) throw new ASN_Exception("Element past the end of the data");
      // The length field: one byte, or 0x81 to 0x84 followed by that many bytes.
      int first = data[pos + 1] & 0xFF;
      int start = pos + 2;
      long len = first;
      if (first >= 0x80) {
        int count = first & 0x7F;
        // A bare 0x80, the indefinite form, is rejected, and so are more than four length bytes.
        if ((count == 0) || (count > 4) || (start + count > end)) {
          throw new ASN_Exception("Unsupported length");
        }
        len = 0;
        for (int j = 0; j < count; j++) {
          len = (len << 8) | (data[start++] & 0xFF);
        }
      }
      // len is a long, so four length bytes cannot wrap negative before this check.
      if (len > end - start) throw new ASN_Exception("Length past the end of the data");
      if (c instanceof EncodedContainer) {
        // For an encoded container the range covers tag, length and contents, so it can be decoded
        // again on its own, as JA_DES does.
        c.setContents(data, pos, (int) (start + len - pos));
        pos = start + (int) len;
        continue;
      }
      if ((data[pos] & 0xFF) != c.universalTag) throw new ASN_Exception("Unexpected tag");
      c.setContents(data, start, (int) len);
      if (c instanceof SequenceContainer) {
        // A sequence is entered, not skipped: its end is pushed and reading goes on at its first
        // inner element.
        ends[++depth] = start + (int) len;
        pos = start;
      }
      else {
        pos = start + (int) len;
      }
    }
  }
}
