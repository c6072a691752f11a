/*
 * Finds, parses and builds ASN.1 algorithm identifiers, each a SEQUENCE holding an OBJECT
 * IDENTIFIER and then a parameter element. Decoding first scans forward from a given offset for a
 * 0x30 byte whose length field is followed by an 0x06 tag. It then passes that position to
 * ASN1.berDecode with four containers (sequence, OID, parameters, end marker) and returns the
 * transformation name that the OID container resolves. Encoding uses the same four-container
 * layout, filled from a name and a byte range of parameters.
 */
package COM.rsa.jsafe;

import COM.rsa.asn1.ASN1;
import COM.rsa.asn1.ASN1Container;
import COM.rsa.asn1.ASN_Exception;
import COM.rsa.asn1.EncodedContainer;
import COM.rsa.asn1.EndContainer;
import COM.rsa.asn1.OIDContainer;
import COM.rsa.asn1.SequenceContainer;

class JA_AlgID {

    /**
     * Decodes the first candidate identifier at or after offsetIn. A non-null params receives the
     * parameter bytes, and a missing candidate throws JSAFE_UnimplementedException.
     */
    static final String berDecodeAlgID(byte data[], int offsetIn, EncodedContainer params) throws ASN_Exception, JSAFE_UnimplementedException,
            JSAFE_InputException {
        int offset = findAlgID(data, offsetIn);
        return berDecode(data, offset, params);
    }

    /**
     * The transformation name of the algorithm identifier at or after offset. BER that names
     * nothing known ends in JSAFE_UnimplementedException.
     */
    static final String berDecodeName(byte data[], int offset) throws JSAFE_UnimplementedException {
        try {
            return berDecodeAlgID(data, offset, null);
        } catch (Exception e) {
            // A missing identifier and a failed decode both end here as one exception type, so
            // callers cannot tell them apart.
            throw new JSAFE_UnimplementedException("Unknown algorithm ID");
        }
    }

    // Finds a SEQUENCE whose first element is an OBJECT IDENTIFIER.
    private static int findAlgID(byte data[], int offsetIn) throws JSAFE_UnimplementedException {
        int offset = offsetIn;
        // A candidate needs at least a tag byte and one length byte, so the scan stops when fewer
        // than two bytes remain.
        while (offset + 1 < data.length) {
            if (data[offset] != 0x30) {
                offset++;
                continue;
            }
            // Example: data[10] is 0x30 and data[11] is 0x81, so inc is 2 and the byte tested for
            // the OID tag is data[10 + 1 + 2] = data[13].
            int inc = findLengthLen(data, offset + 1);
            // The bounds check keeps a length field that runs to the end of the array from reading
            // past it.
            if (offset + 1 + inc < data.length && data[offset + 1 + inc] == 0x06)
                return offset;
            // Only the tag and length bytes are skipped, so the scan continues into this
            // sequence's contents and can still find a nested identifier.
            offset += 1 + inc;
        }
        throw new JSAFE_UnimplementedException("Could not find given OID");
    }

    private static String berDecode(byte data[], int offset, EncodedContainer params) throws ASN_Exception, JSAFE_InputException {
        SequenceContainer seq = new SequenceContainer(0, true, 0);
        EndContainer endSeq = new EndContainer();

        OIDContainer oid = new OIDContainer(0, true, 0, null);
        EncodedContainer optional = null;
        // A local container fills the parameter slot when the caller gives none, so the container
        // list always has the same four entries.
        if (params == null) {
            optional = new EncodedContainer(130816, false, 0, null, 0, 0);
        } else {
            optional = params;
        }
        ASN1Container cont[] = {seq, oid, optional, endSeq};
        try {
            ASN1.berDecode(data, offset, cont);
        } catch (Exception e) {
            throw new JSAFE_InputException("Could not perform BER decode");
        }
        return oid.transformation;
    }

    // Number of bytes taken by the BER length field starting at offset.
    private static int findLengthLen(byte data[], int offset) {
        int i = data[offset] & 0xff;
        switch (i) {
            case 0x81: return 2;
            case 0x82: return 3;
            case 0x83: return 4;
            case 0x84: return 5;
            default: return 1;
        }
    }

    /**
     * Builds the DER SEQUENCE for transformation with parameter bytes data[offset] to data[offset
     * + len - 1]. The second EncodedContainer argument is true exactly when data is non-null.
     */
    static final byte[] derEncodeAlgID(String transformation, byte[] data, int offset, int len) throws JSAFE_InputException {

        SequenceContainer seq = new SequenceContainer(0, true, 0);
        EndContainer endSeq = new EndContainer();

        OIDContainer oid = new OIDContainer(0, true, 0, transformation);
        EncodedContainer params = new EncodedContainer(130816, data != null, 5, data, offset, len);

        ASN1Container cont[] = {seq, oid, params, endSeq};
        byte[] out = null;
        try {
            // Encoding errors from the ASN1 library surface as JSAFE_InputException.
            out = ASN1.derEncode(cont);
        } catch (Exception e) {
            throw new JSAFE_InputException("Could not perform BER decode");
        }
        return out;
    }
}
