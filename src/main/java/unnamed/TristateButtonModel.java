/*
 * Wraps a ButtonModel to encode three selection states in the delegate's two flags: selected
 * without armed is SELECTED, selected and armed is PARTIAL_SELECTED, and anything else is
 * NOT_SELECTED. setSelectionState writes these flags, and incrementState reads them back and
 * advances to the next state. Every other method forwards to the delegate, except setArmed, which
 * ignores its argument, and setEnabled, which also sets the check box's focusability.
 */
package unnamed;

import com.vellelia.myerp.billform.checkbox.TristateCheckBox;
import com.vellelia.myerp.billform.checkbox.TristateCheckBox.SelectionState;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.event.ChangeListener;

public final class TristateButtonModel implements ButtonModel {
	/**
	 * Holds all button state; this wrapper stores none of its own.
	 */
	private final ButtonModel delegate;

	private TristateCheckBox checkBox;

	private TristateButtonModel(final TristateCheckBox checkBox, final ButtonModel delegate) {
		this.checkBox = checkBox;
		this.delegate = delegate;
	}

	public TristateButtonModel(final TristateCheckBox checkBox, final ButtonModel delegate, byte unused) {
		this(checkBox, delegate);
	}

	/**
	 * Any state other than the two named ones, including null, is treated as partial.
	 */
	public void setSelectionState(SelectionState selectionState) {
		if (selectionState == SelectionState.NOT_SELECTED) {
			// Armed is set on the delegate directly because this class's setArmed does nothing.
			this.delegate.setArmed(false);
			this.setPressed(false);
			this.setSelected(false);
		} else if (selectionState == SelectionState.SELECTED) {
			this.delegate.setArmed(false);
			this.setPressed(false);
			this.setSelected(true);
		} else {
			// Partial keeps armed, pressed and selected all true, and the armed flag alone
			// separates it from SELECTED.
			this.delegate.setArmed(true);
			this.setPressed(true);
			this.setSelected(true);
		}
	}

	// 切换到下一个选择状态：未选 -> 选中 -> 部分选中 -> 未选
	static void incrementState(TristateButtonModel model) {
		// Armed without selected counts as NOT_SELECTED. For example, selected=true with
		// armed=false reads as SELECTED, so the model moves to PARTIAL_SELECTED and armed becomes
		// true.
		SelectionState state = model.isSelected() && !model.isArmed() ? SelectionState.SELECTED
				: model.isSelected() && model.isArmed() ? SelectionState.PARTIAL_SELECTED
				: SelectionState.NOT_SELECTED;
		if (state == SelectionState.NOT_SELECTED) {
			model.setSelectionState(SelectionState.SELECTED);
		} else if (state == SelectionState.SELECTED) {
			model.setSelectionState(SelectionState.PARTIAL_SELECTED);
		} else if (state == SelectionState.PARTIAL_SELECTED) {
			model.setSelectionState(SelectionState.NOT_SELECTED);
		}
	}

	@Override
	public final boolean isArmed() {
		return this.delegate.isArmed();
	}

	@Override
	public final boolean isSelected() {
		return this.delegate.isSelected();
	}

	@Override
	public final boolean isEnabled() {
		return this.delegate.isEnabled();
	}

	@Override
	public final boolean isPressed() {
		return this.delegate.isPressed();
	}

	@Override
	public final boolean isRollover() {
		return this.delegate.isRollover();
	}

	/**
	 * Ignored so that outside callers, such as Swing's button listeners during a click, cannot
	 * flip the armed flag and with it the tristate.
	 */
	@Override
	public final void setArmed(boolean b) {
	}

	@Override
	public final void setSelected(boolean b) {
		this.delegate.setSelected(b);
	}

	@Override
	public final void setEnabled(boolean b) {
		// A disabled box also stops taking focus.
		this.checkBox.setFocusable(b);
		this.delegate.setEnabled(b);
	}

	@Override
	public final void setPressed(boolean b) {
		this.delegate.setPressed(b);
	}

	@Override
	public final void setRollover(boolean b) {
		this.delegate.setRollover(b);
	}

	@Override
	public final void setMnemonic(int key) {
		this.delegate.setMnemonic(key);
	}

	@Override
	public final int getMnemonic() {
		return this.delegate.getMnemonic();
	}

	@Override
	public final void setActionCommand(String s) {
		this.delegate.setActionCommand(s);
	}

	@Override
	public final String getActionCommand() {
		return this.delegate.getActionCommand();
	}

	@Override
	public final void setGroup(ButtonGroup group) {
		this.delegate.setGroup(group);
	}

	@Override
	public final void addActionListener(ActionListener l) {
		this.delegate.addActionListener(l);
	}

	@Override
	public final void removeActionListener(ActionListener l) {
		this.delegate.removeActionListener(l);
	}

	@Override
	public final void addItemListener(ItemListener l) {
		this.delegate.addItemListener(l);
	}

	@Override
	public final void removeItemListener(ItemListener l) {
		this.delegate.removeItemListener(l);
	}

	@Override
	public final void addChangeListener(ChangeListener l) {
		this.delegate.addChangeListener(l);
	}

	@Override
	public final void removeChangeListener(ChangeListener l) {
		this.delegate.removeChangeListener(l);
	}

	@Override
	public final Object[] getSelectedObjects() {
		return this.delegate.getSelectedObjects();
	}
}
