// Stand-in for the IDE that hosts the runner (see README): the program's open workspaces and its
// active workspace and project.
package oracle.ide;

import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.model.Workspaces;

public class Ide
{
  private static final Workspaces workspaces_ = new Workspaces();
  private static Workspace activeWorkspace_;
  private static Project activeProject_;

  public static Workspaces getWorkspaces()
  {
    return workspaces_;
  }

  public static void setActiveWorkspace(Workspace workspace)
  {
    activeWorkspace_ = workspace;
  }

  public static void setActiveProject(Project project)
  {
    activeProject_ = project;
  }
}
