// Stand-in for the IDE that hosts the runner (see README): decides whether a deployer listener hears
// an event.
package oracle.jdeveloper.deploy;

public interface ListenerCondition
{
  boolean shouldFire(DeployEvent event);
}
