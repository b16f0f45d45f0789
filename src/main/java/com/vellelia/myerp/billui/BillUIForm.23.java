package com.vellelia.myerp.billui;
import com.vellelia.myerp.billform.BillFormListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUIModelDesignPane;
import com.vellelia.myerp.billui.function.BillUIHandle;
import com.vellelia.myerp.billui.uiopt.IUIOperation;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.ui.IBillFormToolBar;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.debug.RunnableNoThrow;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * BillForm Based UI
 */
public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {

	protected IBillFormToolBar toolBar = null;

	/**
	 * bill ui form handle, 处理BillForm发出的事件
	 */
	class Handle implements BillFormListener {

		/**
		 * dynamic ToolTip Needed.
		 */
		@Override
		public String fireNeedCustomToolTip(IBillFormControl control, RefParameter<Boolean> refParameter) {
			BillMetaLinkedTable metaTable = billViewer.getMetaTable();
			BillMetaField metaField = metaTable.MetaFields.Item(control.getKey());
			if (metaField != null && metaField.DynamicToolTipText != null && !metaField.DynamicToolTipText.isEmpty()) {
				String str = null;
				try {
					str = VarUtil.toString(billViewer.evaluate(metaField.DynamicToolTipText, "计算Tooltip"));
					// The flag is set only after evaluation succeeds. On failure the stack trace
					// is printed, null is returned and the flag is left unchanged.
					refParameter.refValue = true;
				} catch (Throwable e) {
					e.printStackTrace();
				}
				return str;
			}
			return null;
		}

		@Override
		public String getBlurQueryPropKeys(String fieldKey) {
			String sResult = null;
			BillMetaField metaField = billViewer.getMetaTable().MetaFields.Item(fieldKey);
			if (metaField != null) {
				sResult = getBlurQueryPropKeys4Field(metaField);
			}
			return sResult;
		}

		/**
		 * 覆盖BillForm获取 bill form的交互属性keyField
		 */
		@Override
		public String getBlurQueryPropKeys(int gridIndex, int rowIndex, int columnIndex) {
			String sResult = null;
			// The active grid and rows are saved before the cell lookup and put back afterwards,
			// so the user's current grid position is the same once this returns.
			GridAndRows old = billViewer.getActiveGridAndRows();
			
			String sItemKey = billViewer.getBillForm().getCellItemKey(gridIndex, rowIndex, columnIndex);
			sResult = BillUIHandle.getBlurQueryKeys(billViewer.getEnv(), sItemKey);
			
			billViewer.restoreActiveGridAndRows(old);
			return sResult;
		}

		private String getBlurQueryPropKeys4Field(BillMetaField metaField) {
			String sItemKey = "";
			if (metaField.isHasFormulaItemKey()) {
				try {
					// When the item key is itself a formula, it is evaluated first. On failure the
					// error is shown and the lookup goes on with the initial value.
					sItemKey = (String) getBillViewer().getUIExp().evaluate(metaField.getItemKey(), "计算动态ItemKey");
				} catch (Throwable e) {
					App.showErrorBox(e);
				}
			} else {
				sItemKey = metaField.getItemKey();
			}
			return BillUIHandle.getBlurQueryKeys(billViewer.getEnv(), sItemKey);
		}

		@Override
		public void fireRestoreGridStatus(int iGrid, int iRow) {
			billViewer.setActiveGridRow(iGrid, iRow);
		}

		@Override
		public void dataChanged(int index, int row, int col, Object obj) {
		}

		/**
		 * 当模型节点选中改变时触发该事件
		 * 
		 * @param key
		 */
		@Override
		public void fireNodeSelChanged(String key) {
			BillMetaLinkedTable metaTable = billViewer.getMetaTable();
			BillMetaField metaField = metaTable.MetaFields.Item(key);
			// The key must name a field whose ControlObj is a BillMetaUIModelDesignPane, or the
			// cast throws.
			BillMetaUIModelDesignPane metaDesignPane = (BillMetaUIModelDesignPane)metaField.ControlObj;
			String formula = metaDesignPane.NodeSelChanged;
			if (formula != null && !formula.isEmpty()) {

				try {
					billViewer.evaluate(formula, "");
				} catch (Throwable e) {
					App.showErrorBox(e);
				}
			}
		}

		/**
		 * 当模型连线选中改变时触发该事件
		 * 
		 * @param key
		 */
		@Override
		public void fireTransitionSelChanged(String key) {
			BillMetaLinkedTable metaTable = billViewer.getMetaTable();
			BillMetaField metaField = metaTable.MetaFields.Item(key);
			BillMetaUIModelDesignPane metaDesignPane = (BillMetaUIModelDesignPane)metaField.ControlObj;
			String formula = metaDesignPane.TransitionSelChanged;
			if (formula != null && !formula.isEmpty()) {

				try {
					billViewer.evaluate(formula, "");
				} catch (Throwable e) {
					App.showErrorBox(e);
				}
			}
		}

		/**
		 * 当选中模型元素改变时触发该事件
		 * 
		 * @param key
		 */
		@Override
		public void fireDiagramSelected(String key) {
			BillMetaLinkedTable metaTable = billViewer.getMetaTable();
			BillMetaField metaField = metaTable.MetaFields.Item(key);
			BillMetaUIModelDesignPane metaDesignPane = (BillMetaUIModelDesignPane)metaField.ControlObj;
			String formula = metaDesignPane.DiagramSelected;
			if (formula != null && !formula.isEmpty()) {

				try {
					billViewer.evaluate(formula, "");
				} catch (Throwable e) {
					App.showErrorBox(e);
				}
			}
		}

		/**
		 * 调用属性改变执行公式
		 * 
		 * @param formula
		 */
		@Override
		public void fireDoPropertyAction(String formula) {
			if (formula != null && !formula.isEmpty()) {

				try {
					billViewer.evaluate(formula, "");
				} catch (Throwable e) {
					App.showErrorBox(e);
				}
			}
		}

		@Override
		public void fireCalcDropItems(String fieldKey, List<String> arrKey, List<String> arrCaptions, RefParameter<Boolean> outProcessed) {
			String sDropItems = null;
			BillMetaField metaField = null;

			BillMetaLinkedTable metaTable = billViewer.getBillDoc().getMetaTable();
			// Only combo boxes with a non-empty InitFormula are filled here. In every other case
			// outProcessed is not touched.
			metaField = metaTable.MetaFields.ItemNotNull(fieldKey);
			if (metaField.ControlType == EControlType.etCOMBOBOX) {
				BillMetaUIComboBox metaUIComboBox = metaField.getMetaUIComboBox();
				if (metaUIComboBox != null) {
					String formula = metaUIComboBox.InitFormula;
					if (formula != null && !formula.isEmpty()) {
						try {
							sDropItems = billViewer.evaluateString(formula, "计算下拉项");
							ArrayList<String> arrTmpKey = new ArrayList<String>();
							ArrayList<String> arrTmpCaption = new ArrayList<String>();
							// splitDropValue fills captions and keys as parallel lists. The copy
							// below uses the key count to index both lists.
							BillFormHelp.splitDropValue(metaTable.Key, sDropItems, arrTmpCaption, arrTmpKey, metaField.FieldType, "");
							int iSize = arrTmpKey.size();
							for (int i = 0; i < iSize; ++i) {
								arrKey.add(arrTmpKey.get(i));
								arrCaptions.add(arrTmpCaption.get(i));
							}
							// This is set only when the whole list has been copied. A failed
							// evaluation shows an error and leaves the flag unchanged.
							outProcessed.refValue = true;
						} catch (Throwable e) {
							App.showErrorBox(e);
						}
					}
				}
			}
		}

		@Override
		public Object fireNeedDynamicContent(String key, Object obj) {
			return null;
		}

		@Override
		public IBillViewer getIBillViewer() {
			return getBillViewer();
		}
	}

	/* 以下是UI配置源Handle */
	/**
	 * 处理节点的快捷键操作
	 */
	class OperationAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private IUIOperation uiOperation;
		private String sOptKey;

		OperationAction(String _sOptKey, IUIOperation _uiOperation) {
			uiOperation = _uiOperation;
			sOptKey = _sOptKey;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				IUIOperation uiOpt = uiOperation;

				// 不应该有多余的界面操作
				if (uiOpt == null) {
					DebugUtil.debug(">No attached UI Operation " + sOptKey);
					return;
				}

				// Enable Logic
				if (!toolBar.isButtonEnabled(uiOpt.getUIOptKey())) {
					return;
				}

				// The key is lowercased first, so any case of "uiclose" counts as a close
				// operation, and close operations skip pHandleToolCmd.
				if (sOptKey.toLowerCase().indexOf("uiclose") <= -1) { // 不是关闭
					pHandleToolCmd(sOptKey);
				}
				// The operation's metadata is passed when a component exists for this key,
				// otherwise null.
				IUIOptComponent source = getOptSource(sOptKey);
				if (source != null) {
					internalDoOpt(sOptKey, uiOpt, source.getMetaUIOpt());
				} else {
					internalDoOpt(sOptKey, uiOpt, null);
				}
			} catch (Throwable ex) {
				App.showErrorBox(ex);
			}
		}
	}

	/**
	 * UI操作动作(UI具有决定权)
	 */
	class OperationListener implements ActionListener {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent event) {
			// In web mode the operation runs on the calling thread. Otherwise it runs in the debug
			// thread, labelled with the operation key.
			if (App.isWebMid()) {
				_actionPerformed(event);
			} else {
				// The event source must be an IUIOptComponent. The cast fails for any other
				// source.
				DebugThreadManager.instance.runInDebugThread(new RunnableNoThrow(((IUIOptComponent)event.getSource()).getOptKey() + " 界面操作", getBillViewer()) {
					@Override
					public void runNoThrows() {
						_actionPerformed(event);
					}
				});
			}
		}

		private void _actionPerformed(ActionEvent event) {
			try {
				IUIOptComponent source = (IUIOptComponent)event.getSource();
				IUIOperation uiOpt = source.getUIOperation();

				// 不应该有多余的界面操作
				if (uiOpt == null) {
					DebugUtil.debug(">No attached UI Operation " + source.getOptKey());
					return;
				}
				String uiOptKey = source.getOptKey();
				if (source.isOptEnabled()) {
					// Same case-insensitive close check as the shortcut path: only non-close
					// operations go through pHandleToolCmd before running.
					if (source.getOptKey().toLowerCase().indexOf("uiclose") <= -1) { //	不是关闭
						pHandleToolCmd(source.getOptKey());
					}
					internalDoOpt(uiOptKey, uiOpt, source.getMetaUIOpt());
				}
			} catch (Throwable ex) {
				App.showErrorBox(ex);
			}
		}
	}

	protected BillViewer billViewer;
}
