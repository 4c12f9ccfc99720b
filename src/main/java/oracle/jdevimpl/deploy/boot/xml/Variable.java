package oracle.jdevimpl.deploy.boot.xml;

/**
 * A <variable name="..." value="..."/> of a build script: a named value that parameters and later
 * variables use as a ${...} macro.
 */
public class Variable extends Parameter
{
  public Variable(String name, String value)
  {
    super(name, value);
  }
}
