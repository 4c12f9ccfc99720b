package oracle.jdevimpl.deploy.boot;

import java.io.File;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.ide.IdeStarter;
import oracle.jdevimpl.deploy.DeployRunner;
import oracle.jdevimpl.deploy.boot.xml.BuildScript;
import oracle.jdevimpl.deploy.boot.xml.DeployTask;
import oracle.jdevimpl.deploy.boot.xml.Parameter;
import oracle.jdevimpl.deploy.res.RtBundle;

/**
 * The start of the deploy runner: reads the deploy tasks from the command line or from a build
 * file and hands them to a DeployRunner.
 */
public class DeployStarter extends IdeStarter
{
  private final ResourceBundle bundle_ = ResourceBundle.getBundle(RtBundle.class.getName());
  private final String[] arguments_;
  /**
   * "-name value" gives name=value; "-name" with no value after it is a flag, with a null value.
   */
  private final Map<String, String> options_ = new LinkedHashMap<String, String>();

  public DeployStarter(String[] arguments)
  {
    arguments_ = arguments;
    for (int i = 0; i < arguments.length; i++)
    {
      if (!arguments[i].startsWith("-"))
        continue;
      String value = null;
      if (i + 1 < arguments.length && !arguments[i + 1].startsWith("-"))
        value = arguments[i + 1];
      options_.put(arguments[i].substring(1), value);
      if (value != null)
        i++;
    }
  }

  public static void main(String[] args)
  {
    new DeployRunner().runCommand(new DeployStarter(args));
  }

  public String[] getArguments()
  {
    return arguments_;
  }

  /**
   * The script read from -buildfile, else one deploy task whose parameters are the command-line
   * options. Exits when the build file can't be read, or when -workspace or -profile is missing.
   */
  public BuildScript getBuildScript()
  {
    String buildFile = options_.get("buildfile");
    if (buildFile != null)
    {
      try
      {
        return BuildScript.read(new File(buildFile));
      }
      catch (Exception e)
      {
        printErrorAndExit("Cannot read build file " + buildFile + ": " + e.getMessage());
      }
    }
    else if (options_.get("workspace") == null || options_.get("profile") == null)
    {
      System.err.println(bundle_.getString(RtBundle.USAGE));
      exit(1);
    }

    BuildScript script = new BuildScript(null);
    DeployTask task = new DeployTask();
    for (Map.Entry<String, String> option : options_.entrySet())
    {
      task.getParameters().add(new Parameter(option.getKey(), option.getValue()));
    }
    script.getDeployTasks().add(task);
    return script;
  }

  public void printError(String message)
  {
    System.err.println(MessageFormat.format(bundle_.getString(RtBundle.ERROR), message));
  }

  public void printErrorAndExit(String message)
  {
    printError(message);
    exit(1);
  }

  public void exit(int status)
  {
    System.exit(status);
  }
}
