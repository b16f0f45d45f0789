/*
 * Browse action for a dictionary combo. actionPerformed hands the event to the debug thread
 * manager wrapped in an AsyncActionRunnable, while applySelectedValue does the browsing and writes
 * the chosen key into the combo.
 */
package unnamed;

import com.vellelia.myerp.billform.diccombo.DicComboUI;
import com.vellelia.myerp.debug.DebugThreadManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class DicComboBrowseAction implements ActionListener
{
	/**
	 * Constructor.
	 */
	private DicComboBrowseAction(DicComboUI dicCombo)
	{
		super();

		this.combo = dicCombo;
	}

	/**
	 * The byte argument is ignored, and construction goes through the private constructor.
	 */
	public DicComboBrowseAction(DicComboUI dicCombo, byte unused)
	{
		this(dicCombo);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		DebugThreadManager.instance.runInDebugThread(new AsyncActionRunnable(this, "字典浏览", e));
	}

	void applySelectedValue()
	{
		if (this.combo.comboBox.treeModel.getDictionary().getMetaTable() == null)
		{
			return;
		}
		
		Integer key = null;
		if (this.combo.comboBox.treeModel.getDictionary().getMetaTable().isNewChainItem())
		{
			key = (Integer)this.combo.browseNewItem(null, "");
		}
		else
		{
			key = this.combo.browse();
		}
		
		// A null or -1 key leaves the combo unchanged. Otherwise the value is set, and the combo
		// listener, if present, is told of the change.
		if (key != null && key.intValue() != -1)
		{
			this.combo.comboBox.setValue(key, null, false, false, true);

			if (this.combo.comboListener != null)
				this.combo.comboListener.fireDataChanged(this.combo.comboBox);
		}
	}

	private DicComboUI combo;
}
