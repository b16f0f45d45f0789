/*
 * Builds a flow node from a numeric node type code, choosing among the workflow, swim-lane and BPM
 * node classes, then stamps the given key and caption on it. BPMBaseNode calls it when its
 * InnerType property changes, to create the replacement inner node for the chosen code. The codes
 * here are the same values the BPM nodes return from getSecondrayType and offer in their InnerType
 * combo boxes.
 */
package com.vellelia.myerp.workflow.element;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.workflow.element.bpmnode.BPMAutoTaskNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBeginNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMEndNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMEventNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMForkNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMJoinNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMJudgeNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMManualInputNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMManualTaskNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMStateNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMSubProcessNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMTextAreaNode;
import com.vellelia.myerp.workflow.element.commonnode.HorizontalSwimLineNode;
import com.vellelia.myerp.workflow.element.commonnode.VerticalSwimLineNode;
import com.vellelia.myerp.workflow.element.wfnode.WFAuditNode;
import com.vellelia.myerp.workflow.element.wfnode.WFBeginNode;
import com.vellelia.myerp.workflow.element.wfnode.WFBillBindingNode;
import com.vellelia.myerp.workflow.element.wfnode.WFBranchEndNode;
import com.vellelia.myerp.workflow.element.wfnode.WFDataMapNode;
import com.vellelia.myerp.workflow.element.wfnode.WFDecisionNode;
import com.vellelia.myerp.workflow.element.wfnode.WFDecisionTaskNode;
import com.vellelia.myerp.workflow.element.wfnode.WFEmbbedNode;
import com.vellelia.myerp.workflow.element.wfnode.WFEndNode;
import com.vellelia.myerp.workflow.element.wfnode.WFEventNode;
import com.vellelia.myerp.workflow.element.wfnode.WFForkNode;
import com.vellelia.myerp.workflow.element.wfnode.WFJoinNode;
import com.vellelia.myerp.workflow.element.wfnode.WFStateNode;
import com.vellelia.myerp.workflow.element.wfnode.WFSubNode;
import com.vellelia.myerp.workflow.element.wfnode.WFTaskNode;
import com.vellelia.myerp.workflow.element.wfnode.WFVariantNode;
import com.vellelia.myerp.workflow.element.wfnode.WFVoteTaskNode;

import unnamed.FlowNode;

public class NodeCreateFactory {

  /**
   * Returns null for any code not listed, for example 0, 17, 28 to 30, 33, 34, negatives or
   * anything above 37; in that case key and caption are not applied.
   */
  public static FlowNode getNodeByType(IElementClientSite clientSite, int nodeType, String key, String caption) {
    FlowNode node = null;
    switch (nodeType) {
      case 1:
        node = new WFBeginNode(clientSite);
        break;
      case 2:
        node = new WFTaskNode(clientSite);
        break;
      case 3:
        node = new WFDecisionNode(clientSite);
        break;
      case 4:
        node = new WFDecisionTaskNode(clientSite);
        break;
      case 5:
        node = new WFForkNode(clientSite);
        break;
      case 6:
        node = new WFJoinNode(clientSite);
        break;
      case 7:
        node = new WFStateNode(clientSite);
        break;
      case 8:
        node = new WFBranchEndNode(clientSite);
        break;
      case 9:
        node = new WFEndNode(clientSite);
        break;
      case 10:
        node = new WFVoteTaskNode(clientSite);
        break;
      case 11:
        node = new WFAuditNode(clientSite);
        break;
      case 12:
        node = new WFEmbbedNode(clientSite);
        break;
      case 13:
        node = new WFSubNode(clientSite);
        break;
      case 14:
        node = new WFDataMapNode(clientSite);
        break;
      // Code 35 sits among the workflow types out of numeric order; case order does not affect
      // which branch matches.
      case 35:
        node = new WFEventNode(clientSite);
        break;
      // 15 and 16 give the horizontal and vertical swim-lane nodes.
      case 15:
        node = new HorizontalSwimLineNode(clientSite);
        break;
      case 16:
        node = new VerticalSwimLineNode(clientSite);
        break;
      // 18 to 27 give BPM nodes; each returns the same code from getSecondrayType, for example
      // BPMBeginNode returns 18 and BPMAutoTaskNode 22.
      case 18:
        node = new BPMBeginNode(clientSite);
        break;
      case 19:
        node = new BPMEndNode(clientSite);
        break;
      case 20:
        node = new BPMManualInputNode(clientSite);
        break;
      case 21:
        node = new BPMManualTaskNode(clientSite);
        break;
      case 22:
        node = new BPMAutoTaskNode(clientSite);
        break;
      case 23:
        node = new BPMSubProcessNode(clientSite);
        break;
      case 24:
        node = new BPMJudgeNode(clientSite);
        break;
      case 25:
        node = new BPMEventNode(clientSite);
        break;
      case 26:
        node = new BPMJoinNode(clientSite);
        break;
      case 27:
        node = new BPMForkNode(clientSite);
        break;
      // 31 and 32 give workflow nodes, while 36 and 37 give BPM nodes.
      case 31:
        node = new WFVariantNode(clientSite);
        break;
      case 32:
        node = new WFBillBindingNode(clientSite);
        break;
      case 36:
        node = new BPMTextAreaNode(clientSite);
        break;
      case 37:
        node = new BPMStateNode(clientSite);
        break;
      // An unknown code leaves node null, which skips the key and caption step below.
      default:
    }
    // Key and caption are set after construction, so they replace whatever the constructor left.
    // BPMBaseNode passes empty strings here and afterwards copies the old inner node's key and
    // caption onto the result.
    if (node != null) {
      node.setKey(key);
      node.setCaption(caption);
    }
    return node;
  }
}
