// Stand-in for the IDE that hosts the runner (see README): the base class of a program's starter.
package oracle.ide;

public abstract class IdeStarter
{
}
