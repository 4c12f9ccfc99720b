// Stand-in for the IDE that hosts the runner (see README): something whose changes are announced.
package oracle.ide.model;

public interface Subject
{
  void notifyObservers(Object subject, UpdateMessage message);
}
