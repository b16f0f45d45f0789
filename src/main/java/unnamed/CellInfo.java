/*
 * Holds the state of one cell in public mutable fields. The constructor sets the row, column and
 * index to -1, sets text and label to empty strings, and leaves name and caption null.
 */
package unnamed;

import java.awt.Point;

public final class CellInfo
{
   public Integer row;               // 行索引
   public Integer column;            // 列索引
   public String text;               // 文本内容
   public String name;               // 标识名称
   public String label;              // 标签名称
   public String caption;            // 焦点标签名称
   public Integer index;             // 专用索引
   public boolean selected;          // 选择标志
   public int order;                 // 排列顺序
   
   public Point position;            // 位置
   public Point offset;              // 偏移量
   
   /** 构造方法。 */
   public CellInfo()
   {
      // -1 marks an unset row, column, index or order, so code reading a new instance can tell
      // unset from row 0.
      this.row = Integer.valueOf(-1);
      this.column = Integer.valueOf(-1);
      this.text = "";
      this.name = null;
      this.label = "";
      this.caption = null;
      this.index = Integer.valueOf(-1);
      this.selected = false;
      this.order = -1;
      // Each instance gets its own Point objects, so moving one cell's position never shifts
      // another's.
      this.position = new Point();
      this.offset = new Point();
   }

}
