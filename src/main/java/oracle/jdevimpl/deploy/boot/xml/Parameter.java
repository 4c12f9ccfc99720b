package oracle.jdevimpl.deploy.boot.xml;

/**
 * A <parameter name="..." value="..."/> of a build script. Without a value it is a flag, whose
 * value is null.
 */
public class Parameter
{
  private final String name_;
  private final String value_;

  public Parameter(String name, String value)
  {
    name_ = name;
    value_ = value;
  }

  public String getName()
  {
    return name_;
  }

  public String getValue()
  {
    return value_;
  }
}
