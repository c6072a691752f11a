/*
 * Splits a device string at '/' and turns each name except "Java" into a class name by putting
 * COM.rsa.jsafe.JSAFE_DeviceBuilder in front of it; "Java/ABC" gives "Java" and
 * "COM.rsa.jsafe.JSAFE_DeviceBuilderABC".
 */
package COM.rsa.jsafe;

class JA_ParseDevice extends JA_ParseList
{
  static String[] parseDevice(String device)
    throws JSAFE_UnimplementedException
  {
    char[] stringArray = device.toCharArray();
    // getListCount sets the size and runs outside the try, so its malformed-argument exception
    // passes through unchanged.
    String[] deviceArray = new String[getListCount(stringArray)];
    try
    {
      int count = 0;
      for (int j = 0; j < stringArray.length; ) {
        if (currentElementSlash(stringArray, j) == true) {
          j++;
        }
        else
        {
          int newPosition = findNextElement(stringArray, j);
          deviceArray[count] = new String(stringArray, j, newPosition - j);
          j = newPosition;
          count++;
          if (deviceArray[(count - 1)].compareTo("Java") != 0) {
            deviceArray[(count - 1)] = "COM.rsa.jsafe.JSAFE_DeviceBuilder".concat(deviceArray[(count - 1)]);
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any exception inside the loop is reported as this one.
      throw new JSAFE_UnimplementedException("could not parse device argument");
    }
    return deviceArray;
  }
}
