/*
 * Draws a diagram of DiagramBox nodes in a Swing panel, showing the box on top of navStack as the
 * current root. relayout lays that root out with a LevelTreeLayouter and resizes the panel to fit.
 * The panel hands itself to a mouse listener and to the up button's listeners. It keeps a flat
 * list of boxes for hit testing, and collectNodes must fill that list before nodeAt or
 * clearNodeFlags can find any box.
 */
package unnamed;

import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.presentation.structtree.TreeLayouter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class TreeViewPanel extends JPanel
{
  TreeLayouter layouter;
  public Stack navStack;
  public JButton upButton;
  Rectangle selectionRect;
  public List rootNodes = new ArrayList();

  public List nodes = new ArrayList();

  public TreeViewPanel() {
    // With a null layout, the up button's position and size come only from its setBounds call.
    setLayout(null);
    setBackground(Color.WHITE);
    StructTreeMouseListener action = new StructTreeMouseListener(this);
    addMouseListener(action);
    addMouseMotionListener(action);
    this.layouter = new LevelTreeLayouter();
    this.navStack = new Stack();

    this.upButton = new JButton();
    this.upButton.setIcon(ImageLoader.getResourceImage("up.png"));
    this.upButton.setBounds(5, 5, 40, 25);
    this.upButton.setContentAreaFilled(false);
    this.upButton.setVisible(false);
    this.upButton.addMouseListener(new HoverEffectListener(this));
    this.upButton.addActionListener(new BackActionListener(this));
    add(this.upButton);
  }

  public void collectNodes(DiagramBox aBox) {
    // Adds every descendant depth first but not aBox itself; the list is never cleared here, so
    // calling this twice on the same tree adds each box twice.
    for (DiagramBox b : (Vector<DiagramBox>)aBox.children) { //收集所有非根节点box
      this.nodes.add(b);
      collectNodes(b);
    }
  }

  public final void relayout() {
    if (this.layouter != null) {
      // Stack.peek throws EmptyStackException if no root has been pushed yet.
      this.layouter.layoutDiagram((DiagramBox)this.navStack.peek());
      setPreferredSize(this.layouter.getSize());
      setSize(this.layouter.getSize());
    }

    clearNodeFlags();
    repaint();
  }

  public final DiagramBox nodeAt(Point aPoint)
  {
    for (DiagramBox b : (List<DiagramBox>)this.nodes) {
      // Returns the first box in list order whose rectangle contains the point, so an earlier
      // entry wins where boxes overlap.
      if (new Rectangle(b.location, b.size).contains(aPoint.x, aPoint.y)) {
        return b;
      }
    }
    return null;
  }

  public final void clearNodeFlags() {
    for (DiagramBox b : (List<DiagramBox>)this.nodes)
      b.doubleBorder = false;
  }

  @Override
  public final void paint(Graphics g)
  {
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    // The background is filled before super.paint so the child button draws over it; the selection
    // rectangle and then the diagram are painted afterwards, on top.
    super.paint(g);
    if (this.selectionRect != null) {
      g.setColor(Color.LIGHT_GRAY);
      g.fillRect(this.selectionRect.x, this.selectionRect.y, this.selectionRect.width, this.selectionRect.height);
    }
    if (!this.navStack.empty())
      ((DiagramBox)this.navStack.peek()).draw(g);
  }
}
