/*
 * Copies a bill-binding flow node's property table back into its BillBinding model. Scalar
 * properties pass through VariantConvertor, and the id is turned into an int. Each TParticipator
 * in the participatorCollection entry becomes a new Participator appended to the model's list. It
 * is the reverse of BillBindingNodeLoadImpl, which writes the same property keys.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.archiver.workflow.intf.INodeSaveImpl;
import com.vellelia.myerp.workflow.element.wfnode.WFBillBindingNode;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.node.BillBinding;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TParticipator;

import java.util.Iterator;

/**
 * 绑定前环节
 */
public class BillBindingNodeSaveImpl implements INodeSaveImpl {

    private BillBinding model = null;

    private WFBillBindingNode element = null;

    public BillBindingNodeSaveImpl(BillBinding model, WFBillBindingNode element) {
        this.model = model;
        this.element = element;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void save() {

        // The id is read from the property table, not from the ID that load also sets directly on
        // the element.
        this.model.setId(VariantConvertor.toInt(this.element.getPropertyValue("id")));
        this.model.setKey(VariantConvertor.toString(this.element.getPropertyValue("key")));
        this.model.setCaption(VariantConvertor.toString(this.element.getPropertyValue("caption")));
        this.model.setDescription(VariantConvertor.toString(this.element.getPropertyValue("description")));
        this.model.setMetaKey(VariantConvertor.toString(this.element.getPropertyValue("MetaKey")));

        // 参与者
        ParticipatorCollection participatorCollection = null;
        // If there is no participatorCollection entry, the model's participator list is left as it
        // was.
        if ((participatorCollection = (ParticipatorCollection) this.element.getPropertyValue("participatorCollection")) != null) {
            Iterator<TParticipator> it = participatorCollection.iterator();
            while (it.hasNext()) {
                TParticipator par = it.next();
                Participator participator = new Participator();
                participator.setScope(par.getScope());
                participator.setKey(par.getKey());
                participator.setId(par.getId());
                participator.setContent(par.getContent());
                participator.setType(par.getType());
                // Appends without clearing, so participators already in the model stay, and saving
                // twice into the same model lists each one twice.
                this.model.getParticipatorCollection().add(participator);
            }
        }
    }

}
