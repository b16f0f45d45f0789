/*
 * Plain transition link with the same ten initial properties as BPMTransitionLink but without head
 * properties or attached workflow settings; setValueBack records the target node's key in TrgNode.
 */
package com.vellelia.myerp.workflow.element.transition;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

import unnamed.LinkElement;

public class TransitionLink extends LinkElement {

    public TransitionLink(IElementClientSite site) {
        super(site);
        initProperties(new Object[][] { { "TrgNode", "" }, { "preCondition", "" }, { "Condition", "" }, { "description", "" }, { "BrokenLine", Boolean.valueOf(false) }, { "Position", "" }, { "state", "" }, { "optTrigger", Boolean.valueOf(true) }, { "optKey", "" }, { "TransitionFunctionType", "normalroute" } });
    }

    public void setValueBack() {
        // toNode must be set before this is called.
        setPropertyValue("TrgNode", this.toNode.getKey());
    }

    @Override
    public int getSecondrayType() {
        return 1;
    }
}
