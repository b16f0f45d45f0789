/*
 * Combines two row filters with logical AND, and getFilters flattens nested AND trees into one
 * array of index filters.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.IndexFilter;
import com.sun.rowset.internal.BaseRow;

import java.util.ArrayList;

final class AndRowFilter implements RowSetFilter
{

	private RowSetFilter left = null;
	private RowSetFilter right = null;

	@Override
	public boolean matches(BaseRow baserow)
	{
		return this.left.matches(baserow) && this.right.matches(baserow);
	}

	public AndRowFilter(RowSetFilter lc, RowSetFilter rc)
	{
		this.left = lc;
		this.right = rc;
	}

	@Override
	public boolean matchesAny(String as[])
	{
		return this.left.matchesAny(as) && this.right.matchesAny(as);
	}

	@Override
	public IndexFilter[] getFilters()
	{
	    ArrayList r=new ArrayList();
	    this.collectIndexFilters(r);
	    return (IndexFilter[]) r.toArray(new IndexFilter[0]);
	}
	
	/**
	 * Walks the tree depth-first, left before right, so for (A and B) and C with every leaf a
	 * RowSetFilter2 the result is [A, B, C]; a child that is neither an AndRowFilter nor a
	 * RowSetFilter2 adds nothing to the list.
	 */
	private void collectIndexFilters(ArrayList vector)
	{
	    if(this.left instanceof AndRowFilter)
		((AndRowFilter) this.left).collectIndexFilters(vector);
	    else if (this.left instanceof RowSetFilter2) {
		vector.add(((RowSetFilter2) this.left).createIndexFilter());
	    }
	    if(this.right instanceof AndRowFilter)
		((AndRowFilter) this.right).collectIndexFilters(vector);
	    else if (this.right instanceof RowSetFilter2) {
		vector.add(((RowSetFilter2) this.right).createIndexFilter());
	    }
	}

}
