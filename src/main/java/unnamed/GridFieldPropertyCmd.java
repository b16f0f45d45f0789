/*
 * Applies one property change to an item embedded in a bill form's grid. The constructor finds the
 * grid helper for the row's grid model and reads the property's current value. doCmd checks key
 * changes, writes the new value through the helper and records new/old holders. For two property
 * codes it also keeps the form's field-name registry in step, then repaints the form and refreshes
 * the property pane.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.pinyin.PinyinHelper;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final public class GridFieldPropertyCmd implements IBaseCmd {
	
	/**
	 * Cleared at the start of each doCmd, so it holds only the holders from the latest run.
	 */
	private ArrayList undoStack = new ArrayList();
	
	private IPropertyCallBack callBack = null;
	private IGridEmbeddable embeddable = null;
	private EControlProperty property = null;
	private BillForm billForm = null;
	private Object value = null;
	private Object oldValue = null;
	private int row = -1;
	private BillGridHelper2 gridHelper = null;
	
	public GridFieldPropertyCmd(BillForm billForm, IPropertyCallBack callBack, int row, IGridEmbeddable embeddable, EControlProperty property, Object newValue, BillMetaLinkedTable linkedTableMeta) {
		
		this.value = newValue;
		this.property = property;
		this.row = row;
		this.embeddable = embeddable;
		this.billForm = billForm;
		this.callBack = callBack;
		
		// Reading the old value here, before doCmd writes, lets the holder added in doCmd pair the
		// new value with the prior one.
		gridHelper = BillGridHelper2.getInstanceForModel(this.billForm.getGridControl(this.row).getModel());
		oldValue = gridHelper.getChartProperty(property, embeddable);
	}

	public final boolean doCmd() {
		undoStack.clear();
		
		boolean passed = true;
		
		if (this.property == EControlProperty.key)
		{
			
			Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, billForm.toComponent());
			String oldName = (String) gridHelper.getChartProperty(this.property, embeddable);
			String name = (String) this.value;
			// A blank key is refused with no dialog.
			if (StringUtil.isBlankOrStrNull(name)){
				passed = false;
			}else{
			
				// A non-blank result is a message; it is shown and the command stops.
				String checkResult = IdentifierValidator.validateIdentifier(name.toString());
				if(!StringUtil.isBlankOrNull(checkResult)){
					JOptionPane.showMessageDialog(frame, checkResult, "提示信息",
							JOptionPane.INFORMATION_MESSAGE);
					return false;
				}else{
					// An SQL keyword only warns; the change still goes ahead.
					if(PropertyTools.getSqlKeywords().get(name)!= null){
						JOptionPane.showMessageDialog(frame,"字段标识" + name + "是SQL关键字!可能会引起错误!");
					}
				
					// The comparison ignores case, so renaming "Code" to "code" is refused, as is
					// any name the form already has.
					if(name.equalsIgnoreCase(oldName)){
						passed = false;
					} else if(billForm.isFieldNameExist(name)){
						passed = false;
					}
				}
			}
		}
		
		if(!passed){
			return false;
		}
		gridHelper.setChartProperty(this.property, this.embeddable, this.value);
		this.undoStack.add(new GridEmbeddableHolder(this, this.embeddable, this.property, this.value, this.oldValue));
		switch (this.property.get()) {
		case 34:
			// field name changed: re-register it
			updateFieldName((String)oldValue, (String)value);
			break;
		case 35:
			// caption changed: derive a key from its pinyin when none is set
			String name = PinyinHelper.getPinYin((String)value);
			Object key = gridHelper.getChartProperty(EControlProperty.key, embeddable);
			// A key is derived only when the item has none and the caption yields non-blank
			// pinyin; the stripped pinyin goes to the form, whose chosen name is recorded as a
			// second holder before being written.
			if (StringUtil.isBlankOrStrNull(key) && !StringUtil.isBlankOrStrNull(name)) {
				String fieldName = billForm.getNewFieldName(PropertyTools.removeSpecialChars(name));
				this.undoStack.add(new GridEmbeddableHolder(this, this.embeddable, EControlProperty.key, fieldName, key));
				gridHelper.setChartProperty(EControlProperty.key, embeddable, fieldName);
				updateFieldName((String)key, fieldName);
			}
			break;
		}
		this.billForm.repaint();
		this.callBack.refreshPropertyPane();
		return true;
	}

	private void updateFieldName(String oldValue, String newValue) {
		// The old name is removed even when blank; the new one is registered only when non-blank.
		this.billForm.removeFieldName(oldValue);
		if (!StringUtil.isBlankOrStrNull(newValue)) {
			this.billForm.registerFieldName(newValue);
		}
	}
	
	public final boolean undoCmd() {
		return false;
	}

}
