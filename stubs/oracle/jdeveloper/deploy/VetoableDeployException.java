// Stand-in for the IDE that hosts the runner (see README): thrown by a listener to stop a deployment.
package oracle.jdeveloper.deploy;

public class VetoableDeployException extends Exception
{
  public VetoableDeployException(String message)
  {
    super(message);
  }
}
