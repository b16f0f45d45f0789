/*
 * Abstract factory whose subclasses build the link element between a source and a target FlowNode
 * for a client site; state-change notification does nothing unless overridden.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

public abstract class ExgraphElementBase {
	
    public abstract AbstractLinkElement createElement(IElementClientSite site, FlowNode source, FlowNode target);

    public void onStateChanged(XmlTargetNode state, AbstractLinkElement link) {
    }

}
