/*
 * Specializes the base node-creation command to build a node from the diagram type entry chosen by
 * index, placed at the drop point. It reads the element type id and caption from the diagram type.
 * It asks the design pane for a new key and a new id. The node itself comes from
 * NodeCreateFactory.
 */
package com.vellelia.myerp.billui.bpm.cmd;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseCreateNodeCmd;
import com.vellelia.myerp.billform.classicgraph.diagram.IDiagramType;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billui.bpm.element.node.NodeCreateFactory;

public class CreateNodeCmd extends BaseCreateNodeCmd {

  public CreateNodeCmd(ModelMainDrawPane mainDrawPane, IDiagramType type, int index, int x, int y) {
    super(mainDrawPane, type, index, x, y);
  }

  @Override
  public BaseAbstractNode createNodeInstance() {
    // The element type id is read first because both the key request and the factory call below
    // depend on it.
    int newElementType = this.type.getID(this.index);
    String key = this.mainDrawPane.getDesignPane().applyNewNodeName(this.type, this.index, newElementType);
    String caption = this.type.getCaption(this.index);

    BaseAbstractNode addNode = NodeCreateFactory.getNodeByType(newElementType, key, caption);
    // The flag passed to applyNewID is true only when the element type id equals 1; every other
    // type passes false.
    addNode.setID(this.mainDrawPane.getDesignPane().applyNewID(newElementType == 1));
    // The start point is shifted 20 units left and up from the drop point, e.g. a drop at (100,
    // 80) gives a start of (80, 60).
    addNode.setStartX(this.x - 20);
    addNode.setStartY(this.y - 20);

    return addNode;
  }
}
