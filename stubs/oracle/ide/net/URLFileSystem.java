// Stand-in for the IDE that hosts the runner (see README): file operations on the file URLs that
// URLFactory makes.
package oracle.ide.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

public class URLFileSystem
{
  /**
   * The last path segment with its extension, such as "App.jpr".
   */
  public static String getName(URL url)
  {
    return new File(url.getPath()).getName();
  }

  public static URL getParent(URL url)
  {
    return URLFactory.newDirURL(new File(url.getPath()).getParent());
  }

  public static boolean exists(URL url)
  {
    return new File(url.getPath()).exists();
  }

  public static boolean mkdirs(URL url)
  {
    return new File(url.getPath()).mkdirs();
  }

  public static String getPlatformPathName(URL url)
  {
    return new File(url.getPath()).getPath();
  }

  /**
   * The extension with its dot, such as ".jar"; "" without one.
   */
  public static String getSuffix(URL url)
  {
    String name = getName(url);
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot);
  }

  public static String getPathNoExt(URL url)
  {
    String path = url.getPath();
    return path.substring(0, path.length() - getSuffix(url).length());
  }

  public static OutputStream openOutputStream(URL url)
    throws IOException
  {
    return new FileOutputStream(getPlatformPathName(url));
  }
}
