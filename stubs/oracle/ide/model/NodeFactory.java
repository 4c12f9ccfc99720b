// Stand-in for the IDE that hosts the runner (see README): opens the nodes of the project model,
// one per URL, and keeps them until they are closed.
package oracle.ide.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class NodeFactory
{
  private static final Map<String, Node> openNodes_ = new LinkedHashMap<String, Node>();

  @SuppressWarnings("deprecation")
  public static synchronized <T extends Node> T findOrCreateOrFail(Class<T> type, URL url)
    throws IllegalAccessException, InstantiationException
  {
    Node node = openNodes_.get(url.toExternalForm());
    if (node == null)
    {
      node = type.newInstance();
      node.setURL(url);
      node.open();
      openNodes_.put(url.toExternalForm(), node);
    }
    return type.cast(node);
  }

  /**
   * Runs over a copy, so the nodes can be closed while it is walked.
   */
  public static synchronized Iterator<Node> getOpenNodes()
  {
    return new ArrayList<Node>(openNodes_.values()).iterator();
  }

  static synchronized void closed(Node node)
  {
    openNodes_.values().remove(node);
  }
}
