/*
 * Removes the columns covered by a grid's single selected span, and can undo the removal. The
 * first doCmd captures the columns, the field keys they hold and trackers for formulas that use
 * those keys, and saves the grid's orderBy text. Each doCmd may ask whether to drop those
 * formulas, then removes the columns, unregisters their fields and strips the removed keys from
 * orderBy. undoCmd reinserts the saved columns, re-registers their fields, applies the trackers
 * and restores orderBy.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * 表格编辑器控件，移除列的命令
 */

public final class RemoveColumnCmd implements IBaseCmd {

	private BillForm form = null;
	
	private ControlGrid2 controlGrid = null;
	
	private BillFormGrid2 grid = null;
	
	private BillFormTableModel2 tableModel = null;
	
	private BillMetaLinkedTable linkedTable = null;
	
	private BillMetaUIGrid uiGrid = null;
	
	// 受影响的有变化的公式 
	private ArrayList fieldRefs = new ArrayList();
	
	// 被移除的字段keys
	private HashMap removedKeys = new HashMap();
		
	// 原始的表格排序字段
	private String savedKeys = null;
	
	// 首次执行的标志
	private boolean firstRun = true;
	
	// 列的选择
	private ColumnSelection selection = null;
	
	public RemoveColumnCmd(BillForm form, ControlGrid2 controlGrid, BillMetaLinkedTable linkedTable) {
		this.form = form;
		this.controlGrid = controlGrid;
		this.grid = controlGrid.getGrid();
		this.tableModel = controlGrid.getGrid().getModel();
		this.selection = new ColumnSelection(this.controlGrid);
		this.linkedTable = linkedTable;
		this.uiGrid = (BillMetaUIGrid)controlGrid.getRelationMetaField();
	}

	public boolean doCmd() {
		// helper
		BillGridHelper helper = BillGridHelper.forModel(tableModel);
		
		// 首次执行 (包括列选择，列信息获取)
		if(this.firstRun){	
			
			// 获取选择的区域
			CellSpan2 span = this.grid.getSoleCellSpan();
			
			// span为空或者未选中时，不处理
			if(span == null){
				return false;
			}
			
			// 最左
			int left = span.left;
			// Column 0 is never removed; a span starting there is clamped to begin at 1.
			if (left <= 0) {
				left = 1;
			}			
			
			// 最右
			int right = span.right;
			
			// 选中列
			for (int col = left; col <= right ; col++) {							
				selection.addColumnHolder(col, true);
			}

			// 取出列信息
			ArrayList columnList = selection.columns;
			
			// 列不满足时，不处理
			if(columnList == null || columnList.size() == 0){
				return false;
			}
			// 倒序取出列信息
			for(int i=columnList.size() - 1; i >= 0; i--){
				ColumnInfo ci = (ColumnInfo)columnList.get(i);
				
				//////////////////////////////////////////////////////////////////////////////////
				// 选择的列
				for(int row=1; row<this.grid.getRowCount(); row++){
					BillMetaField metaField = BillGridHelper.forModel(this.grid.getModel()).getFieldAt(row, ci.index);
					if(metaField != null && (!StringUtil.isBlankOrStrNull(metaField.Key))){
						// 记录被移除的字段
						if(row == helper.findFirstDataRow()){
							removedKeys.put(metaField.Key, null);
						}
						FormulaChangeTracker tracker = new FormulaChangeTracker(this.form, metaField.Key, "");
						if(!tracker.isEmpty()){
							fieldRefs.add(tracker);
						}
					}
				}
			}
			
			// 保存原有的排序字段
			if(removedKeys.size() > 0){
				// orderBy
				this.savedKeys = VariantConvertor.toString(BillFormProperties.getControlProperty(this.controlGrid, EControlProperty.gridOrderBy));
			}
			
			// 非首次
			this.firstRun = false;
		}
		
		// 取出列信息,如果为空不处理
		ArrayList columnList = this.selection.columns;
		if(columnList == null || columnList.size() == 0){
			return false;
		}
		
		//////////////////////////////////////////////////////////////////////////////////
		// 如果是非分录表格，且选中的列关联的有公式，询问是否删除
		if(!this.linkedTable.isVest()){
			// 有效的更改公式
			if(this.fieldRefs.size() > 0){
				int option = JOptionPane.showConfirmDialog(this.form.toComponent(), "发现有引用该字段的表达式，是否删除该表达式？", "提示", JOptionPane.YES_NO_CANCEL_OPTION);
				// 是，移除
				if(option == JOptionPane.YES_OPTION){
					for(Iterator iter = this.fieldRefs.iterator(); iter.hasNext();){
						FormulaChangeTracker tracker = (FormulaChangeTracker)iter.next();
						tracker.rollback();
					}
				}
				// 取消
				else if(option == JOptionPane.CANCEL_OPTION){
					return false;
				}
			}
		}
	
		//////////////////////////////////////////////////////////////////////////////////
		// 移除列	
		for(int i=columnList.size() - 1; i >= 0; i--){
			ColumnInfo column = (ColumnInfo)columnList.get(i);
			for(int row=1; row < this.grid.getRowCount(); row++){
				BillMetaField metaField = BillGridHelper.forModel(this.grid.getModel()).getFieldAt(row, column.index);
				if(metaField != null && (!StringUtil.isBlankOrStrNull(metaField.Key))){
					// 从form中清除
					this.form.removeFieldName(metaField.Key);
				}
			}
			this.grid.removeColumn(column.index);
		}
		
		//////////////////////////////////////////////////////////////////////////////////
		// 设置属性
		if(this.savedKeys != null){
			// For example, savedKeys "A,B,C" with B removed builds ",A,C", and then the leading
			// comma is dropped to give "A,C". Removing every key gives an empty string.
			String newText = "";
			String[] sources = savedKeys.split(",");
			for(int i=0,len=sources.length; i<len; i++){
				String servedKeys = sources[i];
				if(!this.removedKeys.containsKey(servedKeys)){
					newText += ',';
					newText += servedKeys;
				}
			}
			if(newText.length() > 0){
				newText = newText.substring(1);
			}
			BillFormProperties.setControlProperty(this.controlGrid, EControlProperty.gridOrderBy, newText);
		}
		this.form.repaint();
		return true;
	}

	public boolean undoCmd() {
		// 取出列信息
		ArrayList columnList = this.selection.columns;
		
		// 还原
		for(int i=0,len=columnList.size(); i<len;i++){
			ColumnInfo column = (ColumnInfo)columnList.get(i);
			// 在index位置插入空列
			BillGridHelper.forModel(this.tableModel).addEmptyColumn(column.index, this.linkedTable, this.uiGrid);
			// 列
			this.selection.model.getColumnByIndex(column.index).copyFrom(column.column);
			// 列样式
			BillGridHelper.forGrid(this.selection.grid).setColumnCells(column.index, column.rows);	
			for(int row=1;row<this.grid.getRowCount();row++){
				BillMetaField mkey = BillGridHelper.forModel(this.grid.getModel()).getFieldAt(row, column.index);
				if(mkey != null && (!StringUtil.isBlankOrStrNull(mkey.Key))){
					//将字段加入form中
					this.form.registerFieldName(mkey.Key);
				}
			}
		}
		
		// 恢复表达式
		for(Iterator iter = this.fieldRefs.iterator(); iter.hasNext();){
			FormulaChangeTracker tracker = (FormulaChangeTracker)iter.next();
			tracker.apply();
		}
		if(this.savedKeys != null){
			BillFormProperties.setControlProperty(this.controlGrid, EControlProperty.gridOrderBy, this.savedKeys);
		}
		this.form.repaint();
		return true;
	}
}
