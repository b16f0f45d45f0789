/*
 * Reverses PropertyLoadUtil: reads the editor-side TWorkflowProperty's key/value store and writes
 * the values back onto a WorkflowProperties model. Scalar values are either cast directly or
 * converted with VariantConvertor. The four T* collections are read from their property keys and
 * unpacked by the list overloads, which append new model objects to the lists the target's getters
 * return. As on the load side, only id, key, caption and version are handled when the source is in
 * show-model-only mode.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.model.attribute.ExceptionEntry;
import com.vellelia.myerp.workflow.model.attribute.FieldPermission;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.attribute.ReservedBillColumn;
import com.vellelia.myerp.workflow.model.attribute.UIOptPermission;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.attribute.WorkflowProperties;
import com.vellelia.myerp.workflow.property.TWorkflowProperty;
import com.vellelia.myerp.workflow.property.object.ExceptionEntryCollection;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.ReservedBillColumnCollection;
import com.vellelia.myerp.workflow.property.object.TExceptionEntry;
import com.vellelia.myerp.workflow.property.object.TFieldPermission;
import com.vellelia.myerp.workflow.property.object.TParticipator;
import com.vellelia.myerp.workflow.property.object.TReservedBillColumn;
import com.vellelia.myerp.workflow.property.object.TUIOptPermission;
import com.vellelia.myerp.workflow.property.object.TWFBillInfo;
import com.vellelia.myerp.workflow.property.object.WFBillInfoCollection;

import java.util.ArrayList;
import java.util.List;

public class PropertySaveUtil {
	
    /**
     * 方法设计目的：用于保存流程模型的属性值
     */
    public static final void transferTo(TWorkflowProperty source, WorkflowProperties target) {
    	// id goes through VariantConvertor.toInt, while version is cast straight to Integer, so a
    	// stored version of any other type throws ClassCastException.
    	target.setId(VariantConvertor.toInt(source.getPropertyValue("id")));
    	target.setKey((String) source.getPropertyValue("key"));
    	target.setCaption((String) source.getPropertyValue("caption"));
    	target.setVersion((Integer)source.getPropertyValue("version"));
    	if (!source.isOnlyShowModel()) {
	        // Each plain (String) cast below requires the stored value to be a String or null; a
	        // value of another type throws ClassCastException.
	        target.setDesc4Instance((String)source.getPropertyValue("desc4Instance"));
	        target.setStartAction((String)source.getPropertyValue("startAction"));
	        target.setAuditDenyRouteNode((String)source.getPropertyValue("AuditDenyRouteNode"));
	        // The audit-deny state fields come from the auditdenystate-prefixed keys written by
	        // PropertyLoadUtil and are converted with VariantConvertor rather than cast.
	        target.setState(VariantConvertor.toString(source.getPropertyValue("auditdenystate")));
	        target.setOptTrigger(VariantConvertor.toBool(source.getPropertyValue("auditdenystateoptTrigger")));
	        target.setOptKey(VariantConvertor.toString(source.getPropertyValue("auditdenystateoptKey")));
	
	        target.setVariableRefDicts((String)source.getPropertyValue("variableRefDicts"));
	
	        target.setStartCondition((String) source.getPropertyValue("startCondition"));
	        target.setPostCreateWorkItemTrigger((String) source.getPropertyValue("postCreateWorkItemTrigger"));
	        target.setPostFinishWorkItemTrigger((String) source.getPropertyValue("postFinishWorkItemTrigger"));
	        target.setWorkitemPreAction((String) source.getPropertyValue("workitemPreAction"));
	
	        target.setEntryAction((String) source.getPropertyValue("entryAction"));
	        target.setStartInstanceIcon((String) source.getPropertyValue("startInstanceIcon"));
	        target.setStartInstancePreCondition((String) source.getPropertyValue("startInstancePreCondition")); 
	
	        target.setNodeIDUsedMark(source.getNodeIDUsedMark());
	        target.setReStartInstance4BeginNode(VariantConvertor.toInt(source.getPropertyValue("ReStartInstance4BeginNode")));
	        
	        target.setPostStartUIAction(VariantConvertor.toString(source.getPropertyValue("PostStartUIAction")));
	        target.setRelationKeyMapFormula(VariantConvertor.toString(source.getPropertyValue("RelationKeyMapFormula")));
	        
    		// Each collection property must be present: a null value makes the overload throw
    		// NullPointerException at source.getList(). PropertyLoadUtil stores all four whenever
    		// it writes the non-identity values.
    		WFBillInfoCollection billinfos = (WFBillInfoCollection) source.getPropertyValue("billInfoCollection");
    		// Converted entries are appended to the list returned by
    		// target.getBillInfoCollection(); nothing is cleared first, so entries already in that
    		// list stay.
    		transferTo(billinfos, target.getBillInfoCollection());
    		
    		ExceptionEntryCollection ecs = (ExceptionEntryCollection) source.getPropertyValue("exceptionEntries");
    		transferTo(ecs, target.getExceptionEntries());
    		
    		ParticipatorCollection participators = (ParticipatorCollection) source.getPropertyValue("participatorCollection");
    		transferTo(participators, target.getParticipatorCollection());
        	
    		ReservedBillColumnCollection rds = (ReservedBillColumnCollection) source.getPropertyValue("reservedBillColumnCollection");
    		transferTo(rds, target.getReservedBillColumnCollection());
        	
		}
    }
    
    /**
     * Rebuilds each TWFBillInfo as a WFBillInfo in the same order; the cast requires
     * source.getList() to return an ArrayList, and an empty list appends nothing.
     */
    public static final void transferTo(WFBillInfoCollection source, List<WFBillInfo> target) {
    	for(TWFBillInfo bi: (ArrayList<TWFBillInfo>) source.getList()) {
    		WFBillInfo wfbi = new WFBillInfo();
    		wfbi.setMetaKey(bi.getMetaKey());
    		List<TFieldPermission> fps = bi.getFieldCollection();
            List<FieldPermission> fpList = new ArrayList<FieldPermission>();
            // A null field or opt list on the editor side becomes an empty model list, so each
            // saved WFBillInfo carries non-null collections; e.g. one TFieldPermission with
            // visible true and editable false becomes one FieldPermission with the same two flags.
            if (fps != null) {
                for (TFieldPermission fp : fps) {
                	FieldPermission tfp = new FieldPermission();
                	tfp.setFieldKey(fp.getFieldKey());
                	tfp.setVisible(fp.isVisible());
                	tfp.setEditable(fp.isEditable());
                	fpList.add(tfp);
                }
            }
            wfbi.setFieldCollection(fpList);
            
            List<TUIOptPermission> uoList = bi.getOptCollection();
            List<UIOptPermission> tuoList = new ArrayList<UIOptPermission>();
            // Only optKey and enable are copied for each operation permission.
            if (uoList != null) {
                for (TUIOptPermission uo : uoList) {
                	UIOptPermission tuo = new UIOptPermission();
                	tuo.setOptKey(uo.getOptKey());
                	tuo.setEnable(uo.isEnable());
                	tuoList.add(tuo);
                }
            }
            wfbi.setOptCollection(tuoList);
            
            target.add(wfbi);
    	}
    }
    
    /**
     * Copies type, action and route per entry and appends to target, keeping any existing entries.
     */
    public static final void transferTo(ExceptionEntryCollection source, List<ExceptionEntry> target) {
    	for(TExceptionEntry exe : (ArrayList<TExceptionEntry>) source.getList()) {
    		ExceptionEntry e = new ExceptionEntry();
            e.setType(exe.getType());
            e.setAction(exe.getAction());
            e.setRoute(exe.getRoute());
            
            target.add(e);
    	}
    }
    
    /**
     * Copies scope, key, id, content and type for each participator, mirroring the load-side
     * overload field for field.
     */
    public static final void transferTo(ParticipatorCollection source, List<Participator> target) {
    	for(TParticipator p : (ArrayList<TParticipator>) source.getList()) {
            Participator tp = new Participator();
            tp.setScope(p.getScope());
            tp.setKey(p.getKey());
            tp.setId(p.getId());
            tp.setContent(p.getContent());
            tp.setType(p.getType());
            
            target.add(tp);
    	}
    }
    
    /**
     * Copies billColumn, description and reservedColumn; like the other collection overloads it
     * needs an ArrayList from getList().
     */
    public static final void transferTo(ReservedBillColumnCollection source, List<ReservedBillColumn> target) {
    	for(TReservedBillColumn r : (ArrayList<TReservedBillColumn>) source.getList()) {
    		ReservedBillColumn rbc = new ReservedBillColumn();
            rbc.setBillColumn(r.getBillColumn());
            rbc.setDescription(r.getDescription());
            rbc.setReservedColumn(r.getReservedColumn());
            
            target.add(rbc);
    	}
    }
}
