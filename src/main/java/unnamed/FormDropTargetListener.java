/*
 * Handles drag-and-drop onto a bill form, and the constructor registers a DropTarget on the form's
 * component with this listener. While dragging, dragOver hit-tests the panel under the cursor,
 * maps the point to a cell of a lite pane and redraws the drop marks when that cell changes. The
 * last pane, row and column are kept as hover state. dragExit redraws that cell's row and column
 * markers, and drop hands qualifying drops to the form's option listener; both clear the hover
 * state.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.IBillFormOptListener;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePane;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.SwingUtilities;

public final class FormDropTargetListener implements DropTargetListener {
    private BillForm form = null;
    /**
     * Hover state of the cell that was last marked; a row or column of -1 means no cell is marked.
     */
    private BillFormLitePane hoverPane = null;
    private int hoverRow = -1;
    private int hoverCol = -1;

    public FormDropTargetListener(BillForm form) {
        this.form = form;
        this.form.getElementContainer().getSelectionModel();
        new DropTarget(this.form.toComponent(), this);
    }

    @Override
    public final void dragEnter(DropTargetDragEvent event) {
    }

    @Override
    public final void dragExit(DropTargetEvent event) {
        // Markers are redrawn only when a full cell was recorded, so a pane stored with a row or
        // column of -1 is skipped.
        if (this.hoverPane != null && this.hoverRow != -1 && this.hoverCol != -1) {
            Graphics g = this.hoverPane.getGraphicsContext();
            Color bkColor = this.hoverPane.getBackgroundColor();
            this.hoverPane.drawRowMarker(g, bkColor, this.hoverRow);
            this.hoverPane.drawColumnMarker(g, bkColor, this.hoverCol);
        }

        this.hoverPane = null;
        this.hoverRow = -1;
        this.hoverCol = -1;
    }

    @Override
    public final void dragOver(DropTargetDragEvent event) {
        Transferable transferable = event.getTransferable();
        DataFlavor[] flavors = transferable.getTransferDataFlavors();

        try {
            // Fetching the data of the first flavour can raise the two exceptions printed below,
            // and either one skips the hover update.
            transferable.getTransferData(flavors[0]);
            Point point = event.getLocation();
            IBillFormPanel panel = this.form.hitTestPanel(point.x, point.y);
            // Only a panel of type 0 that is not split is handled as a lite pane; over any other
            // panel the hover state stays as it was.
            if (panel != null && panel.getPanelType() == 0 && !panel.isSplitted()) {
                BillFormLitePane pane = (BillFormLitePane) panel;
                // Hit-testing uses form coordinates, but the row and column lookup needs the
                // pane's own coordinates.
                Point panePoint = SwingUtilities.convertPoint(this.form.toComponent(), point, pane.toComponent());
                int row = pane.yToRow(panePoint.y, false);
                int col = pane.xToColumn(panePoint.x, false);
                // Redraws only when the pane, row or column differs, so moving within one cell
                // does no drawing.
                if (pane != this.hoverPane || this.hoverRow != row || this.hoverCol != col) {
                    Graphics g;
                    Color bkColor;
                    if (this.hoverPane != null && this.hoverRow != -1 && this.hoverCol != -1) {
                        g = this.hoverPane.getGraphicsContext();
                        bkColor = this.hoverPane.getBackgroundColor();
                        // The previous cell is drawn first, then the new one if the point lies on
                        // a cell.
                        this.hoverPane.drawDropTarget(g, bkColor, this.hoverRow, this.hoverCol);
                    }

                    if (row != -1 && col != -1) {
                        g = pane.getGraphicsContext();
                        bkColor = pane.getBackgroundColor();
                        pane.drawDropTarget(g, bkColor, row, col);
                    }
                }

                // Stored even when the row or column is -1, so a later exit or move draws nothing
                // for it.
                this.hoverPane = pane;
                this.hoverRow = row;
                this.hoverCol = col;
            }
        } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void drop(DropTargetDropEvent event) {
        Transferable tr = event.getTransferable();
        DataFlavor[] flavors = tr.getTransferDataFlavors();

        try {
            // Only a drop whose first flavour delivers the source BillFormLitePane is handled.
            Object data = tr.getTransferData(flavors[0]);
            BillFormLitePane sourcePane = data instanceof BillFormLitePane ? (BillFormLitePane) data : null;
            IBillFormPanel sourcePanel = sourcePane != null ? sourcePane.getBillFormPanel() : null;
            Point point = event.getLocation();
            IBillFormPanel destPanel = this.form.hitTestPanel(point.x, point.y);
            // The listener is fired only when the dragged object is a lite pane and the target is
            // an unsplit panel of type 0; the drop location is passed in form coordinates.
            if (sourcePane != null && destPanel != null && destPanel.getPanelType() == 0 && !destPanel.isSplitted()) {
                IBillFormOptListener optListener = this.form.getOptListener();
                optListener.fireControlDragDrop(sourcePanel, destPanel, null, point);
            }
        } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs after every drop, whether it was handled, ignored or failed with a caught
        // exception, and the whole form is then repainted.
        this.hoverPane = null;
        this.hoverRow = -1;
        this.hoverCol = -1;
        this.form.repaint();
    }

    @Override
    public final void dropActionChanged(DropTargetDragEvent event) {
    }
}
