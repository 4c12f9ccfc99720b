// Stand-in for the IDE that hosts the runner (see README): the news of a change to a Subject.
package oracle.ide.model;

import java.util.ArrayList;
import java.util.List;

import oracle.ide.Context;

public class UpdateMessage
{
  public static final int CHILD_REMOVED = 2;

  private final int messageId_;
  private final Object changed_;
  private final List<Object> removeObjects_ = new ArrayList<Object>();
  private Context context_;

  public UpdateMessage(int messageId, Object changed)
  {
    messageId_ = messageId;
    changed_ = changed;
  }

  public List<Object> getRemoveObjects()
  {
    return removeObjects_;
  }

  public void setContext(Context context)
  {
    context_ = context;
  }
}
