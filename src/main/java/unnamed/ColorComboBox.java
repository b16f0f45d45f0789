/*
 * Combo box of thirteen fixed named colors, drawn by a ColorCellRenderer2 that is given this combo
 * box.
 */
package unnamed;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.JComboBox;

/**
 * 彩色下拉列表类。
 */
final class ColorComboBox extends JComboBox {

    /**
     * Maps each Color to its item's position, for example black to 0, blue to 3 and white to 12.
     */
    HashMap indexMap = null;
    public ColorComboBox() {
        indexMap = new HashMap();
        addColorItem(new ColorItem(Color.black, "黑色"));
        addColorItem(new ColorItem(Color.darkGray, "暗灰色"));
        addColorItem(new ColorItem(Color.gray, "灰色"));
        addColorItem(new ColorItem(Color.blue, "蓝色"));
        addColorItem(new ColorItem(Color.green, "绿色"));
        addColorItem(new ColorItem(Color.cyan, "青绿色"));
        addColorItem(new ColorItem(Color.orange, "橙色"));
        addColorItem(new ColorItem(Color.yellow, "黄色"));
        addColorItem(new ColorItem(Color.red, "红色"));
        addColorItem(new ColorItem(Color.magenta, "品红色"));
        addColorItem(new ColorItem(Color.pink, "粉红色"));
        addColorItem(new ColorItem(Color.lightGray, "浅灰色"));
        addColorItem(new ColorItem(Color.white, "白的"));
        setRenderer(new ColorCellRenderer2(this));
    }
    private void addColorItem(ColorItem ci){
        // The map's size before the put equals the new item's index, so the map and the list stay
        // aligned as long as each color is added only once.
        indexMap.put(ci.color, indexMap.size());
        this.addItem(ci);
    }
}
