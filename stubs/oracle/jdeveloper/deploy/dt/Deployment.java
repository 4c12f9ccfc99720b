// Stand-in for the IDE that hosts the runner (see README): deploys the profile kept in a context on
// the calling thread. Its one deployer writes an archive profile's JAR; any other profile fails
// with no deployer.
package oracle.jdeveloper.deploy.dt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import oracle.ide.Context;
import oracle.jdeveloper.deploy.DefaultDeployerListener;
import oracle.jdeveloper.deploy.DeployEvent;
import oracle.jdeveloper.deploy.DeployShell;
import oracle.jdeveloper.deploy.DeployUtil;
import oracle.jdeveloper.deploy.DeploymentManager;
import oracle.jdeveloper.deploy.jar.ArchiveProfile;

public class Deployment
{
  /**
   * Returns false, with no event fired, when no deployer handles the profile. A failure is kept on
   * the shell as its deploy exception and told to the listeners as cancelled; Errors go through.
   */
  public static boolean deploy(Context context, String command)
  {
    DeployShell shell = new DeployShell(context);
    DeployEvent event = new DeployEvent(shell);
    Profile profile = DeployUtil.getProfile(shell);
    if (!(profile instanceof ArchiveProfile))
      return false;
    try
    {
      for (DefaultDeployerListener listener : DeploymentManager.getListeners(event))
        listener.willPrepare(event);
      for (DefaultDeployerListener listener : DeploymentManager.getListeners(event))
        listener.willDeploy(event);
      writeJar((ArchiveProfile)profile, DeployUtil.getDeploymentOptions(context));
    }
    catch (Exception e)
    {
      shell.setDeployException(e);
      for (DefaultDeployerListener listener : DeploymentManager.getListeners(event))
        listener.cancelled(event);
    }
    return true;
  }

  private static void writeJar(ArchiveProfile profile, DeploymentOptions options)
    throws IOException
  {
    File dir = new File(profile.getDirURL().getPath());
    if (!dir.isDirectory())
      throw new FileNotFoundException("Profile " + profile.getName() + ": no folder " + dir);
    File jar = new File(profile.getJarURL().getPath());
    jar.getParentFile().mkdirs();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
    {
      addFiles(out, dir, "");
    }
    System.out.println("Deployed profile " + profile.getName() + " to " + jar + " (" + options + ")");
  }

  private static void addFiles(JarOutputStream out, File dir, String prefix)
    throws IOException
  {
    File[] files = dir.listFiles();
    Arrays.sort(files);
    for (File file : files)
    {
      if (file.isDirectory())
      {
        addFiles(out, file, prefix + file.getName() + "/");
        continue;
      }
      out.putNextEntry(new JarEntry(prefix + file.getName()));
      try (InputStream in = new FileInputStream(file))
      {
        in.transferTo(out);
      }
      out.closeEntry();
    }
  }
}
