/*
 * Fills a bill-binding flow node from its BillBinding model. ID, key and caption are set both
 * directly on the element and in its property table; description, MetaKey and the participators go
 * only into the property table. Each participator is copied into a TParticipator inside a fresh
 * ParticipatorCollection, and BillBindingNodeSaveImpl reads all of these back under the same keys.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.archiver.workflow.intf.INodeLoadImpl;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.node.BillBinding;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TParticipator;

import java.util.List;

import unnamed.FlowNode;

/**
 * 绑定前环节
 */
public class BillBindingNodeLoadImpl implements INodeLoadImpl {

    private BillBinding model = null;

    private FlowNode element = null;

    public BillBindingNodeLoadImpl(BillBinding model, FlowNode element) {
        this.model = model;
        this.element = element;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void load() {

        this.element.setID(this.model.getId());
        this.element.setKey(this.model.getKey());
        this.element.setCaption(this.model.getCaption());
        // 属性表
        this.element.setPropertyValue("id", this.model.getId());
        this.element.setPropertyValue("key", this.model.getKey());
        this.element.setPropertyValue("caption", this.model.getCaption());
        this.element.setPropertyValue("description", this.model.getDescription());
        this.element.setPropertyValue("MetaKey", this.model.getMetaKey());

        // 参与者
        ParticipatorCollection parcol = new ParticipatorCollection();
        List<Participator> participatorCollection = null;
        // When the model list is null, the element still receives an empty collection under
        // participatorCollection.
        if ((participatorCollection = this.model.getParticipatorCollection()) != null) {
            for (Participator par : participatorCollection) {
                TParticipator participator = new TParticipator();
                participator.setScope(par.getScope());
                participator.setKey(par.getKey());
                participator.setId(par.getId());
                participator.setContent(par.getContent());
                participator.setType(par.getType());
                parcol.addParticipator(participator);
            }
        }
        this.element.setPropertyValue("participatorCollection", parcol);

    }

}
