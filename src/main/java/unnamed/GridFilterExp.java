/*
 * For one grid, tracks which field values each data row had and which cell errors it held, so that
 * error messages can be traced across grids that filter on shared fields. applyValue drops the
 * entries recorded under the last snapshot and re-reads every grid row into new entries. It then
 * refreshes the grid, takes a fresh snapshot of the fields' values from the viewer and, for a
 * non-negative index, rewrites the error info in that grid. refreshErrors and collectErrors walk
 * the owner's dependency lists recursively and join the errors of matching entries into one
 * message per row.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.dev.ui.IGrid;
import com.vellelia.myerp.dev.ui.IViewer;
import com.vellelia.myerp.dev.ui.Viewer;
import com.vellelia.myerp.exception.BKError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class GridFilterExp extends GridFieldSet {

	private BillMetaUIGrid gridMeta;

	public final int gridIndex;
	/**
	 * Map from field to value, read from the viewer at the end of the last applyValue call. It is
	 * null before the first call.
	 */
	private Map valueSnapshot;
	/**
	 * One MapEntryHolder per recorded grid row, each built with the snapshot that was current when
	 * it was created.
	 */
	private List entries = new ArrayList();

	/**
	 * Cache of collectGridIndexes results, filled lazily. Once set, it is not recomputed.
	 */
	private List rowFlags = null;

	/**
	 * If both maps are null they match, and if only one is null they do not. Otherwise every
	 * filter key must compare equal, with CommonUtils.compare returning 0, to the snapshot's
	 * value. A key missing from the snapshot is compared with null, and extra snapshot keys are
	 * ignored. An empty filter matches any non-null snapshot.
	 */
	private static boolean matchesFilter(Map filter, Map snapshot) {
		if ((filter == null) && (snapshot == null)) {
			return true;
		} else if ((filter == null) || (snapshot == null)) {
			return false;
		}

		for (Iterator it = filter.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();

			BillMetaField key = (BillMetaField) entry.getKey();

			Object value = entry.getValue();

			Object attribute = snapshot.get(key);

			if (CommonUtils.compare(value, attribute) != 0) {
				return false;
			}
		}

		return true;
	}

	GridFilterExp(GridFormulaDependencies owner, IViewer viewer, BillMetaUIGrid gridMeta, List fields) throws Throwable {
		super(owner, viewer, null, fields);

		for (Iterator iter = this.fields.iterator(); iter.hasNext();) {
			BillMetaField fld = (BillMetaField) iter.next();

			// Rejects any ebftBillDtlID field whose GridIndex is negative.
			if ((fld.FieldType == EBillFieldType.ebftBillDtlID) && (fld.GridIndex < 0)) {
				throw new BKError("字段:" + fld.Key + "为 BillDtlID 类型字段,gridIndex不能为0,需要为表格字段");
			}
		}

		this.gridMeta = gridMeta;

		// Position of this grid among its linked table's grids, or -1 if it is not in that list.
		this.gridIndex = gridMeta.getParentLinkedTable().MetaGrids.indexOf(gridMeta);
	}

	@Override
	final void applyValue(int excludedGridIndex, int dataRow) {
		try {
			// Entries recorded under the current snapshot are dropped before the rows are re-read,
			// so repeated calls with unchanged values do not pile up copies.
			Iterator iter = this.entries.iterator();
			while (iter.hasNext()) {
				MapEntryHolder ent = (MapEntryHolder) iter.next();
				if (matchesFilter(ent.properties, this.valueSnapshot)) {
					iter.remove();
				}
			}

			BillMetaLinkedTable table = this.viewer.getDocument().getMetaTable();
			// The index is looked up again in the viewer's document table rather than taken from
			// the stored gridIndex.
			int gridIdx = table.MetaGrids.indexOf(this.gridMeta);

			if (GridFormulaDependencies.isGridLoaded(this.viewer, gridIdx)) {

				IGrid grid = this.viewer.getGrid(gridIdx);
				int end = grid.getLastDataRow();

				for (int idx = grid.getFirstDataRow(); idx <= end; idx++) {

					MapEntryHolder holder = new MapEntryHolder(this.valueSnapshot);

					for (Iterator innerIter = this.gridMeta.getColFields().iterator(); innerIter.hasNext();) {

						BillMetaField field = (BillMetaField) innerIter.next();

						boolean matched = false;
						// A column value is stored in lookup only if some GridFilterExp in the
						// owner's gridDependencies filters on that field. collectErrors later
						// reads these stored values.
						if (this.owner.gridDependencies != null) {
							for (Iterator setIter = this.owner.gridDependencies.iterator(); setIter.hasNext();) {
								GridFilterExp exp = (GridFilterExp) setIter.next();

								if (exp.fields.contains(field)) {
									matched = true;
									break;
								}

							}

						}

						if (matched) {
							holder.lookup.put(field, grid.getValue(field.Key, idx));
						}
					}

					for (Iterator fieldIter = this.gridMeta.getColFields().iterator(); fieldIter.hasNext();) {

						BillMetaField clmn = (BillMetaField) fieldIter.next();

						// Non-empty error text from every column of the row is gathered into the
						// holder.
						String err = grid.getCellErrorInfo(clmn.Key, idx);
						if ((err != null) && (err.length() > 0)) {
							holder.items.add(err);
						}
					}

					this.entries.add(holder);
				}
			}

			Viewer v = (Viewer) this.viewer;
			BillUIForm form = v.getBillViewer().getBillUIForm();
			if (form.isGridLoadData.get(this.gridIndex)) {

				IGrid grid = this.viewer.getGrid(this.gridIndex);
				grid.refresh(false);
			}

			// The new snapshot is taken after the entries were built, so those entries carry the
			// previous values.
			this.valueSnapshot = new HashMap();
			for (Iterator it = this.fields.iterator(); it.hasNext();) {
				BillMetaField fld = (BillMetaField) it.next();
				Object val = this.viewer.getValue(fld.Key);
				this.valueSnapshot.put(fld, val);
			}

			// A negative index skips the cross-grid error refresh.
			if (excludedGridIndex >= 0) {
				refreshErrors(excludedGridIndex);
			}
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	private void refreshErrors(int excludedGridIndex) {
		try {
			List items = this.owner.getGridDependencies(excludedGridIndex);
			IGrid grid = this.viewer.getGrid(excludedGridIndex);

			// Errors are written into the first field of the first dependency. This needs a
			// non-empty list whose first item has at least one field.
			BillMetaField errorColumnField = (BillMetaField) ((GridFilterExp) items.get(0)).fields.get(0);
			int end = grid.getLastDataRow();

			for (int row = grid.getFirstDataRow(); row <= end; row++) {

				List dependencyItems = new ArrayList();

				// The active row collects nothing, so its error info is set to an empty string.
				if (row != grid.getActiveRow()) {

					for (Iterator iter = items.iterator(); iter.hasNext();) {

						GridFilterExp item = (GridFilterExp) iter.next();

						Map data = new HashMap();
						for (Iterator innerIter = item.fields.iterator(); innerIter.hasNext();) {

							BillMetaField field = (BillMetaField) innerIter.next();
							Object val = grid.getValue(field.Key, row);
							data.put(field, val);
						}

						// Only rows whose values differ from the dependency's current snapshot are
						// checked against its recorded entries. For example, with snapshot {A=1},
						// a row with A=2 goes on and collects errors from the entries whose
						// properties are {A=2}.
						if (!matchesFilter(data, item.valueSnapshot)) {

							for (Iterator entryIter = item.entries.iterator(); entryIter.hasNext();) {

								MapEntryHolder matchedEntry = (MapEntryHolder) entryIter.next();

								if (matchesFilter(data, matchedEntry.properties)) {

									dependencyItems.addAll(matchedEntry.items);

									List nestedItems = item.collectErrors(matchedEntry);
									dependencyItems.addAll(nestedItems);
								}
							}
						}
					}
				}

				// Errors are joined one per line. When none are found, the cell's error info
				// becomes an empty string.
				String errorMsg = StringUtils.join(dependencyItems, "\n");

				grid.setCellErrorInfo(errorColumnField.Key, row, errorMsg);
			}
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	/**
	 * For each dependency of this grid, builds a key from the values that this entry stored in
	 * lookup. It gathers the errors of every entry whose properties match that key, then recurses
	 * into those entries. A field missing from lookup is put into the key as null.
	 */
	private List collectErrors(MapEntryHolder entry) throws Throwable {

		List filterItems = this.owner.getGridDependencies(this.gridIndex);
		List errorItems = new ArrayList();

		for (Iterator filterIter = filterItems.iterator(); filterIter.hasNext();) {

			GridFilterExp filterExp = (GridFilterExp) filterIter.next();

			Map data = new HashMap();
			for (Iterator fieldIter = filterExp.fields.iterator(); fieldIter.hasNext();) {
				BillMetaField fld = (BillMetaField) fieldIter.next();
				data.put(fld, entry.lookup.get(fld));
			}

			for (Iterator matchEntries = filterExp.entries.iterator(); matchEntries.hasNext();) {
				MapEntryHolder e = (MapEntryHolder) matchEntries.next();

				if (matchesFilter(data, e.properties)) {
					errorItems.addAll(e.items);

					List innerErrors = filterExp.collectErrors(e);
					errorItems.addAll(innerErrors);
				}
			}
		}

		return errorItems;
	}

	@Override
	public final String toString() {
		return "GridFilterExp:" + this.gridMeta.Key + "," + this.gridMeta.Filter;
	}

	@Override
	final boolean isIndexHidden(int dataRow) {

		if (this.rowFlags == null) {

			this.rowFlags = collectGridIndexes();
		}

		return this.rowFlags.contains(dataRow);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
