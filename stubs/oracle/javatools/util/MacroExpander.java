// Stand-in for the IDE that hosts the runner (see README): replaces each macro, such as ${name},
// with its value from a map. The stand-in expands in one pass and leaves a name that the map does
// not hold as written, whatever the two flags say.
package oracle.javatools.util;

import java.util.Map;

public class MacroExpander
{
  private final String open_;
  private final String close_;

  public MacroExpander(String open, String close, boolean recursive, boolean keepUnknown)
  {
    open_ = open;
    close_ = close;
  }

  public String expand(String text, Map<String, String> values)
  {
    StringBuilder sb = new StringBuilder();
    int from = 0;
    int start;
    while ((start = text.indexOf(open_, from)) >= 0)
    {
      int end = text.indexOf(close_, start + open_.length());
      if (end < 0)
        break;
      String value = values.get(text.substring(start + open_.length(), end));
      sb.append(text, from, start).append(value != null ? value : text.substring(start, end + close_.length()));
      from = end + close_.length();
    }
    return sb.append(text.substring(from)).toString();
  }
}
