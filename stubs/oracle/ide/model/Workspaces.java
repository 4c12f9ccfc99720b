// Stand-in for the IDE that hosts the runner (see README): the program's open workspaces. Nothing in
// the stand-in observes them, so notifyObservers has no one to tell.
package oracle.ide.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Workspaces implements Subject
{
  private final List<Workspace> workspaces_ = new ArrayList<Workspace>();

  public synchronized void add(Workspace workspace)
  {
    if (!workspaces_.contains(workspace))
      workspaces_.add(workspace);
  }

  public synchronized boolean remove(Workspace workspace)
  {
    return workspaces_.remove(workspace);
  }

  /**
   * Runs over a copy; its remove() takes the workspace out of this collection.
   */
  public synchronized Iterator<Workspace> getChildren()
  {
    final Iterator<Workspace> copy = new ArrayList<Workspace>(workspaces_).iterator();
    return new Iterator<Workspace>()
    {
      Workspace current_;

      public boolean hasNext()
      {
        return copy.hasNext();
      }

      public Workspace next()
      {
        current_ = copy.next();
        return current_;
      }

      public void remove()
      {
        Workspaces.this.remove(current_);
      }
    };
  }

  public void notifyObservers(Object subject, UpdateMessage message)
  {
  }
}
