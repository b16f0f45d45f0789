/*
 * Puts three property panes (GridPropertyPane, GridPropertyPane2 and CellPropertyPane2) behind one
 * IPropPane, so a single update, refresh, stopEditing or clear reaches all of them. update opens
 * the three perspective panes first, then gets each instance, binds it to designPane and passes it
 * the control. refresh, stopEditing and clear act only on instances their lookups return, and skip
 * any that are null. toComponent returns null, so the group has no component of its own.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.bill.prop.IPropPane;

import javax.swing.JComponent;

public final class PropPaneGroup implements IPropPane
{

    public BillDesignPanel2 designPane = null;

    @Override
    public final JComponent toComponent(){
        return null;
    }

    @Override
    public final void update(Object control){
        // The panes are opened before the instance lookups below, because update uses those
        // instances without null checks.
        PerspectiveManager.instance.openPane(
                "YIGODesigner_GridProperty", false);
        PerspectiveManager.instance.openPane(
                "YIGODesigner_RangksProperty", false);
        PerspectiveManager.instance.openPane(
                "YIGODesigner_CellProperty", false);

        // Each pane gets designPane before update(control), and is repainted after it so the new
        // values show.
        GridPropertyPane pane = GridPropertyPane.notifyListeners();
        pane.setDesigner(this.designPane);
        pane.update(control);
        pane.repaint();
        GridPropertyPane2 pane2 = GridPropertyPane2.getInstance();
        pane2.setListener(this.designPane);
        pane2.update(control);
        pane2.repaint();
        CellPropertyPane2 pane3 = CellPropertyPane2.obtainInstance();
        pane3.setBillContext(this.designPane);
        pane3.update(control);
        pane3.repaint();
    }

    @Override
    public final void refresh(){
        // Any pane whose lookup returns null is skipped; update is the method that opens the
        // panes.
        GridPropertyPane pane = GridPropertyPane.getCurrentInstance();
        if(pane != null){
            pane.refresh();
        }
        GridPropertyPane2 pane2 = GridPropertyPane2.peekInstance();
        if(pane2 != null){
            pane2.refresh();
        }
        CellPropertyPane2 pane3 = CellPropertyPane2.getInstance();
        if(pane3 != null){
            pane3.refresh();
        }
    }

    @Override
    public final void stopEditing(){
        GridPropertyPane pane = GridPropertyPane.getCurrentInstance();
        if(pane != null){
            pane.stopEditing();
        }
        GridPropertyPane2 pane2 = GridPropertyPane2.peekInstance();
        if(pane2 != null){
            pane2.stopEditing();
        }
        CellPropertyPane2 pane3 = CellPropertyPane2.getInstance();
        if(pane3 != null){
            pane3.stopEditing();
        }
    }

    @Override
    public final void clear(){
        // Each pane is repainted right after it is cleared, so the empty state shows at once.
        GridPropertyPane pane = GridPropertyPane.getCurrentInstance();
        if(pane != null){
            pane.clear();
            pane.repaint();
        }
        GridPropertyPane2 pane2 = GridPropertyPane2.peekInstance();
        if(pane2 != null){
            pane2.clear();
            pane2.repaint();
        }
        CellPropertyPane2 pane3 = CellPropertyPane2.getInstance();
        if(pane3 != null){
            pane3.clear();
            pane3.repaint();
        }
    }
}
