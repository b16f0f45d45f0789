/*
 * A JTable that hands cell geometry, hit testing, editor lookup, editability, edit completion,
 * index conversion and preferred size to a JBillFormGrid delegate, and keeps Swing's own mouse and
 * key dispatch. One BillFormTableModel2 serves as both the table model and the column model. A
 * tooltip shows a cell's error text, or else its caption merged with text from the model's
 * listener. Key handling first sends spaces, and '?' in numeric text boxes, to that listener. It
 * then runs a reworked form of JTable's binding logic that opens an editor only on a printable
 * typed character and passes keys to IHostComponent editors.
 */
package com.vellelia.myerp.ui.impl;

import com.vellelia.myerp.billform.common.JMultiLineToolTip;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.BillFormTableUI;
import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.IYIGOContainerImpl;
import com.vellelia.myerp.exception.BKException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

public class JBillFormGridImpl extends JTable implements IYIGOContainerImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * Receives most geometry, editing and index calls; set once in the constructor and not
	 * reassigned in this class.
	 */
	private JBillFormGrid delegate;

	private static final boolean DebugMode = false;

	public JBillFormGrid getDelegate() {
		return delegate;
	}

	public JBillFormGridImpl(BillFormTableModel2 model, JBillFormGrid delegate) {
		super(model);
		this.delegate = delegate;
		// Installed after the delegate field is set, because the UI is built from the delegate and
		// its header and the forwarding overrides read that field.
		super.setUI(new BillFormTableUI(delegate,
				delegate.getHeader(), true));
	}

	/**
	 * Makes JComponent's protected border painting public so other code can draw the border on
	 * demand.
	 */
	public void paintBorderImpl(Graphics g) {
		super.paintBorder(g);
	}

	@Override
	public TableColumnModel getColumnModel() {
		// The table model doubles as the column model, so the model given to the constructor must
		// also implement TableColumnModel or this cast throws ClassCastException.
		return (TableColumnModel) getModel();
	}

	public JToolTip createToolTip() {
		JMultiLineToolTip tip = new JMultiLineToolTip();
		tip.setComponent(this);
		return tip;
	}

	public String getToolTipText(MouseEvent e) {
		Point p = e.getPoint();
		// A null or invalid CellID means the point hit no cell, and both cases fall through to the
		// empty string.
		CellID cell = delegate.hitTestCell(p, true);
		if (cell != null) {
			if (cell.isValid()) {
				BillFormCell2 cell2 = getBillFormModel()
						.getCell(cell.rowIndex, cell.columnIndex);

				if (cell2 != null) {
					// A non-empty error message wins outright and hides both the caption and any
					// custom text.
					String info = cell2.getError();
					if (info != null && info.length() > 0)
						return info;

					info = cell2.getUnitData().getCaption();
					// The listener may set overwrite to true to replace the caption rather than
					// add to it.
					RefParameter<Boolean> overwrite = new RefParameter<Boolean>(false);
					BillFormUnitListener listener = getBillFormListener();
					String customTooltip = listener == null ? null : listener
							.fireNeedCustomToolTip(
									-1,
									cell.rowIndex, cell.columnIndex,
									cell2, overwrite);

					// Example: caption "Qty" with custom text "Max 10" gives "Qty\nMax 10", or
					// just "Max 10" when overwrite was set; a null or empty custom text leaves the
					// caption as it is.
					if (customTooltip != null && !customTooltip.isEmpty()) {
						if (overwrite.refValue) {
							info = customTooltip;
						} else {
							info = info + "\n" + customTooltip;
						}
					}

					return info;
				}
			}
		}

		// Returned when the point misses a valid cell or the model has no cell object there.
		return "";
	}

	private BillFormUnitListener getBillFormListener() {
		BillFormTableModel2 model = getBillFormModel();
		// With no model there is no listener, and callers null-check the result before firing.
		if (model == null)
			return null;

		return model.getBillFormListener();
	}

	public TableCellEditor getCellEditor() {
		return super.getCellEditor();
	}

	public TableCellEditor getCellEditor(int row, int column) {
		// Editor lookup, cell bounds, hit testing and editability come from the delegate, so
		// JTable's own layout math is not used for them.
		return delegate.getCellEditor(row, column);
	}

	public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
		return delegate.getCellRect(row, column, includeSpacing);
	}

	public int columnAtPoint(Point p) {
		return delegate.columnAtPoint(p);
	}

	public int rowAtPoint(Point p) {
		return delegate.rowAtPoint(p);
	}

	@Override
	public void editingStopped(ChangeEvent e) {
		// The event is ignored and JTable's own stop handling does not run; the delegate decides
		// how to end the edit.
		delegate.editingStopped();
	}

	public boolean isCellEditable(int row, int column) {
		return delegate.isCellEditable(row, column);
	}

	public Dimension getPreferredSize() {
		return delegate.getPreferredSize();
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		int id = e.getID();
		// The host listener hears a press before super dispatches it, so it runs ahead of the
		// table's mouse listeners; other mouse event types pass straight through.
		if (delegate.getHostComponentListener() != null && id == MouseEvent.MOUSE_PRESSED) {
			delegate.getHostComponentListener().fireMousePressed();
		}

		super.processMouseEvent(e);
	}

	/**
	 * Swing calls this for each binding pass. With a selected cell whose unit type is not
	 * once-edit, a space or a '?' in a numeric text box goes to the listener's keyChar, but only
	 * while not editing. That key is consumed even when there is no listener. Every other key goes
	 * to gridProcessKeyBinding, and any throwable is passed through BKException.dealEx and
	 * rethrown.
	 */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		try {
			int row = this.getSelectedRow();
			int col = this.getSelectedColumn();

			char keyChar = e.getKeyChar();
			// getSelectedRow and getSelectedColumn return -1 when nothing is selected, which skips
			// the special keys.
			if (row != -1 && col != -1) {
				IUnitType unitType = this.getBillFormModel().getCellUnitType(row, col);

				// 空格键，此时的key是一个全角空格，或真实的半角空格
				boolean blankKey = keyChar == ' ' || keyChar == '　';
				if (blankKey) {
					// The listener always receives a half-width space, whichever space was typed.
					keyChar = ' ';
				}

				// 数字文本框，输入问号、空格都报告给事件
				boolean needKeyChar = (unitType.getControlType() == EControlType.etNUMTEXTBOX && keyChar == '?') || blankKey;
				if (!unitType.isOnceEditType()) {
					if (needKeyChar) {
						if (this.getBillFormListener() != null) {
							if (!this.isEditing()) {
								this.getBillFormListener().keyChar(-1, row, col, keyChar);
							}
						}
						return true;
					}
				}
			}

			return gridProcessKeyBinding(ks, e, condition, pressed);
		} catch (Throwable throwable) {
			throw BKException.dealEx(throwable);
		}
	}

	/**
	 * Follows JTable's own order: first the table's input and action maps. Then, for ancestor
	 * bindings while the table has focus and autoStartsEdit is not FALSE, it opens an editor if
	 * needed and passes the key to it.
	 */
	private boolean gridProcessKeyBinding(KeyStroke ks, KeyEvent e,
			int condition, boolean pressed) {
		boolean retValue = false;
		// F2 skips the table's own maps. As a KEY_PRESSED it cannot open an editor below, so it
		// only reaches an editor that is already open.
		if (e.getKeyCode() != KeyEvent.VK_F2) {
			// first the component bindings
			retValue = compProcessKeyBinding(ks, e, condition, pressed);
		}

		// Then the Look And Feel bindings
		if (!retValue) {
			if (condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT && isFocusOwner()
					&& !Boolean.FALSE.equals
					(getClientProperty
					("JTable.autoStartsEdit"))){
				Component editorComponent = getEditorComponent();
				if (editorComponent == null) {
					// Only attempt to install the editor on a KEY_TYPED with a printable character
					boolean startediting = true;
					// Example: typing 'a' passes every check, while a KEY_PRESSED such as Shift,
					// or a control character such as tab, returns false without editing.
					if (e == null || e.getID() != KeyEvent.KEY_TYPED) {
						startediting = false;
					}
	
					if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED) {
						startediting = false;
					}
	
					int code = e.getKeyCode();
					if (code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL
							|| code == KeyEvent.VK_ALT) {
						startediting = false;
					}
	
					if (!isValidInputChar(e.getKeyChar())) {
						startediting = false;
					}
	
					if (!startediting) {
						return false;
					}

					// Get the selection models and
					// the lead selection indices in the models
					int leadRow = getSelectionModel().getLeadSelectionIndex();
					int leadColumn = getColumnModel().getSelectionModel()
							.getLeadSelectionIndex();
	
					// If we could choose an editor, then do so
					// and pass the event to the editor
					if (leadRow != -1 && leadColumn != -1 && !isEditing()) {
						// editCellAt is skipped while already editing, so the key goes to the open
						// editor; a refused edit ends the dispatch unhandled.
						if (!editCellAt(leadRow, leadColumn, e)) {
							return false;
						}
					}
	
					editorComponent = getEditorComponent();
					if (editorComponent == null) {
						return false;
					}
				}

				// Only IHostComponent editors get the key, with condition 0 in place of the
				// original one; any other editor leaves retValue false.
				if (editorComponent instanceof IHostComponent) {
					retValue = ((IHostComponent) editorComponent).processKeyBindingHost(ks, e, 0,
							pressed);

					// If we have started an editor as a result of the user
					// pressing a key, and the surrendersFocusOnKeystroke property
					// is true, give the focus to the new editor.
					if (getSurrendersFocusOnKeystroke()) {
						editorComponent.requestFocus();
					}
				}
			}
		}

		return retValue;
	}

	/**
	 * Returns true if <code>c</code> is a printable character
	 * that may start the editor.
	 */
	private boolean isValidInputChar(char c) {
		// Example: ' ' (0x20) and 'a' pass, while tab (0x09) and DEL (0x7F) are rejected.
		return (c >= ' ') && (c != 0x7F);
	}

	/**
	 * Dispatches the key stroke through this table's own input and action maps.
	 */
	private boolean compProcessKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		InputMap map = getInputMap(condition);
		ActionMap am = getActionMap();

		// 屏蔽 ESC 键
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			return false;

		// Tree grids leave Ctrl+C, Ctrl+V and Ctrl+X unhandled here, so no table action bound to
		// them runs.
		if (getBillFormModel().isTreeGrid()) {
			if (e.isControlDown()) {
				if (e.getKeyCode() == KeyEvent.VK_C || e.getKeyCode() == KeyEvent.VK_V
						|| e.getKeyCode() == KeyEvent.VK_X) {
					return false;
				}
			}
		}

		if (map != null && am != null && isEnabled()) {
			Object binding = map.get(ks);
			// A stroke with no binding, or a binding with no action, falls through to false.
			Action action = (binding == null) ? null : am.get(binding);
			if (action != null) {
				// notifyAction returns false for a disabled action, and the caller then tries the
				// editor path.
				return SwingUtilities.notifyAction(action, ks, e, this, e.getModifiers());
			}
		}

		return false;
	}

	private BillFormTableModel2 getBillFormModel() {
		// Every model-specific call goes through this cast, so the table's model must be a
		// BillFormTableModel2.
		return (BillFormTableModel2) getModel();
	}

	public int convertColumnIndexToModel(int viewColumnIndex) {
		// Index conversion comes from the delegate, not from JTable's column order or row sorter.
		return delegate.convertColumnIndexToModel(viewColumnIndex);
	}

	public int convertColumnIndexToView(int modelColumnIndex) {
		return delegate.convertColumnIndexToView(modelColumnIndex);
	}

	public int convertRowIndexToView(int modelRowIndex) {
		return delegate.convertRowIndexToView(modelRowIndex);
	}

	public int convertRowIndexToModel(int viewRowIndex) {
		return delegate.convertRowIndexToModel(viewRowIndex);
	}
}
