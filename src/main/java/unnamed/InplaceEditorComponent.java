/*
 * Wraps a plain Swing editor component so it can act as an in-place editor. newInstance creates an
 * EditorHostAdapter around the component, prepare stores the unit data and passes the listener to
 * that adapter, and stopEditing drops the adapter, which is what makes isEditingStopped return
 * true. The same adapter is returned as both the display component and the focus component. Calls
 * must follow this order, because prepare, selectAll and both component getters use the adapter
 * that only newInstance creates.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;

import javax.swing.JComponent;

public final class InplaceEditorComponent
    implements IInplaceComponent
{

    public InplaceEditorComponent()
    {
        unitData = null;
        editor = null;
        forGrid = false;
    }

    public final IUnitData getUnitData()
    {
        return unitData;
    }

    /**
     * The grid flag is kept both here and on the new adapter, and the old adapter is replaced. The
     * renderer context and focus listener are not stored.
     */
    public final void newInstance(String name, JComponent editorComponent, IRendererContext rendererContext, IUnitFocusListener focusListener, boolean inGrid)
    {
        forGrid = inGrid;
        editor = new EditorHostAdapter(editorComponent);
        editor.forGrid = inGrid;
        editor.setName(name);
    
    }

    public final IHostComponent toComponent()
    {
        return editor;
    }

    public final IHostComponent toFocusComponent()
    {
        return editor;
    }

    /**
     * Only the data and the listener are used. The rendererContext and inGrid arguments are
     * ignored, and the adapter's content is not touched.
     */
    public final void prepare(IRendererContext rendererContext, IUnitData newData, IUnitListener unitListener, boolean inGrid)
    {
        unitData = newData;
        editor.setUnitListener(unitListener);
    }

    /**
     * Both arguments are ignored and the only effect is to clear the adapter. After this, prepare
     * and selectAll need another newInstance first, and toComponent returns null.
     */
    public final void stopEditing(boolean commit, Object value)
    {
        editor = null;
    }

    public final boolean isEditingStopped()
    {
        return editor == null;
    }

    public final void selectAll()
    {
        editor.selectAllContext();
    }

    public final void popupDropDown()
    {
    }

    public final boolean notifyDataChanged()
    {
        return false;
    }

    public final void release()
    {
    }

    public final void setData(Object data)
    {
    }

    /**
     * This reports the flag passed to the latest newInstance, and false before any call.
     */
    public final boolean isForGrid()
    {
        return forGrid;
    }

    public final void pushData(IUnitData data)
    {
    }

    private IUnitData unitData;
    private EditorHostAdapter editor;
    private boolean forGrid;
}
