// Stand-in for the IDE that hosts the runner (see README): closes an open node. The stand-in's
// nodes are never saved and never ask, so the flags and the context are only kept.
package oracle.ide.cmd;

import java.io.IOException;
import java.io.UncheckedIOException;

import oracle.ide.Context;
import oracle.ide.model.Node;

public class CloseNodeCommand
{
  private Context context_;
  private boolean needConfirm_ = true;

  public void setContext(Context context)
  {
    context_ = context;
  }

  public void setNeedConfirm(boolean needConfirm)
  {
    needConfirm_ = needConfirm;
  }

  public void close(Node node, boolean save, boolean force)
  {
    try
    {
      node.close();
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }
}
