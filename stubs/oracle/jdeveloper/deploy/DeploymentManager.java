// Stand-in for the IDE that hosts the runner (see README): the registered deployer listeners, each
// with the condition that decides whether it hears an event, in order of priority.
package oracle.jdeveloper.deploy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DeploymentManager
{
  private static final List<Registration> registrations_ = new ArrayList<Registration>();

  public static synchronized void addDeployerListener(DefaultDeployerListener listener,
    ListenerCondition condition, double priority)
  {
    registrations_.add(new Registration(listener, condition, priority));
    registrations_.sort(Comparator.comparingDouble(r -> r.priority_));
  }

  public static synchronized void removeDeployerListener(DefaultDeployerListener listener)
  {
    registrations_.removeIf(r -> r.listener_ == listener);
  }

  /**
   * The listeners whose condition accepts the event.
   */
  public static synchronized List<DefaultDeployerListener> getListeners(DeployEvent event)
  {
    List<DefaultDeployerListener> listeners = new ArrayList<DefaultDeployerListener>();
    for (Registration r : registrations_)
    {
      if (r.condition_.shouldFire(event))
        listeners.add(r.listener_);
    }
    return listeners;
  }

  private static class Registration
  {
    final DefaultDeployerListener listener_;
    final ListenerCondition condition_;
    final double priority_;

    Registration(DefaultDeployerListener listener, ListenerCondition condition, double priority)
    {
      listener_ = listener;
      condition_ = condition;
      priority_ = priority;
    }
  }
}
