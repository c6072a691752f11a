package COM.rsa.jsafe;

class JA_ParseTransformation extends JA_ParseList
{
  static String[] parseTransformation(String trans)
    throws JSAFE_UnimplementedException
  {
    return parseTransformation(trans, "COM.rsa.jsafe.JA_");
  }

  /**
   * Slashes separate names, and names get transPrefix. The token after each "-" is a parameter
   * value and is left bare. "DES-10/CBC" gives prefixed DES, "-", "10" and prefixed CBC.
   */
  static String[] parseTransformation(String trans, String transPrefix)
    throws JSAFE_UnimplementedException
  {
    char[] stringArray = trans.toCharArray();
    String[] transArray = new String[getListCount(stringArray)];
    boolean parameterFlag = false;
    try {
      int j = 0;
      int count = 0;
      while (j < stringArray.length)
      {
        int newPosition = j;
        if (currentElementSlash(stringArray, newPosition) == true) {
          j = findNextElement(stringArray, newPosition);
          newPosition++;
        }
        else {
          j = findNextElement(stringArray, newPosition);
          transArray[count] = new String(stringArray, newPosition, j - newPosition);
          count++;

          if ((currentElementDash(stringArray, newPosition) != true) && (!parameterFlag))
          {
            transArray[(count - 1)] = transPrefix.concat(transArray[(count - 1)]);
          } else {
            // Turned on at "-" and off again at the value after it.
            parameterFlag = !parameterFlag;
          }
        }
      }
    }
    catch (Exception e)
    {
      throw new JSAFE_UnimplementedException("Malformed Transformation Argument");
    }
    return transArray;
  }

  /**
   * Only interfaces declared directly on checker count, since getInterfaces does not return those
   * of superclasses.
   */
  static boolean isInterface(Class checker, Class check)
  {
    if (!check.isInterface()) return false;
    Class[] interfaces = checker.getInterfaces();

    int j = 0;
    if (interfaces.length <= 0) return false;
    for (; j < interfaces.length; j++) {
      if (check.equals(interfaces[j])) {
        return true;
      }
    }
    return false;
  }
}
