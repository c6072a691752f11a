/*
 * Splits text into elements, where '/' separates names and '-' comes before a parameter value;
 * each separator is its own one-character element. After the slashes are dropped, "A-5-0x10/B"
 * gives A, -, 5, -, 0x10, B, and getParameters then reads 5 and 16 for A.
 */
package COM.rsa.jsafe;

public abstract class JA_ParseList
{
  /**
   * Counts every element except '/', including each '-'; the example above gives 6.
   */
  protected static int getListCount(char[] parseArray)
    throws JSAFE_UnimplementedException
  {
    int count = 0; for (int i = 0; i < parseArray.length; i = findNextElement(parseArray, i)) {
      if (currentElementSlash(parseArray, i) != true) {
        count++;
      }
    }
    return count;
  }

  protected static int findNextSeparator(char[] parseArray, int j)
  {
    int i;
    for (i = j; i < parseArray.length; i++) {
      if ((currentElementDash(parseArray, i) == true) || (currentElementSlash(parseArray, i) == true))
      {
        return i;
      }
    }
    return i;
  }

  /**
   * From a separator, returns the next index and throws if another separator follows at once; from
   * any other character, returns the index of the next separator or the array length.
   */
  protected static int findNextElement(char[] parseArray, int j)
    throws JSAFE_UnimplementedException
  {
    if ((currentElementDash(parseArray, j) == true) || (currentElementSlash(parseArray, j) == true))
    {
      if ((j + 1 < parseArray.length) && ((currentElementDash(parseArray, j + 1) == true) || (currentElementSlash(parseArray, j + 1) == true)))
      {
        throw new JSAFE_UnimplementedException("Malformed Argument");
      }return j + 1;
    }

    j++;

    while ((j < parseArray.length) && (currentElementDash(parseArray, j) != true) && (currentElementSlash(parseArray, j) != true))
    {
      j++;
    }
    return j;
  }

  protected static boolean currentElementSlash(char[] parseArray, int j)
  {
    if (parseArray[j] == '/') {
      return true;
    }
    return false;
  }

  protected static boolean currentElementDash(char[] parseArray, int j)
  {
    if (parseArray[j] == '-') {
      return true;
    }
    return false;
  }

  public static int[] getParameters(String[] p, int i)
    throws JSAFE_UnimplementedException
  {
    // Values are read from i+2, i+4 and so on; a bad number or index becomes Malformed Argument.
    int count = getParameterCount(p, i);
    int[] values = new int[count];
    try {
      for (int c = 0; c < count; c++) {
        int radix = getRadix(p, i + 2 + c * 2);
        values[c] = Integer.parseInt(p[(i + 2 + c * 2)], radix);
      }
      return values;
    } catch (Exception e) {
      throw new JSAFE_UnimplementedException("Malformed Argument");
    }
  }

  /**
   * Radix 16 if the value contains an 'x' or 'X', otherwise 10; it also rewrites p[i] to the text
   * after the 'x' and keeps a leading '-' by writing it over the 'x': "0x1F" becomes "1F", "-0x1F"
   * becomes "-1F".
   */
  private static int getRadix(String[] p, int i) {
    char[] chars = p[i].toCharArray();
    int j;
    for (j = 0; j < chars.length; j++) {
      if ((chars[j] == 'x') || (chars[j] == 'X')) {
        break;
      }
    }
    if (j >= chars.length) {
      return 10;
    }

    if (chars[0] == '-') {
      chars[j] = '-';
    }
    else {
      j++;
    }

    p[i] = new String(chars, j, chars.length - j);
    return 16;
  }

  /**
   * Counts the entries at i+1, i+3 and so on that start with '-', and stops at the first one that
   * does not.
   */
  public static int getParameterCount(String[] p, int i)
  {
    int count = 0;
    for (int j = i + 1; j < p.length; j += 2)
    {
      if (p[j].charAt(0) != '-') {
        return count;
      }
      count++;
    }
    return count;
  }
}
