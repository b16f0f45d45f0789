/*
 * Button action that steps the option panel's command queue back by one undo, passing the panel's
 * parent callback; any thrown error is printed and shown in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyActionListener implements ActionListener
{
    
    
    //
    // 构造函数
    //
    ApplyActionListener(OptConfigDesignPane pane) {
        this.owner = pane;
    }

    //
    // 事件回调
    //
    @Override
    public final void actionPerformed(ActionEvent e) {
        try 
        {
            OptConfigPanel m = owner.optModel;

            // The canUndo guard makes a click with an empty history do nothing.
            if (m.commandQueue.canUndo())
            {
                m.commandQueue.undo(m.parentCallback);
            }
        } 
        catch (Throwable t) 
        {
            t.printStackTrace();
            App.showErrorBox(t);
        }
    }
    
    private OptConfigDesignPane owner;
}
