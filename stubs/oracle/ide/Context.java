// Stand-in for the IDE that hosts the runner (see README): what a command works on (workspace,
// project, node, element) and the properties that the deployment framework keeps in it.
package oracle.ide;

import java.util.HashMap;
import java.util.Map;

import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;

public class Context
{
  private Workspace workspace_;
  private Project project_;
  private Node node_;
  private Object element_;
  private final Map<String, Object> properties_ = new HashMap<String, Object>();

  public Context(Workspace workspace, Project project)
  {
    workspace_ = workspace;
    project_ = project;
  }

  public static Context newIdeContext()
  {
    return new Context(null, null);
  }

  public static Context newIdeContext(Object element)
  {
    Context context = newIdeContext();
    context.setElement(element);
    return context;
  }

  public Workspace getWorkspace() { return workspace_; }
  public void setWorkspace(Workspace workspace) { workspace_ = workspace; }
  public Project getProject() { return project_; }
  public void setProject(Project project) { project_ = project; }
  public void setNode(Node node) { node_ = node; }
  public Object getElement() { return element_; }
  public void setElement(Object element) { element_ = element; }
  public Object getProperty(String name) { return properties_.get(name); }
  public void setProperty(String name, Object value) { properties_.put(name, value); }
}
