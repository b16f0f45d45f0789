/*
 * List model that shows either the full items list or a filtered, sorted copy of it. The filtering
 * flag picks between them, and getSize and getElementAt both consult it.
 */
package unnamed;

import com.vellelia.myerp.common.intf.IFilterData;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractListModel;

public final class FilterListModel extends AbstractListModel {

	public ArrayList items = new ArrayList();
	private ArrayList filteredItems = new ArrayList();
	private boolean filtering = false;
	private String lastFilter = "";
	public boolean enabled = false;
	public IFilterData filterData;

	@Override
	public final Object getElementAt(int index) {
		return this.filtering ? this.filteredItems.get(index) : this.items.get(index);
	}

	@Override
	public final int getSize() {
		return this.filtering ? this.filteredItems.size() : this.items.size();
	}

	public final int applyFilter(String filter) {
		// An empty filter switches back to the full list without touching filteredItems; a null
		// filter throws here.
		if (filter.isEmpty()) {
			this.filtering = false;
		} else {
			this.filtering = true;
			if (!this.lastFilter.equalsIgnoreCase(filter)) {
				String lowerFilter = filter.toLowerCase();
				this.filteredItems.clear();

				for (KeywordEntry item : (ArrayList<KeywordEntry>) this.items) {
					// Matches a KeywordEntry whose keywords contain the lower-cased filter, e.g.
					// filter "Ab" matches keywords "cab"; entries with null keywords never match.
					boolean contains = item.keywords != null && item.keywords.indexOf(lowerFilter) != -1;
					if (contains) {
						this.filteredItems.add(item);
					}
				}

				Collections.sort(this.filteredItems, new KeyedItemComparator(filter));
			}
		}

		this.fireContentsChanged(this, 0, this.getSize());
		return this.getSize();
	}

	public final void clearItems() {
		this.items.clear();
		this.filteredItems.clear();
		this.filtering = false;
		this.fireContentsChanged(this, 0, this.getSize());
	}

	/**
	 * Refills filteredItems with every item but leaves the filtering flag as it is.
	 */
	public final void resetFilter() {
		this.filteredItems.clear();
		this.filteredItems.addAll(this.items);
		this.fireContentsChanged(this, 0, this.getSize());
	}
}
