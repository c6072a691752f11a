/*
 * Parameter handling shared by padding schemes that take no parameters: a non-empty array is
 * rejected, and getParameters returns an empty one.
 */
package COM.rsa.jsafe;

abstract class JA_PaddingScheme
{
  public void setParameters(int[] params)
    throws JSAFE_InvalidParameterException
  {
    if ((params != null) && (params.length != 0)) {
      throw new JSAFE_InvalidParameterException("Wrong Number of Parameters: expected none");
    }
  }

  public int[] getParameters()
  {
    return new int[0];
  }
}
