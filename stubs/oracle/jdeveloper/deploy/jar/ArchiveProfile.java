// Stand-in for the IDE that hosts the runner (see README): a profile of type "jar", which archives
// every file under its folder into its jar.
package oracle.jdeveloper.deploy.jar;

import java.net.URL;

import oracle.jdeveloper.deploy.dt.Profile;

public class ArchiveProfile extends Profile
{
  private final URL dirURL_;
  private URL jarURL_;

  public ArchiveProfile(String name, URL dirURL, URL jarURL)
  {
    super(name);
    dirURL_ = dirURL;
    jarURL_ = jarURL;
  }

  public URL getDirURL()
  {
    return dirURL_;
  }

  public URL getJarURL()
  {
    return jarURL_;
  }

  public void setJarURL(URL jarURL)
  {
    jarURL_ = jarURL;
  }
}
