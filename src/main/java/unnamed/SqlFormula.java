/*
 * A configuration item that holds one SQL text; its kind string is that SQL prefixed with "SQL:".
 * parse turns such a string back into an item and returns null for any other prefix.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

/**
 * SQL配置项
 */
public final class SqlFormula extends AbstractConfigItem
{
	public String sql; 

	private SqlFormula(String sql)
	{
		this.sql = sql;
	}
	
	public SqlFormula()
	{
	}
	
	@Override
	public final String getKind()
	{
		return "SQL:" + sql;
	}

	@Override
	public final String getDisplayName()
	{
		return "SQL";
	}
	
	@Override
	public final String toString()
	{
		return this.getKind();
	}
	
	@Override
	public final void readXml(Element e)
	{
		e.setAttribute("SQL", sql);
	}

	@Override
	public final void writeXml(Element e)
	{
		sql = e.getAttribute("SQL");
	}

	public static SqlFormula parse(String itemKind)
	{
		// Example: "SQL:select 1" yields an item whose sql is "select 1"; the prefix match is
		// case-sensitive, so "sql:select 1" yields null.
		String sqlKey = "SQL:";
		if (itemKind.startsWith(sqlKey))
		{
			return new SqlFormula(itemKind.substring(sqlKey.length()));
		}
		return null;
	}

	@Override
	public final boolean isSameAs(AbstractConfigItem other)
	{
		if (other instanceof SqlFormula)
		{
			sql = ((SqlFormula) other).sql;
			return true;
		}
		return false;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (!(obj instanceof SqlFormula))
		{
			return false;
		}
		// Case is ignored, and two null sql values count as equal.
		return StringUtils.equalsIgnoreCase(sql, ((SqlFormula) obj).sql);
	}
}
