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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * Draws one TableNode per bill key and one RelationLine per mapping relation from the map
 * metadata. Dragging a node marks the host canvas dirty.
 */
public final class RelationMapPanel extends JPanel
  implements IEntityDrawAspect, MouseListener, MouseMotionListener
{
  /**
   * Keyed by bill key, so a bill used in several relations gets one node that all of its lines
   * share.
   */
  public HashMap nodesByKey;
  /**
   * Set of nodes that layoutFrom has already positioned. Nodes in it are not moved again.
   */
  public ArrayList placedNodes;
  public ArrayList relations;
  private FormDesignPane host;
  private Point dragStart;
  private RelationLine selectedRelation;
  private TableNode selectedNode;
  private int searchIndex = -1;
  public boolean dirty = false;
  public int scrollX;
  public int canvasHeight;

  public RelationMapPanel(JScrollPane paramJScrollPane, FormDesignPane paramFormDesignPane)
  {
    this.host = paramFormDesignPane;
    this.nodesByKey = new HashMap();
    this.relations = new ArrayList();
    setFocusable(true);
    setBackground(Color.white);
    addMouseListener(this);
    addMouseMotionListener(this);
    rebuildNodes();
    // 127 and 116 are KeyEvent.VK_DELETE and VK_F5. They are bound in the focused-component input
    // map, so they only fire while the panel has focus, which is why mouse presses request focus.
    getInputMap().put(KeyStroke.getKeyStroke(127, 0), "deleteRelation");
    getInputMap().put(KeyStroke.getKeyStroke(116, 0), "refresh");
    getActionMap().put("deleteRelation", new DeleteRelationAction(this));
    getActionMap().put("refresh", new RefreshAction(this));
  }

  public final void reload()
  {
    rebuildNodes();
    repaint();
  }

  void deleteSelectedRelation()
  {
    // Option type 0 is YES_NO_OPTION, and a result of 0 is YES_OPTION.
    if ((this.selectedRelation != null) && (JOptionPane.showConfirmDialog(null, "确定删除该映射关系？", "提醒", 0) == 0))
      try
      {
        String str = this.selectedRelation.relation.getKey();
        // The relation's pane, opened under the "#DM#" key prefix, is detached and docked before
        // the relation metadata is removed.
        AbstractDesignPane localAbstractDesignPane = PerspectiveManager.instance.openBillPane("#DM#" + str, false, null, null);
        BillViewerRegistry.instance.removeComponent(localAbstractDesignPane);
        PerspectiveManager.instance.dockPaneLater(localAbstractDesignPane);
        MapRelationHelper.removeMapRelation(str);
        DesignerUtil.getResourceTreeMgr().reloadDataMapRootNode();
        // Panel state is only changed after the removal and tree reload succeed. A throw earlier
        // leaves the map and the lines untouched.
        this.nodesByKey.remove(this.selectedRelation.relation.srcBillKey);
        this.nodesByKey.remove(this.selectedRelation.relation.tgtBillKey);
        this.relations.remove(this.selectedRelation);
        repaint();
      }
      catch (Throwable localThrowable)
      {
        localThrowable.printStackTrace();
      }
  }

  /**
   * Stored coordinates of -1 mean the node was never placed, so it gets a default position.
   */
  private void rebuildNodes()
  {
    this.nodesByKey.clear();
    this.relations.clear();
    MapMetaRelationCollection localMapMetaRelationCollection = MapRelationHelper.getMapMetaData().getMapRelations();
    // Holds the y of the node placed last, so the next unplaced source goes one row below it.
    int i = 0;
    for (int j = 0; j < localMapMetaRelationCollection.Count(); j++)
    {
      MapMetaRelation localMapMetaRelation = localMapMetaRelationCollection.Item(j);
      TableNode localTableNode1;
      if ((localTableNode1 = (TableNode)this.nodesByKey.get(localMapMetaRelation.srcBillKey)) == null)
      {
        localTableNode1 = new TableNode(localMapMetaRelation.srcBillKey);
        if ((localMapMetaRelation.srcStartX != -1) && (localMapMetaRelation.srcStartY != -1))
        {
          localTableNode1.x3 = localMapMetaRelation.srcStartX;
          localTableNode1.y3 = localMapMetaRelation.srcStartY;
        }
        else
        {
          localTableNode1.x3 = 50;
          if (i == 0)
            localTableNode1.y3 = 20;
          else
            localTableNode1.y3 = (i + 45 + 20);
        }
        i = localTableNode1.y3;
        this.nodesByKey.put(localMapMetaRelation.srcBillKey, localTableNode1);
      }
      TableNode localTableNode2;
      if ((localTableNode2 = (TableNode)this.nodesByKey.get(localMapMetaRelation.tgtBillKey)) == null)
      {
        localTableNode2 = new TableNode(localMapMetaRelation.tgtBillKey);
        if ((localMapMetaRelation.tgtStartX != -1) && (localMapMetaRelation.tgtStartY != -1))
        {
          localTableNode2.x3 = localMapMetaRelation.tgtStartX;
          localTableNode2.y3 = localMapMetaRelation.tgtStartY;
        }
        else
        {
          // An unplaced target goes 222 to the right on the source's row. A source at x 50 puts
          // its target at x 272.
          localTableNode2.x3 = (localTableNode1.x3 + 22 + 200);
          localTableNode2.y3 = localTableNode1.y3;
        }
        i = localTableNode2.y3;
        this.nodesByKey.put(localMapMetaRelation.tgtBillKey, localTableNode2);
      }
      RelationLine localRelationLine = new RelationLine(localTableNode1, localTableNode2);
      // The source's children hold its outgoing lines and the target's linked holds its incoming
      // lines. layoutFrom walks both lists.
      localTableNode1.children.add(localRelationLine);
      localTableNode2.linked.add(localRelationLine);
      localRelationLine.relation = localMapMetaRelation;
      this.relations.add(localRelationLine);
    }
  }

  protected final void paintComponent(Graphics paramGraphics)
  {
    // Nothing is painted, not even the background, while App.canPaint() is false.
    if (!App.canPaint())
      return;
    super.paintComponent(paramGraphics);
    Graphics2D localGraphics2D = (Graphics2D)paramGraphics;
    Object[] arrayOfObject = this.nodesByKey.values().toArray();
    for (int i = 0; i < arrayOfObject.length; i++)
    {
      TableNode localTableNode;
      (localTableNode = (TableNode)arrayOfObject[i]).paint(localGraphics2D);
    }
    for (int i = 0; i < this.relations.size(); i++)
    {
      RelationLine localRelationLine;
      (localRelationLine = (RelationLine)this.relations.get(i)).draw(localGraphics2D);
    }
    // The selected node and its lines are drawn again last, so they sit on top of anything that
    // overlaps them.
    if (this.selectedNode != null)
    {
      this.selectedNode.paint(localGraphics2D);
      for (RelationLine localRelationLine : (ArrayList<RelationLine>)this.selectedNode.children)
        localRelationLine.draw(localGraphics2D);
      for (RelationLine localRelationLine : (ArrayList<RelationLine>)this.selectedNode.linked)
        localRelationLine.draw(localGraphics2D);
    }
  }

  public final void mouseClicked(MouseEvent paramMouseEvent)
  {
    if ((paramMouseEvent.getClickCount() == 2) && (this.selectedRelation != null))
    {
      String str = this.selectedRelation.relation.getKey();
      try
      {
        PerspectiveManager.instance.openBillPane("#DM#" + str, true, null, null);
      }
      catch (Throwable localThrowable)
      {
        localThrowable.printStackTrace();
      }
    }
  }

  public final void mouseEntered(MouseEvent paramMouseEvent)
  {
  }

  public final void mouseExited(MouseEvent paramMouseEvent)
  {
  }

  public final void mousePressed(MouseEvent paramMouseEvent)
  {
    requestFocusInWindow();
    if (paramMouseEvent.getButton() == 1)
    {
      this.dragStart = paramMouseEvent.getPoint();
      Object localObject1;
      Object localObject2;
      if (this.selectedNode != null)
      {
        this.selectedNode.setSelected(false);
        this.selectedNode = null;
      }
      Object[] arrayOfObject;
      // Scans from the end because paint draws in ascending order, so the topmost node under the
      // cursor wins.
      for (int i = (arrayOfObject = this.nodesByKey.values().toArray()).length - 1; i >= 0; i--)
      {
        localObject1 = (TableNode)arrayOfObject[i];
        if (((TableNode)localObject1).contains(paramMouseEvent.getPoint()))
        {
          ((TableNode)localObject1).setSelected(true);
          this.selectedNode = ((TableNode)localObject1);
          break;
        }
      }
      if (this.selectedNode != null)
      {
        localObject1 = this.host;
        localObject2 = this.selectedNode;
        ((FormDesignPane)localObject1).toolBar.setStatusText(0, ((TableNode)localObject2).tableKey, ((TableNode)localObject2).caption2);
      }
      if (this.selectedRelation != null)
      {
        this.selectedRelation.selected = false;
        this.selectedRelation = null;
      }
      for (int i = this.relations.size() - 1; i >= 0; i--)
      {
        localObject1 = (RelationLine)this.relations.get(i);
        if (((RelationLine)localObject1).contains(paramMouseEvent.getPoint()))
        {
          ((RelationLine)localObject1).selected = true;
          this.selectedRelation = ((RelationLine)localObject1);
          break;
        }
      }
      if (this.selectedRelation != null)
      {
        localObject1 = this.host;
        localObject2 = this.selectedRelation;
        ((FormDesignPane)localObject1).toolBar.setStatusText(1, ((RelationLine)localObject2).relation.Key, ((RelationLine)localObject2).relation.Caption);
      }
      if ((this.selectedNode == null) && (this.selectedRelation == null))
      {
        localObject1 = this.host;
        ((FormDesignPane)localObject1).toolBar.statusField.setText("");
      }
      repaint();
    }
  }

  public final void mouseReleased(MouseEvent paramMouseEvent)
  {
    requestFocusInWindow();
  }

  public final void mouseDragged(MouseEvent paramMouseEvent)
  {
    if (this.selectedNode != null)
    {
      // Moves by the delta since the previous event. dragStart is reset each time so the deltas do
      // not add up twice.
      this.selectedNode.x3 += paramMouseEvent.getPoint().x - this.dragStart.x;
      this.selectedNode.y3 += paramMouseEvent.getPoint().y - this.dragStart.y;
      this.dragStart = paramMouseEvent.getPoint();
      FormDesignPane localFormDesignPane;
      (localFormDesignPane = this.host).canvas.dirty = true;
      localFormDesignPane.fireConfigChanged();
    }
    repaint();
  }

  public final void mouseMoved(MouseEvent paramMouseEvent)
  {
  }

  /**
   * Incremental search that resumes after the last hit. It matches a case-insensitive substring of
   * the key or the caption, in HashMap value order. When the scan reaches the last index,
   * searchIndex goes back to -1 so the next call starts over.
   */
  public final void findNode(String paramString)
  {
    if (this.selectedNode != null)
    {
      this.selectedNode.setSelected(false);
      this.selectedNode = null;
    }
    Object[] arrayOfObject = this.nodesByKey.values().toArray();
    for (int i = this.searchIndex + 1; i < arrayOfObject.length; i++)
    {
      TableNode localTableNode;
      if (((localTableNode = (TableNode)arrayOfObject[i]).tableKey.toLowerCase().indexOf(paramString.toLowerCase()) >= 0) || (localTableNode.caption2.toLowerCase().indexOf(paramString.toLowerCase()) >= 0))
      {
        localTableNode.setSelected(true);
        this.selectedNode = localTableNode;
        this.searchIndex = i;
        break;
      }
      this.searchIndex += 1;
    }
    if (this.searchIndex >= arrayOfObject.length - 1)
      this.searchIndex = -1;
    repaint();
  }

  /**
   * This panel has no canvas model, so callers get null.
   */
  public final RelationCanvasModel getModel()
  {
    return null;
  }

  public final ResizeHandles2 getRectTracker()
  {
    return null;
  }

  /**
   * Depth-first placement from a node. Targets of outgoing lines go 222 to the right, one 65-pixel
   * row per line index. canvasHeight grows to the lowest node bottom plus 20.
   */
  public void layoutFrom(TableNode paramTableNode)
  {
    Object localObject;
    for (int i = 0; i < paramTableNode.children.size(); i++)
    {
      localObject = ((RelationLine)paramTableNode.children.get(i)).endElement;
      if (!this.placedNodes.contains(localObject))
      {
        ((TableNode)localObject).x3 = (paramTableNode.x3 + 22 + 200);
        ((TableNode)localObject).y3 = (paramTableNode.y3 + i * 65);
        if (((TableNode)localObject).y3 + 45 > this.canvasHeight)
          this.canvasHeight = (((TableNode)localObject).y3 + 45 + 20);
        this.placedNodes.add(localObject);
        layoutFrom((TableNode)localObject);
      }
    }
    int i = 0;
    int j = 0;
    // Sources of incoming lines go 222 to the left. Once an already placed source is met, later
    // new sources take the largest x seen and the row below it. For example, a placed source at y
    // 100 puts the next one at y 165.
    for (int k = 0; k < paramTableNode.linked.size(); k++)
    {
      localObject = ((RelationLine)paramTableNode.linked.get(k)).startElement;
      if (!this.placedNodes.contains(localObject))
      {
        ((TableNode)localObject).x3 = (i == 0 ? paramTableNode.x3 - 22 - 200 : i);
        ((TableNode)localObject).y3 = (j == 0 ? paramTableNode.y3 + k * 65 : j);
        if (((TableNode)localObject).y3 + 45 > this.canvasHeight)
          this.canvasHeight = (((TableNode)localObject).y3 + 45 + 20);
        this.placedNodes.add(localObject);
        layoutFrom((TableNode)localObject);
      }
      else
      {
        i = i < ((TableNode)localObject).x3 ? ((TableNode)localObject).x3 : i;
        int m = ((TableNode)localObject).y3 + 45 + 20;
        j = j < m ? m : j;
      }
    }
  }

  public final Component getComponent()
  {
    return this;
  }
}
