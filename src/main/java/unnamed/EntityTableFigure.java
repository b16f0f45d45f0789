/*
 * Canvas figure for one entity data table, drawn as a 30-pixel title bar, one 25-pixel row per
 * column field, and a summary row. The table type given at construction decides which properties
 * exist: type 0 holds filter, grid-filter flag, source type and data source, while type 1 holds
 * the row trigger. The typed getters answer only for type 0. draw sets each child row's bounds
 * every time it paints, and getChildAt hit-tests against those bounds, so hit testing follows the
 * layout from the last paint.
 */
package unnamed;

import com.vellelia.myerp.billform.common.TextRendererHelper;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.datamap.designer.IEntityDrawAspect;
import com.vellelia.myerp.datamap.designer.data.IEntityDataTable;
import com.vellelia.myerp.datamap.meta.type.EMapSourceType;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

import sun.font.FontDesignMetrics;

public final class EntityTableFigure extends FormControl {
    public IEntityDataTable tableData = null;
    public ArrayList<BillFieldNode> columns = null;
    private String title = "";
    private BillFieldNode summaryRow = null;
    public EntityTableFigure(IEntityDataTable tableData, int tableType, String filter) {
        super();
        this.tableData = tableData;
        super.setKey(tableData.getKey());
	setCaption(tableData.getCaption());
        // The title is the table index in parentheses, then the key and the caption. For example,
        // index 2, key T1 and caption Orders give "(表2)T1 Orders".
        this.title = "(表" + tableData.getTableIndex() + ")" + tableData.getKey() + " " + tableData.getCaption();
        this.columns = new ArrayList();
        // The summary row is built without field data, is parented to this figure, is kept out of
        // columns, and is always laid out after the last column.
        this.summaryRow = new BillFieldNode(null, tableType);
        this.summaryRow.setParent(this);
        this.summaryRow.showHint = true;
        setIndex(tableType);
        if (tableType == 0) {
	    initProperties(new Object[][] {
		new Object[] { "Filter", filter }, 
		new Object[] { "IgnoreGridFilter", tableData.isIgnoreGridFilter() }, 
		new Object[] { "Type", tableData.getSourceType() }, 
		new Object[] { "DataSource", tableData.getDataSource() } 
	    });
        } else if (tableType == 1) {
	    initProperties(new Object[][] {
		new Object[] { "RowTrigger", tableData.getRowTrigger() }
	    });
	}
    }
    
    /**
     * The four getters below read index and return null or false unless it is 0, the only type
     * whose constructor set up these properties.
     */
    public final String getDataSource() {
	if (index == 0) {
	    return VariantConvertor.toString(getPropertyValue("DataSource"));
	}
	return null;
    }
    
    public final EMapSourceType getSourceType() {
	if (index == 0) {
	    return (EMapSourceType)getPropertyValue("Type");
	}
	return null;
    }
    
    public final String getFilter() {
	if (index == 0) {
	    return VariantConvertor.toString(getPropertyValue("Filter"));
	}
	return null;
    }
    
    public final boolean isIgnoreGridFilter() {
	if (index == 0) {
	    return VariantConvertor.toBoolean(getPropertyValue("IgnoreGridFilter"));
	}
	return false;
    }

    public final BillFieldNode findColumn(String key) {
        // A leading "=" is dropped, so "=Amount" and "Amount" find the same column. The first
        // column with an equal key wins, and null means no match.
        if (key.startsWith("=")) {
            key = key.substring(1);
        }
        BillFieldNode field;
        for (int i = 0; i < this.columns.size(); ++i) {
            if ((field = this.columns.get(i)).getKey().equals(key)) {
                return field;
            }
        }
        return null;
    }
    
    /**
     * Returns the largest getTextWidth over all columns, or 0 when there are none.
     */
    public final int getMaxLevel() {
	int max = 0;
	BillFieldNode field = null;
        for (int i = 0; i < this.columns.size(); ++i) {
	    field = this.columns.get(i);
	    if (field.getTextWidth() >= max) {
		max = field.getTextWidth();
	    }
        }
	return max;
    }

    public final void draw(final Graphics2D g, final IEntityDrawAspect aspect, final boolean selected) {
	final Color oldColor = g.getColor();
	// fill the background
	g.setColor(defaultColor);
        g.fillRect(this.x, this.y, this.width, this.height);
        // The highlight fills are painted over the default background. The selected fill comes
        // last, so it covers the other highlight when both apply.
        if (FormControl.selectedControl == this) {
            g.setColor(ColorUtil.parseColor("bb,ae,e0"));
            g.fillRect(this.x, this.y, this.width, this.height);
        }
        if (selected) {
            g.setColor(ColorUtil.parseColor("88,ad,df"));
            g.fillRect(this.x, this.y, this.width, this.height);
        }
	// The caller's colour is restored before the outline, and only the 30-pixel title band is
	// outlined.
	g.setColor(oldColor);
        g.drawRect(this.x, this.y, this.width, 30);
        final Font oldFont = g.getFont();
        g.setFont(titleFont);
        // The title text box is the font's line height plus 11 pixels.
        int textHeight = FontDesignMetrics.getMetrics(titleFont).getHeight() + 8 + 3;
        TextRendererHelper.drawTextWithEllipsis(g, titleFont, this.title, this.x + 5, this.y, this.width, textHeight, 1, 3);
        g.setFont(oldFont);
        int startY = 30;
        // Rows stack 25 pixels apart, starting below the 30-pixel title. With 3 columns the
        // summary row lands at y + 105.
        for (int i = 0; i < this.columns.size(); ++i) {
            BillFieldNode field = this.columns.get(i);
            field.x = this.x;
            field.y = this.y + startY;
            field.width = this.width;
            field.height = 25;
            field.paint(g, aspect, field == aspect.getModel().selection);
            startY += field.height;
        }
        this.summaryRow.x = this.x;
        this.summaryRow.y = this.y + startY;
        this.summaryRow.width = this.width;
        this.summaryRow.height = 25;
        this.summaryRow.paint(g, aspect, this.summaryRow == aspect.getModel().selection);
        if (selected) {
            // Resize handles are laid out around the figure only when it is drawn as selected.
            aspect.getRectTracker().layoutHandles(this.x, this.y, this.width, this.height);
        }
    }

    @Override
    public final FormControl getChildAt(int x, int y) {
        // Column rows are tried first, then the summary row. The figure itself is returned only
        // for points on its title band, so a point elsewhere in it that no row claims gives null.
        FormControl result = null;
        Iterator iter = this.columns.iterator();
        while (iter.hasNext()) {
            if ((result = ((BillFieldNode)iter.next()).getChildAt(x, y)) != null) {
                break;
            }
        }
        if (result == null) {
            result = this.summaryRow.getChildAt(x, y);
        }
        if (result == null && x >= this.x && x <= this.x + this.width && y >= this.y && y <= this.y + 30) {
            result = this;
        }
        return result;
    }
}
