/*
 * Sub-flow node variant with type number 14. It drops the sub-flow key, start caption and sync
 * mode inherited from its parents, and adds data-mapping, trigger and condition properties.
 */
package com.vellelia.myerp.workflow.element.wfnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.property.object.DataMapItemCollection;

public class WFDataMapNode extends WFSubNode {
	public WFDataMapNode(IElementClientSite clientSite) {
		super(clientSite);
		// These three were added by the WFEmbbedNode and WFSubNode constructors, which have
		// already run at this point.
		removeProperty("subWorkFlowKey");
		removeProperty("StartCaption");
		removeProperty("syncMode");
		Object[][] matrix = { 
				{ "isMidDataMap", false },
				{ "userDefinedDataMapButton", false },
				{ "userDefinedDataMapRunClass", "" },
				{ "dataMapCollection", new DataMapItemCollection() },
				{ "instanceSyncMode", "SYNC" },
				{ "triggerType", "BILL_SPLIT" },
				{ "CommitCondition", "" },
				{ "ActiveCondition", "" },
				{ "IsDataSense", false },
				/**
				 * 为数据映射增加打开单据时的触发事件
				 */
				{ "OpenWorkitemEvent", "" },
				/**
				 * 为数据映射增加提交单据时的触发事件
				 */
				{ "NodePostTrigger", "" }

		};
		initProperties(matrix);
	}

	@Override
	public void setPropertyValue(String name, Object value) {
		// Setting isMidDataMap also sets the run mark to the value converted to a boolean, before
		// the property itself is stored.
		if ("isMidDataMap".equals(name)) {
			this.setRunMark(VariantConvertor.toBool(value));
		}
		super.setPropertyValue(name, value);
	}

	@Override
	public int getSecondrayType() {
		return 14;
	}
}
