/*
 * Lays out the host's toolbar, tree scroll pane and detail scroll pane in one column at full
 * width. The toolbar is 34 pixels high at the top, the detail pane is 100 at the bottom and the
 * tree takes the rest.
 */
package unnamed;

final class ThreePartLayout implements java.awt.LayoutManager
{
  private VariablePanel host;
  
  ThreePartLayout(VariablePanel host)
  {
     this.host = host;               
  }
  
  public final void addLayoutComponent(String name, java.awt.Component component)
  {
  }

  public final void removeLayoutComponent(java.awt.Component component)
  {
  }

  public final java.awt.Dimension preferredLayoutSize(java.awt.Container container)
  {
    return new java.awt.Dimension(100, 100);
  }

  public final java.awt.Dimension minimumLayoutSize(java.awt.Container container)
  {
    return new java.awt.Dimension(10, 10);
  }

  public final void layoutContainer(java.awt.Container container)
  {
    java.awt.Dimension currentSize = container.getSize();
    int ToolH = 34;
    int DetailH = 100;

    this.host.toolBar.setBounds(0, 0, currentSize.width, ToolH);

    // In a 400-pixel-high container the tree starts at y 34 and is 400-34-100 = 266 pixels high,
    // and the detail pane starts at 300. Below 134 pixels the tree height turns negative.
    this.host.treeScroll.setBounds(0, ToolH, currentSize.width, currentSize.height - ToolH - DetailH);
    this.host.detailScroll.setBounds(0, currentSize.height - DetailH, currentSize.width, DetailH);
  }
}
