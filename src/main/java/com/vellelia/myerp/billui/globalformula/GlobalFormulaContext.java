/*
 * Records which field locations changed during formula recalculation and when, so callers can tell
 * whether a formula result is older than its inputs. Each addValueChange or addDependChange stamps
 * a location with a version from a counter shared by every instance, replacing that location's
 * earlier stamp. The version checks compare a target's latest stamp with its sources' stamps, and
 * a source stamped later marks the target outdated. Row insertions and deletions go through
 * insertRowAfterIndex and deleteRow so recorded value changes keep pointing at the right rows.
 */
package com.vellelia.myerp.billui.globalformula;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.ILocation;
import com.vellelia.myerp.exp.dependence.ParsedExp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BillFieldLocation;
import unnamed.LocationSet;
import unnamed.NodePosition;

public class GlobalFormulaContext {
	private GlobalFormulaManager manager;
	/**
	 * Static, so version numbers keep rising across all contexts and across reset; a higher number
	 * means a later change unless fixed ids are on.
	 */
	private static int idCounter = 0;

	public GlobalFormulaContext(GlobalFormulaManager helper) {
		this.manager = helper;
	}

	/**
	 * While fixedIds is set, every new stamp is fixedId, so all changes recorded in that period
	 * compare as simultaneous.
	 */
	protected boolean fixedIds = false;
	protected int fixedId;

	protected final int nextVersion() {
		return fixedIds ? fixedId : ++idCounter;
	}

	/**
	 * Each entry is a NodePosition whose owner is the changed location and whose index is its
	 * version, with at most one entry per equal location.
	 */
	private List valueChanges; // NodePosition
	private List dependChanges; // NodePosition

	public void addValueChange(BillFieldLocation oldLocation) {
		if (valueChanges == null) {
			valueChanges = new ArrayList();
		}
		// A version is drawn even when the location is already recorded, so the existing entry
		// moves to the newest stamp instead of being duplicated: a location stamped 4 and changed
		// again with the counter at 8 gets 9.
		int version = nextVersion();
		for (Iterator iter = valueChanges.iterator(); iter.hasNext();) {
			NodePosition node = (NodePosition) iter.next();
			if (node.owner.equals(oldLocation)) {
				node.index = version;
				return;
			}
		}
		NodePosition cNode = new NodePosition(oldLocation, version);
		valueChanges.add(cNode);
	}

	public final int valueChangeCount() {
		if (valueChanges == null)
			return 0;
		return valueChanges.size();
	}

	/**
	 * Same bookkeeping as addValueChange, but for the separate list of dependency changes, which
	 * only getMaxVersion reads.
	 */
	public final void addDependChange(BillFieldLocation oldLocation) {
		if (dependChanges == null) {
			dependChanges = new ArrayList();
		}
		int version = nextVersion();
		for (Iterator iter = dependChanges.iterator(); iter.hasNext();) {
			NodePosition node = (NodePosition) iter.next();
			if (node.owner.equals(oldLocation)) {
				node.index = version;
				return;
			}
		}
		NodePosition cNode = new NodePosition(oldLocation, version);
		dependChanges.add(cNode);
	}

	protected final int getChangeVersion(BillFieldLocation location) {
		if (valueChanges == null)
			return 0;
		// A grid field asked for with row -1 stands for the whole column, so the newest stamp
		// among all rows of that field is returned. Otherwise only an exact location match counts,
		// and 0 means never changed.
		if (location.field.GridIndex >= 0 && location.getRowIndex() == -1) {
			int ver = 0;
			for (Iterator iter = valueChanges.iterator(); iter.hasNext();) {
				NodePosition node = (NodePosition) iter.next();
				if (node.owner.field.equals(location.field)) {
					ver = Math.max(ver, node.index);
				}
			}
			return ver;
		}

		for (Iterator iter = valueChanges.iterator(); iter.hasNext();) {
			NodePosition node = (NodePosition) iter.next();
			if (node.owner.equals(location))
				return node.index;
		}
		return 0;
	}

	/**
	 * Returns the later of the location's value stamp and its dependency stamp, using the same
	 * whole-column rule as getChangeVersion.
	 */
	private int getMaxVersion(BillFieldLocation location) {
		int maxVersion = getChangeVersion(location);
		if (dependChanges == null) {
			return maxVersion;
		}

		if (location.field.GridIndex >= 0 && location.getRowIndex() == -1) {
			int ver = maxVersion;
			for (Iterator iter = dependChanges.iterator(); iter.hasNext();) {
				NodePosition node = (NodePosition) iter.next();
				if (node.owner.field.equals(location.field)) {
					ver = Math.max(ver, node.index);
				}
			}
			return ver;
		}
		for (Iterator iter = dependChanges.iterator(); iter.hasNext();) {
			NodePosition node = (NodePosition) iter.next();
			if (node.owner.equals(location))
				return Math.max(maxVersion, node.index);
		}
		return maxVersion;
	}

	/**
	 * Prefers the dependence the parsed expression holds for this field and row, keeping only its
	 * BillFieldLocation items. Without one, each field the expression mentions is resolved for
	 * rowIndex through DependItemManager. Returns null for a null expression or a null or empty
	 * field list, but an empty list when a dependence exists with no field items.
	 */
	protected final List getDependLocations(ParsedExp parsedExp,
			BillMetaField billMetaField, int rowIndex) {
		if (parsedExp == null)
			return null;

		IDependence dependence = parsedExp
				.getDependence(billMetaField, rowIndex);
		if (dependence != null) {
			List list = new ArrayList();
			LocationSet dependItems = dependence.getDependItems();
			if (dependItems != null) {
				for (Iterator iter = dependItems.locationIterator(); iter
						.hasNext();) {
					ILocation l = (ILocation) iter.next();
					if (l instanceof BillFieldLocation) {
						list.add((BillFieldLocation) l);
					}
				}
			}
			return list;
		}

		List fields = parsedExp.getFields();
		if (fields != null) {
			int count = fields.size();
			if (count == 0) {
				return null;
			}
			List list = new ArrayList(count);
			for (int i = 0; i < count; i++) {
				BillMetaField billMetaFieldDepend = (BillMetaField) fields
						.get(i);
				DependItemManager dim = this.manager.getDependItemManager();
				BillFieldLocation fieldAtRowItem = dim.getFieldAtRowItem(
						billMetaFieldDepend, rowIndex);
				list.add(fieldAtRowItem);
			}
			return list;
		}
		return null;
	}

	/**
	 * Matches by field only, so a change on any row of a field the expression uses counts.
	 */
	protected final boolean dependsOnChanges(ParsedExp parsedExp) {
		if (this.valueChanges == null || this.valueChanges.size() == 0) {
			return false;
		}

		for (Iterator iter = this.valueChanges.iterator(); iter.hasNext();) {
			NodePosition node = (NodePosition) iter.next();
			if (parsedExp.containsField(node.owner.field)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares each source's value stamp with the target's newest value or dependency stamp: a
	 * target at 5 with a source at 7 gives true, while a source at 5 gives false. A target that is
	 * not a field location, or has no sources, is never outdated.
	 */
	protected final boolean isOutdated(IDependence dependence) {
		ILocation target = dependence.getTarget();
		if (target instanceof BillFieldLocation) {
			int version = getMaxVersion((BillFieldLocation) target);

			LocationSet dependItems = dependence.getDependItems();
			if (dependItems == null)
				return false;
			for (Iterator iter = dependItems.locationIterator(); iter.hasNext();) {
				ILocation l = (ILocation) iter.next();
				if (l instanceof BillFieldLocation) {
					int version2 = getChangeVersion((BillFieldLocation) l);
					if (version2 > version)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same test as isOutdated, but built from the expression's field list. Sources in the same
	 * grid as the target, with both on data rows, are taken at rowIndex; all others are taken as
	 * whole-field locations.
	 */
	protected final boolean hasNewerSource(ParsedExp parsedExp,
			BillMetaField billMetaField, int rowIndex) {
		if (parsedExp == null) {
			return false;
		}
		List fields = parsedExp.getFields();
		if (fields != null) {
			int count = fields.size();
			if (count == 0) {
				return false;
			}
			BillFieldLocation location = this.manager
					.getDependItemManager().getFieldAtRowItem(billMetaField,
							rowIndex);
			int version = getMaxVersion(location);
			for (int i = 0; i < count; i++) {
				BillMetaField billMetaFieldDepend = (BillMetaField) fields
						.get(i);
				BillFieldLocation dependLocation;
				if (billMetaField.GridIndex == billMetaFieldDepend.GridIndex
						&& billMetaField.getUILocation() == EBillFieldLocation.ebflUIDataRow
						&& billMetaFieldDepend.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
					dependLocation = this.manager.getDependItemManager()
							.getFieldAtRowItem(billMetaFieldDepend, rowIndex);
				} else {
					dependLocation = this.manager
							.getDependItemManager().fieldLocation(
									billMetaFieldDepend);
				}
				int oldVersion = getChangeVersion(dependLocation);
				if (oldVersion > version)
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns the newest stamp, value or dependency, among the dependence's field sources, or 0
	 * when there are none or the target is not a field location.
	 */
	protected final int getMaxDependVersion(IDependence dependence) {
		int version = 0;
		ILocation target = dependence.getTarget();
		if (target instanceof BillFieldLocation) {
			LocationSet dependItems = dependence.getDependItems();
			if (dependItems == null)
				return 0;
			for (Iterator iter = dependItems.locationIterator(); iter.hasNext();) {
				ILocation l = (ILocation) iter.next();
				if (l instanceof BillFieldLocation) {
					int version2 = getMaxVersion((BillFieldLocation) l);
					version = Math.max(version, version2);
				}
			}
		}
		return version;
	}

	/**
	 * Picks source locations by the same row rule as hasNewerSource, and returns 0 for a null
	 * expression or a null or empty field list.
	 */
	protected final int getMaxSourceVersion(BillMetaField billField,
			ParsedExp parsedExp, int rowIndex) {
		if (parsedExp == null)
			return 0;
		List fields = parsedExp.getFields();
		if (fields != null) {
			int count = fields.size();
			if (count == 0)
				return 0;
			int version = 0;
			for (int i = 0; i < count; i++) {
				BillMetaField billMetaFieldDepend = (BillMetaField) fields
						.get(i);
				BillFieldLocation fieldLocation;
				if (billField.GridIndex == billMetaFieldDepend.GridIndex
						&& billField.getUILocation() == EBillFieldLocation.ebflUIDataRow
						&& billMetaFieldDepend.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
					fieldLocation = this.manager
					.getDependItemManager().getFieldAtRowItem(billMetaFieldDepend, rowIndex);
				} else {
					fieldLocation = this.manager
							.getDependItemManager().fieldLocation(
									billMetaFieldDepend);
				}
				int oldVersion = getMaxVersion(fieldLocation);
				version = Math.max(version, oldVersion);
			}
			return version;
		}
		return 0;
	}

	/**
	 * Entries on the deleted row are removed and entries below it shift up by one, so later
	 * exact-location lookups match the rows as they now stand.
	 */
	public void deleteRow(int gridIndex, int rowIndex) {
		if (valueChanges != null) {
			for (Iterator iter = valueChanges.iterator(); iter.hasNext();) {
				NodePosition node = (NodePosition) iter.next();
				BillFieldLocation fl = node.owner;
				if (fl.field.GridIndex == gridIndex) {
					if (fl.rowIndex == rowIndex) {
						iter.remove();
					} else if (fl.rowIndex > rowIndex) {
						fl.rowIndex--;
					}
				}
			}
		}
	}

	/**
	 * Each recorded value location is handed the insertion with a count of one.
	 */
	public void insertRowAfterIndex(int gridIndex, int afterRowIndex) {
		if (valueChanges != null) {
			for (Iterator iter = valueChanges.iterator(); iter.hasNext();) {
				NodePosition node = (NodePosition) iter.next();
				BillFieldLocation fl = node.owner;
				fl.insertRowAfterIndex(gridIndex, afterRowIndex, 1);
			}
		}
	}

	public String toString() {
		if (valueChanges == null)
			return "null";
		return valueChanges.toString();
	}

	/**
	 * Clears only the two lists and the fixed-id switch; fixedId and the static counter keep their
	 * values.
	 */
	public final void reset() {
		valueChanges = null;
		dependChanges = null;
		fixedIds = false;
	}
}
