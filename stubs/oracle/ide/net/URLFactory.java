// Stand-in for the IDE that hosts the runner (see README): makes file URLs that hold plain,
// absolute, normalized paths; a folder's URL ends with '/'.
package oracle.ide.net;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class URLFactory
{
  public static URL newFileURL(String path)
  {
    try
    {
      return new URL("file", "", new File(path).getAbsoluteFile().toPath().normalize().toString());
    }
    catch (MalformedURLException e)
    {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  public static URL newDirURL(String path)
  {
    URL url = newFileURL(path);
    return url.getPath().endsWith("/") ? url : newFileURL(url.getPath() + "/");
  }

  public static URL newDirURL(URL base, String path)
  {
    return newDirURL(new File(base.getPath(), path).getPath());
  }

  public static URL newURL(URL base, String path)
  {
    return newFileURL(new File(base.getPath(), path).getPath());
  }
}
