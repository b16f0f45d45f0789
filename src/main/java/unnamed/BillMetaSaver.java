/*
 * Builds and saves a diagram of bill table links held in a GraphManager. refreshTableLinks clears
 * the graph. It then adds a node for each detail-kind table (detail, sum, balance, virtual detail,
 * period sum) in the old meta collection, with an edge from each source table named by that
 * table's linked bill configs. Other tables appear only as sources or, with systemInclude, when
 * queryable. saveMetaData works the other way once the graph has been edited: it deletes removed
 * tables, trims each remaining detail table's bill configs to the graph's incoming edges, saves
 * the table configs, then writes layout positions and the bill metadata. The layout is read from
 * and written to the same BillMetaData position fields.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.bill.BillDesignMetaHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public final class BillMetaSaver {
	/**
	 * Returns true whenever the loop and layout finish; no exception is caught here, so any
	 * failure from a resolver or the graph reaches the caller.
	 */
	public final boolean refreshTableLinks(WrapperMetaData wrapperMetaData, GraphManager g, boolean systemInclude) {
		// Clearing first means every node afterwards comes from getOrCreateRM, so each node's text
		// is its table key.
		g.clear();
		BillMetaTableCollection oms = wrapperMetaData.getOldMetaCollection();
		for (BillMetaTable m : (Iterable<BillMetaTable>) oms) {
			// 先创建节点，后面创建连接，因为连接的创建要用到节点
			IMetaResourceResolver resolver = BillDesignSetting.getResolverByBillKey(m.Key);
			EBillTableType tt = m.TableType;
			if (tt == EBillTableType.ebttDetail || tt == EBillTableType.ebttSum || tt == EBillTableType.ebttBalance
					|| tt == EBillTableType.ebttDetailVirtual || tt == EBillTableType.ebttPeriodSum) {
				// 如果是分录表
				// 先创建节点
				RoundedBoxNode rm = getOrCreateRM(m, g);
				rm.userData = m;
				// 创建该表对应的连接
				BillMetaLinkedTable linkedTable = m.getLinkedTableEx(resolver);
				BillMetaBillMgtCollection bills = linkedTable.MetaBillMgts;
				if (bills != null) {
					for (BillMetaBillMgt bill : (Iterable<BillMetaBillMgt>) bills) {
						String sourceBillKey = bill.getSourceBillKey();
						// Source keys missing from the old collection are skipped, so no node or
						// edge is drawn for them.
						BillMetaTable sourceTable = oms.Item(sourceBillKey);
						if (sourceTable == null) {
							continue;
						}
						RoundedBoxNode source = getOrCreateRM(sourceTable, g);
						// Edge text is the bill config key followed by the detail node's text; for
						// example, bill "B1" feeding table "D1" gives "B1,D1".
						String connectorText = bill.getKey() + "," + rm.getText();
						g.createEdgeWithFactory(source, rm, connectorText, true);
					}
				}
			} else {// 业务表(如果可查询，也创建节点).
				if (systemInclude && BillDesignMetaHelper.isQueryableTable(m)) {
					getOrCreateRM(m, g);
				}
			}
		}
		BillMetaData md = wrapperMetaData.getMetaData();
		// Restores node positions from the position strings that saveMetaData exports.
		g.applyLayout(md.MgtConfigPos, md.MgtConfigMidPos, 36, 36);
		return true;

	}

	/**
	 * Looks the node up by table key and creates it only when absent, so a source table linked
	 * from several detail tables shares one node. Detail-kind tables get a MigrationTableNode
	 * carrying the table and the rest get a MigrationSourceMarker. The label falls back to the key
	 * when the caption is blank.
	 */
	private static RoundedBoxNode getOrCreateRM(BillMetaTable m, GraphManager g) {
		RoundedBoxNode rm = g.getNode(m.getKey());
		if (rm == null) {
			EBillTableType tt = m.TableType;// ebttDetail,ebttSum,ebttBalance,ebttDetailVirtual,ebttPeriodSum,
			if (tt == EBillTableType.ebttDetail || tt == EBillTableType.ebttSum || tt == EBillTableType.ebttBalance
					|| tt == EBillTableType.ebttDetailVirtual || tt == EBillTableType.ebttPeriodSum) {
				rm = new MigrationTableNode(tt);
				((MigrationTableNode) rm).userData = m;
			} else {// 业务表
				rm = new MigrationSourceMarker();
			}
			rm.setText(m.Key);
			if (StringUtil.isBlankOrStrNull(m.Caption)) {
				rm.setLabel(m.Key);
			} else {
				rm.setLabel(m.Caption);
			}
			g.addNode(rm);
		}
		return rm;
	}

	// ///
	// ///保存到文件,如果不成功则返回False，
	// ///注意，这里只更新了业务对象以及它的单据配置
	// ///没有计算并显示那些配置和表册的关联！
	// ///
	// ///<returns>如果成功，则返回True</returns>
	public static boolean saveMetaData(WrapperMetaData data, GraphManager g) {
		boolean bCheck = DesignerConfigUtil.checkAllConfigsUnmodified();
		if (!bCheck) {
			return false; // 有任意配置文件被修改，存储前入口处检查，如果没越过这一关，整个流程都不能继续
		}
		LinkedList<BillMetaTable> ms = new LinkedList<BillMetaTable>();
		BillMetaData md = data.getMetaData();
		BillMetaTableCollection all = md.MetaTables;// 移除前的系统表册集合
		BillMetaTableCollection rlus = data.getRemoveMetaTables();
		// Keyed and valued by config name, so each config is saved once even when several removed
		// tables share it.
		HashMap<String, String> needSaveBills = new HashMap<String, String>();// 可能对应多个单据
		String billKey;
		String configName;
		IMetaResourceResolver resolver;
		if (rlus != null) {
			for (BillMetaTable rlu : (Iterable<BillMetaTable>) rlus) {
				// 从磁盘中删除分录文件
				billKey = rlu.Key;
				resolver = BillDesignSetting.getResolverByBillKey(billKey);
				resolver.delete(rlu.getLinkedTableFile(), 0);

				configName = md.getConfigNameByBillKey(billKey);
				needSaveBills.put(configName, configName);
				// 从系统文档中删除该分录
				BillUIHelp.getBillMetaData().removeMetaTable(billKey);
				DesignerConfigUtil.getMetaDataForSave(configName).removeMetaTable(billKey);

				// 最后删除分录配置文件元数据

				DesignerUtil.deleteMetaTableItem2(billKey);

			}
		}
		// Flush runs after the deletions and before the tables are saved; its returned map
		// decides, per table key, the flag passed to saveTableConfig.
		HashMap rifv = data.flush();
		for (BillMetaTable m : (Iterable<BillMetaTable>) all) {
			EBillTableType tt = m.TableType;
			if (tt == EBillTableType.ebttDetail || tt == EBillTableType.ebttSum || tt == EBillTableType.ebttBalance
					|| tt == EBillTableType.ebttDetailVirtual || tt == EBillTableType.ebttPeriodSum) {
				// 如果是分录表,这里不考虑系统表
				if (!g.hasNode(m.Key)) {
					// Tables whose node was deleted from the graph are not saved again.
					continue;
				}
				ms.add(m);
			}
		}
		for (BillMetaTable m : ms) {
			billKey = m.Key;
			resolver = BillDesignSetting.getResolverByBillKey(billKey);
			BillMetaLinkedTable linkedTable = m.getLinkedTable();
			// 调整分录Bills,让它与图一致
			RoundedBoxNode node = g.getNode(m.Key);
			Iterator inputs = node.inputIterator();
			// When the node gives no iterator, the bill configs are left as they are and are still
			// saved.
			if (inputs != null) {
				// Case-insensitive set of the values FirstFieldUtil.firstFieldOf returns for each
				// incoming edge; the map values are unused.
				HashMapKeyIgnoreCase t = new HashMapKeyIgnoreCase();
				while (inputs.hasNext()) {
					ConnectorEdge c = (ConnectorEdge) inputs.next();
					String result = FirstFieldUtil.firstFieldOf(c);
					t.put(result, null);
				}
				BillMetaBillMgtCollection bills = linkedTable.MetaBillMgts;
				LinkedList<BillMetaBillMgt> bms = new LinkedList<BillMetaBillMgt>();
				// Copies the configs first so the collection can be cleared and refilled, in its
				// original order, with only those whose Key is in the set; for example, configs B1
				// and B2 with one incoming edge yielding b1 leave just B1.
				for (Object _bm : bills) {
					bms.add((BillMetaBillMgt) _bm);
				}
				bills.Clear();
				for (BillMetaBillMgt b : bms) {
					if (t.exists(b.Key)) {
						bills.Add(b);
					}
				}
			}
			linkedTable.Version = 0.519;// 保存后设置为最新版
			try {
				DesignerConfigUtil.saveTableConfig(linkedTable, rifv.containsKey(linkedTable.Key));
				String key = linkedTable.Key;
				BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(key);// 立即更新缓存
				metaTable.reLinkedTableEx(resolver);
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}

		}
		// 保存位置信息
		// 如果當前存在手工布局的節點则保存位置，否则清空原来布局
		RefParameter pos = new RefParameter("");
		RefParameter mpos = new RefParameter("");
		// Both the working metadata and the metadata saved under the empty config name get the
		// exported positions, and the empty name is then added so that config is saved too.
		g.exportLayout(pos, mpos);
		md.MgtConfigPos = (String) pos.refValue;
		md.MgtConfigMidPos = (String) mpos.refValue;
		DesignerConfigUtil.getMetaDataForSave("").MgtConfigPos = (String) pos.refValue;
		DesignerConfigUtil.getMetaDataForSave("").MgtConfigMidPos = (String) mpos.refValue;
		needSaveBills.put("", "");

		// Every pending config is checked before any is saved, so one modified config means none
		// of them is saved.
		for (String key : needSaveBills.keySet()) {
			String bill = key;
			// 检查业务单据配置未被修改
			boolean check = DesignerConfigUtil.checkConfigUnmodified(bill);
			if (!check) {
				return false;
			}
		}

		for (String key : needSaveBills.keySet()) {
			String bill = key;
			// 重新保存业务对象以及它的单据配置
			DesignerConfigUtil.saveBillMeta(bill, DesignerConfigUtil.getMetaDataForSave(bill));
		}
		// Reached only after every save succeeds; each earlier false return skips the reset.
		data.reset();
		return true;
	}

	public BillMetaSaver() {
	}
}
