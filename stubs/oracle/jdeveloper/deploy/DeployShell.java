// Stand-in for the IDE that hosts the runner (see README): one deployment's context and the
// exception that failed it.
package oracle.jdeveloper.deploy;

import oracle.ide.Context;

public class DeployShell
{
  private final Context context_;
  private Exception deployException_;

  public DeployShell(Context context)
  {
    context_ = context;
  }

  public Context getContext()
  {
    return context_;
  }

  public Exception getDeployException()
  {
    return deployException_;
  }

  public void setDeployException(Exception e)
  {
    deployException_ = e;
  }
}
