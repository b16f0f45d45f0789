/*
 * Undoable command that inserts a swim-lane unit into the draw pane's model and removes it again
 * on undo. The unit is built on the first doCmd and kept in a field, so a redo re-inserts the same
 * object that undoCmd removed, with the same index, size and caption.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.BaseModel;
import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class AddSwimLineCmd implements IBaseCmd{
	
	private ModelMainDrawPane drawPane;
	private BaseSwimLineUnit unit ;
	private int level = -1;
	private int index = -1;

	public AddSwimLineCmd(ModelMainDrawPane drawPane, int level , int index) 
	{
		this.drawPane = drawPane;
		this.level = level;
		this.index = index;
	}

	@Override
	public final boolean doCmd() 
	{
		BaseModel model=this.drawPane.getModel();
		// An index equal to the current count is accepted and appends; only a larger one fails,
		// and the model is left untouched.
		if(this.index > model.swimLineUnits.size())
		{
			return false;
		}
		if(unit==null)
		{
			this.unit = new BaseSwimLineUnit(level,index);
			this.unit.setParentSize(this.drawPane.getSize().width, this.drawPane.getSize().height);
		}
		if(this.level ==0)
		{
			this.unit.width = 150;
		}
		this.unit.setCaption("第"+ this.unit.getIndex()+"层");
		drawPane.getModel().addSwimLineUnitAt(this.unit.getIndex(), unit);
		drawPane._scrollPane.setViewportView(drawPane);
		return true;
	}

	@Override
	public final boolean undoCmd() 
	{
		this.drawPane.getModel().removeSwimLineUnit(this.unit);
		this.drawPane.selectModel.removeSelectElement(this.unit);
		this.drawPane._scrollPane.setViewportView(drawPane);
		return true;
	}
}
