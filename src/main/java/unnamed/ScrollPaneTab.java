/*
 * Design child pane that shows a component inside a JScrollPane with a fixed caption. The icon is
 * looked up by name through MainApplet.loadIcon on every getIcon call, since the pane keeps only
 * the name.
 */
package unnamed;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

public final class ScrollPaneTab extends AbstractDesignChildPane {
  private JScrollPane scrollPane;
  private String iconName;
  private String caption;

  public ScrollPaneTab(JComponent component, String caption, String iconName) {
    this.scrollPane = new JScrollPane(component);
    this.iconName = iconName;
    this.caption = caption;
  }

  @Override
  public final JComponent getComponent() {
    return this.scrollPane;
  }

  @Override
  public final ImageIcon getIcon() {
    return MainApplet.loadIcon(this.iconName);
  }

  @Override
  public final String getCaption() {
    return this.caption;
  }
}
