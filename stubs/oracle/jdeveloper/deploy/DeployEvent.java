// Stand-in for the IDE that hosts the runner (see README): a step of a deployment, told to listeners.
package oracle.jdeveloper.deploy;

public class DeployEvent
{
  private final DeployShell shell_;

  public DeployEvent(DeployShell shell)
  {
    shell_ = shell;
  }

  public DeployShell getShell()
  {
    return shell_;
  }
}
