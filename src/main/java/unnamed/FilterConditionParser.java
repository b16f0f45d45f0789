/*
 * Turns a filter expression string into a RowSetFilter for a given row set by lexing it with
 * ExpressionLexer and handing the tokens and the row set to QueryParser.
 */
package unnamed;

import javax.sql.RowSet;

/**
 * 本类为一个过滤表达式转换器,它将过滤字符串转为一个过滤对象
 */
public class FilterConditionParser
{
	private static FilterConditionParser instance = null;

	/**
	 * 本方法用于建立这个类的单例
	 * 
	 * @return 单例
	 */
	public static FilterConditionParser getInstance()
	{
		// Double-checked lazy creation. parseFilter is static and never uses this instance.
		if (instance == null)
		{
			synchronized (FilterConditionParser.class)
			{
				if (instance == null)
					instance = new FilterConditionParser();
			}
		}
		return instance;

	}

	public static RowSetFilter parseFilter(RowSet currentRowSet, String expression)
	{
		// Any failure, errors included, is printed and rethrown as a RuntimeException whose
		// message carries the expression text.
		try
		{
			ExpressionLexer lexer = new ExpressionLexer(expression);
			QueryParser parser = new QueryParser(lexer, currentRowSet);
			RowSetFilter filter = parser.parseResult();
			return filter;

		}
		catch (Throwable e)
		{
			e.printStackTrace();
			throw new RuntimeException("过滤条件错误或不支持,过滤条件为：[" + expression + "]");
		}
	}

}
