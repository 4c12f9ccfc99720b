// Stand-in for the IDE that hosts the runner (see README): a node that holds deployment profiles.
package oracle.ide.model;

import java.net.URL;

public interface DataContainer
{
  URL getURL();
}
