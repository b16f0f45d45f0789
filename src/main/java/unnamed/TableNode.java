/*
 * Draws a table as a 22 by 28 icon at (x3, y3) with its linked table's caption centred beneath it,
 * and records the drawn area in bounds for hit testing. Selecting the node highlights every
 * relation line in children and linked. Hit tests rely on paint having run, because until then
 * bounds holds only its starting rectangle at (-1, -1).
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.billui.BillUIHelp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import sun.font.FontDesignMetrics;

public final class TableNode extends FormControl {
    public String tableKey = "";
    public String caption2 = "";
    public int x3 = -1;
    public int y3 = -1;
    public Rectangle bounds;
    private boolean selected = false;
    public ArrayList children;
    public ArrayList linked;
    private Image icon = null;

    public TableNode(String tableKey) {
        this.tableKey = tableKey;
        // The caption comes from the linked table of the metadata table with this key.
        caption2 = BillUIHelp.getBillMetaData().MetaTables.ItemNotNull(this.tableKey).getLinkedTable().Caption;
        bounds = new Rectangle(x3, y3, 22, 45);
        children = new ArrayList();
        linked = new ArrayList();
    }

    public final void paint(Graphics2D g) {
        g.setColor(Color.black);
        // The colour, antialiasing and stroke set here stay on g after paint returns.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        // The icon is loaded on the first paint and reused on later paints.
        if (icon == null) {
            icon = loadIcon("mpentity.png").getImage();
        }
        g.drawImage(icon, x3, y3, 22, 28, null);
        FontMetrics fm = FontDesignMetrics.getMetrics(g.getFont());
        int width = fm.stringWidth(caption2);
        g.drawString(caption2, x3 + (22 - width) / 2, y3 + 45);
        // For a 40-pixel caption, both the text and bounds start at x3 + (22 - 40) / 2 = x3 - 9,
        // and bounds.width becomes 40.
        bounds.x = x3 + (22 - width) / 2;
        bounds.y = y3;
        bounds.width = 22 > width ? 22 : width;
        bounds.height = 45;
        if (selected) {
            g.setStroke(new BasicStroke(2));
            g.setColor(Color.blue);
            // The selection frame leaves a 2-pixel margin around the 22 by 28 icon.
            g.drawRect(x3 - 2, y3 - 2, 26, 32);
        }
    }

    @Override
    public final FormControl getChildAt(int x, int y) {
        return null;
    }

    @Override
    public final boolean contains(Point p) {
        // The comparisons are strict, so points lying on the edge of bounds count as outside.
        return p.x > bounds.x && p.x < bounds.x + bounds.width && p.y > bounds.y && p.y < bounds.y + bounds.height;
    }

    private static ImageIcon loadIcon(String name) {
        ImageIcon icon5 = null;
        if (name.length() == 0) {
            return null;
        } else {
            try {
                icon5 = new ImageIcon(ResourceUtil.getImage(name));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return icon5;
    }

    public final void setSelected(boolean value) {
        selected = value;
        ArrayList relations = new ArrayList();
        relations.addAll(children);
        relations.addAll(linked);
        // Every element in children and linked must be a RelationLine, or the cast fails.
        for (RelationLine relation : (ArrayList<RelationLine>) relations) {
            relation.highlighted = selected;
        }
    }
}
