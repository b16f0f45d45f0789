/*
 * Creates a link element for a numeric link type, bound to the given client site: 0 gives a
 * LinkElement, 1 a TransitionLink and 2 a BPMTransitionLink. Any other code matches no case and
 * returns null, so callers must check the result.
 */
package com.vellelia.myerp.workflow.element;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.workflow.element.transition.BPMTransitionLink;
import com.vellelia.myerp.workflow.element.transition.TransitionLink;

import unnamed.AbstractLinkElement;
import unnamed.LinkElement;
import unnamed.FlowNode;

public class LinkCreateFactory {
  public static AbstractLinkElement getLinkByType(IElementClientSite clientSite, int linkType, FlowNode sourceNode,
      FlowNode targetNode) {
    AbstractLinkElement link = null;
    switch (linkType) {
      case 0:
        link = new LinkElement(clientSite);
        break;
      case 1:
        link = new TransitionLink(clientSite);
        break;
      case 2:
        link = new BPMTransitionLink(clientSite);
        break;
    }
    return link;
  }
}
