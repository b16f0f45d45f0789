/*
 * Abstract base for a group of grid fields tied to one source field and viewer. The constructor
 * resolves each name in the given string list against the viewer document's meta table, and the
 * order of the list is kept. Subclasses implement applyValue and may override isIndexHidden, which
 * by default hides nothing.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.dev.ui.IViewer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class GridFieldSet
{

    final GridFormulaDependencies owner;

    final IViewer viewer;

    final BillMetaField field;

    public final List fields;

    GridFieldSet(GridFormulaDependencies dependencies, IViewer viewer, BillMetaField field, List list) throws Throwable
    {
        super();
        this.owner = dependencies;
        this.viewer = viewer;
        this.field = field;
        this.fields = new ArrayList();
        BillMetaFieldCollection metaFields = viewer.getDocument().getMetaTable().MetaFields;
        // Each element must be a String, or the cast throws; names are looked up with ItemNotNull.
        for (Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            String s = (String) iterator.next();
            BillMetaField metaField = metaFields.ItemNotNull(s);
            this.fields.add(metaField);
        }
    }

    boolean isIndexHidden(int gridIndex)
    {
        return false;
    }

    abstract void applyValue(int i, int j);

    protected final List collectGridIndexes()
    {
        List gridIndexes = new ArrayList();
        for (Iterator iter = this.fields.iterator(); iter.hasNext();)
        {
            BillMetaField field = (BillMetaField) iter.next();
            int index = field.GridIndex;
            // Negative grid indexes and repeats are skipped, keeping first-seen order: GridIndex
            // values 2, -1, 2, 5 give [2, 5].
            if (index < 0 || gridIndexes.contains(index))
            {
                continue;
            }
            gridIndexes.add(index);
        }
        return gridIndexes;
    }
}
