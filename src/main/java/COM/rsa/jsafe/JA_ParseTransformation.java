package COM.rsa.jsafe;

import java.util.Vector;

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

  /**
   * The factories' shared helper. device must name "Java", the only device here. Each name in
   * trans, with suffix added, is built: a name followed by "-" values through its (int[])
   * constructor, any other through its no-argument constructor. "SHA1Random" gives a
   * JA_SHA1Random, and "RSA" with the suffix "KeyPair" a JA_RSAKeyPair.
   */
  static Object[] buildObjects(String trans, String suffix, String device)
    throws JSAFE_UnimplementedException
  {
    String[] devices = JA_ParseDevice.parseDevice(device);
    int d = 0;
    while ((d < devices.length) && !devices[d].equals("Java")) d++;
    if (d == devices.length) {
      throw new JSAFE_UnimplementedException("Device not available: " + device);
    }
    String[] names = parseTransformation(trans);
    Vector objects = new Vector();
    for (int i = 0; i < names.length; i += 1 + 2 * getParameterCount(names, i)) {
      int[] params = (getParameterCount(names, i) == 0) ? null : getParameters(names, i);
      objects.addElement(buildObject(names[i].concat(suffix), params));
    }
    Object[] built = new Object[objects.size()];
    objects.copyInto(built);
    return built;
  }

  /**
   * A transformation of one name, built as buildObjects builds it, checked in role.
   */
  static Object buildAlgorithm(String trans, String suffix, String device, Class role)
    throws JSAFE_UnimplementedException
  {
    Object[] objects = buildObjects(trans, suffix, device);
    checkRoles(objects, new Class[] { role });
    return objects[0];
  }

  /**
   * A null params uses the no-argument constructor. Any failure, such as an unknown class or
   * parameters that the constructor rejects, becomes JSAFE_UnimplementedException.
   */
  static Object buildObject(String className, int[] params)
    throws JSAFE_UnimplementedException
  {
    try {
      Class built = Class.forName(className);
      if (params == null) return built.getDeclaredConstructor().newInstance();
      return built.getDeclaredConstructor(int[].class).newInstance(new Object[] { params });
    } catch (Exception e) {
      throw new JSAFE_UnimplementedException("Could not build " + className);
    }
  }

  /**
   * One object for each role, in order. An interface role must be implemented directly (see
   * isInterface); a class role is checked with the class.
   */
  static void checkRoles(Object[] objects, Class[] roles)
    throws JSAFE_UnimplementedException
  {
    if (objects.length != roles.length) {
      throw new JSAFE_UnimplementedException("Wrong number of algorithms in transformation");
    }
    for (int i = 0; i < roles.length; i++) {
      if (roles[i].isInterface() ? !isInterface(objects[i].getClass(), roles[i])
                                 : !roles[i].isInstance(objects[i])) {
        throw new JSAFE_UnimplementedException(objects[i].getClass().getName() + " is not a " +
                                               roles[i].getName());
      }
    }
  }
}
