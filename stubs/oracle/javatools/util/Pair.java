// Stand-in for the IDE that hosts the runner (see README): two values held together.
package oracle.javatools.util;

public class Pair<F, S>
{
  public F first;
  public S second;

  public Pair(F first, S second)
  {
    this.first = first;
    this.second = second;
  }
}
