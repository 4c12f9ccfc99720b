// Stand-in for the IDE that hosts the runner (see README): the profiles a workspace or project file
// declares, as <profile name="..." type="jar" dir="..." jar="..."/>, dir and jar relative to that
// file. Read once per container, so they stay usable after the container is closed.
package oracle.jdeveloper.deploy.dt;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.ide.model.DataContainer;
import oracle.ide.model.Node;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.jdeveloper.deploy.jar.ArchiveProfile;

import org.w3c.dom.Element;

public class DeploymentProfiles
{
  private static final Map<DataContainer, DeploymentProfiles> instances_ =
    new HashMap<DataContainer, DeploymentProfiles>();
  private final Map<String, Profile> profiles_ = new LinkedHashMap<String, Profile>();

  private DeploymentProfiles(DataContainer container)
  {
    URL folder = URLFileSystem.getParent(container.getURL());
    for (Element entry : ((Node)container).readEntries("profile"))
    {
      String name = entry.getAttribute("name");
      if ("jar".equals(entry.getAttribute("type")))
      {
        profiles_.put(name, new ArchiveProfile(name, URLFactory.newDirURL(folder, entry.getAttribute("dir")),
          URLFactory.newURL(folder, entry.getAttribute("jar"))));
      }
      else
      {
        profiles_.put(name, new Profile(name));
      }
    }
  }

  public static synchronized DeploymentProfiles getInstance(DataContainer container)
  {
    return instances_.computeIfAbsent(container, DeploymentProfiles::new);
  }

  public Collection<String> getProfileNames()
  {
    return profiles_.keySet();
  }

  public Profile getProfileByName(String name)
  {
    return profiles_.get(name);
  }
}
