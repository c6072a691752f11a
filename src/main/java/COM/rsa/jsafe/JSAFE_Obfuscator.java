package COM.rsa.jsafe;

import java.util.Vector;

/**
 * The registry of ObfuscatorItem objects that mask secret arrays in memory. An array is found by
 * identity. Calls for an array that was never registered do nothing, except deregister, which
 * still wipes it.
 */
public final class JSAFE_Obfuscator
{
  /**
   * Shared with mpa_num, which draws its masks from it.
   */
  static JSAFE_SecureRandom myRandom;

  private static Vector items = new Vector();

  static {
    try {
      myRandom = new JA_SHA1Random();
    } catch (JSAFE_InvalidParameterException e) {
      // If the generator cannot be built, loading the class fails, so the class cannot be used at
      // all.
      throw new ExceptionInInitializerError(e);
    }
    myRandom.autoseed();
  }

  private JSAFE_Obfuscator()
  {
  }

  /**
   * A linear scan that is not synchronized itself; it is called only from the synchronized methods
   * below.
   */
  private static ObfuscatorItem find(Object data)
  {
    for (int i = 0; i < items.size(); i++) {
      ObfuscatorItem item = (ObfuscatorItem) items.elementAt(i);
      if (item.contains(data)) return item;
    }
    return null;
  }

  static synchronized void register(Object data)
  {
    // Registering the same array twice keeps a single item.
    if (find(data) == null) items.addElement(new ObfuscatorItem(data));
  }

  /**
   * Overwrites the array's contents with random values and forgets it.
   */
  static synchronized void deregister(Object data)
  {
    ObfuscatorItem item = find(data);
    if (item == null) {
      // A temporary item lets destroy wipe the array anyway; removing it afterwards finds nothing
      // in the list.
      item = new ObfuscatorItem(data);
    }
    item.destroy();
    items.removeElement(item);
  }

  static synchronized void obfuscate(Object data)
  {
    ObfuscatorItem item = find(data);
    if (item != null) item.obfuscate();
  }

  static synchronized void deobfuscate(Object data)
  {
    ObfuscatorItem item = find(data);
    if (item != null) item.deobfuscate();
  }

  /**
   * A registered array gives a new registered array in the same masked or clear state; any other
   * array gives a plain copy.
   */
  static synchronized byte[] copy(byte[] data)
  {
    ObfuscatorItem item = find(data);
    if (item == null) return data.clone();
    ObfuscatorItem newItem = item.copy();
    items.addElement(newItem);
    return (byte[]) newItem.getDataArray();
  }

  /**
   * Not tied to the registry. Returns a plain clone of a byte, short, int or long array, and null
   * for any other type.
   */
  static Object makeCopy(Object data)
  {
    if (data instanceof byte[]) return ((byte[]) data).clone();
    if (data instanceof short[]) return ((short[]) data).clone();
    if (data instanceof int[]) return ((int[]) data).clone();
    if (data instanceof long[]) return ((long[]) data).clone();
    return null;
  }
}
