/*
 * Plain holder for a name with values and options arrays, all null by default.
 */
package unnamed;

public final class NamedValueList
{
	public String name = null;
	public String[] values = null;
	public String[] options = null;
}
