/*
 * Renderer context that a grid cell renderer reads: it always reports grid rendering and exposes
 * colours, font, enabled flags, alignments and error state from package-private fields with
 * defaults. The grid passed to the constructor is not kept. There are no setters, so code in the
 * same package changes the values by assigning the fields directly.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.JBillFormGrid;
import com.vellelia.myerp.billform.intf.IRendererContext;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

//
// 表格渲染器绘制上下文
//
public final class CellRendererContext implements IRendererContext
{

    //
    // 构造函数
    //
    CellRendererContext(JBillFormGrid grid) {
    }
    
    //
    // 表格渲染器绘制
    //
    @Override
    public final boolean isGridRenderer(){
        return true;
    }

    //
    // 背景色
    //
    Color backColor = null;
    @Override
    public final Color getBackColor() {
        return backColor;
    }

    //
    // 字体
    //
    Font font = null;
    @Override
    public final Font getFont() {
        return font;
    }

    //
    // 前景色
    //
    Color foreColor = null;
    @Override
    public final Color getForeColor() {
        return foreColor;
    }
    
    /**
     * Both enabled flags start as true; colours and font start as null, and the alignments and
     * error type start at 0.
     */
    boolean enabled = true;
    @Override
    public final boolean isEnable() {
        return enabled;
    }

    boolean gridEnabled = true;
    @Override
    public final boolean isGridEnable() {
        return gridEnabled;
    }
    
    //
    // 水平对齐方式
    //
    int horizontalAlignment = 0;
    @Override
    public final int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    //
    // 垂直对齐方式
    //
    int verticalAlignment = 0;
    @Override
    public final int getVerticalAlignment() {
        return verticalAlignment;
    }

    //
    // 是否有错误
    //
    boolean hasError = false;
    @Override
    public final boolean hasError() {
        return hasError;
    }
    
    //
    // 错误类型
    //
    int errorType = 0;
    @Override
    public final int getErrorType() {
        return errorType;
    }

    
    /**
     * Always null, whatever backColor holds.
     */
    @Override
    public final Color getDefaultBackColor() {
        return null;
    }

    @Override
    public final ImageIcon getImageIcon() {
        return null;
    }

    //是否绘制下划线
    private boolean underLine = true;
    
    /**
     * underLine is private and only set where it is declared, so this always returns true.
     */
    @Override
    public final boolean isUnderLine() {
    	return underLine;
    }
}
