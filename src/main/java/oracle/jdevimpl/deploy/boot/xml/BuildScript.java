package oracle.jdevimpl.deploy.boot.xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A build script: a root element holding at most one <defaults> and any number of <deploy> tasks.
 */
public class BuildScript
{
  private final String baseDirectory_;
  private DefaultSection defaultSection_;
  private final List<DeployTask> deployTasks_ = new ArrayList<DeployTask>();

  /**
   * @param baseDirectory the folder that holds the build file; null for a script that was not read
   *                      from a file
   */
  public BuildScript(String baseDirectory)
  {
    baseDirectory_ = baseDirectory;
  }

  public static BuildScript read(File file)
    throws IOException, SAXException, ParserConfigurationException
  {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    BuildScript script = new BuildScript(file.getAbsoluteFile().getParent());
    for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if ("defaults".equals(child.getNodeName()) && script.defaultSection_ == null)
      {
        script.defaultSection_ = new DefaultSection();
        script.defaultSection_.read((Element)child);
      }
      else if ("deploy".equals(child.getNodeName()))
      {
        DeployTask task = new DeployTask();
        task.read((Element)child);
        script.deployTasks_.add(task);
      }
    }
    return script;
  }

  public DefaultSection getDefaultSection()
  {
    return defaultSection_;
  }

  public List<DeployTask> getDeployTasks()
  {
    return deployTasks_;
  }

  public String getBaseDirectory()
  {
    return baseDirectory_;
  }
}
