/*
 * Holds a public raw ArrayList of items, created empty at construction.
 */
package unnamed;

import java.util.ArrayList;

final class EventList {
	
	public ArrayList items;
	
	public EventList(FormMetaBuilder builder) {
		this.items = new ArrayList();
	}
	
	
}
