// Stand-in for the IDE that hosts the runner (see README): the child elements of a bound XML
// element, as a list.
package oracle.javatools.xml.bind;

import java.util.ArrayList;

public class ElementList<E> extends ArrayList<E>
{
}
