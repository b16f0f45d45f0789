package unnamed;

import com.vellelia.myerp.billform.exgraph.IOptState;

import java.awt.Point;
import java.awt.event.MouseEvent;

public final class DragMoveState
    implements IOptState
{
 
    //操作流程如下:
    //按下时调用 graph.beginMove()
    //获取当前鼠标位置, 鼠标点中的控件左上角在view中的位置, 设置到lastMouseX, lastMouseY, originX, originY中去
    //鼠标拖动:
    //newX = originX + (lastMouseX - event.x)(重新获取鼠标指针在编辑器中的位置)
    //newY = originY + (lastMouseY - event.y)
    //将lastMouseX, lastMouseY设置成event.x, event.y
    //originX设置成控件左上角在view中的位置, originY设置成控件左上角在view中的位置
    //执行 graph.moveSelectionTo(newX, newY), 移动控件.
    //编辑器中, 重新获取控件的左上角位置(newX, newY)
    //移动的x距离等于控件左上角的新位置减去控件的原始左上角位置;
    //移动的y距离等于控件左上角的新位置减去控件的原始左上角位置
    //lastMouseX, lastMouseY增减.
    //释放时调用 graph.endMove(), 并恢复到默认状态

    // 移动控件时, 记录下原先控件的位置
    private GraphMouseHandler2 mouseHandler;
    /**
     * Stay -1 until mousePressed records them, so a press must come before any drag.
     */
    private int lastMouseX = -1;
    private int lastMouseY = -1;
    private int originX = -1;
    private int originY = -1;

    public DragMoveState(GraphMouseHandler2 graphMouseHandler)
    {
        mouseHandler = null;
        mouseHandler = graphMouseHandler;
    }

    public final void mouseClicked(Object obj, MouseEvent mouseEvent)
    {
    }

    public final void mouseEntered(Object obj, MouseEvent mouseEvent)
    {
    }

    public final void mouseExited(Object obj, MouseEvent mouseEvent)
    {
    }

    public final void mousePressed(Object obj, MouseEvent mouseEvent)
    {
        mouseHandler.graph.setGraspOnCursor();

        //原始的鼠标位置
        Point point = mouseEvent.getPoint();
        lastMouseX = point.x;
        lastMouseY = point.y;

        //点中的框架左上角在编辑器中的位置
        originX = mouseHandler.graph.getXPos();
        originY = mouseHandler.graph.getYPos();

    }

    public final void mouseReleased(Object obj, MouseEvent mouseEvent)
    {
        //恢复
        mouseHandler.graph.setGraspOffCursor();
        // The handler goes back to its default state after every release.
        mouseHandler.currentState = mouseHandler.defaultState;
    }

    public final void mouseDragged(Object obj, MouseEvent mouseEvent)
    {
        // Example: last 100, mouse now 110, origin 50. deltaX = -10, so the move is requested to x
        // 40.
        Point point = mouseEvent.getPoint();

        //两个点中的x, y差别
        int deltaX = lastMouseX - point.x;
        int deltaY = lastMouseY - point.y;

        //计算出新的的控件左上角坐标
        int newX = originX + deltaX;
        int newY = originY + deltaY;

        //保存当前位置
        lastMouseX = point.x;
        lastMouseY = point.y;

        //当前点中的框架左上角坐标
        originX = mouseHandler.graph.getXPos();
        originY = mouseHandler.graph.getYPos();

        //移动控件
        mouseHandler.graph.setPos(newX, newY);

        //控件移动后的左上角坐标
        int movedX = mouseHandler.graph.getXPos();
        int movedY = mouseHandler.graph.getYPos();

        int offsetX = movedX - originX;
        int offsetY = movedY - originY;

        // Example continued: if the selection moved from 50 to 40, the offset is -10, and
        // lastMouseX becomes 110 - 10 = 100.
        lastMouseX += offsetX;
        lastMouseY += offsetY;
    }

    public final void mouseMoved(Object obj, MouseEvent mouseEvent)
    {
    }

    public final void rightMouseReleased(Object obj, MouseEvent mouseEvent)
    {
    }

    public final void reset()
    {
    }

    public final void resetRubber()
    {
    }
}
