package COM.rsa.jsafe;

/******************************************************************* 
JG_Digest is a Java implementation of Generic Message Digest.
*******************************************************************/
 
public final class JG_Digest extends JSAFE_MessageDigest {

  /**
   * Every call is passed on to this object. The state checks here decide which calls reach it.
   */
  private JA_AlgaeDigest algaeDigest;
  private int outputSize;
  private int encodedOutputSize;
  //The variable below is used to keep track of the
  //state of the programming for the digest.
  private int objectState;

  //The variables below define the object's possible states.
  private static final int NOT_INITIALIZED = 1;
  private static final int DIGEST_INIT = 2;
  private static final int DIGEST_UPDATE = 3;
  private static final int DIGEST_FINAL = 4;

/******************************************************************* 
getInstance is used to create a new object of class JG_Digest. 
*******************************************************************/
  public static JG_Digest getInstance(JA_AlgaeDigest al)
    throws JSAFE_InvalidParameterException, JSAFE_InvalidUseException {

    if (al == null) 
      throw new JSAFE_InvalidParameterException
        ("No Algae Digest object");

    return new JG_Digest(al);
  }

/******************************************************************* 
The constructor for JG_Digest is protected; objects are created
through getInstance.
*******************************************************************/
  protected JG_Digest(JA_AlgaeDigest al) {

    algaeDigest = al;
    // Both sizes are read once, here. Changes made later through the digest object are not seen by
    // the getters.
    outputSize = algaeDigest.getDigestSize();  
    encodedOutputSize = algaeDigest.getEncodedDigestSize(); 
    objectState = NOT_INITIALIZED;
  }

/******************************************************************* 
Dummy constructor used for clone.
*******************************************************************/
  private JG_Digest () {

    return;
  }

/******************************************************************* 
getDERAlgorithmID gets the DER-encoded algorithm ID associated with
the current object 
*******************************************************************/
  public byte[] getDERAlgorithmID() {

    return algaeDigest.getDERAlgorithmID();
  }

/******************************************************************* 
getDevice returns the name of the device.
*******************************************************************/
  public String getDevice() {

    return "Java";
  }

/******************************************************************* 
getAlgorithm retrieves the actual digest algorithm. 
*******************************************************************/
  public String getAlgorithm() {

    return algaeDigest.getAlgorithm();
  }

/******************************************************************* 
getDigestSize gets the digest size. 
*******************************************************************/
  public int getDigestSize() {

    return outputSize;
  }

/******************************************************************* 
getEncodedDigestSize gets the encoded digest size.
*******************************************************************/
  public int getEncodedDigestSize() {

    return encodedOutputSize;
  }

/******************************************************************* 
getParameters retrieves the parameters of the current 
digest algorithm. 
*******************************************************************/
  public int[] getParameters() {

    return algaeDigest.getParameters();
  }

/******************************************************************* 
clone clones the current object.
*******************************************************************/
  public Object clone() throws CloneNotSupportedException {

    JG_Digest d = new JG_Digest();
    // The digest object is cloned, so a copy made part-way through hashing can be finished
    // separately from the original.
    d.algaeDigest = (JA_AlgaeDigest)algaeDigest.clone();
    d.outputSize = outputSize;
    d.encodedOutputSize = encodedOutputSize;
    d.objectState = objectState;

    return d;
  }

/******************************************************************* 
digestInit initializes the digest algorithm.
*******************************************************************/
  public void digestInit() {

    // Allowed in any state, so it also restarts a digest after final or after clearSensitiveData.
    algaeDigest.digestInit();
    objectState = DIGEST_INIT;

    return;
  }


/******************************************************************* 
digestUpdate adds the specified data to the current digest object.
*******************************************************************/
  public void digestUpdate(byte[] data, int offset, int len) 
    throws JSAFE_InvalidUseException {

    switch(objectState) {

    case NOT_INITIALIZED:
    // After a final, digestInit must be called before more data is added.
    case DIGEST_FINAL:
      throw new JSAFE_InvalidUseException("Object Not Initialized");
      
    case DIGEST_INIT:
    case DIGEST_UPDATE:
      // Update is accepted only after digestInit. The first call moves the state to DIGEST_UPDATE.
      algaeDigest.digestUpdate(data, offset, len);
      objectState = DIGEST_UPDATE;
      break;
      
    default:
      throw new JSAFE_InvalidUseException("Malformed/Abnormal State: " +
                                          "Please Contact AcmeSec immediately");
    }
    return;
  }
  
/******************************************************************* 
digestFinal finalizes the digest of the data previously updated. 
*******************************************************************/
  public int digestFinal(byte[] outBuf, int outBufOffset) 
    throws JSAFE_InvalidUseException {
    
    int result = 0;

    switch(objectState) {
 
    case NOT_INITIALIZED:
    case DIGEST_FINAL:
      throw new JSAFE_InvalidUseException("Object Not Initialized");
      
    // Final is also accepted straight after init, with no data added.
    case DIGEST_INIT:
    case DIGEST_UPDATE:
      result = algaeDigest.digestFinal(outBuf, outBufOffset);
      // One final per init. A second call throws until digestInit runs again.
      objectState = DIGEST_FINAL;
      break;
      
    default:
      throw new JSAFE_InvalidUseException("Malformed/Abnormal State: " +
                                          "Please Contact AcmeSec immediately");
    }
    return result;
  }

/******************************************************************* 
derEncode DER-encodes the digest result. 
*******************************************************************/
  public int derEncode(byte[] digest, int digestOffset, byte[] outBuf,
                       int outBufOffset) {

    // No state check: this encodes whatever digest bytes are passed in.
    return algaeDigest.derEncode(digest, digestOffset, outBuf, outBufOffset);
  }

/******************************************************************* 
clearSensitiveData clears the buffers in the current object.
*******************************************************************/
  public void clearSensitiveData() {
    
    if (algaeDigest != null) 
      algaeDigest.clearSensitiveData();
    
    // After clearing, update and final throw until digestInit is called.
    objectState = NOT_INITIALIZED;
       
    return;
  }

/******************************************************************* 
finalize clears sensitive data.
*******************************************************************/
  protected void finalize() {

    // Does the same as clearSensitiveData.
    if (algaeDigest != null)
      algaeDigest.clearSensitiveData();
    
    objectState = NOT_INITIALIZED;
    
    return;
  } 
}
