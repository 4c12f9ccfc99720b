package oracle.jdevimpl.deploy.boot.xml;

import oracle.javatools.xml.bind.ElementList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A <deploy> task of a build script: its parameters and variables, each in document order.
 */
public class DeployTask
{
  private final ElementList<Variable> variables_ = new ElementList<Variable>();
  private final ElementList<Parameter> parameters_ = new ElementList<Parameter>();

  public ElementList<Variable> getVariables()
  {
    return variables_;
  }

  public ElementList<Parameter> getParameters()
  {
    return parameters_;
  }

  /**
   * Only direct children are seen; nested elements and other tag names are passed over.
   */
  void read(Element element)
  {
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      // Skips text, whitespace and comment nodes between the entries.
      if (!(child instanceof Element))
        continue;
      Element entry = (Element)child;
      if ("parameter".equals(entry.getTagName()))
      {
        // Uses hasAttribute so that a parameter without a value attribute gets null, a flag, as
        // "-name" with no value does on the command line.
        parameters_.add(new Parameter(entry.getAttribute("name"),
          entry.hasAttribute("value") ? entry.getAttribute("value") : null));
      }
      else if ("variable".equals(entry.getTagName()))
      {
        variables_.add(new Variable(entry.getAttribute("name"), entry.getAttribute("value")));
      }
    }
  }
}
