/*
 * Draws a mapping diagram of bill tables linked by relations, built from the stored map metadata.
 * rebuildNodes creates one TableNode per bill key and one RelationLine per relation, adding each
 * line to its source's children and its target's linked lists. Mouse presses select a node and a
 * relation and show them in the host toolbar's status. Dragging moves the selected node, and
 * double-clicking opens the relation's pane. Deleting a relation removes its metadata and any node
 * left with no lines. findNode cycles through case-insensitive matches on table key or caption.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.datamap.designer.IEntityDrawAspect;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelationCollection;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public final class RelationMapPanel extends JPanel
  implements IEntityDrawAspect, MouseListener, MouseMotionListener
{
  /**
   * Holds one node per bill key. Nodes are painted and hit-tested in the order of its values
   * array.
   */
  public HashMap nodesByKey;
  /**
   * Never created here, so it must be set before layoutFrom runs.
   */
  public ArrayList placedNodes;
  public ArrayList relations;
  private FormDesignPane host;
  private Point dragStart;
  private RelationLine selectedRelation;
  private TableNode selectedNode;
  /**
   * Index of the last findNode match in the values array, or -1 to search from the start.
   */
  private int searchIndex = -1;
  public boolean dirty = false;
  public int scrollX;
  /**
   * Only grown by layoutFrom, to the lowest placed node's bottom edge plus 20.
   */
  public int canvasHeight;

  /**
   * Both collections must be created before rebuildNodes, which clears and fills them.
   */
  public RelationMapPanel(JScrollPane scrollPane, FormDesignPane host)
  {
    this.host = host;
    this.nodesByKey = new HashMap();
    this.relations = new ArrayList();
    setFocusable(true);
    setBackground(Color.white);
    addMouseListener(this);
    addMouseMotionListener(this);
    rebuildNodes();
    // Delete and F5 are bound in the focused-component input map, so they only fire while the
    // panel has focus, which is why mouse presses request focus.
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteRelation");
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "refresh");
    getActionMap().put("deleteRelation", new DeleteRelationAction(this));
    getActionMap().put("refresh", new RefreshAction(this));
  }

  public final void reload()
  {
    rebuildNodes();
    repaint();
  }

  /**
   * Runs only with a selected relation and a Yes answer. The relation's pane is opened without
   * showing it, unregistered and docked. Then the stored relation is removed and the resource tree
   * reloaded, before the line is detached from the diagram.
   */
  void deleteSelectedRelation()
  {
    if ((this.selectedRelation != null) && (JOptionPane.showConfirmDialog(null, "确定删除该映射关系？", "提醒", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION))
      try
      {
        String relationKey = this.selectedRelation.relation.getKey();
        AbstractDesignPane pane = PerspectiveManager.instance.openBillPane("#DM#" + relationKey, false, null, null);
        BillViewerRegistry.instance.removeComponent(pane);
        PerspectiveManager.instance.dockPaneLater(pane);
        MapRelationHelper.removeMapRelation(relationKey);
        DesignerUtil.getResourceTreeMgr().reloadDataMapRootNode();
        TableNode srcNode = (TableNode)this.nodesByKey.get(this.selectedRelation.relation.srcBillKey);
        TableNode tgtNode = (TableNode)this.nodesByKey.get(this.selectedRelation.relation.tgtBillKey);
        srcNode.children.remove(this.selectedRelation);
        tgtNode.linked.remove(this.selectedRelation);
        // A node is dropped from the map only when it has neither outgoing nor incoming lines
        // left.
        if (srcNode.children.isEmpty() && srcNode.linked.isEmpty())
          this.nodesByKey.remove(this.selectedRelation.relation.srcBillKey);
        if (tgtNode.children.isEmpty() && tgtNode.linked.isEmpty())
          this.nodesByKey.remove(this.selectedRelation.relation.tgtBillKey);
        this.relations.remove(this.selectedRelation);
        repaint();
      }
      catch (Throwable ex)
      {
        ex.printStackTrace();
      }
  }

  /**
   * Nodes keep the position of the first relation that mentions them. Saved coordinates are used
   * only when both x and y differ from -1.
   */
  private void rebuildNodes()
  {
    this.nodesByKey.clear();
    this.relations.clear();
    MapMetaRelationCollection mapRelations = MapRelationHelper.getMapMetaData().getMapRelations();
    int lastY = 0;
    for (int j = 0; j < mapRelations.Count(); j++)
    {
      MapMetaRelation relation = mapRelations.Item(j);
      TableNode srcNode;
      if ((srcNode = (TableNode)this.nodesByKey.get(relation.srcBillKey)) == null)
      {
        srcNode = new TableNode(relation.srcBillKey);
        if ((relation.srcStartX != -1) && (relation.srcStartY != -1))
        {
          srcNode.x3 = relation.srcStartX;
          srcNode.y3 = relation.srcStartY;
        }
        else
        {
          srcNode.x3 = 50;
          // Example: relation A to B with nothing saved puts A at (50,20) and B at (272,20). The
          // next new source C goes to (50,85), since lastY was 20 and 20 + 45 + 20 = 85.
          if (lastY == 0)
            srcNode.y3 = 20;
          else
            srcNode.y3 = (lastY + 45 + 20);
        }
        lastY = srcNode.y3;
        this.nodesByKey.put(relation.srcBillKey, srcNode);
      }
      TableNode tgtNode;
      if ((tgtNode = (TableNode)this.nodesByKey.get(relation.tgtBillKey)) == null)
      {
        tgtNode = new TableNode(relation.tgtBillKey);
        if ((relation.tgtStartX != -1) && (relation.tgtStartY != -1))
        {
          tgtNode.x3 = relation.tgtStartX;
          tgtNode.y3 = relation.tgtStartY;
        }
        else
        {
          // Targets without a saved spot sit 222 pixels right of their source at the same height.
          // lastY then follows the target.
          tgtNode.x3 = (srcNode.x3 + 22 + 200);
          tgtNode.y3 = srcNode.y3;
        }
        lastY = tgtNode.y3;
        this.nodesByKey.put(relation.tgtBillKey, tgtNode);
      }
      RelationLine line = new RelationLine(srcNode, tgtNode);
      srcNode.children.add(line);
      tgtNode.linked.add(line);
      line.relation = relation;
      this.relations.add(line);
    }
  }

  /**
   * When App.canPaint is false, nothing is drawn, not even the cleared background.
   */
  protected final void paintComponent(Graphics g)
  {
    if (!App.canPaint())
      return;
    super.paintComponent(g);
    Graphics2D g2 = (Graphics2D)g;
    Object[] nodes = this.nodesByKey.values().toArray();
    for (int i = 0; i < nodes.length; i++)
    {
      TableNode node;
      (node = (TableNode)nodes[i]).paint(g2);
    }
    for (int i = 0; i < this.relations.size(); i++)
    {
      RelationLine line;
      (line = (RelationLine)this.relations.get(i)).draw(g2);
    }
    // The selected node and its lines are painted a second time so they appear above everything
    // else.
    if (this.selectedNode != null)
    {
      this.selectedNode.paint(g2);
      for (RelationLine line : (ArrayList<RelationLine>)this.selectedNode.children)
        line.draw(g2);
      for (RelationLine line : (ArrayList<RelationLine>)this.selectedNode.linked)
        line.draw(g2);
    }
  }

  /**
   * Only a double click with a relation already selected by the press opens that relation's pane.
   */
  public final void mouseClicked(MouseEvent e)
  {
    if ((e.getClickCount() == 2) && (this.selectedRelation != null))
    {
      String str = this.selectedRelation.relation.getKey();
      try
      {
        PerspectiveManager.instance.openBillPane("#DM#" + str, true, null, null);
      }
      catch (Throwable ex)
      {
        ex.printStackTrace();
      }
    }
  }

  public final void mouseEntered(MouseEvent e)
  {
  }

  public final void mouseExited(MouseEvent e)
  {
  }

  /**
   * Focus is taken on every press so the Delete and F5 bindings work. Only the left button changes
   * selection.
   */
  public final void mousePressed(MouseEvent e)
  {
    requestFocusInWindow();
    if (e.getButton() == MouseEvent.BUTTON1)
    {
      this.dragStart = e.getPoint();
      Object item;
      Object selected;
      if (this.selectedNode != null)
      {
        this.selectedNode.setSelected(false);
        this.selectedNode = null;
      }
      Object[] nodes;
      // Hit-testing runs from the last element to the first, so the item painted last, which lies
      // on top, wins.
      for (int i = (nodes = this.nodesByKey.values().toArray()).length - 1; i >= 0; i--)
      {
        item = (TableNode)nodes[i];
        if (((TableNode)item).contains(e.getPoint()))
        {
          ((TableNode)item).setSelected(true);
          this.selectedNode = ((TableNode)item);
          break;
        }
      }
      if (this.selectedNode != null)
      {
        item = this.host;
        selected = this.selectedNode;
        ((FormDesignPane)item).toolBar.setStatusText(0, ((TableNode)selected).tableKey, ((TableNode)selected).caption2);
      }
      if (this.selectedRelation != null)
      {
        this.selectedRelation.selected = false;
        this.selectedRelation = null;
      }
      for (int i = this.relations.size() - 1; i >= 0; i--)
      {
        item = (RelationLine)this.relations.get(i);
        if (((RelationLine)item).contains(e.getPoint()))
        {
          ((RelationLine)item).selected = true;
          this.selectedRelation = ((RelationLine)item);
          break;
        }
      }
      if (this.selectedRelation != null)
      {
        item = this.host;
        selected = this.selectedRelation;
        ((FormDesignPane)item).toolBar.setStatusText(1, ((RelationLine)selected).relation.Key, ((RelationLine)selected).relation.Caption);
      }
      // The status field is cleared only when the press hit neither a node nor a relation.
      if ((this.selectedNode == null) && (this.selectedRelation == null))
      {
        item = this.host;
        ((FormDesignPane)item).toolBar.statusField.setText("");
      }
      repaint();
    }
  }

  public final void mouseReleased(MouseEvent e)
  {
    requestFocusInWindow();
  }

  /**
   * Moves the selected node by the pointer's change since the last event. Example: press at
   * (100,100) and drag to (110,95) shifts the node by +10 and -5, then makes (110,95) the new
   * reference point.
   */
  public final void mouseDragged(MouseEvent e)
  {
    if (this.selectedNode != null)
    {
      // The host canvas is flagged dirty and a config change is fired so the new position can be
      // saved.
      this.selectedNode.x3 += e.getPoint().x - this.dragStart.x;
      this.selectedNode.y3 += e.getPoint().y - this.dragStart.y;
      this.dragStart = e.getPoint();
      this.host.canvas.dirty = true;
      this.host.fireConfigChanged();
    }
    repaint();
  }

  public final void mouseMoved(MouseEvent e)
  {
  }

  /**
   * Each call resumes after the previous match, so repeated calls step through all matches. The
   * values array order must stay the same between calls.
   */
  public final void findNode(String text)
  {
    if (this.selectedNode != null)
    {
      this.selectedNode.setSelected(false);
      this.selectedNode = null;
    }
    Object[] nodes = this.nodesByKey.values().toArray();
    for (int i = this.searchIndex + 1; i < nodes.length; i++)
    {
      TableNode node;
      if (((node = (TableNode)nodes[i]).tableKey.toLowerCase().indexOf(text.toLowerCase()) >= 0) || (node.caption2.toLowerCase().indexOf(text.toLowerCase()) >= 0))
      {
        node.setSelected(true);
        this.selectedNode = node;
        this.searchIndex = i;
        break;
      }
      // A miss advances searchIndex too, so an unsuccessful pass ends at the last index and
      // triggers the wrap below.
      this.searchIndex += 1;
    }
    // Example: with 3 nodes, a match at index 2, or no match after index 1, leaves searchIndex at
    // 2. It is reset to -1, so the next call starts over.
    if (this.searchIndex >= nodes.length - 1)
      this.searchIndex = -1;
    repaint();
  }

  public final RelationCanvasModel getModel()
  {
    return null;
  }

  public final ResizeHandles2 getRectTracker()
  {
    return null;
  }

  /**
   * Places unplaced neighbours depth-first from node. Each neighbour is added to placedNodes
   * before recursion, so cycles stop. node itself is not added, so a start node missing from
   * placedNodes can be moved when reached again through a neighbour.
   */
  public void layoutFrom(TableNode node)
  {
    Object neighbour;
    for (int i = 0; i < node.children.size(); i++)
    {
      neighbour = ((RelationLine)node.children.get(i)).endElement;
      if (!this.placedNodes.contains(neighbour))
      {
        ((TableNode)neighbour).x3 = (node.x3 + 22 + 200);
        ((TableNode)neighbour).y3 = (node.y3 + i * 65);
        // Grows canvasHeight to the node's bottom plus 20 whenever the node's 45-pixel height
        // passes the current value.
        if (((TableNode)neighbour).y3 + 45 > this.canvasHeight)
          this.canvasHeight = (((TableNode)neighbour).y3 + 45 + 20);
        this.placedNodes.add(neighbour);
        layoutFrom((TableNode)neighbour);
      }
    }
    // Already placed sources set maxX and nextY. A later unplaced source then takes the largest x
    // and the row below them. Example: node at (300,100) with an earlier placed source at (50,40)
    // sends the next new source to (50,105).
    int maxX = 0;
    int nextY = 0;
    for (int k = 0; k < node.linked.size(); k++)
    {
      neighbour = ((RelationLine)node.linked.get(k)).startElement;
      if (!this.placedNodes.contains(neighbour))
      {
        ((TableNode)neighbour).x3 = (maxX == 0 ? node.x3 - 22 - 200 : maxX);
        ((TableNode)neighbour).y3 = (nextY == 0 ? node.y3 + k * 65 : nextY);
        if (((TableNode)neighbour).y3 + 45 > this.canvasHeight)
          this.canvasHeight = (((TableNode)neighbour).y3 + 45 + 20);
        this.placedNodes.add(neighbour);
        layoutFrom((TableNode)neighbour);
      }
      else
      {
        // nextY is the placed source's bottom edge plus a 20-pixel gap, so 40 + 45 + 20 = 105.
        maxX = maxX < ((TableNode)neighbour).x3 ? ((TableNode)neighbour).x3 : maxX;
        int rowBelow = ((TableNode)neighbour).y3 + 45 + 20;
        nextY = nextY < rowBelow ? rowBelow : nextY;
      }
    }
  }

  public final Component getComponent()
  {
    return this;
  }
}
