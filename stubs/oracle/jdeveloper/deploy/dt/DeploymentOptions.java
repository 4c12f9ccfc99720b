// Stand-in for the IDE that hosts the runner (see README): the options a deployment runs with.
package oracle.jdeveloper.deploy.dt;

public class DeploymentOptions
{
  private boolean compileBeforeDeploy_ = true;
  private boolean followDependencies_ = true;
  private boolean includeDataSources_ = true;
  private boolean forceJarRewrite_;
  private boolean cleanBeforeCompile_;

  public void setCompileBeforeDeploy(boolean b) { compileBeforeDeploy_ = b; }
  public void setFollowDependencies(boolean b) { followDependencies_ = b; }
  public void setIncludeDataSources(boolean b) { includeDataSources_ = b; }
  public void setForceJarRewrite(boolean b) { forceJarRewrite_ = b; }
  public void setCleanBeforeCompile(boolean b) { cleanBeforeCompile_ = b; }

  @Override
  public String toString()
  {
    return "compile=" + compileBeforeDeploy_ + ", dependents=" + followDependencies_ +
      ", datasources=" + includeDataSources_ + ", forcerewrite=" + forceJarRewrite_ +
      ", clean=" + cleanBeforeCompile_;
  }
}
