/*
 * Holds no state: the constructor accepts a grid command, an embeddable item, a control property,
 * a width and a height, and ignores all of them.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;

/**
 * 表格的嵌入控件
 */
final class GridEmbeddableControl {

	public GridEmbeddableControl(FieldRenameCmd billGrid, IGridEmbeddable gridItem, EControlProperty property,
	        Object width, Object height) {
	}
}
