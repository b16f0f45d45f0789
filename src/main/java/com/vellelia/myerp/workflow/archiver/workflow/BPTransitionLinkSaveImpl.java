/*
 * Writes a BPMTransitionLink's properties back into its Transition, converting each stored value
 * with VariantConvertor, then saves the polyline, position and facade info. Workflow properties
 * are rebuilt only for Split transitions.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.archiver.workflow.intf.ILinkSaveImpl;
import com.vellelia.myerp.workflow.element.transition.BPMTransitionLink;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.attribute.WorkflowProperties;
import com.vellelia.myerp.workflow.model.enums.TransitionFunctionType;
import com.vellelia.myerp.workflow.model.enums.TransitionType;
import com.vellelia.myerp.workflow.property.TWorkflowProperty;

/**
 * 普通连线保存器
 * 保存BPMN图元属性到连线配置对象
 *
 */
public class BPTransitionLinkSaveImpl implements ILinkSaveImpl {
	private Transition transition = null;
	private BPMTransitionLink link = null;
	
	public BPTransitionLinkSaveImpl(Transition param, BPMTransitionLink link)
	{
		this.transition = param;
		this.link = link;
	}
	
	@Override
	public void save()
	{
		// Called before any property is read, so the values copied below are those present after
		// it runs.
		this.link.setValueBack();
		
		// id is stored as an int; the enum properties are parsed back from the text the loader
		// wrote.
		transition.setId(VariantConvertor.toInt(link.getPropertyValue("id")));
		transition.setTransitionType(TransitionType.parse(VariantConvertor.toString(link.getPropertyValue("TransitionType"))));
		transition.setTransitonFunctionType(TransitionFunctionType.parse(VariantConvertor.toString(link.getPropertyValue("TransitionFunctionType"))));
		// TrgNode has no counterpart in BPTransitionLinkLoadImpl.
		transition.setTrgNode(VariantConvertor.toString(link.getPropertyValue("TrgNode")));
		transition.setPreCondition(VariantConvertor.toString(link.getPropertyValue("preCondition")));
		transition.setCondition(VariantConvertor.toString(link.getPropertyValue("Condition")));
		transition.setDescription(VariantConvertor.toString(link.getPropertyValue("description")));
		transition.setState(VariantConvertor.toString(link.getPropertyValue("state")));
		transition.setOptTrigger(VariantConvertor.toBool(link.getPropertyValue("optTrigger")));
		transition.setOptKey(VariantConvertor.toString(link.getPropertyValue("optKey")));
		
		// 将图元的折线信息转到连线中
		LineSaveUtil.save(link.getRootLine(), transition);		
		
		// Polyline points are saved before position and facade info.
		LineSaveUtil.savePosition(link, transition);
		
		transition.setFacadeInfo(link.getFacadeInfo());
		
		// Tested after setTransitionType above, so it checks the type just parsed from the link;
		// for any other type the Transition's workflow properties are not touched here.
		if(TransitionType.Split == transition.getTransitionType())
		{
			TWorkflowProperty source = link.getWorkflowProperty();
			WorkflowProperties target = new WorkflowProperties();
			transition.setWorkflowProperties(target);
			PropertySaveUtil.transferTo(source, target);
		}
	}
}
