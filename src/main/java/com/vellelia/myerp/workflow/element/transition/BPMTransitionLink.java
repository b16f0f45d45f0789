/*
 * Represents a workflow transition that also keeps a separate list of head properties, which holds
 * TransitionType, next to the ordinary link properties. getProperty searches the regular
 * properties first and falls back to the head list. getAppendPropertyHolder exposes the attached
 * TWorkflowProperty only for split transitions. setValueBack copies the target node's key into
 * TrgNode.
 */
package com.vellelia.myerp.workflow.element.transition;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.property.TWorkflowProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.LinkElement;

public class BPMTransitionLink extends LinkElement {

    /**
     * Raw list of Property objects kept apart from the inherited holder and filled by
     * initHeadProperties.
     */
    private List headProperties = null;
    private TWorkflowProperty workflowProperty = new TWorkflowProperty(true, false);

    public BPMTransitionLink(IElementClientSite site) {
        super(site);
        // Must exist before initHeadProperties runs, because that method appends to it.
        this.headProperties = new ArrayList();
        initHeadProperties(new Object[][] { { "TransitionType", "normal" } });

        initProperties(new Object[][] { { "TrgNode", "" }, { "preCondition", "" }, { "Condition", "" }, { "description", "" }, { "BrokenLine", Boolean.valueOf(false) }, { "Position", "" }, { "state", "" }, { "optTrigger", Boolean.valueOf(true) }, { "optKey", "" }, { "TransitionFunctionType", "normalroute" } });
    }

    public void initHeadProperties(Object[][] initProps) {
        // Each row is {name, value}, and the name must be a String. Rows are appended without a
        // duplicate check, so getProperty returns the first match.
        for (Object[] o : initProps) {
            String name = (String) o[0];
            Object value = o[1];
            Property property = new Property(name, value);
            this.headProperties.add(property);
        }
    }

    @Override
    public List getHeadProperties() {
        return this.headProperties;
    }

    @Override
    public List getProperties() {
        return properties.getProperties();
    }

    @Override
    public Property getProperty(String name) {
        // Regular properties win: a name present in both lists resolves to the regular one.
        Property p = null;
        if (getProperties() != null) {
            Iterator iter = getProperties().iterator();
            Property property;
            while (iter.hasNext()) {
                property = (Property) iter.next();
                String n = property.name;
                // Each stored Property needs a non-null name here; a null argument matches
                // nothing.
                if (n.equals(name)) {
                    p = property;
                    break;
                }
            }
        }
        // Falls back to the head list only on a miss; null is returned if neither list has the
        // name.
        if ((p == null) && (getHeadProperties() != null)) {
            Iterator iter = getHeadProperties().iterator();
            Property property;
            while (iter.hasNext()) {
                property = (Property) iter.next();
                String n = property.name;
                if (n.equals(name)) {
                    p = property;
                    break;
                }
            }
        }
        return p;
    }

    @Override
    public String getFacadeInfo() {
        return "BPTransitionLink";
    }

    public void setValueBack() {
        // Requires toNode to be set.
        setPropertyValue("TrgNode", this.toNode.getKey());
    }

    @Override
    public int getSecondrayType() {
        return 2;
    }

    public TWorkflowProperty getWorkflowProperty() {
        return this.workflowProperty;
    }

    public void setWorkflowProperty(TWorkflowProperty workflowProperty) {
        this.workflowProperty = workflowProperty;
    }

    @Override
    public PropertyHolder getAppendPropertyHolder() {
        // TransitionType is created as a head property in the constructor, with default normal.
        String transitionType = VariantConvertor.toString(getPropertyValue("TransitionType"));

        // Only split transitions expose the workflow settings; every other type, the default
        // normal included, gets null.
        if ("split".equals(transitionType)) {
            return this.workflowProperty;
        }

        return null;
    }
}
