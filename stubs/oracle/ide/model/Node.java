// Stand-in for the IDE that hosts the runner (see README): a file of the project model. Workspace
// and project files are plain XML of the stand-in's own; readEntries gives the root's children.
package oracle.ide.model;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.ide.net.URLFileSystem;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Node
{
  private URL url_;
  private boolean dirty_;

  public URL getURL()
  {
    return url_;
  }

  void setURL(URL url)
  {
    url_ = url;
  }

  public String getShortLabel()
  {
    return URLFileSystem.getName(url_);
  }

  public boolean isDirty()
  {
    return dirty_;
  }

  public void markDirty(boolean dirty)
  {
    dirty_ = dirty;
  }

  /**
   * Reads what the node needs from its file when NodeFactory opens it.
   */
  protected void open()
    throws IllegalAccessException, InstantiationException
  {
  }

  public void close()
    throws IOException
  {
    NodeFactory.closed(this);
  }

  public List<Element> readEntries(String tag)
  {
    List<Element> entries = new ArrayList<Element>();
    try
    {
      NodeList children = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new File(URLFileSystem.getPlatformPathName(url_))).getDocumentElement().getChildNodes();
      for (int i = 0; i < children.getLength(); i++)
      {
        if (children.item(i) instanceof Element && tag.equals(children.item(i).getNodeName()))
          entries.add((Element)children.item(i));
      }
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read " + url_.getPath() + ": " + e.getMessage(), e);
    }
    return entries;
  }
}
