/*
 * Specializes the base link-creation command so that the link it builds comes from
 * LinkCreateFactory. The constructor passes the link type, draw pane and both end nodes straight
 * to the base command. The override then picks the link instance from the integer type and the two
 * nodes.
 */
package com.vellelia.myerp.billui.bpm.cmd;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseCreateLinkCmd;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.billui.bpm.LinkCreateFactory;

public class CreateLinkCmd extends BaseCreateLinkCmd {

  public CreateLinkCmd(int newlinkType, ModelMainDrawPane mainDrawPane, BaseAbstractNode fromNode, BaseAbstractNode toNode) {
    super(newlinkType, mainDrawPane, fromNode, toNode);
  }

  @Override
  public BaseLink newLinkInstance(int linkType, BaseAbstractNode fromNode, BaseAbstractNode toNode) {
    return LinkCreateFactory.getNodeByType(linkType, fromNode, toNode);
  }

}
