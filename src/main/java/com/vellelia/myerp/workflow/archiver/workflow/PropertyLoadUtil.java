/*
 * Copies a workflow's model properties (WorkflowProperties and its attribute lists) into the
 * editor-side TWorkflowProperty, whose values live in a key/value property store. The top-level
 * transferTo always copies the four identity values. It copies everything else only when the
 * target is not in show-model-only mode. Each list-valued attribute is converted by one of the
 * overloads into a freshly built T* collection, which is then stored under its own property key.
 * Every key written here is read back by PropertySaveUtil under the same spelling, so renaming a
 * key in one file means renaming it in the other.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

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

public class PropertyLoadUtil {
	
    /**
     * 方法设计目的：用于加载Property属性值
     */
    public static final void transferTo(WorkflowProperties source, TWorkflowProperty target) {
    	// id, key, caption and version are written in every mode, so even a target that only shows
    	// the model carries its identity.
    	target.setPropertyValue("id", source.getId());
    	target.setPropertyValue("key", source.getKey());
    	target.setPropertyValue("caption", source.getCaption());
    	target.setPropertyValue("version", source.getVersion());
    	// When isOnlyShowModel() is true the method ends here: none of the behaviour settings
    	// below and none of the four collections are written.
    	if (!target.isOnlyShowModel()) {
            target.setPropertyValue("desc4Instance", source.getDesc4Instance());
            target.setPropertyValue("startAction", source.getStartAction());
            // Keys must match PropertySaveUtil character for character, including the capitalised
            // AuditDenyRouteNode, ReStartInstance4BeginNode, PostStartUIAction and
            // RelationKeyMapFormula.
            target.setPropertyValue("AuditDenyRouteNode", source.getAuditDenyRouteNode());
            // The model's state, optTrigger and optKey are stored under auditdenystate-prefixed
            // keys, not under their own names.
            target.setPropertyValue("auditdenystate", source.getState());
            target.setPropertyValue("auditdenystateoptTrigger", source.isOptTrigger());
            target.setPropertyValue("auditdenystateoptKey", source.getOptKey());

            target.setPropertyValue("variableRefDicts", source.getVariableRefDicts());

            target.setPropertyValue("startCondition", source.getStartCondition());
            target.setPropertyValue("postCreateWorkItemTrigger", source.getPostCreateWorkItemTrigger());
            target.setPropertyValue("postFinishWorkItemTrigger", source.getPostFinishWorkItemTrigger());
            target.setPropertyValue("workitemPreAction", source.getWorkitemPreAction());

            target.setPropertyValue("entryAction", source.getEntryAction());
            target.setPropertyValue("startInstanceIcon", source.getStartInstanceIcon());
            target.setPropertyValue("startInstancePreCondition", source.getStartInstancePreCondition());

            // Unlike its neighbours, the node-ID usage mark goes through a dedicated setter rather
            // than the property store.
            target.setNodeIDUsedMark(source.getNodeIDUsedMark());
            target.setPropertyValue("ReStartInstance4BeginNode", source.getReStartInstance4BeginNode());

            target.setPropertyValue("PostStartUIAction", source.getPostStartUIAction());
            target.setPropertyValue("RelationKeyMapFormula", source.getRelationKeyMapFormula());
    		{
        		// Each block builds a new collection, fills it through the matching overload, then
        		// stores it; the overload is picked at compile time from the declared list and
        		// collection types. The source getters must not return null, because the overloads
        		// loop over their input without a check.
        		WFBillInfoCollection billinfos = new WFBillInfoCollection();
        		transferTo(source.getBillInfoCollection(), billinfos);
        		target.setPropertyValue("billInfoCollection", billinfos);
        	}
    		{
        		ExceptionEntryCollection ecs = new ExceptionEntryCollection();
        		transferTo(source.getExceptionEntries(), ecs);
        		target.setPropertyValue("exceptionEntries", ecs);    		
        	}
        	{
        		ParticipatorCollection participators = new ParticipatorCollection();
        		transferTo(source.getParticipatorCollection(), participators);
        		target.setPropertyValue("participatorCollection", participators);
        	}
        	{
        		ReservedBillColumnCollection rds = new ReservedBillColumnCollection();
        		transferTo(source.getReservedBillColumnCollection(), rds);
        		target.setPropertyValue("reservedBillColumnCollection", rds);
        	}
        }
    }
    
    /**
     * Converts each WFBillInfo into a TWFBillInfo in source order and adds it to target; a null
     * source list throws NullPointerException at the loop, an empty one adds nothing.
     */
    public static final void transferTo(List<WFBillInfo> source, WFBillInfoCollection target) {
    	for(WFBillInfo bi : source) {
    		TWFBillInfo wfbi = new TWFBillInfo();
    		wfbi.setMetaKey(bi.getMetaKey());
    		
    		List<FieldPermission> fps = bi.getFieldCollection();
    		List<TFieldPermission> fpList = new ArrayList<>();
    		// A null field list becomes an empty list, so every TWFBillInfo gets a non-null field
    		// collection; for example two field permissions and a null opt list give two
    		// TFieldPermission entries and an empty opt list.
    		if (fps != null) {
                for (FieldPermission fp : fps) {
                	TFieldPermission tfp = new TFieldPermission();
                	tfp.setFieldKey(fp.getFieldKey());
                	tfp.setVisible(fp.isVisible());
                	tfp.setEditable(fp.isEditable());
                	fpList.add(tfp);
                }
            }
    		wfbi.setFieldCollection(fpList);
    		
            List<UIOptPermission> uoList = bi.getOptCollection();
            List<TUIOptPermission> tuoList = new ArrayList<>();
            // Same null-to-empty rule as the field list; only the opt key and enable flag are
            // copied per entry.
            if (uoList != null) {
                for (UIOptPermission uo : uoList) {
                	TUIOptPermission tuo = new TUIOptPermission();
                	tuo.setOptKey(uo.getOptKey());
                	tuo.setEnable(uo.isEnable());
                	tuoList.add(tuo);
                }
            }
            wfbi.setOptCollection(tuoList);
            
            target.addBillInfo(wfbi);
    	}
    }
    
    /**
     * Copies type, action and route of each exception entry in order; entries already in target
     * are kept, since nothing is cleared.
     */
    public static final void transferTo(List<ExceptionEntry> source, ExceptionEntryCollection target) {
    	for(ExceptionEntry exe : source) {
    		TExceptionEntry e = new TExceptionEntry();
            e.setType(exe.getType());
            e.setAction(exe.getAction());
            e.setRoute(exe.getRoute());
            
            target.addExceptionEntry(e);
    	}
    }
    
    /**
     * Copies scope, key, id, content and type of each participator; unlike the loop in
     * SubNodeLoadImpl, a null source list is not tolerated here.
     */
    public static final void transferTo(List<Participator> source, ParticipatorCollection target) {
    	for(Participator p : source) {
            TParticipator tp = new TParticipator();
            tp.setScope(p.getScope());
            tp.setKey(p.getKey());
            tp.setId(p.getId());
            tp.setContent(p.getContent());
            tp.setType(p.getType());
            
            target.addParticipator(tp);
    	}
    }
    
    /**
     * Appends through target.getList() instead of an add method on the collection, copying
     * billColumn, description and reservedColumn per entry.
     */
    public static final void transferTo(List<ReservedBillColumn> source, ReservedBillColumnCollection target) {
    	for(ReservedBillColumn rbc : source) {
    		TReservedBillColumn r = new TReservedBillColumn();
            r.setBillColumn(rbc.getBillColumn());
            r.setDescription(rbc.getDescription());
            r.setReservedColumn(rbc.getReservedColumn());
            
            target.getList().add(r);    	
    	}
    }
}
