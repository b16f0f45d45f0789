/*
 * Adapts a single BKRowSet to the map source table interface, supplying the row set, its bookmarks
 * and map metadata. The grid filter, target receiver and condition methods are empty or return
 * fixed values. The same row set is shared by a RowSetSourceProvider, which selectSourceRow
 * repositions by bookmark, and a RowSetHolder used by getNormalData to build a flat NodeTree.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.datamap.common.MultiMapInfo;
import com.vellelia.myerp.datamap.dataaccess.ITreeDataCreator;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.trans.base.impl.IMapSourceRowProvider;
import com.vellelia.myerp.datamap.trans.base.impl.IMapSourceTableProvider;
import com.vellelia.myerp.datamap.trans.base.impl.IMapTargetTableReceiver;
import com.vellelia.myerp.datamap.ui.MapUIHelper;

import java.sql.SQLException;
import java.util.List;

public final class RowSetMapSourceProvider implements IMapSourceTableProvider {

	private BKRowSet rowSet = null;

	private RowSetSourceProvider rowProvider = null;
	
	private RowSetHolder normalDataProvider = null;

	public RowSetMapSourceProvider(BKRowSet rowSet) {
		this.rowSet = rowSet;
		rowProvider = new RowSetSourceProvider(rowSet);
		normalDataProvider = new RowSetHolder(rowSet);
	}

	@Override
	public void clearAllGridFilter() {
	}

	@Override
	public void clearGridFilter(int gridIndex) {
	}

	@Override
	public ITreeDataCreator getTreeDataCreator() {
		return null;
	}

	@Override
	public String getKey() {
		return "";
	}

	@Override
	public int getBillID() {
		return 0;
	}

	@Override
	public Object getDataSupportor() {
		return rowSet;
	}
	
	
	@Override
	public NodeTree getNormalData(int masterTable) throws SQLException {
		RowSetHolder holder = this.normalDataProvider;
		NodeTree tree = new NodeTree();
		// The row set status is saved here and restored after the loop; an exception during the
		// walk skips the restore.
		String rowSetStatus = holder.rowSet.getRowSetStatus();
		// Starting before the first row and advancing with bkNext visits each row once; an empty
		// row set yields an empty tree.
		holder.rowSet.bkBeforeFirst();
		while (holder.rowSet.bkNext()) {
			BKBookmark bookMark = holder.rowSet.getBookMark();
			int id = bookMark.getI();
			// Every node is a root with parent -1 and an empty label; its id is the bookmark's
			// getI value.
			tree.addNode(id, -1, "");
			tree.setNodeBookmark(id, masterTable, bookMark);
		}
		holder.rowSet.setRowSetStatus(rowSetStatus);
		return tree;
	}

	@Override
	public void backupAllGridFilter() {
	}

	@Override
	public void backupGridFilter(int gridIndex) {
	}

	@Override
	public EBillTableType getTableType() {
		return null;
	}

	@Override
	public boolean evaluateCondition(String formula) {
		return false;
	}

	@Override
	public List getSelectedBookMark(int gridIndex, String filter) {
		try {
			// Grid index and filter are ignored: every bookmark of the row set counts as selected.
			return rowSet.getAllBookmark();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}


	@Override
	public boolean hasSelectedDtl(int sourceTable) {
		return false;
	}

	@Override
	public IMapSourceRowProvider selectSourceRow(int tableIndex, BKBookmark bookMark,
			String metaKey) {
		// The one shared row provider is repositioned and returned, so a provider returned earlier
		// now points at this bookmark too; tableIndex and metaKey are unused.
		rowProvider.bookmark = bookMark;
		return rowProvider;
	}

	@Override
	public void endMap() {
	}

	@Override
	public void startMap() {
	}

	@Override
	public IMapTargetTableReceiver createTargetTableReceiver(String tableKey) {
		return null;
	}

	@Override
	public MapMetaLinkedRelation getMapMetaRelation(MultiMapInfo mapInfo) {
		return BillUIHelp.getMetaRelation(mapInfo.getMainRelationKey());
	}

	@Override
	public MapData loadMapData(String key, Env env) {
		try {
			MapMetaLinkedRelation link = BillUIHelp.getMetaRelation(key);

			// Push info is built from the whole row set and the relation named by key, then map
			// data is loaded for that relation's source bill.
			String multiMapInfo = MapUIHelper.getMultiPushInfo(rowSet, link);

			MapData mapData = BKMSysBase.getMapData(link.SrcBillKey, multiMapInfo, false, env);

			return mapData;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// 不经包装地抛出受检异常
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Throws the original Throwable unchanged, since the cast to T is erased.
		throw (T) thrown;
	}

}
