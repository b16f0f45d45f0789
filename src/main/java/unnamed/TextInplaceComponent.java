/*
 * In-place text editor for bill forms and grids, backed by a ReferenceEditorPanel that has a text
 * editor and a dialog button. newInstance must run first to create the panel. prepare then loads
 * the unit's string data, attaches focus and button listeners and applies the read-only state.
 * Edits reach the data model only through commitText, which passes the text to the unit listener.
 * stopEditing can commit, then drops the panel, after which isEditingStopped reports true.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.type.UnitDataString;
import com.vellelia.myerp.core.App;

import java.awt.event.FocusListener;

import javax.swing.JComponent;

public final class TextInplaceComponent implements IInplaceComponent
      {
	  private IUnitData unitData=null;
	  IUnitListener unitListener=null;
	  private FocusListener focusListener=null;
	  public ReferenceEditorPanel ed=null;
	  private boolean forGrid=false;
	  private boolean readOnly=false;
	  private boolean editable=false;
	  public TextInplaceComponent() {
		  super();
	  }
	public final void newInstance(String callerName, JComponent compCaller, IRendererContext context,IUnitFocusListener unitFocusListener,boolean forGrid)
	{
		this.forGrid=forGrid;
		// Each call builds a new panel and replaces any previous one.
		this.ed=new ReferenceEditorPanel(callerName,compCaller,unitFocusListener,forGrid);
		this.ed.forGrid=forGrid;
		this.ed.setName(callerName);
	}
	
	public final IHostComponent toComponent()
	{return this.ed;

	}
	
	public final IHostComponent toFocusComponent()
	{return this.ed;
	}
	
	public final void prepare(IRendererContext context, IUnitData unitData, IUnitListener unitListener, boolean readOnly)
	{
		this.unitData=unitData;
		this.unitListener=unitListener;
		this.readOnly=readOnly;
		// The unit data must be a UnitDataString holding non-null data, or the cast or toString
		// throws.
		UnitDataString udString=(UnitDataString)unitData;
		Object colValue=udString.getData();
		String editingStr=colValue.toString();
		this.ed.setEditorText(editingStr);
		// This stored listener is the one that stopEditing removes.
		this.focusListener=new HrFocusLostListener(this);
		(this.ed).addFocusListener(this.focusListener);
		(this.ed).dialogButton.addActionListener(new HrUnitButtonListener(this));
		(this.ed).editor.setEditorEnable(!readOnly);
		this.ed.dialogButton.setEnabled(!readOnly);
	}
	
	public final IUnitData getUnitData()
	{return this.unitData;

	}
	
	public final void stopEditing(boolean needSave, Object colValue)
	{
		if (this.ed==null)
			return;
		this.ed.removeFocusListener(this.focusListener);
		if (needSave)
			this.commitText();
		// Clearing ed is what marks editing as stopped, and a later stopEditing call then returns
		// at once.
		this.ed=null;
	}
	
	public final boolean isEditingStopped()
	{
		if (this.ed==null)
			return true;
		return false;
	}
	
	boolean commitText()
	{
		// A read-only editor never commits and reports false.
		if (this.readOnly)
			return false;
		boolean success = false;
		String editingStr=this.ed.editor.editor.getText();
		if (unitListener!=null)
		{
			try {
				// The text goes in as the first two arguments with null as the third. The result
				// is the listener's return value; it stays false when no listener is set, or when
				// the listener throws, in which case an error box is shown.
				success = this.unitListener.unitOnChanged(editingStr, editingStr, null);
			}
			catch (Throwable e1) {
				App.showErrorBox(e1);
				
			}
		}
		return success;
	}
	
	public final boolean notifyDataChanged()
	{
		return this.commitText();
	}
	
	public final void selectAll()
	{
		// This needs a live panel; after stopEditing, ed is null.
		this.ed.selectAllContext();
	}
	
	public final void popupDropDown()
	{
	}
	
	public final void release()
	{
	}
	
	public final void setData(Object colValue)
	{
		// Null becomes empty text, whereas pushData needs non-null data.
		String strColValue=(colValue==null) ? "" : colValue.toString();
		(this.ed).setEditorText(strColValue);
	}
	
	public final boolean isForGrid()
	{
		return this.forGrid;
	}
	
	public final void pushData(IUnitData unitData)
	{
		// Reloads the text only, leaving the listeners and the read-only state as they are.
		UnitDataString udString=(UnitDataString)unitData;
		Object colValue=udString.getData();
		String editingStr=colValue.toString();
		this.ed.setEditorText(editingStr);
	}
}
