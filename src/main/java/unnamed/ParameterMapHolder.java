/*
 * Holds a package-visible map of entries; the constructor ignores its string argument.
 */
package unnamed;

import java.util.HashMap;

public final class ParameterMapHolder
{
	HashMap entries = new HashMap();

	public ParameterMapHolder(String s)
	{
	}
}
