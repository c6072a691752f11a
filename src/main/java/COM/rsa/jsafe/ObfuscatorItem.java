package COM.rsa.jsafe;

class ObfuscatorItem
{
  private Object data;
  private int dataType;
  private boolean obfuscated = false;
  private Object xor;

  /**
   * Keeps the given reference as data; dataType is 0 to 3 for byte, short, int and long arrays and
   * 4 for anything else.
   */
  protected ObfuscatorItem(Object data)
  {
    this.data = data;
    if(data instanceof byte[])
      dataType = 0;
    else if(data instanceof short[])
      dataType = 1;
    else if(data instanceof int[])
      dataType = 2;
    else if(data instanceof long[])
      dataType = 3;
    else
      dataType = 4;
  }

  /**
   * XORs element by element in place, acting only when both arguments are arrays of the same
   * primitive type; xor must be at least as long as data.
   */
  private static void xorArray(Object data, Object xor) {
    int i;
    if(data instanceof byte[] && xor instanceof byte[])
    {
      byte[] bd = (byte[])data;
      byte[] bx = (byte[])xor;
      for(i = 0; i < bd.length; i++)
        bd[i] ^= bx[i];
    }
    if(data instanceof short[] && xor instanceof short[])
    {
      short[] sd = (short[])data;
      short[] sx = (short[])xor;
      for(i = 0; i < sd.length; i++)
        sd[i] ^= sx[i];
    }
    if(data instanceof int[] && xor instanceof int[])
    {
      int[] id = (int[])data;
      int[] ix = (int[])xor;
      for(i = 0; i < id.length; i++)
        id[i] ^= ix[i];
    }
    if(data instanceof long[] && xor instanceof long[])
    {
      long[] ld = (long[]) data;
      long[] lx = (long[]) xor;
      for(i = 0; i < ld.length; i++)
        ld[i] ^= lx[i];
    }
  }

  /**
   * Writes each element big-endian, so the short 0x1234 becomes the bytes 0x12, 0x34; a byte array
   * is cloned, and any other type gives null.
   */
  private static byte[] makeByteArray(Object data) {
    int i;
    byte[] bytes;
    if(data instanceof byte[])
    {
      bytes = ((byte[])data).clone();
      return bytes;
    }
    if(data instanceof short[])
    {
      bytes = new byte[2 * ((short[])data).length];
      for(i = 0; i < ((short[])data).length; i++)
      {
        bytes[2*i] = (byte)(((short[])data)[i]>>>8);
        bytes[2*i+1] = (byte)(((short[])data)[i]);
      }
      return bytes;
    }
    if(data instanceof int[])
    {
      bytes = new byte[4 * ((int[])data).length];
      for(i = 0; i < ((int[])data).length; i++)
      {
        bytes[4*i] = (byte)(((int[])data)[i]>>>24);
        bytes[4*i+1] = (byte)(((int[])data)[i]>>>16);
        bytes[4*i+2] = (byte)(((int[])data)[i]>>>8);
        bytes[4*i+3] = (byte)(((int[])data)[i]);
      }
      return bytes;
    }
    if(data instanceof long[])
    {
      bytes = new byte[8 * ((long[])data).length];
      for(i = 0; i < ((long[])data).length; i++)
      {
        bytes[8*i] = (byte)(((long[])data)[i]>>>56);
        bytes[8*i+1] = (byte)(((long[])data)[i]>>>48);
        bytes[8*i+2] = (byte)(((long[])data)[i]>>>40);
        bytes[8*i+3] = (byte)(((long[])data)[i]>>>32);
        bytes[8*i+4] = (byte)(((long[])data)[i]>>>24);
        bytes[8*i+5] = (byte)(((long[])data)[i]>>>16);
        bytes[8*i+6] = (byte)(((long[])data)[i]>>>8);
        bytes[8*i+7] = (byte)(((long[])data)[i]);
      }
      return bytes;
    }
    return null;
  }

  /**
   * Counts bytes, not elements: an int[3] gives 12, and any non-array type gives 0.
   */
  private static int getByteLength(Object data) {
    if(data instanceof byte[])
      return ((byte[])data).length;
    if(data instanceof short[])
      return 2*((short[])data).length;
    if(data instanceof int[])
      return 4*((int[])data).length;
    if(data instanceof long[])
      return 8*((long[])data).length;
    return 0;
  }

  /**
   * Packs the bytes big-endian into a key of data's element type and length; for an int array, the
   * bytes 00 00 01 02 give the element 258.
   */
  private void setXORArray(byte[] xors) {
    if(data instanceof byte[])
    {
      xor = new byte[((byte[])data).length];
      System.arraycopy(xors, 0, xor, 0, xors.length);
      return;
    }
    if(data instanceof short[])
    {
      short[] result = new short[((short[])data).length];
      for(int i = 0; i < result.length; i++)
        result[i] = (short)((xors[2*i]&0xff)<<8|(xors[2*i+1]&0xff));
      xor = result;
      return;
    }
    if(data instanceof int[])
    {
      int[] result = new int[((int[])data).length];
      for(int i = 0; i < result.length; i++)
        result[i] = (xors[4*i]&0xff)<<24|(xors[4*i+1]&0xff)<<16|
                    (xors[4*i+2]&0xff)<<8|(xors[4*i+3]&0xff);
      xor = result;
      return;
    }
    if(data instanceof long[])
    {
      long[] result = new long[((long[])data).length];
      for(int i = 0; i < result.length; i++)
        result[i] = (long)(xors[8*i]&0xff)<<56|(long)(xors[8*i+1]&0xff)<<48|
                    (long)(xors[8*i+2]&0xff)<<40|(long)(xors[8*i+3]&0xff)<<32|
                    (long)(xors[8*i+4]&0xff)<<24|(long)(xors[8*i+5]&0xff)<<16|
                    (long)(xors[8*i+6]&0xff)<<8|(long)(xors[8*i+7]&0xff);
      xor = result;
      return;
    }
  }

  protected synchronized void obfuscate()
  {
    // Returning here keeps a second call from XORing again, which would unmask the data.
    if(obfuscated)
      return;
    if(xor == null)
    {
      // The byte form of the clear data is passed to seed, then overwritten with generator output.
      byte[] salt = makeByteArray(data);
      JSAFE_Obfuscator.myRandom.seed(salt);
      JSAFE_Obfuscator.myRandom.nextBytes(salt);
      byte[] temp = new byte[getByteLength(data)];
      JSAFE_Obfuscator.myRandom.nextBytes(temp);
      setXORArray(temp);
      // Overwrites temp after the key has been built from it.
      JSAFE_Obfuscator.myRandom.nextBytes(temp);
    }
    xorArray(data, xor);    
    obfuscated = true;
  }
  
  protected synchronized void deobfuscate()
  {
    // XOR undoes itself, so applying the same key again restores the clear values.
    if(!obfuscated)
      return;
    xorArray(data, xor);
    obfuscated = false;
  }
  
  protected synchronized ObfuscatorItem copy()
  {
    // The copy gets a fresh key of its own, not this item's key.
    Object tempdata = JSAFE_Obfuscator.makeCopy(data);
    ObfuscatorItem newItem = new ObfuscatorItem(tempdata);
    byte[] temp = new byte[getByteLength(tempdata)];
    JSAFE_Obfuscator.myRandom.nextBytes(temp);
    newItem.setXORArray(temp);
    JSAFE_Obfuscator.myRandom.nextBytes(temp);
    if(obfuscated)
    {
      // With a masked source, (d^k)^k'^k leaves d^k', so the copy ends up masked under its own key
      // k'.
      newItem.obfuscated = true;
      xorArray(newItem.data, newItem.xor);
      xorArray(newItem.data, xor);
    }
    else
      newItem.obfuscated = false;
    return newItem;
  }

  /**
   * The key is applied to the makeCopy result rather than to data, so the stored array keeps its
   * current state.
   */
  protected synchronized Object getClearData()
  {
    Object tempdata = JSAFE_Obfuscator.makeCopy(data);
    if(obfuscated)
      xorArray(tempdata, xor);
    return tempdata;
  }

  protected Object getDataArray()
  {
    return data;
  }

  /**
   * Compares references, so an equal array held in a different object does not match.
   */
  protected boolean contains(Object testData)
  {
    return (testData == data);
  }

  /**
   * Overwrites the data whether or not it is masked, then the key if one exists; dataType 4
   * matches no case, so nothing is overwritten.
   */
  protected void destroy() 
  {
    switch(dataType)
    {
     case 0:
      JSAFE_Obfuscator.myRandom.nextBytes((byte[]) data);
      if(xor == null) return;
      JSAFE_Obfuscator.myRandom.nextBytes((byte[]) xor);
      break;

     case 1:
      for(int i = 0; i < ((short[]) data).length; i++)
        ((short[]) data)[i] = JSAFE_Obfuscator.myRandom.nextShort();
      if(xor == null) return;
      for(int i = 0; i < ((short[]) xor).length; i++)
        ((short[]) xor)[i] = JSAFE_Obfuscator.myRandom.nextShort();
      break;

     case 2:
      for(int i = 0; i < ((int[]) data).length; i++)
        ((int[]) data)[i] = JSAFE_Obfuscator.myRandom.nextInt();
      if(xor == null) return;
      for(int i = 0; i < ((int[]) xor).length; i++)
        ((int[]) xor)[i] = JSAFE_Obfuscator.myRandom.nextInt();
      break;

     case 3:
      for(int i = 0; i < ((long[]) data).length; i++)
        ((long[]) data)[i] = JSAFE_Obfuscator.myRandom.nextLong();
      if(xor == null) return;
      for(int i = 0; i < ((long[]) xor).length; i++)
        ((long[]) xor)[i] = JSAFE_Obfuscator.myRandom.nextLong();
      break;
    }
  }
}
