package unnamed;

import com.vellelia.myerp.billmeta.BillMetaFilters;

/**
 * Wraps the filters of a field as the value of its filter property, so the property editor can
 * replace them as a whole.
 */
public final class BillMetaFilterHolder {
	public BillMetaFilters filters;

	public BillMetaFilterHolder(BillMetaFilters filters) {
		this.filters = filters;
	}

	@Override
	public String toString() {
		return this.filters == null ? "" : this.filters.toString();
	}
}
