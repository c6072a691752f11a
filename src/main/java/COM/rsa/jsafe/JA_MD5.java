/*
 * Computes MD5 digests step by step: digestInit loads the starting chaining words, digestUpdate
 * gathers input into 64-byte blocks and passes each full block to MD5Transform, and digestFinal
 * adds the padding and the bit length, then writes the 16-byte result. These methods share the
 * chaining words, the bit count and the partial-block buffer, so calls must run init, then any
 * number of updates, then final. derEncode puts a fixed 18-byte header in front of a digest, and
 * clearSensitiveData zeroes the buffers.
 */
package COM.rsa.jsafe;

final class JA_MD5
  implements JA_AlgaeDigest
{
  /**
   * Four 32-bit chaining words; MD5Transform adds each block's result into them, and digestFinal
   * writes them out as the digest.
   */
  private int state[] = new int[4];
  /**
   * Scratch space for the 16 little-endian words of the block being transformed;
   * clearSensitiveData zeroes it.
   */
  private int xArray[] = new int[16];
  /**
   * Total input length in bits, not bytes; (count >> 3) mod 64 is the number of bytes waiting in
   * contextBuffer.
   */
  private long count;
  /**
   * Holds an unfinished 64-byte block between digestUpdate calls.
   */
  private byte[] contextBuffer = new byte[64];
  /**
   * derEncode copies these 18 bytes before the 16 digest bytes, which gives the 34 reported by
   * getEncodedDigestSize.
   */
  private static final byte[] ENCODE_PREFIX = { 48, 32, 48, 12, 6, 8, 42, -122, 72, -122, -9, 13, 2, 5, 5, 0, 4, 16 };
  private int objectState;
  private static final int NOT_INITIALIZED = 1;
  private static final int MD5_INITIALIZED = 2;

  private static final int MD5_FINALIZED = 3;

  private static final int MD5_OUTPUT_SIZE = 16;

  /**
   * Left-rotation amounts, four for each of the four rounds in MD5Transform.
   */
  private static final int S11 = 7;
  private static final int S12 = 12;
  private static final int S13 = 17;
  private static final int S14 = 22;
  private static final int S21 = 5;
  private static final int S22 = 9;
  private static final int S23 = 14;
  private static final int S24 = 20;
  private static final int S31 = 4;
  private static final int S32 = 11;
  private static final int S33 = 16;
  private static final int S34 = 23;
  private static final int S41 = 6;
  private static final int S42 = 10;
  private static final int S43 = 15;
  private static final int S44 = 21;

  JA_MD5()
  {
  }

  /**
   * Accepts null or an empty array and rejects any parameter, since MD5 takes none.
   */
  JA_MD5(int[] params)
    throws JSAFE_InvalidParameterException
  {
    if ((params != null) && (params.length != 0))
    {
      throw new JSAFE_InvalidParameterException("Wrong Number of parameters: expected none");
    }
  }

  public void setParameters(int[] params)
    throws JSAFE_InvalidParameterException
  {
    if ((params != null) && (params.length != 0))
    {
      throw new JSAFE_InvalidParameterException("Wrong Number of parameters: expected none");
    }
  }

  public int[] getParameters()
  {
    return new int[0];
  }

  public String getAlgorithm()
  {
    return "MD5";
  }

  /**
   * Any failure from the encoder is caught and returned as null.
   */
  public byte[] getDERAlgorithmID()
  {
    byte[] result; try {
      result = JA_AlgID.derEncodeAlgID("MD5", null, 0, 0);
    } catch (Exception iae) {
      result = null;
    }
    return result;
  }

  public int getDigestSize()
  {
    return MD5_OUTPUT_SIZE;
  }

  public int getEncodedDigestSize()
  {
    return ENCODE_PREFIX.length + MD5_OUTPUT_SIZE;
  }

  /**
   * Each array is copied so the clone and the original can take further updates on their own, for
   * example to finish one while still hashing into the other.
   */
  public Object clone() throws CloneNotSupportedException
  {
    JA_MD5 clone_md5 = new JA_MD5();

    clone_md5.state = this.state.clone();

    clone_md5.xArray = this.xArray.clone();

    clone_md5.count = this.count;

    clone_md5.contextBuffer = this.contextBuffer.clone();

    clone_md5.objectState = this.objectState;

    return clone_md5;
  }

  /**
   * Must run before the first digestUpdate, and again before reuse after digestFinal: the
   * constructors leave state at zero and digestFinal does not reset it.
   */
  public void digestInit()
  {
    this.count = 0L;

    // The standard MD5 starting values for the four chaining words.
    this.state[0] = 1732584193;
    this.state[1] = -271733879;
    this.state[2] = -1732584194;
    this.state[3] = 271733878;
  }

  public void digestUpdate(byte[] input, int offset, int inputLen)
  {
    // A zero or negative length changes nothing, not even count.
    if (inputLen <= 0) {
      return;
    }

    // Example: after 100 bytes, count is 800, so index is 100 mod 64 = 36 and partLen is 28 bytes
    // to complete the block.
    int index = (int)this.count >> 3 & 0x3F;
    int partLen = 64 - index;

    // count moves forward here, but index and partLen were already taken from the old value.
    this.count += ((long) inputLen << 3);
    int i;
    // Continuing with inputLen 100: 28 bytes fill the buffer and are transformed, 72 remain, one
    // full block is transformed straight from input, and the last 8 are buffered at index 0.
    if (inputLen >= partLen) {
      if (index != 0) {
        for (i = index; i < 64; ) {
          this.contextBuffer[i] = input[offset];
          i++; offset++;
        }
        MD5Transform(this.contextBuffer, 0);

        inputLen -= partLen;
        index = 0;
      }
      // Whole blocks are transformed in place from the caller's array, with no copy into
      // contextBuffer.
      while (inputLen >= 64) {
        MD5Transform(input, offset);
        inputLen -= 64;
        offset += 64;
      }

    }

    // The remaining bytes, fewer than 64 here, go into the buffer at index for the next call.
    for (i = inputLen; i > 0; ) {
      this.contextBuffer[index] = input[offset];
      i--; index++; offset++;
    }
  }

  /**
   * Writes 16 bytes at output[offset] and returns 16; the object then holds the final state and
   * needs digestInit before a new message.
   */
  public int digestFinal(byte[] output, int offset)
  {
    byte[] bits = new byte[8];

    int index = (int)(this.count >> 3 & 0x3F);
    // Padding brings the buffered length to 56 mod 64, which leaves exactly 8 bytes for the
    // length: index 36 gives 20 pad bytes, and index 60 gives 60, since 60 + 60 = 120 = 56 + 64.
    int padLen = index < 56 ? 56 - index : 120 - index;

    byte[] paddingArray = new byte[padLen];

    // The first pad byte is 0x80, a single 1 bit; the rest stay zero.
    paddingArray[0] = -128;

    // The bit count is taken little-endian before padding, because the digestUpdate calls below
    // add to count.
    bits[0] = (byte)(this.count & 0xFF);
    bits[1] = (byte)(this.count >> 8 & 0xFF);
    bits[2] = (byte)(this.count >> 16 & 0xFF);
    bits[3] = (byte)(this.count >> 24 & 0xFF);
    bits[4] = (byte)(this.count >> 32 & 0xFF);
    bits[5] = (byte)(this.count >> 40 & 0xFF);
    bits[6] = (byte)(this.count >> 48 & 0xFF);
    bits[7] = (byte)(this.count >> 56 & 0xFF);

    digestUpdate(paddingArray, 0, padLen);
    // These 8 bytes complete the last block, so the buffer ends up empty and state holds the
    // result.
    digestUpdate(bits, 0, 8);

    int i = 0;
    // Each chaining word is written least significant byte first.
    while (i < 4) {
      output[offset] = (byte)(this.state[i] & 0xFF);
      output[(offset + 1)] = (byte)(this.state[i] >> 8 & 0xFF);
      output[(offset + 2)] = (byte)(this.state[i] >> 16 & 0xFF);
      output[(offset + 3)] = (byte)(this.state[i] >> 24 & 0xFF);

      i++; offset += 4;
    }

    return MD5_OUTPUT_SIZE;
  }

  /**
   * Expects 34 free bytes in output at outputOffset and 16 digest bytes at digestOffset; returns
   * 34.
   */
  public int derEncode(byte[] digest, int digestOffset, byte[] output, int outputOffset)
  {
    int i = 0;
    int encodedLength = ENCODE_PREFIX.length + MD5_OUTPUT_SIZE;
    while (i < ENCODE_PREFIX.length) {
      output[outputOffset] = ENCODE_PREFIX[i];
      i++; outputOffset++;
    }
    // i carries on from the prefix length, so this loop copies exactly 16 digest bytes.
    while (i < encodedLength) {
      output[outputOffset] = digest[digestOffset];
      i++; outputOffset++; digestOffset++;
    }

    return encodedLength;
  }

  /**
   * Reads 64 bytes of block starting at offset; the caller must make sure they are present.
   */
  private void MD5Transform(byte[] block, int offset)
  {
    int a = this.state[0];
    int b = this.state[1];
    int c = this.state[2];
    int d = this.state[3];

    // Bytes are joined little-endian: bytes 01 02 03 04 give the word 0x04030201.
    for (int i = 0; i < 16; ) {
      this.xArray[i] =
        ((
        block[offset] & 0xFF) | (
        (block[(offset + 1)] & 0xFF) << 8) | (
        (block[(offset + 2)] & 0xFF) << 16) | (
        (block[(offset + 3)] & 0xFF) << 24));
      i++; offset += 4;
    }

    // Four rounds of sixteen steps; each step updates one of a, b, c, d in the rotating order a,
    // d, c, b, using one message word, a shift and a constant.
    a = FF(a, b, c, d, this.xArray[0], S11, -680876936);
    d = FF(d, a, b, c, this.xArray[1], S12, -389564586);
    c = FF(c, d, a, b, this.xArray[2], S13, 606105819);
    b = FF(b, c, d, a, this.xArray[3], S14, -1044525330);
    a = FF(a, b, c, d, this.xArray[4], S11, -176418897);
    d = FF(d, a, b, c, this.xArray[5], S12, 1200080426);
    c = FF(c, d, a, b, this.xArray[6], S13, -1473231341);
    b = FF(b, c, d, a, this.xArray[7], S14, -45705983);
    a = FF(a, b, c, d, this.xArray[8], S11, 1770035416);
    d = FF(d, a, b, c, this.xArray[9], S12, -1958414417);
    c = FF(c, d, a, b, this.xArray[10], S13, -42063);
    b = FF(b, c, d, a, this.xArray[11], S14, -1990404162);
    a = FF(a, b, c, d, this.xArray[12], S11, 1804603682);
    d = FF(d, a, b, c, this.xArray[13], S12, -40341101);
    c = FF(c, d, a, b, this.xArray[14], S13, -1502002290);
    b = FF(b, c, d, a, this.xArray[15], S14, 1236535329);

    a = GG(a, b, c, d, this.xArray[1], S21, -165796510);
    d = GG(d, a, b, c, this.xArray[6], S22, -1069501632);
    c = GG(c, d, a, b, this.xArray[11], S23, 643717713);
    b = GG(b, c, d, a, this.xArray[0], S24, -373897302);
    a = GG(a, b, c, d, this.xArray[5], S21, -701558691);
    d = GG(d, a, b, c, this.xArray[10], S22, 38016083);
    c = GG(c, d, a, b, this.xArray[15], S23, -660478335);
    b = GG(b, c, d, a, this.xArray[4], S24, -405537848);
    a = GG(a, b, c, d, this.xArray[9], S21, 568446438);
    d = GG(d, a, b, c, this.xArray[14], S22, -1019803690);
    c = GG(c, d, a, b, this.xArray[3], S23, -187363961);
    b = GG(b, c, d, a, this.xArray[8], S24, 1163531501);
    a = GG(a, b, c, d, this.xArray[13], S21, -1444681467);
    d = GG(d, a, b, c, this.xArray[2], S22, -51403784);
    c = GG(c, d, a, b, this.xArray[7], S23, 1735328473);
    b = GG(b, c, d, a, this.xArray[12], S24, -1926607734);

    a = HH(a, b, c, d, this.xArray[5], S31, -378558);
    d = HH(d, a, b, c, this.xArray[8], S32, -2022574463);
    c = HH(c, d, a, b, this.xArray[11], S33, 1839030562);
    b = HH(b, c, d, a, this.xArray[14], S34, -35309556);
    a = HH(a, b, c, d, this.xArray[1], S31, -1530992060);
    d = HH(d, a, b, c, this.xArray[4], S32, 1272893353);
    c = HH(c, d, a, b, this.xArray[7], S33, -155497632);
    b = HH(b, c, d, a, this.xArray[10], S34, -1094730640);
    a = HH(a, b, c, d, this.xArray[13], S31, 681279174);
    d = HH(d, a, b, c, this.xArray[0], S32, -358537222);
    c = HH(c, d, a, b, this.xArray[3], S33, -722521979);
    b = HH(b, c, d, a, this.xArray[6], S34, 76029189);
    a = HH(a, b, c, d, this.xArray[9], S31, -640364487);
    d = HH(d, a, b, c, this.xArray[12], S32, -421815835);
    c = HH(c, d, a, b, this.xArray[15], S33, 530742520);
    b = HH(b, c, d, a, this.xArray[2], S34, -995338651);

    a = II(a, b, c, d, this.xArray[0], S41, -198630844);
    d = II(d, a, b, c, this.xArray[7], S42, 1126891415);
    c = II(c, d, a, b, this.xArray[14], S43, -1416354905);
    b = II(b, c, d, a, this.xArray[5], S44, -57434055);
    a = II(a, b, c, d, this.xArray[12], S41, 1700485571);
    d = II(d, a, b, c, this.xArray[3], S42, -1894986606);
    c = II(c, d, a, b, this.xArray[10], S43, -1051523);
    b = II(b, c, d, a, this.xArray[1], S44, -2054922799);
    a = II(a, b, c, d, this.xArray[8], S41, 1873313359);
    d = II(d, a, b, c, this.xArray[15], S42, -30611744);
    c = II(c, d, a, b, this.xArray[6], S43, -1560198380);
    b = II(b, c, d, a, this.xArray[13], S44, 1309151649);
    a = II(a, b, c, d, this.xArray[4], S41, -145523070);
    d = II(d, a, b, c, this.xArray[11], S42, -1120210379);
    c = II(c, d, a, b, this.xArray[2], S43, 718787259);
    b = II(b, c, d, a, this.xArray[9], S44, -343485551);

    // Adding instead of assigning chains this block onto all earlier ones; int overflow wraps,
    // which gives the needed sum mod 2^32.
    this.state[0] += a;
    this.state[1] += b;
    this.state[2] += c;
    this.state[3] += d;
  }

  /**
   * Each helper adds a bitwise function of b, c and d, plus the word and the constant, to a,
   * rotates left by s, then adds b; FF takes c or d according to each bit of b.
   */
  private int FF(int a, int b, int c, int d, int x, int s, int ac)
  {
    a += (b & c | ~b & d) + x + ac;
    return (a << s | a >>> 32 - s) + b;
  }

  /**
   * Takes b or c according to each bit of d.
   */
  private int GG(int a, int b, int c, int d, int x, int s, int ac)
  {
    a += (b & d | c & ~d) + x + ac;
    return (a << s | a >>> 32 - s) + b;
  }

  /**
   * Parity of b, c and d.
   */
  private int HH(int a, int b, int c, int d, int x, int s, int ac)
  {
    a += (b ^ c ^ d) + x + ac;
    return (a << s | a >>> 32 - s) + b;
  }

  /**
   * Uses c XOR (b OR NOT d).
   */
  private int II(int a, int b, int c, int d, int x, int s, int ac)
  {
    a += (c ^ (b | ~d)) + x + ac;
    return (a << s | a >>> 32 - s) + b;
  }

  /**
   * Zeroes the buffer, the chaining words and the scratch words; digestInit is needed before
   * further use.
   */
  public void clearSensitiveData()
  {
    for (int i = 0; i < this.contextBuffer.length; i++) {
      this.contextBuffer[i] = 0;
    }

    for (int i = 0; i < this.state.length; i++) {
      this.state[i] = 0;
    }

    for (int i = 0; i < this.xArray.length; i++) {
      this.xArray[i] = 0;
    }

    this.objectState = NOT_INITIALIZED;
  }

  /**
   * Runs clearSensitiveData when the object is garbage collected.
   */
  protected void finalize()
  {
    clearSensitiveData();
  }
}
