// Stand-in for the IDE that hosts the runner (see README): makes file URLs that hold plain,
// absolute, normalized paths; a folder's URL is made the same way, without a trailing '/'.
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
    return newFileURL(path);
  }

  public static URL newDirURL(URL base, String path)
  {
    return newURL(base, path);
  }

  public static URL newURL(URL base, String path)
  {
    return newFileURL(new File(base.getPath(), path).getPath());
  }
}
