/*
 * Holds a bill's workflow configuration: five collections (workflow maps, BPM infos, BPM groups,
 * workflow infos and workflow entries) plus an init date, a data transform flag and a version. It
 * converts all of this to and from a binary stream and an XML element. The constructor creates
 * every collection once, and both readers fill those same objects in place, so the getters return
 * the live collections. The stream and XML paths use different orders, and each path's reader and
 * writer must keep the same order.
 */
package com.vellelia.myerp.workflow.config.billmeta;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaBPM extends KeyPairObject implements Externalizable {
	/**
	 * Used as the default for the Version attribute on both read and write, so a missing attribute
	 * reads back as 1.
	 */
	public static final int SerializeVersion = 1;
	public static final String METANAME = "BillMetaBPM";

	/** 流程,组的关系 */
	private BillMetaWorkflowMapCollection workflowMaps;

	/** 流程信息 */
	private BillMetaBPMInfoCollection bpmInfos;

	/** 组信息 */
	private BillMetaBPMGroupCollection bpmGroups;

	private BillMetaWorkflowInfoCollection workflowInfos;
	private BillMetaWorkflowEntryInfoCollection workflowEntrys;

	/** 初始化日期字符串 */
	private String initDate = "";

	/** 对数据库保存的数据需要进行转换 */
	private boolean dbDataTransform = true;

	/**
	 * Comes from the stream or the Version attribute; neither reader compares it with
	 * SerializeVersion.
	 */
	private int version;

	public BillMetaBPM() {
		this.bpmInfos = new BillMetaBPMInfoCollection();
		this.bpmGroups = new BillMetaBPMGroupCollection();
		this.workflowMaps = new BillMetaWorkflowMapCollection();
		workflowInfos = new BillMetaWorkflowInfoCollection();
		workflowEntrys = new BillMetaWorkflowEntryInfoCollection();
	}

	public String getMetaName() {
		return METANAME;
	}

	public void readExternal(ObjectInput input) throws IOException {
		// The stream order is init date, flag, version, maps, BPM infos, groups, workflow infos,
		// entries. writeExternal must emit exactly this sequence, or every later field is read
		// from the wrong bytes.
		this.initDate = StringUtil.readUTF(input);
		this.dbDataTransform = input.readBoolean();
		this.version = input.readInt();
		workflowMaps.readExternal(input);
		bpmInfos.readExternal(input);
		bpmGroups.readExternal(input);
		
		// The two workflow collections come after the groups in both readExternal and
		// writeExternal.
		workflowInfos.readExternal(input);
		workflowEntrys.readExternal(input);
	}

	public void writeExternal(ObjectOutput output) throws IOException {
		StringUtil.writeUTF(output, this.initDate);
		output.writeBoolean(this.dbDataTransform);
		output.writeInt(this.version);
		workflowMaps.writeExternal(output);
		bpmInfos.writeExternal(output);
		bpmGroups.writeExternal(output);
		
		workflowInfos.writeExternal(output);
		workflowEntrys.writeExternal(output);
	}

	/** 返回键值,此对象没有键值 */
	public String getKey() {
		return null;
	}

	/** 从XML加载属性 */
	public void ReadProperties(Document doc, Element element, int metaVersion) {
		// Missing attributes fall back to an empty date, a transform flag of true, and version
		// SerializeVersion.
		this.initDate = XMLPropertyBag.readAttribute(element, "InitDate", "");
		this.dbDataTransform = XMLPropertyBag.readAttribute(element, "DBDataTransform", true);
		this.version = XMLPropertyBag.readAttributeInt(element, "Version", SerializeVersion);
		// Each collection is located by its own meta name under this element, so the XML order can
		// differ from the stream order: maps are handled last here and first in the stream.
		XMLPropertyBag.readProperties(doc, this.bpmInfos.getMetaName(), element, this.bpmInfos, metaVersion);
		XMLPropertyBag.readProperties(doc, this.bpmGroups.getMetaName(), element, this.bpmGroups, metaVersion);
		XMLPropertyBag.readProperties(doc, this.workflowInfos.getMetaName(), element, this.workflowInfos, metaVersion);
		XMLPropertyBag.readProperties(doc, this.workflowEntrys.getMetaName(), element, this.workflowEntrys, metaVersion);
		
		XMLPropertyBag.readProperties(doc, this.workflowMaps.getMetaName(), element, this.workflowMaps, metaVersion);
	}

	public void WriteProperties(Document doc, Element element, int metaVersion) {
		XMLPropertyBag.writeAttribute(element, "InitDate", this.initDate, "");
		XMLPropertyBag.writeAttribute(element, "DBDataTransform", this.dbDataTransform, true);
		XMLPropertyBag.writeAttribute(element, "Version", this.version, SerializeVersion);
		// This uses the same collection order as ReadProperties, with maps last.
		XMLPropertyBag.writeProperties(doc, this.bpmInfos.getMetaName(), element, this.bpmInfos, metaVersion);
		XMLPropertyBag.writeProperties(doc, this.bpmGroups.getMetaName(), element, this.bpmGroups, metaVersion);
		XMLPropertyBag.writeProperties(doc, this.workflowInfos.getMetaName(), element, this.workflowInfos, metaVersion);
		XMLPropertyBag.writeProperties(doc, this.workflowEntrys.getMetaName(), element, this.workflowEntrys,
				metaVersion);

		XMLPropertyBag.writeProperties(doc, this.workflowMaps.getMetaName(), element, this.workflowMaps, metaVersion);
	}

	public String getInitDate() {
		return this.initDate;
	}

	public void setInitDate(String initDateString) {
		this.initDate = initDateString;
	}

	public BillMetaWorkflowMapCollection getMetaWorkflowMaps() {
		return this.workflowMaps;
	}

	public BillMetaBPMInfoCollection getMetaBMPInfos() {
		return this.bpmInfos;
	}

	public BillMetaBPMGroupCollection getMetaBMPGroups() {
		return this.bpmGroups;
	}

	public boolean isDBDataTransform() {
		return dbDataTransform;
	}

	public void setDBDataTransform(boolean transform) {
		this.dbDataTransform = transform;
	}

	public int getVersion() {
		return this.version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	public BillMetaWorkflowInfoCollection getMetaWorkflowInfos(){
		return workflowInfos;
	}
	
	public BillMetaWorkflowEntryInfoCollection getMetaWorkflowEntrys(){
		return workflowEntrys;
	}

	/**
	 * Replaces the collection reference; both serialization paths dereference it, so it must not
	 * be null.
	 */
	public void setMetaWorkflowInfos(BillMetaWorkflowInfoCollection infos) {
		this.workflowInfos=infos;
		
	}
}
