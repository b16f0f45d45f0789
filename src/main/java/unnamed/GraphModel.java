/*
 * Holds the live state of a diagram. It keeps a layer-sorted list of drawable nodes and links, a
 * case-insensitive key map of nodes only, a separate list of fixed elements, the selection, and
 * the content extent. addNode and connect append to the list and then re-sort it with
 * LayerComparator, and findAt walks that list from its end, so the last entry is hit first.
 * Removing a node or a link detaches each link from both of its end nodes and purges it from the
 * list and from the selection. A new selection refreshes the list of nodes that overlap it.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IInternalGraphListener;
import com.vellelia.myerp.billform.prop.PropertyGroup;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public final class GraphModel
{
  /**
   * Holds both flow nodes and links, since connect adds links here too. The order set by sortNodes
   * decides hit priority.
   */
  public LinkedList nodes = new LinkedList();
  /**
   * Contains only nodes added through addNode, keyed case-insensitively. Links never enter this
   * map.
   */
  public HashMapKeyIgnoreCase nodeMap = new HashMapKeyIgnoreCase();

  public IInternalGraphListener listener = null;
  public LinkedList<DiagramElement> elements = new LinkedList<DiagramElement>();
  public IElementClientSite clientSite = null;
  /**
   * Default layers, used only when a node arrives with layer 0: swim lanes get 1, and other nodes
   * and all links get 2.
   */
  private int swimLaneLayer = 1;
  private int nodeLayer = 2;

  /**
   * Filled by computeOverlap, which clears and rebuilds it on every call.
   */
  public ArrayList overlapping = new ArrayList();
  public ArrayList selected = new ArrayList();
  public HashMapKeyIgnoreCase properties = null;
  public DiagramElement selection = null;

  /**
   * The largest right and bottom edges among all entries in nodes, recomputed by updateExtent.
   */
  public int contentWidth = 0;
  public int contentHeight = 0;
  public Object tag;
  public int anchor = -1;

  public GraphModel(IElementClientSite clientSite)
  {
    this.clientSite = clientSite;
  }

  /**
   * Returns 0 when the element is added to the selection, 1 when it is removed, and -1 for null,
   * which changes nothing.
   */
  public final int toggleSelect(DiagramElement element)
  {
    int result = -1;
    if (element != null) {
      if (!this.selected.contains(element)) {
        this.selected.add(element);
        result = 0;
      } else {
        this.selected.remove(element);
        result = 1;
      }
    }
    return result;
  }

  /**
   * Clears nodes, the key map and both selections. Elements, properties, overlapping and the
   * content extent are left as they were.
   */
  public final void clearAll()
  {
    this.nodes.clear();
    this.nodeMap.clear();
    this.selection = null;
    this.selected.clear();
  }

  public final void addElement(DiagramElement element) {
    this.elements.add(element);
  }

  public final DiagramElement getElementAt(int index) {
    if ((index >= 0) && (index < this.elements.size())) {
      return this.elements.get(index);
    }
    return null;
  }

  /**
   * Creates the map on first use. Putting a key that is already present, in any letter case,
   * replaces its group.
   */
  public final void putProperty(String key, String caption) {
    if (this.properties == null)
      this.properties = new HashMapKeyIgnoreCase();
    PropertyGroup group = new PropertyGroup(key, caption);
    this.properties.put(key, group);
  }

  /**
   * Needs at least one putProperty call first, because properties stays null until then.
   */
  public final PropertyGroup getProperty(String key) {
    return (PropertyGroup)this.properties.get(key);
  }

  /**
   * Returns false and changes nothing when a node with the same key, ignoring case, already
   * exists.
   */
  public final boolean addNode(FlowNode node)
  {
    String key = node.getKey();
    if (this.nodeMap.exists(key)) {
      return false;
    }
    // Layer 0 counts as unset and is replaced by the default layer for the node's kind.
    if (node.getLayerIndex() == 0) {
      if (node.isSwimLine())
        node.setLayerAt(this.swimLaneLayer);
      else
        node.setLayerAt(this.nodeLayer);
    }
    node.setClientsite(this.clientSite);

    this.nodes.add(node);
    this.nodeMap.put(node.getKey(), node);
    // Re-sorting after every insert keeps the list in layer order for findAt.
    sortNodes();

    return true;
  }

  public final void sortNodes() {
    LayerComparator comparator = new LayerComparator(this);
    Collections.sort(this.nodes, comparator);
  }

  public final void removeNode(FlowNode node)
  {
    this.nodes.remove(node);
    this.nodeMap.remove(node.getKey());
    if (node == this.selection) {
      this.selection = null;
    }
    if (this.selected.contains(node)) {
      this.selected.remove(node);
    }
    // Works on copies because removeOutputLink and removeInputLink change the node's own link
    // lists during the loop.
    LinkedList inputLinks = node.cloneInput();
    Iterator inputIt = inputLinks.iterator();
    if (inputIt != null)
    {
      while (inputIt.hasNext()) {
        AbstractLinkElement link = (AbstractLinkElement)inputIt.next();
        FlowNode fromNode = link.getFromNode();
        FlowNode toNode = link.getToNode();

        fromNode.removeOutputLink(link);
        toNode.removeInputLink(link);

        // Both ends are cleared so that neither node nor link keeps a reference to the other.
        link.setFromNode(null);
        link.setToNode(null);
        forgetLink(link);
      }
    }
    LinkedList outputLinks = node.cloneOutput();
    Iterator outputIt = outputLinks.iterator();
    if (outputIt != null) {
      while (outputIt.hasNext()) {
        AbstractLinkElement link = (AbstractLinkElement)outputIt.next();
        FlowNode fromNode = link.getFromNode();
        FlowNode toNode = link.getToNode();

        fromNode.removeOutputLink(link);
        toNode.removeInputLink(link);

        link.setFromNode(null);
        link.setToNode(null);
        forgetLink(link);
      }
    }
  }

  /**
   * Expects both ends to be set, so a link that is already detached fails at removeOutputLink.
   */
  public final void removeLink(AbstractLinkElement link)
  {
    FlowNode fromNode = link.getFromNode();
    FlowNode toNode = link.getToNode();

    fromNode.removeOutputLink(link);
    toNode.removeInputLink(link);

    link.setFromNode(null);
    link.setToNode(null);
    forgetLink(link);
  }

  /**
   * Leaves nodeMap untouched, because links are never put there.
   */
  private void forgetLink(AbstractLinkElement link)
  {
    this.nodes.remove(link);
    if (link == this.selection) {
      this.selection = null;
    }
    if (this.selected.contains(link))
      this.selected.remove(link);
  }

  /**
   * Looks up the key ignoring case, and sees only nodes, never links.
   */
  public final FlowNode findNode(String key) {
    return (FlowNode)this.nodeMap.get(key);
  }

  public final void setSelection(DiagramElement element)
  {
    touchLinks(this.selection);
    this.selection = element;
    touchLinks(this.selection);

    // The listener is told before the overlap is recomputed. A null selection leaves the
    // overlapping list as it was.
    if (this.listener != null) {
      this.listener.fireCurrentSelectionChanged(this.selection);
    }

    if (this.selection != null)
      computeOverlap(this.selection);
  }

  // Collects nodes of the same kind (16 or 15) that directly adjoin e, recursively
  public final void collectChain(DiagramElement e, ArrayList chain)
  {
    // For type 16, a neighbour joins when its left edge lies 0 to 3 pixels right of e's right edge
    // and the two vertical spans overlap. For example, with e's right edge at 100, a node at x 103
    // qualifies but one at 104 does not.
    if (e.getSecondrayType() == 16) {
      for (FlowNode node : (Collection<FlowNode>) this.nodeMap.values()) {
        if (node.getSecondrayType() == 16)
        {
          if ((node.getX() < e.getRight()) || 
            (node.getX() > e.getRight() + 3))
            continue;
          if ((node.getBottom() > e.getY()) && 
            (node.getY() < e.getBottom()))
          {
            chain.add(node);
            collectChain(node, chain);
          }
        }
      }
    }
    else if (e.getSecondrayType() == 15)
      for (FlowNode node : (Collection<FlowNode>) this.nodeMap.values()) {
        // Type 15 mirrors the type 16 rule downward: the node's top must lie 0 to 3 pixels below
        // e's bottom, and the horizontal spans must overlap.
        if (node.getSecondrayType() == 15)
        {
          if ((node.getY() < e.getBottom()) || 
            (node.getY() > e.getBottom() + 3))
            continue;
          if ((node.getRight() > e.getX()) && 
            (node.getX() < e.getRight()))
          {
            chain.add(node);
            collectChain(node, chain);
          }
        }
      }
  }

  /**
   * Treats both shapes as rectangles, and edges that only touch do not count. For example, e at x
   * 0 with width 10 against d at x 10 gives 0 plus 10, which is not more than 10, so there is no
   * overlap. If e itself is in nodes and has positive size, it matches itself.
   */
  public final void computeOverlap(DiagramElement e)
  {
    this.overlapping.clear();
    for (DiagramElement d : (LinkedList<DiagramElement>) this.nodes) {

      boolean overlaps = false;
      if (e.getX() >= d.getX() + d.getWidth()) {
        overlaps = false;
      }
      else
      {
        if (e.getX() + e.getWidth() <= d.getX()) {
          overlaps = false;
        }
        else
        {
          if (e.getY() >= d.getY() + d.getHeight()) {
            overlaps = false;
          }
          else
          {
            if (e.getY() + e.getHeight() <= d.getY())
              overlaps = false;
            else
              overlaps = true;
          }
        }
      }
      if (overlaps)
        this.overlapping.add(d);
    }
  }

  /**
   * Keeps overlapping entries of primary type 0 that are not swim lanes. As a side effect, the
   * overlapping field is replaced.
   */
  public final ArrayList getNonSwimNodes(DiagramElement e) {
    computeOverlap(e);
    ArrayList result = new ArrayList();
    for (Iterator it = this.overlapping.iterator(); it.hasNext(); ) { DiagramElement d = (DiagramElement)it.next();
      if ((d.getPrimaryType() != 0) || 
        (d.isSwimLine()))
        continue;
      result.add(d);
    }
    return result;
  }

  private static void touchLinks(DiagramElement d) {
    if ((d != null) && (d.getPrimaryType() == 0)) {
      FlowNode node = (FlowNode)d;

      Iterator inputIt = node.inputIterator();
      if (inputIt != null) {
        while (inputIt.hasNext()) {
          inputIt.next();
        }
      }
      Iterator outputIt = node.outputIterator();
      if (outputIt != null)
        while (outputIt.hasNext()) {
          outputIt.next();
        }
    }
  }

  /**
   * The link goes into nodes at the node layer but not into nodeMap, so findNode and getNodes
   * never return it.
   */
  public final void connect(FlowNode fromNode, FlowNode toNode, AbstractLinkElement link)
  {
    link.setFromNode(fromNode);
    link.setToNode(toNode);

    fromNode.addOutputLink(link);
    toNode.addInputLine(link);

    link.layout();

    this.nodes.add(link);
    link.setLayerAt(this.nodeLayer);
    sortNodes();
  }

  // Searches the fixed elements first, then the nodes from the topmost down
  public final DiagramElement findAt(int x, int y) {
    DiagramElement hit = null;
    Iterator elementIt = this.elements.iterator();
    DiagramElement candidate;
    while (elementIt.hasNext()) {
      candidate = (DiagramElement)elementIt.next();
      // hitTest can return another element, such as a part of the candidate, and is tried before
      // the candidate's own area test. The listener's X and Y are passed as offsets, so the
      // listener must be set.
      hit = candidate.hitTest(x, y, this.listener.getX(), this.listener.getY());
      if (hit != null) {
        break;
      }
      if (candidate.ptInElement(x, y, this.listener.getX(), this.listener.getY())) {
        hit = candidate;
        break;
      }
    }
    if (hit == null) {
      // Walking from the end of the list means the entry sorted last is hit before anything
      // beneath it.
      ListIterator nodeIt = this.nodes.listIterator(this.nodes.size());
      while (nodeIt.hasPrevious()) {
        candidate = (DiagramElement)nodeIt.previous();
        hit = candidate.hitTest(x, y, this.listener.getX(), this.listener.getY());
        if (hit != null) {
          return hit;
        }
        if (candidate.ptInElement(x, y, this.listener.getX(), this.listener.getY())) {
          hit = candidate;
          break;
        }
      }
    }
    return hit;
  }

  /**
   * The position is always applied, but the size only when the node is resizable. The extent is
   * then recomputed.
   */
  public final void setBounds(FlowNode node, int x, int y, int width, int height)
  {
    node.setX(x);
    node.setY(y);

    if (node.isResizable()) {
      node.setWidth(width);
      node.setHeight(height);
    }

    updateExtent();
  }

  /**
   * Starts from 0, so entries at negative coordinates never shrink the extent below 0. For
   * example, right edges of 300 and 450 give a width of 450.
   */
  public final void updateExtent()
  {
    Iterator it = this.nodes.iterator();
    this.contentWidth = 0;
    this.contentHeight = 0;
    while (it.hasNext()) {
      DiagramElement d = (DiagramElement)it.next();
      int right = d.getRight();
      int bottom = d.getBottom();
      if (this.contentWidth < right)
        this.contentWidth = right;
      if (this.contentHeight < bottom)
        this.contentHeight = bottom;
    }
  }

  /**
   * Snaps when the two values are less than 3 apart. With a target of 100, a value of 98 sets x to
   * 100 and returns true. A value of 97 returns false and leaves the point unchanged.
   */
  public static boolean snapX(int target, int value, SnapPoint snapPoint) {
    if (Math.abs(target - value) < 3) {
      snapPoint.x = target;
      return true;
    }return false;
  }

  public static boolean snapY(int target, int value, SnapPoint snapPoint) {
    if (Math.abs(target - value) < 3) {
      snapPoint.y = target;
      return true;
    }return false;
  }

  /**
   * Returns a fresh list of map values only, so it contains nodes and no links.
   */
  public final ArrayList getNodes() {
    ArrayList result = new ArrayList();
    Iterator it = this.nodeMap.values().iterator();
    while (it.hasNext()) {
      result.add(it.next());
    }
    return result;
  }

  /**
   * Unlike nodeMap, this compares keys exactly, so letter case matters.
   */
  public final boolean hasGroup(String key) {
    Iterator it = this.nodes.iterator();
    while (it.hasNext()) {
      DiagramElement element = (DiagramElement)it.next();
      if ((element.getPrimaryType() == 1) && 
        (element.getKey().equals(key)))
        return true;
    }
    return false;
  }
}
