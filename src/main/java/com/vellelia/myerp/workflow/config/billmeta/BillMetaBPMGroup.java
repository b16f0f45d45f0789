/*
 * Models a BPM group that is itself a keyed collection of families and also holds nested child
 * groups, so groups form a tree. The stream form writes id, key, name, the family count and
 * families, then the child count and each child group recursively. readExternal mirrors that order
 * and parents each new item to this group. In XML, the base collection handles the families, and
 * XMLPropertyBag handles the children under this group's meta name.
 */
package com.vellelia.myerp.workflow.config.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaBPMGroup extends GenericKeyCollection<BillMetaBPMFamily> implements Externalizable {
	private Integer groupId;
	private String groupName;
	private String groupKey;
	/**
	 * A raw list that must hold only BillMetaBPMGroup objects, because writeExternal casts every
	 * element to that type.
	 */
	private ArrayList childGroups;

	public BillMetaBPMGroup() {
		super(BillMetaBPMFamily.class,BillMetaBPMFamily.METANAME);
		this.childGroups=new ArrayList();
		// -1 means no id, matching the GroupID default in ReadProperties; every unset group
		// therefore has the key "-1".
		this.groupId=new Integer(-1);
		this.groupKey = "";
		this.groupName="";
	}

	public String getMetaName(){
		return "BillMetaBPMGroup";
	}

	public void readExternal(ObjectInput input) throws IOException{
		int i;
		// groupKey is a separate string from the numeric id; only the id is used as the collection
		// key.
		this.groupId=new Integer(input.readInt());
		this.groupKey = StringUtil.readUTF(input);

		this.groupName=StringUtil.readUTF(input);

		int count=input.readInt();

		for(i=0;i<count;i++){
			BillMetaBPMFamily item=new BillMetaBPMFamily();
			// The parent is set before reading so each family belongs to this group as soon as it
			// exists.
			item.setParentItem(this);
			item.readExternal(input);
			super.Add(item);
		}
		// A second count prefixes the child groups; each child reads its own families and children
		// recursively, so the nesting depth is whatever was written.
		count = input.readInt();
		for (i = 0; i < count; i++) {
			BillMetaBPMGroup item=new BillMetaBPMGroup();
			item.setParentItem(this);
			item.readExternal(input);
			this.childGroups.add(item);
		}
	}

	public void writeExternal(ObjectOutput output) throws IOException{
		int count,i;

		output.writeInt(this.groupId.intValue());
		StringUtil.writeUTF(output, this.groupKey);
		StringUtil.writeUTF(output, this.groupName);
		// The families go first, then the children, which is the order readExternal expects.
		count=super.Count();
		output.writeInt(count);
		for(i=0;i<count;i++){
			BillMetaBPMFamily item=super.Item(i);
			item.writeExternal(output);
		}
		count = this.childGroups.size();
		output.writeInt(count);
		for (i = 0; i < count; i++) {
			BillMetaBPMGroup item=(BillMetaBPMGroup)this.childGroups.get(i);
			item.writeExternal(output);
		}
	}

	public String getKey(){
		// For example, an id of 12 gives the key "12". groupId must not be null, since both this
		// method and writeExternal dereference it.
		return groupId.toString();
	}

	public void ReadProperties(Document doc,Element element,int metaVersion){

		groupId=new Integer(XMLPropertyBag.readAttributeInt(element,"GroupID",-1));
		this.groupKey = XMLPropertyBag.readAttribute(element, "GroupKey", "");
		this.groupName= XMLPropertyBag.readAttribute(element, "GroupName", "");
		
		super.ReadProperties(doc,element,metaVersion);
		// Passes this group as the parent and BillMetaBPMGroup as the class, so nested elements
		// become child groups in childGroups rather than families.
		XMLPropertyBag.readProperties(doc, this.getMetaName(), element, BillMetaBPMGroup.class, this, childGroups, metaVersion);
	}

	public void WriteProperties(Document doc,Element element,int metaVersion){
		XMLPropertyBag.writeAttribute(element, "GroupID", groupId, -1);
		XMLPropertyBag.writeAttribute(element, "GroupKey", groupKey, "");
		XMLPropertyBag.writeAttribute(element, "GroupName", groupName, "");
	    super.WriteProperties(doc,element,metaVersion);
	    // The child groups are written under the same meta name that ReadProperties uses to find
	    // them.
	    XMLPropertyBag.writeProperties(doc, this.getMetaName(), element, childGroups, metaVersion);
	}

	public Integer getGroupID(){
		return groupId;
	}

	public void setGroupID(Integer id){
		groupId=id;

	}

	public String getGroupName(){
		return this.groupName;
	}

	public void setGroupName(String groupName){
		this.groupName=groupName;
	}

	public void setGroupKey(String key) {
		this.groupKey=key;
	}

	public String getGroupKey() {
		return this.groupKey;
	}

	/**
	 * Moves the families of the given group into this group, e.g. before that group is deleted.
	 */
	public void add(BillMetaBPMGroup group) {
		// Each family is re-parented to this group and added here. The loop does not change the
		// given group's own list or carry over its child groups.
		for (BillMetaBPMFamily family : group) {
			family.setParentItem(this);
			super.Add(family);
		}
	}

}
