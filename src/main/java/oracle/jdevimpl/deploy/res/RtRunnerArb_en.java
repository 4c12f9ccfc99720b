/*
 * English locale contents for the runner messages. Each string sits at the index given by the
 * matching RUNNER_ constant.
 */
package oracle.jdevimpl.deploy.res;

import oracle.ide.util.ArrayResourceBundle;

public final class RtRunnerArb_en extends ArrayResourceBundle 
{
  @Override
  protected Object[] getContents() { return contents; }
  
  /**
   * These must match RtRunnerArb's keys and this array's order.
   */
  public static final int RUNNER_CANNOT_DEPLOY = 0;
  public static final int RUNNER_DEPLOYMENT_EXCEEDED_TIMEOUT = 1;
  
  private static final Object[] contents = {
    /*0*/"This profile could not be deployed. No controller.",
    /*1*/"Deployment forcefully aborted. Exceeded timeout of {0} seconds.",
  };
}
