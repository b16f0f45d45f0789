/*
 * Parses a dictionary filter expression once, in the constructor, into a DicFilterClause using
 * ExpressionLexer and DicFilterParser, and matches evaluates that clause for a candidate. A null
 * expression, "0" or "AdFilterPendingRecords" (in any case) means no filter, so every candidate
 * matches.
 */
package unnamed;

import com.vellelia.myerp.itemservice.DicFilterClause;
import com.vellelia.myerp.itemservice.IDictionary;

final class DictionaryFilter
{
	private String filterExpression;
	private IDictionary dictionary;
	DicFilterClause filterClause;

	public DictionaryFilter(IDictionary pDict, String pFilterStr)
	{

		filterExpression = pFilterStr;
		dictionary = pDict;
		if (filterExpression != null && !filterExpression.equals("0") && !filterExpression.equalsIgnoreCase("AdFilterPendingRecords")) {
			ExpressionLexer fLexer = new ExpressionLexer(filterExpression);
			DicFilterParser fParser = new DicFilterParser(fLexer, dictionary);
			try
			{
				filterClause = (DicFilterClause) fParser.parse().value;
			}
			catch (final Throwable e)
			{
				// When parsing fails, filterClause stays null and matches then accepts everything.
				e.printStackTrace();
			}
		}
	}

	public final boolean matches(IDictionary dic, int candidate)
	{
		if (filterExpression != null && !filterExpression.equals("0") && !filterExpression.equalsIgnoreCase("AdFilterPendingRecords")) {
			// The dictionary passed here replaces the one given at construction and is used for
			// this and later evaluations.
			dictionary = dic;

			if (filterClause != null)
			{
				return filterClause.toBoolean(dictionary, candidate);

			}
			else
			{
				return true;
			}
		}
		else
		{
			return true;
		}
	}
}
