// Stand-in for the IDE that hosts the runner (see README): small checks on model values.
package oracle.javatools.util;

public class ModelUtil
{
  public static boolean hasLength(String s)
  {
    return s != null && s.length() > 0;
  }
}
