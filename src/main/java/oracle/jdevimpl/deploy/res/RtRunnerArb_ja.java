/*
 * Japanese locale contents for the runner messages, written as Unicode escapes. They are indexed
 * by the same RUNNER_ constants as the base bundle.
 */
package oracle.jdevimpl.deploy.res;

import oracle.ide.util.ArrayResourceBundle;

public final class RtRunnerArb_ja extends ArrayResourceBundle 
{
  @Override
  protected Object[] getContents() { return contents; }
  
  public static final int RUNNER_CANNOT_DEPLOY = 0;
  public static final int RUNNER_DEPLOYMENT_EXCEEDED_TIMEOUT = 1;
  
  /**
   * Entry 1 keeps the {0} placeholder, so the same timeout argument formats correctly in this
   * locale. Entry order must match the constants above.
   */
  private static final Object[] contents = {
    /*0*/"\u3053\u306E\u30D7\u30ED\u30D5\u30A1\u30A4\u30EB\u306F\u30C7\u30D7\u30ED\u30A4\u3067\u304D\u307E\u305B\u3093\u3067\u3057\u305F\u3002\u30B3\u30F3\u30C8\u30ED\u30FC\u30E9\u304C\u3042\u308A\u307E\u305B\u3093\u3002",
    /*1*/"\u30C7\u30D7\u30ED\u30A4\u306F\u5F37\u5236\u7684\u306B\u4E2D\u6B62\u3055\u308C\u307E\u3057\u305F\u3002{0}\u79D2\u306E\u30BF\u30A4\u30E0\u30A2\u30A6\u30C8\u3092\u8D85\u904E\u3057\u307E\u3057\u305F\u3002",
  };
}
