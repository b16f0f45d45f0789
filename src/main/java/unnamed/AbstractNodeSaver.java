/*
 * Copies a flow node's key, caption and bounds onto a save node. Each outgoing link then becomes a
 * target node, built by a link builder that the factory picks from the link's secondary type.
 * Subclasses supply the save node through createSaveNode.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.bpmbase.archiver.general.ILinkSaveImplFactory;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AbstractNodeSaver {
    public abstract MetaControl createSaveNode();

    public void copyNodeTo(ILinkSaveImplFactory factory, FlowNode fn, MetaControl tn) {
        tn.setKey(fn.getKey());
        tn.setCaption(fn.getCaption());
        tn.setLeft(fn.getX());
        tn.top = fn.getY();
        tn.setWidth(fn.getWidth());
        tn.setHeight(fn.getHeight());
        if (!fn.isOutputLinkEmpty()) {
            Iterator it = fn.outputIterator();
            while (it.hasNext()) {
                AbstractLinkElement le = (AbstractLinkElement) it.next();
                AbstractLinkBuilder linkSaveImpl = factory.getLinkSaveImpl(le.getSecondrayType());
                XmlTargetNode t = linkSaveImpl.createLink();
                linkSaveImpl.setLinkTarget(le, t);
                // The links list is created lazily, so a node with no output links keeps a null
                // list.
                if (tn.links == null) {
                    tn.links = new ArrayList<>();
                }
                tn.links.add(t);
            }
        }
    }
}
