/*
 * Keeps the items of a node-and-edge diagram: nodes sit both in an ordered list and in a
 * case-insensitive map keyed by their text, while edges sit only in the list. Edges are linked
 * into the input and output lists of their end nodes, and selecting a node also highlights its
 * edges. Two static collections, shared by every instance, log removed edge labels and added edges
 * until clearDeleted. Layout round-trips as strings of name:x:y entries joined by ';', read by
 * applyLayout and written by exportLayout.
 */
package unnamed;

import com.vellelia.myerp.billform.graph.IInternalGraphListener;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.RefParameter;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public final class GraphManager
{
  /**
   * Every item in insertion order, nodes and edges alike; edge routing, layout and the second
   * hit-test pass walk this list.
   */
  private LinkedList nodes = new LinkedList();
  /**
   * Nodes only, keyed by their text ignoring case; addNode refuses a second node whose text
   * matches.
   */
  private HashMapKeyIgnoreCase nodesByKey = new HashMapKeyIgnoreCase();
  private IInternalGraphListener listener = null;
  /**
   * Static, so shared across every GraphManager: labels of edges removed since the last
   * clearDeleted. A label can appear more than once.
   */
  private static ArrayList deletedKeys = new ArrayList();
  /**
   * Also static: edges linked with repaint false since the last clearDeleted, keyed by label;
   * removing an edge drops its label from this map.
   */
  private static HashMap deletedByKey = new HashMap();
  private DrawableItem selected = null;
  /**
   * Prototype for new edges; createEdgeWithFactory links a copy of it, so setEdgeFactory changes
   * what later edges are copied from.
   */
  private ConnectorEdge edgeFactory = new ConnectorEdge();
  /**
   * Set by recomputeMaxSize and read by the preferred-size getters.
   */
  private int maxWidth = 0;
  private int maxHeight = 0;
  
  public final void setListener(IInternalGraphListener obj)
  {
    this.listener = obj;
  }
  
  /**
   * Clears only this instance's items and selection; the static logs are kept and the listener is
   * not told.
   */
  public final void clear()
  {
    this.nodes.clear();
    this.nodesByKey.clear();
    this.selected = null;
  }
  
  /**
   * Returns false and changes nothing when a node with the same text, ignoring case, is already
   * present.
   */
  public final boolean addNode(RoundedBoxNode node)
  {
    if (this.nodesByKey.exists(node.getText())) {
      return false;
    }
    this.nodes.add(node);
    this.nodesByKey.put(node.getText(), node);
    
    return true;
  }
  
  public final boolean hasNode(String key)
  {
    return this.nodesByKey.containsKey(key);
  }
  
  /**
   * Removes only the node; its edges stay linked and the selection is kept, unlike
   * removeNodeAndEdges. An unknown key does nothing.
   */
  public final void removeNode(String key)
  {
    DrawableItem item = (DrawableItem)this.nodesByKey.get(key);
    if (item != null)
    {
      this.nodes.remove(item);
      this.nodesByKey.remove(key);
    }
  }
  
  /**
   * Removes the node and clears it from the selection, then detaches every incoming and outgoing
   * edge from both of its ends and logs each one as removed.
   */
  public final void removeNodeAndEdges(RoundedBoxNode node)
  {
    this.nodes.remove(node);
    this.nodesByKey.remove(node.getText());
    if (node == this.selected) {
      this.selected = null;
    }
    Iterator edgeItor = null;
    LinkedList edgeList = node.getInputs();
    if ((edgeItor = edgeList.iterator()) != null) {
      while (edgeItor.hasNext())
      {
        ConnectorEdge edge = (ConnectorEdge)edgeItor.next();
        RoundedBoxNode a = edge.getSource();
        RoundedBoxNode b = edge.getTarget();
        a.removeOutput(edge);
        b.removeInput(edge);
        edge.setSource(null);
        edge.setTarget(null);
        
        recordRemovedEdge(edge);
      }
    }
    edgeList = node.getOutputs();
    if ((edgeItor = edgeList.iterator()) != null) {
      while (edgeItor.hasNext())
      {
        ConnectorEdge edge = (ConnectorEdge)edgeItor.next();
        RoundedBoxNode a = edge.getSource();
        RoundedBoxNode b = edge.getTarget();
        a.removeOutput(edge);
        b.removeInput(edge);
        edge.setSource(null);
        edge.setTarget(null);
        
        recordRemovedEdge(edge);
      }
    }
  }
  
  /**
   * The edge must still have both ends set; they are unlinked, nulled and the removal logged.
   */
  public final void removeEdge(ConnectorEdge edge)
  {
    RoundedBoxNode a = edge.getSource();
    RoundedBoxNode b = edge.getTarget();
    a.removeOutput(edge);
    b.removeInput(edge);
    edge.setSource(null);
    edge.setTarget(null);
    recordRemovedEdge(edge);
  }
  
  /**
   * Drops the edge from the item list, appends its label to the removed log, drops its entry from
   * the added map and clears the selection if it held this edge.
   */
  private void recordRemovedEdge(ConnectorEdge edge)
  {
    this.nodes.remove(edge);
    deletedKeys.add(edge.getText());
    if (deletedByKey.containsKey(edge.getText())) {
      deletedByKey.remove(edge.getText());
    }
    if (edge == this.selected) {
      this.selected = null;
    }
  }
  
  public static ArrayList getDeletedKeys()
  {
    return deletedKeys;
  }
  
  public static HashMap getDeletedByKey()
  {
    return deletedByKey;
  }
  
  public static void clearDeleted()
  {
    deletedKeys.clear();
    deletedByKey.clear();
  }
  
  public final RoundedBoxNode getNode(String key)
  {
    DrawableItem node = (DrawableItem)this.nodesByKey.get(key);
    return node != null ? (RoundedBoxNode)node : null;
  }
  
  public final Iterator nodeIterator()
  {
    return this.nodes.iterator();
  }
  
  /**
   * Edge highlighting is turned off on the old selection before switching and turned on for the
   * new one; the listener then gets old and new items. Passing null clears the selection.
   */
  public final void setSelected(DrawableItem node)
  {
    updateEdgeSelection(this.selected, false);
    
    DrawableItem temp = this.selected;
    this.selected = node;
    
    updateEdgeSelection(this.selected, true);
    if (this.listener != null) {
      this.listener.fireSelectionChanged(temp, node);
    }
  }
  
  /**
   * Only node items (kind 0) have edges to highlight; for any other item, or null, nothing
   * happens.
   */
  private static void updateEdgeSelection(DrawableItem node, boolean selected)
  {
    if ((node != null) && (node.getKind() == 0))
    {
      RoundedBoxNode n = (RoundedBoxNode)node;
      Iterator edgeItor = null;
      if ((edgeItor = n.inputIterator()) != null) {
        while (edgeItor.hasNext()) {
          ((ConnectorEdge)edgeItor.next()).setSelected(selected);
        }
      }
      if ((edgeItor = n.outputIterator()) != null) {
        while (edgeItor.hasNext()) {
          ((ConnectorEdge)edgeItor.next()).setSelected(selected);
        }
      }
    }
  }
  
  public final DrawableItem getSelected()
  {
    return this.selected;
  }
  
  public final ConnectorEdge createEdge(RoundedBoxNode source, RoundedBoxNode target, String label)
  {
    return createEdgeWithFactory(source, target, label, false);
  }
  
  public final void setEdgeFactory(ConnectorEdge f)
  {
    this.edgeFactory = f;
  }
  
  public final ConnectorEdge createEdgeWithFactory(RoundedBoxNode source, RoundedBoxNode target, String label, boolean repaint)
  {
    return linkEdge(source, target, label, repaint, this.edgeFactory.copy());
  }
  
  /**
   * Links newEdge into the source's outputs and the target's inputs, routes it, labels it and
   * appends it to the item list. With repaint false the edge is also logged as added and one
   * earlier removed entry with the same label is cancelled; with repaint true both logs are left
   * alone.
   */
  public final ConnectorEdge linkEdge(RoundedBoxNode source, RoundedBoxNode target, String label, boolean repaint, ConnectorEdge newEdge)
  {
    newEdge.setSource(source);
    newEdge.setTarget(target);
    source.addOutput(newEdge);
    target.addInput(newEdge);
    
    newEdge.updateRoute();
    newEdge.setText(label);
    
    this.nodes.add(newEdge);
    if (!repaint)
    {
      deletedByKey.put(newEdge.getText(), newEdge);
      if (deletedKeys.contains(newEdge.getText())) {
        deletedKeys.remove(newEdge.getText());
      }
    }
    return newEdge;
  }
  
  /**
   * Re-routes every edge (kind 1); applyLayout calls it once nodes have moved.
   */
  public final void updateEdges()
  {
    for (Iterator itor = this.nodes.iterator(); itor.hasNext();)
    {
      DrawableItem item = (DrawableItem)itor.next();
      if (item.getKind() == 1) {
        ((ConnectorEdge)item).updateRoute();
      }
    }
  }
  
  /**
   * Nodes are tested first through the key map, so a node under the point beats an edge; the pass
   * over the full list then reaches edges. Returns null when nothing contains the point.
   */
  public final DrawableItem hitTest(int x, int y)
  {
    DrawableItem target = null;
    for (Iterator itor = this.nodesByKey.values().iterator(); itor.hasNext();)
    {
      target = (DrawableItem)itor.next();
      if (target.containsPoint(x, y)) {
        return target;
      }
    }
    for (Iterator itor = this.nodes.iterator(); itor.hasNext();)
    {
      target = (DrawableItem)itor.next();
      if (target.containsPoint(x, y)) {
        return target;
      }
    }
    return null;
  }
  
  /**
   * Adds a fixed margin of 25 to the stored maximum.
   */
  public final int getPreferredWidth()
  {
    return this.maxWidth + 25;
  }
  
  public final int getPreferredHeight()
  {
    return this.maxHeight + 25;
  }
  
  public final void setNodeBounds(RoundedBoxNode node, int x, int y, int width, int height)
  {
    node.setX(x);
    node.setY(y);
    node.setWidth(width);
    node.setHeight(height);
    recomputeMaxSize();
  }
  
  public final void recomputeMaxSize()
  {
    Iterator itor = this.nodes.iterator();
    this.maxWidth = 0;
    // Both maxima restart at zero, so an empty graph gives a preferred size of 25 by 25.
    this.maxHeight = 0;
    while (itor.hasNext())
    {
      DrawableItem item = (DrawableItem)itor.next();
      
      int width = item.getPreferredHeight();
      int height = item.getPreferredWidth();
      if (this.maxWidth < width) {
        this.maxWidth = width;
      }
      if (this.maxHeight < height) {
        this.maxHeight = height;
      }
    }
  }
  
  /**
   * Parses "A:10:20;B:30:40" into A at (10,20) and B at (30,40), keyed ignoring case. Null or
   * empty input leaves the map unchanged; an entry with fewer than three ':' parts, or a
   * non-numeric coordinate, throws.
   */
  private static void parsePoints(String posStr, HashMapKeyIgnoreCase points)
  {
    if ((posStr == null) || (posStr.isEmpty())) {
      return;
    }
    String[] posItems = posStr.split(";");
    
    for (String item : posItems)
    {
      String[] parts = item.split(":");
      Point p = new Point(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
      points.put(parts[0], p);
    }
  }
  
  /**
   * Each node named in nodePos moves to its point with a fixed 36 by 36 size, and each edge named
   * in edgePos gets that point as its end point; items without an entry keep their geometry.
   */
  public final void applyLayout(String nodePos, String edgePos, int width, int height)
  {
    HashMapKeyIgnoreCase nodePoints = new HashMapKeyIgnoreCase();
    parsePoints(nodePos, nodePoints);
    HashMapKeyIgnoreCase edgePoints = new HashMapKeyIgnoreCase();
    parsePoints(edgePos, edgePoints);
    
    DrawableItem item = null;
    
    Point p = null;
    for (Iterator itor = this.nodes.iterator(); itor.hasNext();)
    {
      item = (DrawableItem)itor.next();
      if (item.getKind() == 0)
      {
        p = (Point)nodePoints.get(item.getText());
        if (p != null)
        {
          item.setX(p.x);
          item.setY(p.y);
          item.setWidth(36);
          item.setHeight(36);
        }
        else
        {
          System.out.println("got it");
        }
      }
      else
      {
        p = (Point)edgePoints.get(item.getText());
        if (p != null)
        {
          ConnectorEdge edge = (ConnectorEdge)item;
          edge.setEndPoint(p.x, p.y);
        }
      }
    }
    updateEdges();
    recomputeMaxSize();
  }
  
  /**
   * Appends entries in the format parsePoints reads, joined with ';'. Both refValue fields must
   * already hold a String, empty to start fresh, and only edges whose route has children are
   * written.
   */
  public final void exportLayout(RefParameter nodePos, RefParameter edgePos)
  {
    DrawableItem item = null;
    
    for (Iterator itor = this.nodes.iterator(); itor.hasNext();)
    {
      item = (DrawableItem)itor.next();
      if (item.getKind() == 0)
      {
        String s = item.getText() + ":" + item.getX2() + ":" + item.getY();
        if (((String)nodePos.refValue).isEmpty()) {
          nodePos.refValue = s;
        } else {
          nodePos.refValue = (((String)nodePos.refValue) + ";" + s);
        }
      }
      else
      {
        ConnectorEdge extendEdge = (ConnectorEdge)item;
        ArrowConnector base = extendEdge.getRoute();
        if (base.hasChildren())
        {
          String s = item.getText() + ":" + base.getSplitX() + ":" + base.getSplitY();
          if (((String)edgePos.refValue).isEmpty()) {
            edgePos.refValue = s;
          } else {
            edgePos.refValue = (((String)edgePos.refValue) + ";" + s);
          }
        }
      }
    }
  }
}
