/*
 * Connector edge whose copy is a new empty instance. Its title joins both nodes' text and labels,
 * in the form prefix A[a]-->B[b] (text).
 */
package unnamed;

public final class PushDownRelation extends ConnectorEdge
{
  @Override
  public final ConnectorEdge copy()
  {
    return new PushDownRelation();
  }

  @Override
  public final String getTitle()
  {
    RoundedBoxNode src = getSource();
    RoundedBoxNode tgt = getTarget();
    String title = "下推关系:" + src.getText() + "[" + src.getLabel() + "]" + "-->" + tgt.getText() + "[" + tgt.getLabel() + "]" + " (" + getText() + ")";
    return title;
  }
}
