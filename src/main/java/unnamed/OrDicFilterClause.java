/*
 * Combines two dictionary filter clauses with logical OR, both for evaluation against a dictionary
 * and for SQL text.
 */
package unnamed;

import com.vellelia.myerp.itemservice.DicFilterClause;
import com.vellelia.myerp.itemservice.IDictionary;

final class OrDicFilterClause implements DicFilterClause
{

	private DicFilterClause left = null;
	private DicFilterClause right = null;
	
	@Override
	public boolean toBoolean(IDictionary dic, int i)
	{
		// The right clause is evaluated only when the left one is false.
		if(this.left.toBoolean(dic, i) == false && this.right.toBoolean(dic, i) == false)
			return false;
		else
			return true;
	}

	@Override
	public boolean toBoolean(IDictionary dic, int i, Object obj, String s)
	{
		if(this.left.toBoolean(dic, i, obj, s) == false && this.right.toBoolean(dic, i, obj, s) == false)
			return false;
		else
			return true;
	}

	public OrDicFilterClause(DicFilterClause lc, DicFilterClause rc)
	{
		this.left = lc;
		this.right = rc;
	}

	@Override
	public String getSQLFilter()
	{
		// The fragments are joined without parentheses, so "a=1" and "b=2" give "a=1 or b=2".
		return this.left.getSQLFilter()+" or "+this.right.getSQLFilter();
	}

}
