// Stand-in for the IDE that hosts the runner (see README): a resource bundle whose keys are the
// indexes of getContents(). The contents are read at lookup, not when the bundle is made, since a
// bundle may be made while its class is still initializing.
package oracle.ide.util;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

public abstract class ArrayResourceBundle extends ResourceBundle
{
  protected abstract Object[] getContents();

  @Override
  protected Object handleGetObject(String key)
  {
    Object[] contents = getContents();
    int index = Integer.parseInt(key);
    return index < contents.length ? contents[index] : null;
  }

  @Override
  public Enumeration<String> getKeys()
  {
    Vector<String> keys = new Vector<String>();
    for (int i = 0; i < getContents().length; i++)
      keys.add(Integer.toString(i));
    return keys.elements();
  }

  public String getStringImpl(int key)
  {
    return getObject(Integer.toString(key)).toString();
  }

  public char getCharImpl(int key)
  {
    return getStringImpl(key).charAt(0);
  }

  public Integer getIntegerImpl(int key)
  {
    return Integer.valueOf(getStringImpl(key));
  }

  public String formatImpl(int key, Object[] values)
  {
    return MessageFormat.format(getStringImpl(key), values);
  }

  public String formatImpl(int key, Object p1)
  {
    return formatImpl(key, new Object[] { p1 });
  }

  public String formatImpl(int key, Object p1, Object p2)
  {
    return formatImpl(key, new Object[] { p1, p2 });
  }

  public String formatImpl(int key, Object p1, Object p2, Object p3)
  {
    return formatImpl(key, new Object[] { p1, p2, p3 });
  }
}
