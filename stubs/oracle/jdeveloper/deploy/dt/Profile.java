// Stand-in for the IDE that hosts the runner (see README): a deployment profile. A profile of a type
// that the stand-in does not know is a plain Profile, which no deployer handles.
package oracle.jdeveloper.deploy.dt;

public class Profile implements Cloneable
{
  private final String name_;

  public Profile(String name)
  {
    name_ = name;
  }

  public String getName()
  {
    return name_;
  }

  /**
   * The stand-in always makes a new copy; the runner asks for one with a null target.
   */
  public Object copyTo(Object target)
  {
    try
    {
      return clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
