package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractListModel;

/** 
 * This is an implementation of ListModel that can be filtered
 * by a string.
 * The list stores an array of LabelledValue objects which have a
 * 'label' to display in the JList and a 'value' to hold whatever
 * you want.  The List can be 'filtered' to display only those items
 * whose lower-case label contains the filter string.
 */
public final class FilterableListModel extends AbstractListModel {

    public ArrayList items = new ArrayList();            //all the items
    private ArrayList filteredItems = new ArrayList();   //the filtered items
    private boolean filtering = false;
    private String lastFilter = "";
    private LabelledValue searchItem = new LabelledValue(null,"","");

    /**
     * Returns the element at index i. If filtering  it returns
     * the element in the list of filtered items.
     */
    public final Object getElementAt(int i) {
	if (filtering) {
	    return filteredItems.get(i);
	} else {
	    return items.get(i);
	}

    }

    /**
     * Returns the size of the filteredItems list
     * if filtering, otherwise items.size.
     */
    public final int getSize() {
	return (filtering) ? filteredItems.size() : items.size();
    }


    /**
     * Adds an item to the arraylist of LabelledValues. Note: this
     * method does not fire off a ListDataEvent to say so.
     * @param item 
     */
    public final void addItem(LabelledValue item) {
	items.add(item);
    }


    /**
     * Applies the filter passed in to the list of LabelledValue
     * objects.  If filter is blank this turns off filtering.
     * Otherwise the filteredItems list is rebuilt: if no item's
     * label or value equals the filter (ignoring case), the filter
     * itself is added first as an entry; then every item whose
     * lower-case label contains the lower-cased, trimmed filter
     * is added.
     * @param filter - the string to use for filtering
     * @return the resulting size of the list
     */
    
    public final int applyFilter(String filter) {
	if (filter.isEmpty()) {
	    filtering = false;
	} else {
	    filtering = true;
	    if (!lastFilter.equalsIgnoreCase(filter)) {
		// Preload the typed text as an entry in case not found in items list
		filteredItems.clear();
		boolean blAdd = true;
		for (Iterator iter = items.iterator(); iter.hasNext();) {
		    LabelledValue lv = (LabelledValue) iter.next();
		    if (filter.equalsIgnoreCase(lv.label) ||
			filter.equalsIgnoreCase(lv.value.toString())) {
			blAdd = false;
			break;
		    }
		}
		if (blAdd) {                         // 可使用自填字段
		    searchItem.value = filter;
		    searchItem.label = filter;
		    searchItem.lowerLabel = "";
		    filteredItems.add(searchItem);
		}

		for (Iterator<?> iter = (items.iterator()); iter.hasNext();) {
		    LabelledValue lv = (LabelledValue) iter.next();
		    boolean matched = (lv.lowerLabel != null ? (lv.lowerLabel.indexOf(filter.toLowerCase().trim()) != -1) : false);
		    if (matched) {
			filteredItems.add(lv);
		    }
		}
	    }
	}
	fireContentsChanged(this, 0, getSize());
	return getSize();
    }

    /**
     * Returns the index of the item in items whose 'value' matches
     * the object passed in (using the .equals() method). 
     * @param item - the object with which the value of the item is matched.
     * @return the index of the item. -1 if not found.
     */
    public final int indexOfValue(Object item, boolean logicaldeleted) {
	int found = -1;
	int numitems = items.size();
	for (int i = 0; i < numitems; i++) {
	    LabelledValue lv = (LabelledValue) items.get(i);
	    if (lv.value.equals(item)) {
		found = i;
		break;
	    }
	}
	return found;
    }


    
    /**
     * Clears the items list and sets filtering to false to
     * reset the size of the list.
     */
    public final void clearItems() {
	items.clear();
	filteredItems.clear();
	filtering = false;
	fireContentsChanged(this, 0, getSize());
    }

    public final void clear() {
	clearItems();
    }

    /**
     * Sets filtering false and fires a ListDataListener to say
     * size of list has changed (i.e. gone back to original size
     */

    public final void clearFilter() {
	filtering = false;
	fireContentsChanged(this, 0, getSize());
    }


}
