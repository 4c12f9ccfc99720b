// Stand-in for the IDE that hosts the runner (see README): runs a command-line program on a starter.
package oracle.ide;

public abstract class IdeRunner
{
  public abstract void runCommand(IdeStarter starter);
}
