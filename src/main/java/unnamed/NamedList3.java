/*
 * Holds a name and an empty raw list; the source argument is ignored.
 */
package unnamed;

import java.util.ArrayList;

final class NamedList3
{
	public String name;

	public ArrayList items;

	public NamedList3(final FormulaSource source, final String name)
	{
		this.name = name;
		this.items = new ArrayList();
	}
}
