/*
 * A plain holder that pairs a name with an ordered set and a list, stored as given in public
 * fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class NamedSetHolder
{
	public String name = null;
	public LinkedHashSet values = null;
	public ArrayList items = null;
	
	public NamedSetHolder(String name, LinkedHashSet fieldlist, ArrayList attachlist)
	{
		this.name = name;
		this.values = fieldlist;
		this.items = attachlist;
	}
}
