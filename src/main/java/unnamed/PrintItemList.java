/*
 * Holds CacheablePrintTable items in insertion order. getItem casts the stored element back and
 * throws IndexOutOfBoundsException outside 0 to count() - 1.
 */
package unnamed;

import com.vellelia.myerp.printvo.PrintTable;

import java.util.ArrayList;
import java.util.List;

public final class PrintItemList extends Object {

	private List items = new ArrayList();

	public final void addItem(CacheablePrintTable item ) { items.add(item); }
	public final int count() { return items.size(); }
	public final CacheablePrintTable getItem(int index ) { 
		return(CacheablePrintTable)items.get(index);
	}
	public PrintItemList(PrintTable table ) {}
}
