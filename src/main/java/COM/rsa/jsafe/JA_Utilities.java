/*
 * Static helpers that wipe arrays in place and convert between ints, byte arrays, hex text and a
 * printable form. The methods share no state and do not call one another, except clearArray, which
 * recurses into nested arrays.
 */
package COM.rsa.jsafe;

import java.util.StringTokenizer;

public class JA_Utilities
{

    /**
     * Acts on the runtime type of the value. For an Object[], each element is cleared first and
     * then set to null, so nested arrays such as byte[][] are zeroed before the outer references
     * go. Byte, int, long, short, char and boolean arrays are overwritten with zero or false in
     * place. Any other value, null included, is left untouched.
     */
    static void clearArray(Object obj)
    {
        if(obj instanceof Object[])
        {
            Object arr[] = (Object[])obj;
            for(int i = 0; i < arr.length; i++)
            {
                clearArray(arr[i]);
                arr[i] = null;
            }

            return;
        }
        if(obj instanceof byte[])
        {
            byte arr[] = (byte[])obj;
            for(int i = 0; i < arr.length; i++)
                arr[i] = 0;

            return;
        }
        if(obj instanceof int[])
        {
            int arr[] = (int[])obj;
            for(int i = 0; i < arr.length; i++)
                arr[i] = 0;

            return;
        }
        if(obj instanceof long[])
        {
            long arr[] = (long[])obj;
            for(int i = 0; i < arr.length; i++)
                arr[i] = 0L;

            return;
        }
        if(obj instanceof short[])
        {
            short arr[] = (short[])obj;
            for(int i = 0; i < arr.length; i++)
                arr[i] = 0;

            return;
        }
        if(obj instanceof char[])
        {
            char arr[] = (char[])obj;
            for(int i = 0; i < arr.length; i++)
                arr[i] = 0;

            return;
        }
        if(obj instanceof boolean[])
        {
            boolean arr[] = (boolean[])obj;
            for(int i = 0; i < arr.length; i++)
                arr[i] = false;

            return;
        } else
        {
            return;
        }
    }

    /**
     * Big-endian split: the most significant byte goes first, so 258 gives {0, 0, 1, 2}. The mask
     * keeps each shifted value to one byte before the narrowing cast.
     */
    public static byte[] intToByteArray(int i)
    {
        byte result[] = new byte[4];
        result[0] = (byte)(i >>> 24 & 255);
        result[1] = (byte)(i >>> 16 & 255);
        result[2] = (byte)(i >>> 8 & 255);
        result[3] = (byte)(i & 255);
        return result;
    }

    /**
     * Reverses intToByteArray by reading the first four bytes big-endian; a shorter array throws
     * ArrayIndexOutOfBoundsException. arr[0] is sign-extended, but the three later 8-bit shifts
     * push those extra bits out, so {0, 0, 1, 2} gives 258 and {-1, -1, -1, -1} gives -1.
     */
    public static int byteArrayToInt(byte arr[])
    {
        int result = 0;
        result |= arr[0];
        result <<= 8;
        // The mask stops a negative later byte from sign-extending over the bits already placed.
        result |= arr[1] & 255;
        result <<= 8;
        result |= arr[2] & 255;
        result <<= 8;
        result |= arr[3] & 255;
        return result;
    }

    /**
     * Two nulls count as equal and exactly one null as unequal; otherwise the arrays match only
     * when the lengths and every byte agree.
     */
    public static boolean byteArrayCompare(byte arr1[], byte arr2[])
    {
        if(arr1 == null || arr2 == null)
            return arr2 == null && arr1 == null;
        if(arr1.length != arr2.length)
            return false;
        for(int i = 0; i < arr1.length; i++)
            if(arr1[i] != arr2[i])
                return false;

        return true;
    }

    /**
     * When either array is null the other is returned as the same object, not a copy, and two
     * nulls give null; otherwise a new array holds array0 followed by array1.
     */
    public static byte[] concatenateByteArrays(byte array0[], byte array1[])
    {
        if(array0 == null)
            return array1;
        if(array1 == null)
            return array0;
        byte result[] = new byte[array0.length + array1.length];
        System.arraycopy(array0, 0, result, 0, array0.length);
        System.arraycopy(array1, 0, result, array0.length, array1.length);
        return result;
    }

    /**
     * Writes each byte as its signed decimal value followed by a semicolon, so {1, -1} gives
     * "1;-1;".
     */
    public static String byteArrayToString(byte arr[])
    {
        String result = "";
        for(int i = 0; i < arr.length; i++)
            result = result + arr[i] + ";";

        return result;
    }

    /**
     * Spaces anywhere are removed by joining the tokens, then one leading 0x is stripped. Any
     * character that is not a hex digit makes the method return null, and a null string throws
     * NullPointerException from equals.
     */
    public static byte[] hexStringToByteArray(String hexString)
    {
        if(hexString.equals(""))
            return new byte[0];
        StringTokenizer whiteSpaceSeperatedString = new StringTokenizer(hexString, " ");
        String hexDigits = "";
        while(whiteSpaceSeperatedString.hasMoreTokens()) 
            hexDigits = hexDigits + whiteSpaceSeperatedString.nextToken();
        if(hexDigits.startsWith("0x"))
            hexDigits = hexDigits.substring(2);
        // Half the digit count, rounded up. For "0x1A2" the digits are 1A2, so two bytes are made:
        // the odd first digit becomes 0x01 and the pair A2 follows.
        byte byteArray[] = new byte[(hexDigits.length() + 1) / 2];
        int startPointArray = 0;
        int startPointString = 0;
        // An odd number of digits gets an implied leading zero
        if(hexDigits.length() % 2 != 0)
            try
            {
                byteArray[startPointArray++] = Byte.parseByte("0" + hexDigits.substring(0, 1), 16);
                startPointString++;
            }
            catch(NumberFormatException e)
            {
                return null;
            }
        try
        {
            // index starts after any byte made from an odd leading digit, and startPointString
            // advances two characters per output byte.
            for(int index = startPointArray; index < byteArray.length; startPointString += 2)
            {
                byteArray[index] = Byte.parseByte(hexDigits.substring(startPointString, startPointString + 1), 16);
                // A digit up to 15 times 16 overflows a signed byte, but the compound assignment
                // narrows modulo 256. For A2 the high digit gives 160, stored as -96, and adding 2
                // gives -94, which is the byte 0xA2.
                byteArray[index] *= 16;
                byteArray[index] += Byte.parseByte(hexDigits.substring(startPointString + 1, startPointString + 2), 16);
                index++;
            }

        }
        catch(NumberFormatException e)
        {
            return null;
        }
        return byteArray;
    }

    public JA_Utilities()
    {
    }
}
