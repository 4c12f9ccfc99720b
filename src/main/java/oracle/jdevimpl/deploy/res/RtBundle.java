/*
 * Gives the texts that DeployStarter prints: the usage, when there is no -buildfile and -workspace
 * or -profile is missing, and the error line for a failed start.
 */
package oracle.jdevimpl.deploy.res;

import java.util.ListResourceBundle;

/**
 * The starter's own texts: the usage and the error line.
 */
public class RtBundle extends ListResourceBundle
{
  /**
   * Keys into the contents below; DeployStarter looks them up through getString.
   */
  public static final String USAGE = "USAGE";
  public static final String ERROR = "ERROR";

  @Override
  protected Object[][] getContents() { return contents; }

  /**
   * Key and text pairs. The ERROR text is a MessageFormat pattern, so printError("x") prints
   * "Error: x".
   */
  private static final Object[][] contents =
  {
    { USAGE,
      "Usage: java -jar deploy-runner.jar -workspace <file>[,<file>...] [-project <name>[,<name>...]]\n" +
      "                                   -profile <name>[,<name>...] [options]\n" +
      "       java -jar deploy-runner.jar -buildfile <file> [-statuslogfile <file>]\n" +
      "Names of projects and profiles may use '*'.\n" +
      "Options:\n" +
      "  -basedir <dir>         folder that relative paths resolve against\n" +
      "  -outputfile <file>     archive to write instead of the profile's own\n" +
      "  -statuslogfile <file>  XML log of each task's status and a summary\n" +
      "  -stdout <file>         append the deployment's output to this file\n" +
      "  -stderr <file>         append the deployment's errors to this file\n" +
      "  -timeout <seconds>     abort a deployment that runs longer\n" +
      "  -logger <name>         send the runner's messages to this logger\n" +
      "  -nocompile -nodependents -nodatasources -forcerewrite -clean" },
    { ERROR, "Error: {0}" },
  };
}
