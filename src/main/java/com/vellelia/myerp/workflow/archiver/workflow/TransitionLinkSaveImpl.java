/*
 * Reverses TransitionLinkLoadImpl: save reads the named properties of a TransitionLink back into
 * the Transition model, converting each loosely typed value with VariantConvertor, and then stores
 * the line shape and position. setValueBack runs before any property is read, and the facade info
 * is cleared last.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.archiver.workflow.intf.ILinkSaveImpl;
import com.vellelia.myerp.workflow.element.transition.TransitionLink;
import com.vellelia.myerp.workflow.model.attribute.Transition;

public class TransitionLinkSaveImpl implements ILinkSaveImpl {
	
	private Transition		transition	= null;
	
	private TransitionLink	link		= null;
	
	public TransitionLinkSaveImpl(Transition transition, TransitionLink link) {
		super();
		this.transition = transition;
		this.link = link;
	}
	
	@Override
	public void save() {
		// Called before any property is read, so anything it writes into the link's properties is
		// included in the saved transition.
		this.link.setValueBack();
		
		this.transition.setId(VariantConvertor.toInt(this.link.getPropertyValue("id")));
		// TrgNode is read here although the load counterpart does not write it, so the saved value
		// is whatever the link itself holds under that key.
		this.transition.setTrgNode(
				VariantConvertor.toString(this.link.getPropertyValue("TrgNode")));
		this.transition.setPreCondition(
				VariantConvertor.toString(this.link.getPropertyValue("preCondition")));
		this.transition.setCondition(
				VariantConvertor.toString(this.link.getPropertyValue("Condition")));
		this.transition.setDescription(
				VariantConvertor.toString(this.link.getPropertyValue("description")));
		this.transition.setState(
				VariantConvertor.toString(this.link.getPropertyValue("state")));
		
		this.transition
				.setOptTrigger(VariantConvertor.toBool(this.link.getPropertyValue("optTrigger")));
		this.transition.setOptKey(VariantConvertor.toString(this.link.getPropertyValue("optKey")));
		
		// The root line is saved first and the link's position second; both write into the same
		// transition.
		LineSaveUtil.save(this.link.getRootLine(), this.transition);
		
		LineSaveUtil.savePosition(this.link, this.transition);
		
		// Facade info is reset to an empty string only after the line and position have been
		// stored.
		this.transition.setFacadeInfo("");
	}
	
}
