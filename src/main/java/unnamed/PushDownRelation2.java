/*
 * Connector edge whose title reads "下推关系:" then source label[text]-->target label[text] and the
 * edge text in parentheses, for example "下推关系:A[x]-->B[y] (z)"; copy returns a new instance built
 * with the no-argument constructor.
 */
package unnamed;

public final class PushDownRelation2 extends ConnectorEdge {

  @Override
  public final ConnectorEdge copy() {
    return new PushDownRelation2();
  }

  @Override
  public final String getTitle() {
    StringBuffer sb = new StringBuffer();
    RoundedBoxNode source = getSource();
    RoundedBoxNode target = getTarget();
    sb.append("下推关系:");
    sb.append(source.getLabel());
    sb.append("[");
    sb.append(source.getText());
    sb.append("]-->");
    sb.append(target.getLabel());
    sb.append("[");
    sb.append(target.getText());
    sb.append("]");
    sb.append(" (");
    sb.append(getText());
    sb.append(")");
    return sb.toString();
  }
}
