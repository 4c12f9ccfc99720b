// Stand-in for the IDE that hosts the runner (see README): keeps the profile to deploy and the
// deployment options in a context.
package oracle.jdeveloper.deploy;

import oracle.ide.Context;
import oracle.ide.model.DataContainer;
import oracle.jdeveloper.deploy.dt.DeploymentOptions;
import oracle.jdeveloper.deploy.dt.Profile;

public class DeployUtil
{
  private static final String PROFILE = "deploy.profile";
  private static final String OPTIONS = "deploy.options";

  public static void setProfile(Context context, Profile profile, DataContainer container)
  {
    context.setProperty(PROFILE, profile);
  }

  public static Profile getProfile(DeployShell shell)
  {
    return (Profile)shell.getContext().getProperty(PROFILE);
  }

  public static void setDeploymentOptions(Context context, DeploymentOptions options)
  {
    context.setProperty(OPTIONS, options);
  }

  public static DeploymentOptions getDeploymentOptions(Context context)
  {
    return (DeploymentOptions)context.getProperty(OPTIONS);
  }
}
