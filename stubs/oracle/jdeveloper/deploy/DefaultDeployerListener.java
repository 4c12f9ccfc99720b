// Stand-in for the IDE that hosts the runner (see README): a deployer listener that does nothing
// until a subclass overrides its steps.
package oracle.jdeveloper.deploy;

public class DefaultDeployerListener
{
  public void willPrepare(DeployEvent event)
    throws VetoableDeployException
  {
  }

  public void willDeploy(DeployEvent event)
    throws VetoableDeployException
  {
  }

  public void cancelled(DeployEvent event)
  {
  }
}
