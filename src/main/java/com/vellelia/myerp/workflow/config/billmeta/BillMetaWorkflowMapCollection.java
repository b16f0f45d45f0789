/*
 * Keyed collection of bill-to-workflow maps, with binary round-tripping as a count plus each map's
 * three strings, and removal of every map whose workflow key matches a given BPM key ignoring
 * case.
 */
package com.vellelia.myerp.workflow.config.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * 描述：映射关系集合类
 */
public class BillMetaWorkflowMapCollection extends GenericKeyCollection<BillMetaWorkflowMap> implements Externalizable {

	public BillMetaWorkflowMapCollection() {
		super(BillMetaWorkflowMap.class, "BillMetaWorkflowMap");
	}

	@Override
	public String getMetaName() {
		return "BillMetaWorkflowMapCollection";
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException {
		int cnt = in.readInt();// 映射关系的个数
		for (int i = 0; i < cnt; i++) {
			// Each map is parented to this collection before its fields are read.
			BillMetaWorkflowMap map = new BillMetaWorkflowMap();
			map.setParentItem(this);
			map.readExternal(in);
			this.Add(map);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		int cnt = this.Count();
		out.writeInt(cnt);
		for (int i = 0; i < cnt; i++) {
			BillMetaWorkflowMap item = this.Item(i);
			item.writeExternal(out);
		}
	}

	/**
	 * 根据BPMkey移除节点
	 */
	public void removeByBPMKey(String bpmKey){
		ArrayList<String> keys = new java.util.ArrayList<String>();
		// Keys are gathered first and removed afterwards so Elements is not changed while its
		// values are being iterated; bpmKey must be non-null.
		for(BillMetaWorkflowMap wdfMap : Elements.values()){
			if(bpmKey.equalsIgnoreCase(wdfMap.getWorkflowKey())){
				keys.add(wdfMap.getKey());
			}
		}
		for (String dfKey : keys) {
			Elements.remove(dfKey); // 移除节点
		}
	}
}
