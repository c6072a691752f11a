package COM.rsa.jsafe;

import java.io.Serializable;

/**
   This interface provides methods used to de/obfuscate sensitive data during
   the de/serialization of JSAFE classes that contain sensitive data.
 */
public interface JSAFE_Serializable extends Serializable, Cloneable
{
  /**
     This method is called during de/serialization.  It should restore 
     the state of the Object following the prepareSerialization call.
     @param obj a copy of the calling Object
   */
  void restoreAfterSerialization(JSAFE_Serializable obj);
  /**
     This method is called before serialization in order to prepare
     the internals of the classes that use secure Objects.
   */
  void prepareSerialization();
  /**
     This method is called after deserialization.
   */
  void restoreAfterDeserialization();
}
