// Stand-in for the IDE that hosts the runner (see README): a workspace file, listing its projects as
// <project path="..."/> (relative to the workspace file) and its own <profile .../> entries. A
// closed workspace keeps its projects.
package oracle.ide.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;

import org.w3c.dom.Element;

public class Workspace extends Node implements DataContainer
{
  private final List<Project> projects_ = new ArrayList<Project>();

  @Override
  protected void open()
    throws IllegalAccessException, InstantiationException
  {
    for (Element entry : readEntries("project"))
    {
      projects_.add(NodeFactory.findOrCreateOrFail(Project.class,
        URLFactory.newURL(URLFileSystem.getParent(getURL()), entry.getAttribute("path"))));
    }
  }

  public Iterator<Project> getChildren()
  {
    return projects_.iterator();
  }
}
