/*
 * Swing design pane for a relation map, with a toolbar row above a scrollable RelationMapPanel
 * canvas. Most IDesignPane operations do nothing or return null or 0. The working state is the
 * canvas, whose dirty flag backs isModified. save writes each relation line's current endpoint
 * positions back into its relation, saves the map metadata from MapRelationHelper, clears the flag
 * and notifies the registered config listener.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class FormDesignPane extends JPanel implements IDesignPane {
    public RelationMapPanel canvas;
    
    BillFormToolBar2 toolBar;
    private IConfigChangedListener configChangedListener = null;

    public FormDesignPane() {
        super();
        JScrollPane  sp    = new JScrollPane();
        canvas             = new RelationMapPanel(sp,this);
        sp.setViewportView(canvas);                                                                                                                  
        toolBar            = new BillFormToolBar2(this);
        
        // One growing column, with row 1 fixed at 25 pixels for the toolbar and row 2 taking the
        // remaining height for the canvas.
        this.setLayout(new FormLayout("fill:0px:grow","fill:25px,fill:0px:grow"));
        this.add(sp,        new CellConstraints(1, 2, 1, 1));
        this.add(toolBar,   new CellConstraints(1, 1, 1, 1));
    }

    @Override
    public final void cancel() {

    }

    @Override
    public final void copy() {

    }

    @Override
    public final void cut() {

    }

    @Override
    public final void doCmd(int cmdid) {
        

    }

    @Override
    public final void endEdit() {

    }

    @Override
    public final void fireIsViewPropertyChanged(String dataSource,
                                                String dataSourceField,
                                                boolean isViewProperty) {

    }

    @Override
    public final int getActiveToolID() {
        return 0;
    }

    @Override
    public final JComponent getComponent() {
        return this;
    }

    @Override
    public final String getKey() {
        return null;
    }

    @Override
    public final Component getSourcePanel() {
        return null;
    }

    @Override
    public final Component getToolPane(int index) {
        return null;
    }

    @Override
    public final String getTooltip() {      
        return null;
    }

    @Override
    public final boolean isModified() {
        return canvas.dirty;
    }

    @Override
    public final void paste() {

    }

    @Override
    public final void redo() {

    }

    @Override
    public final void resetStatus() {

    }

    @Override
    public final boolean save() {
        // Every entry in canvas.relations must be a RelationLine, otherwise the cast throws
        // ClassCastException.
        for (int i = 0; i < this.canvas.relations.size(); i++) {
            RelationLine relationView = (RelationLine)this.canvas.relations.get(i);
            // Copies the start element's x and y as the source start and the end element's x and y
            // as the target start.
            relationView.relation.srcStartX = relationView.startElement.x;
            relationView.relation.srcStartY = relationView.startElement.y;
            relationView.relation.tgtStartX = relationView.endElement.x;
            relationView.relation.tgtStartY = relationView.endElement.y;
        }
        // The metadata is fetched after the coordinates are copied and is then saved through
        // MapRelationHelper.metaResolver.
        com.vellelia.myerp.datamap.meta.MapMetaData relationMapInfo= MapRelationHelper.loadMapMetaData();
        relationMapInfo.save(MapRelationHelper.metaResolver);      
        // Clearing dirty makes isModified report false until the flag is set again.
        this.canvas.dirty = false;   
        fireConfigChanged();
        return true;
    }

    @Override
    public final Component toComponent() {
        return this;
    }

    @Override
    public final void togglePropPane() {

    }

    @Override
    public final void undo() {

    }

    @Override
    public final void update() {
    
    }

    @Override
    public final void setConfigChangedListener(IConfigChangedListener listener) {
        // Holds one listener, so a later call replaces the earlier one and null turns notification
        // off.
        this.configChangedListener = listener;
    }
    public final void fireConfigChanged() {
        // Does nothing when no listener has been set.
        if (configChangedListener != null) {
            this.configChangedListener.configChanged();
        }
    }
}
