package unnamed;

import com.vellelia.myerp.billdesign.mgt.MgtDesignMainPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class MgtDesignSaveAction extends AbstractAction
{
    private MgtDesignMainPane designPane = null;

    private MgtDesignSaveAction(MgtDesignMainPane designPane)
    {
        this.designPane = designPane;
    }

    /**
     * Removes the element currently selected in the design grid and does nothing without a
     * selection. the selection is the graph's selected item.
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        BillMetaGraphController gridPane = this.designPane.gridPane;

        DrawableItem element;
        if ((element = gridPane.graphPanel.getGraphManager().getSelected()) != null)
        {
            this.designPane.gridPane.removeElement(element);
        }
    }

    /**
     * The byte argument is ignored.
     */
    public MgtDesignSaveAction(MgtDesignMainPane designPane, byte b)
    {
        this(designPane);
    }
}
