/*
 * Expression location node that points at one bill meta field through a BillFieldLocation holder.
 * Copies, including clone and copyNode, all go through copy, which gives the new node a clone of
 * the holder.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.exp.dependence.ILocation;

public class MetaFieldLocation extends BaseLocationNode
{
	private BillFieldLocation holder;
	
	/**
	 * Leaves the holder null, so getMetaField, toString and getLocation throw NullPointerException
	 * until setMetaField is called.
	 */
	public MetaFieldLocation()
	{
	}
	
	public MetaFieldLocation(BillMetaField field)
	{
		this.holder = new BillFieldLocation(field);
	}
	
	private MetaFieldLocation(BillFieldLocation holder)
	{
		this.holder = holder.clone();
	}
	
	public BillMetaField getMetaField()
	{
		return this.holder.field;
	}
	
	public void setMetaField(BillMetaField field)
	{
		this.holder = new BillFieldLocation(field);
	}
	
	public MetaFieldLocation copy()
	{
		return new MetaFieldLocation(this.holder);
	}
	
	@Override
	public String toString()
	{
		return this.holder.getText();
	}

	@Override
	public ILocation getLocation()
	{
		// Returns the holder itself, not a copy.
		return this.holder;
	}

	@Override
	public BaseLocationNode copyNode()
	{
		return copy();
	}

	@Override
	public Object clone()
	{
		return this.copy();
	}
}
