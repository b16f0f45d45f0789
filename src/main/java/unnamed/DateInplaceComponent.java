/*
 * Inline editor for a date cell that wraps a BillFormHostComponent and its combo box. newInstance
 * must run first to create the editor. prepare then loads the unit's value, attaches focus and key
 * listeners and records the listener to notify. stopEditing and notifyDataChanged push the combo's
 * selected value and text to that listener through fireUnitChanged. stopEditing then releases and
 * drops the editor, after which isEditingStopped reports true.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.core.App;

import java.awt.event.FocusListener;

import javax.swing.JComponent;

public final class DateInplaceComponent implements IInplaceComponent
{
    private IUnitData unitData = null;

    private IUnitListener listener = null;
    private FocusListener focusListener = null;

    /**
     * Null until newInstance and again after stopEditing; prepare, selectAll, setData and
     * notifyDataChanged dereference it without a check, so they need it present.
     */
    BillFormHostComponent editor = null;

    private boolean forGrid = false;

    private boolean editable = false; //标识主体是否对DATE编辑


    public DateInplaceComponent()
    {

    }

    public final void newInstance(String name, JComponent owner, IRendererContext context, IUnitFocusListener focusListener,
                                  boolean forGrid)
    {
        this.forGrid = forGrid;
        this.editor = new BillFormHostComponent(owner, focusListener, forGrid);
        this.editor.addFocusListener(focusListener);
    }

    public final IHostComponent toComponent()
    {
        return this.editor;
    }

    public final IHostComponent toFocusComponent()
    {
        return editor;
    }

    /**
     * A value found in the combo model is selected by index. A value not in the model is cleared
     * if the combo is disabled; otherwise its caption is shown and used as the selected value but
     * not written back to the unit data. Each call adds a fresh focus listener and key listener to
     * the editor.
     */
    public final void prepare(IRendererContext intf, IUnitData data, IUnitListener listener, boolean editable)
    {
        this.unitData = data;
        this.listener = listener;
        this.editable = editable;

        if (data != null && data.getData() != null)  // 注意data.getData()可能为null
        {
            Object v = data.getData();
            int index = this.editor.comboUi.getModel().indexOfValue(v, false);
            if (index != -1)
            {
                this.editor.comboUi.setSelectedIndex(index);
                this.editor.setSelectedValue(data.getData());
                this.editor.setSearchText(data.getCaption());
            }
            else
            {
                if (!this.editor.comboUi.isEnabled())
                {
                    this.editor.comboUi.setSelectedIndex(-1);
                    this.editor.setSelectedValue(null);
                    this.editor.setSearchText("");
                }
                else
                {
                    this.editor.setSearchText(data.getCaption());
                    this.editor.setSelectedValue(data.getCaption());

                    // 就不将此结果设置到unitData中了.
                }
            }
        }
        else
        {
            this.editor.comboUi.setSelectedIndex(-1);
        }

        // Only this latest focus listener is kept in the field, so stopEditing removes just this
        // one.
        this.focusListener = new DateFocusLostListener(this);
        this.editor.addFocusListener(this.focusListener);

        this.editor.addKeyListener(new TabEnterKeyListener(this));

        this.editor.comboUi.getEditor().setEditable(!editable);


    }


    public final IUnitData getUnitData()
    {
        return this.unitData;
    }

    /**
     * Removes the focus listener first so focus changes during teardown do not reach it. The
     * change is pushed to the unit listener only when commit is true and the editable flag is
     * false. A second call does nothing because editor is then null.
     */
    public final void stopEditing(boolean commit, Object autoRestoreData)
    {
        if (this.editor != null)
        {
            this.editor.removeFocusListener(this.focusListener);

            boolean result = commit;

            if (!this.editable)
            {
                this.editor.comboUi.refreshSelection();  // 手动抛出事件

                if (result)
                    result = this.fireUnitChanged();
            }

            this.release();
            this.editor = null;
        }
    }

    public final boolean isEditingStopped()
    {
        if (this.editor == null)
            return true;
        else
            return false;
    }

    public final void pushData(IUnitData data)
    {
    }

    public final void selectAll()
    {
        this.editor.selectAllContext();
    }

    public final void popupDropDown()
    {
    }

    /**
     * Returns false when there is no listener or when the listener throws; any Throwable is shown
     * in an error box instead of propagating.
     */
    boolean fireUnitChanged()
    {
        boolean result = false;
        if (this.listener != null)
        {
            try
            {
                result = this.listener.unitOnChanged(this.editor.comboUi.getSelectedValue(), this.editor.comboUi.getText(), null);
            }
            catch (Throwable e)
            {
                App.showErrorBox(e);
            }
        }
        return result;
    }

    /**
     * Unlike stopEditing, refreshes and fires regardless of the editable flag and keeps the
     * editor.
     */
    public final boolean notifyDataChanged()
    {
        boolean result = false;

        this.editor.comboUi.refreshSelection();  // 手动抛出事件

        result = this.fireUnitChanged();

        return result;
    }

    public final void release()
    {
        if (this.editor != null)
        {
            this.editor.release();
        }
    }

    public final void setData(Object data)
    {
        this.editor.setSelectedValue(data);
    }

    public final boolean isForGrid()
    {
        return this.forGrid;
    }
}
