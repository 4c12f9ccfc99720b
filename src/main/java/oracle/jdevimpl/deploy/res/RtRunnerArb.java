/*
 * Serves the deployment runner's two messages through static accessors that all delegate to one
 * shared ArrayResourceBundle. That bundle is loaded once, when the class initializes, by
 * BundleLoader using this class's name and class loader. The locale classes beside it reuse the
 * same key numbers.
 */
package oracle.jdevimpl.deploy.res;

import oracle.ide.util.ArrayResourceBundle;
import oracle.javatools.util.BundleLoader;

public final class RtRunnerArb extends ArrayResourceBundle {
  /**
   * Returns the single bundle loaded during class initialization, so every caller shares one
   * instance.
   */
  public static final ArrayResourceBundle getInstance() { return resources; }
  
  /**
   * Returns the message array that the integer keys index into.
   */
  @Override
  protected Object[] getContents() { return contents; }
  
  /*
   * access methods for resources
   */
  public static String getString(int key) { return resources.getStringImpl(key); }
  public static char   getChar(int key)   { return resources.getCharImpl(key); }
  public static Integer getInteger(int key) { return resources.getIntegerImpl(key); }
  
  /**
   * The key selects the message and the values fill its {0}-style placeholders. For example, key
   * RUNNER_DEPLOYMENT_EXCEEDED_TIMEOUT with 30 should read "Exceeded timeout of 30 seconds."
   */
  public static String format(int key, Object[] values)                                    { return resources.formatImpl(key, values); }
  public static String format(int key, Object p1)                                           { return resources.formatImpl(key, p1); }
  public static String format(int key, Object p1, Object p2)                                { return resources.formatImpl(key, p1, p2); }
  public static String format(int key, Object p1, Object p2, Object p3)                     { return resources.formatImpl(key, p1, p2, p3); }
  
  /**
   * The resources for this class
   */
  private final static ArrayResourceBundle resources = (ArrayResourceBundle) BundleLoader.getBundle(RtRunnerArb.class.getName(), RtRunnerArb.class.getClassLoader());

  /**
   * Resource access mnemonics
   */
  public static final int RUNNER_CANNOT_DEPLOY = 0;
  /**
   * Each key is a position in the contents arrays, so it must stay equal to that string's position
   * in every locale's array.
   */
  public static final int RUNNER_DEPLOYMENT_EXCEEDED_TIMEOUT = 1;

  /**
   * An array of per-locale resources, indexed by the mnemonics above.
   */
  private static final Object[] contents =
  {
    "This profile could not be deployed. No controller.",
    "Deployment forcefully aborted. Exceeded timeout of {0} seconds.",
  };
}
