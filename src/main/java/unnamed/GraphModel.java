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

/**
 * Holds nodes and links in nodes, kept sorted by layer, and nodes alone in nodeMap by key. It also
 * holds fixed elements, the selection state and the content extent.
 */
public final class GraphModel
{
  public LinkedList nodes = new LinkedList();
  public HashMapKeyIgnoreCase nodeMap = new HashMapKeyIgnoreCase();

  public IInternalGraphListener listener = null;
  public LinkedList<DiagramElement> elements = new LinkedList<DiagramElement>();
  public IElementClientSite clientSite = null;
  /**
   * Nodes added with layer 0 get layer 1 if they are swim lanes, else layer 2. Links always get
   * layer 2.
   */
  private int swimLaneLayer = 1;
  private int nodeLayer = 2;

  public ArrayList overlapping = new ArrayList();
  public ArrayList selected = new ArrayList();
  public HashMapKeyIgnoreCase properties = null;
  public DiagramElement selection = null;

  public int contentWidth = 0;
  public int contentHeight = 0;
  public Object tag;
  public int anchor = -1;

  public GraphModel(IElementClientSite paramIElementClientSite)
  {
    this.clientSite = paramIElementClientSite;
  }

  /**
   * Returns 0 when the element was added to selected, 1 when it was removed, and -1 for null.
   */
  public final int toggleSelect(DiagramElement paramDiagramElement)
  {
    int i = -1;
    if (paramDiagramElement != null) {
      if (!this.selected.contains(paramDiagramElement)) {
        this.selected.add(paramDiagramElement);
        i = 0;
      } else {
        this.selected.remove(paramDiagramElement);
        i = 1;
      }
    }
    return i;
  }

  /**
   * Elements, properties and overlapping are left as they are.
   */
  public final void clearAll()
  {
    this.nodes.clear();
    this.nodeMap.clear();
    this.selection = null;
    this.selected.clear();
  }

  public final void addElement(DiagramElement paramDiagramElement) {
    this.elements.add(paramDiagramElement);
  }

  /**
   * Returns null for an out-of-range index instead of throwing.
   */
  public final DiagramElement getElementAt(int paramInt) {
    if ((paramInt >= 0) && (paramInt < this.elements.size())) {
      return (DiagramElement)this.elements.get(paramInt);
    }
    return null;
  }

  public final void putProperty(String paramString1, String paramString2) {
    if (this.properties == null)
      this.properties = new HashMapKeyIgnoreCase();
    PropertyGroup localPropertyGroup = new PropertyGroup(paramString1, paramString2);
    this.properties.put(paramString1, localPropertyGroup);
  }

  /**
   * Call only after putProperty, because properties stays null until then.
   */
  public final PropertyGroup getProperty(String paramString) {
    return (PropertyGroup)this.properties.get(paramString);
  }

  /**
   * Returns false and changes nothing when the key is already mapped. Sorting after every add
   * keeps nodes in layer order for findAt.
   */
  public final boolean addNode(FlowNode paramFlowNode)
  {
    String str = paramFlowNode.getKey();
    if (this.nodeMap.exists(str)) {
      return false;
    }
    if (paramFlowNode.getLayerIndex() == 0) {
      if (paramFlowNode.isSwimLine())
        paramFlowNode.setLayerAt(this.swimLaneLayer);
      else
        paramFlowNode.setLayerAt(this.nodeLayer);
    }
    paramFlowNode.setClientsite(this.clientSite);

    this.nodes.add(paramFlowNode);
    this.nodeMap.put(paramFlowNode.getKey(), paramFlowNode);
    sortNodes();

    return true;
  }

  public final void sortNodes() {
    LayerComparator localLayerComparator = new LayerComparator(this);
    // Collections.sort is stable, so entries of equal layer keep their insertion order.
    Collections.sort(this.nodes, localLayerComparator);
  }

  public final void removeNode(FlowNode paramFlowNode)
  {
    this.nodes.remove(paramFlowNode);
    this.nodeMap.remove(paramFlowNode.getKey());
    if (paramFlowNode == this.selection) {
      this.selection = null;
    }
    if (this.selected.contains(paramFlowNode)) {
      this.selected.remove(paramFlowNode);
    }
    // Each link is unhooked from both of its nodes before its ends are cleared. Once cleared,
    // getFromNode and getToNode no longer reach the nodes to unhook.
    LinkedList localLinkedList = paramFlowNode.cloneInput();
    Iterator localIterator = localLinkedList.iterator();
    if (localIterator != null)
    {
      while (localIterator.hasNext()) {
        AbstractLinkElement localAbstractLinkElement1 = (AbstractLinkElement)localIterator.next();
        FlowNode localFlowNode1 = localAbstractLinkElement1.getFromNode();
        FlowNode localFlowNode2 = localAbstractLinkElement1.getToNode();

        localFlowNode1.removeOutputLink(localAbstractLinkElement1);
        localFlowNode2.removeInputLink(localAbstractLinkElement1);

        localAbstractLinkElement1.setFromNode(null);
        localAbstractLinkElement1.setToNode(null);
        forgetLink(localAbstractLinkElement1);
      }
    }
    LinkedList localLinkedList2 = paramFlowNode.cloneOutput();
    Iterator localIterator2 = localLinkedList2.iterator();
    if (localIterator2 != null) {
      while (localIterator2.hasNext()) {
        AbstractLinkElement localAbstractLinkElement = (AbstractLinkElement)localIterator2.next();
        FlowNode localFlowNode3 = localAbstractLinkElement.getFromNode();
        FlowNode localFlowNode4 = localAbstractLinkElement.getToNode();

        localFlowNode3.removeOutputLink(localAbstractLinkElement);
        localFlowNode4.removeInputLink(localAbstractLinkElement);

        localAbstractLinkElement.setFromNode(null);
        localAbstractLinkElement.setToNode(null);
        forgetLink(localAbstractLinkElement);
      }
    }
  }

  public final void removeLink(AbstractLinkElement paramAbstractLinkElement)
  {
    // Both ends must be set. The link leaves both nodes and is then dropped from nodes and the
    // selection.
    FlowNode localFlowNode1 = paramAbstractLinkElement.getFromNode();
    FlowNode localFlowNode2 = paramAbstractLinkElement.getToNode();

    localFlowNode1.removeOutputLink(paramAbstractLinkElement);
    localFlowNode2.removeInputLink(paramAbstractLinkElement);

    paramAbstractLinkElement.setFromNode(null);
    paramAbstractLinkElement.setToNode(null);
    forgetLink(paramAbstractLinkElement);
  }

  private void forgetLink(AbstractLinkElement paramAbstractLinkElement)
  {
    this.nodes.remove(paramAbstractLinkElement);
    if (paramAbstractLinkElement == this.selection) {
      this.selection = null;
    }
    if (this.selected.contains(paramAbstractLinkElement))
      this.selected.remove(paramAbstractLinkElement);
  }

  public final FlowNode findNode(String paramString) {
    return (FlowNode)this.nodeMap.get(paramString);
  }

  /**
   * Recomputes overlapping only for a non-null selection. Selecting null leaves the previous
   * overlap list in place.
   */
  public final void setSelection(DiagramElement paramDiagramElement)
  {
    touchLinks(this.selection);
    this.selection = paramDiagramElement;
    touchLinks(this.selection);

    if (this.listener != null) {
      this.listener.fireCurrentSelectionChanged(this.selection);
    }

    if (this.selection != null)
      computeOverlap(this.selection);
  }

  // Collects nodes of the same kind (16 or 15) that directly adjoin e, recursively
  public final void collectChain(DiagramElement e, ArrayList paramArrayList)
  {
    // Type 16 chains to the right: a node joins when its left edge is 0 to 3 units past e's right
    // edge and it overlaps e vertically. For example, right 100 admits x from 100 to 103. Type 15
    // chains downward the same way.
    if (e.getSecondrayType() == 16) {
      for (FlowNode localFlowNode1 : (Collection<FlowNode>) this.nodeMap.values()) {
        FlowNode localFlowNode2 = localFlowNode1;
        if (localFlowNode2.getSecondrayType() == 16)
        {
          if ((localFlowNode2.getX() < e.getRight()) || 
            (localFlowNode2.getX() > e.getRight() + 3))
            continue;
          if ((localFlowNode2.getBottom() > e.getY()) && 
            (localFlowNode2.getY() < e.getBottom()))
          {
            paramArrayList.add(localFlowNode2);
            collectChain(localFlowNode2, paramArrayList);
          }
        }
      }
    }
    else if (e.getSecondrayType() == 15)
      for (FlowNode localFlowNode1 : (Collection<FlowNode>) this.nodeMap.values()) {
        FlowNode localFlowNode2 = localFlowNode1;
        if (localFlowNode2.getSecondrayType() == 15)
        {
          if ((localFlowNode2.getY() < e.getBottom()) || 
            (localFlowNode2.getY() > e.getBottom() + 3))
            continue;
          if ((localFlowNode2.getRight() > e.getX()) && 
            (localFlowNode2.getX() < e.getRight()))
          {
            paramArrayList.add(localFlowNode2);
            collectChain(localFlowNode2, paramArrayList);
          }
        }
      }
  }

  /**
   * Fills overlapping with every entry of nodes, links included, whose rectangle strictly
   * intersects e's. Touching edges do not count: e at x 0 with width 10 misses d at x 10.
   */
  public final void computeOverlap(DiagramElement e)
  {
    this.overlapping.clear();
    for (DiagramElement d : (LinkedList<DiagramElement>) this.nodes) {
      DiagramElement d0 = (DiagramElement)d;

      boolean bool = false;
      if (e.getX() >= d0.getX() + d0.getWidth()) {
        bool = false;
      }
      else
      {
        if (e.getX() + e.getWidth() <= d0.getX()) {
          bool = false;
        }
        else
        {
          if (e.getY() >= d0.getY() + d0.getHeight()) {
            bool = false;
          }
          else
          {
            if (e.getY() + e.getHeight() <= d0.getY())
              bool = false;
            else
              bool = true;
          }
        }
      }
      if (bool)
        this.overlapping.add(d);
    }
  }

  /**
   * Overwrites overlapping, then keeps only entries of primary type 0 that are not swim lanes.
   */
  public final ArrayList getNonSwimNodes(DiagramElement e) {
    computeOverlap(e);
    ArrayList localArrayList = new ArrayList();
    for (Object localObject = this.overlapping.iterator(); ((Iterator)localObject).hasNext(); ) { DiagramElement d = (DiagramElement)((Iterator)localObject).next();
      if ((d.getPrimaryType() != 0) || 
        (d.isSwimLine()))
        continue;
      localArrayList.add(d);
    }
    return localArrayList;
  }

  private static void touchLinks(DiagramElement d) {
    if ((d != null) && (d.getPrimaryType() == 0)) {
      FlowNode localFlowNode = (FlowNode)d;

      Iterator localIterator1 = localFlowNode.inputIterator();
      if (localIterator1 != null) {
        while (localIterator1.hasNext()) {
          localIterator1.next();
        }
      }
      Iterator localIterator2 = localFlowNode.outputIterator();
      if (localIterator2 != null)
        while (localIterator2.hasNext()) {
          localIterator2.next();
        }
    }
  }

  /**
   * Links go into nodes but never into nodeMap, so findNode and getNodes never return them. layout
   * runs only after both ends are set.
   */
  public final void connect(FlowNode paramFlowNode1, FlowNode paramFlowNode2, AbstractLinkElement paramAbstractLinkElement)
  {
    paramAbstractLinkElement.setFromNode(paramFlowNode1);
    paramAbstractLinkElement.setToNode(paramFlowNode2);

    paramFlowNode1.addOutputLink(paramAbstractLinkElement);
    paramFlowNode2.addInputLine(paramAbstractLinkElement);

    paramAbstractLinkElement.layout();

    this.nodes.add(paramAbstractLinkElement);
    paramAbstractLinkElement.setLayerAt(this.nodeLayer);
    sortNodes();
  }

  // Searches the fixed elements first, then the nodes from the topmost down
  public final DiagramElement findAt(int x, int y) {
    // listener must be non-null, because its X and Y go into every hit test. For each element, a
    // hitTest result wins over ptInElement.
    DiagramElement d = null;
    Iterator localIterator = this.elements.iterator();
    DiagramElement d0;
    while (localIterator.hasNext()) {
      d0 = (DiagramElement)localIterator.next();
      d = d0.hitTest(x, y, this.listener.getX(), this.listener.getY());
      if (d != null) {
        break;
      }
      if (d0.ptInElement(x, y, this.listener.getX(), this.listener.getY())) {
        d = d0;
        break;
      }
    }
    if (d == null) {
      ListIterator localListIterator = this.nodes.listIterator(this.nodes.size());
      while (localListIterator.hasPrevious()) {
        d0 = (DiagramElement)localListIterator.previous();
        d = d0.hitTest(x, y, this.listener.getX(), this.listener.getY());
        if (d != null) {
          return d;
        }
        if (d0.ptInElement(x, y, this.listener.getX(), this.listener.getY())) {
          d = d0;
          break;
        }
      }
    }
    return d;
  }

  /**
   * Position always applies, but width and height apply only to resizable nodes.
   */
  public final void setBounds(FlowNode paramFlowNode, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    paramFlowNode.setX(paramInt1);
    paramFlowNode.setY(paramInt2);

    if (paramFlowNode.isResizable()) {
      paramFlowNode.setWidth(paramInt3);
      paramFlowNode.setHeight(paramInt4);
    }

    updateExtent();
  }

  /**
   * The extent is the largest right and bottom edge over nodes, links included. An empty model
   * gives 0 by 0.
   */
  public final void updateExtent()
  {
    Iterator localIterator = this.nodes.iterator();
    this.contentWidth = 0;
    this.contentHeight = 0;
    while (localIterator.hasNext()) {
      DiagramElement d = (DiagramElement)localIterator.next();
      int i = d.getRight();
      int j = d.getBottom();
      if (this.contentWidth < i)
        this.contentWidth = i;
      if (this.contentHeight < j)
        this.contentHeight = j;
    }
  }

  /**
   * Snaps when the two values differ by less than 3. For example, 100 and 102 set x to 100, while
   * 100 and 103 leave it unchanged.
   */
  public static boolean snapX(int paramInt1, int paramInt2, SnapPoint paramSnapPoint) {
    if (Math.abs(paramInt1 - paramInt2) < 3) {
      paramSnapPoint.x = paramInt1;
      return true;
    }return false;
  }

  public static boolean snapY(int paramInt1, int paramInt2, SnapPoint paramSnapPoint) {
    if (Math.abs(paramInt1 - paramInt2) < 3) {
      paramSnapPoint.y = paramInt1;
      return true;
    }return false;
  }

  /**
   * Copies only nodeMap's values, so links are left out.
   */
  public final ArrayList getNodes() {
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = this.nodeMap.values().iterator();
    while (localIterator.hasNext()) {
      localArrayList.add(localIterator.next());
    }
    return localArrayList;
  }

  /**
   * A group is a primary type 1 entry whose key matches exactly, compared with equals.
   */
  public final boolean hasGroup(String paramString) {
    Iterator localIterator = this.nodes.iterator();
    while (localIterator.hasNext()) {
      DiagramElement localDiagramElement = (DiagramElement)localIterator.next();
      if ((localDiagramElement.getPrimaryType() == 1) && 
        (localDiagramElement.getKey().equals(paramString)))
        return true;
    }
    return false;
  }
}
