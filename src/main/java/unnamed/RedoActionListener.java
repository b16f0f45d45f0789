/*
 * Button action that steps the option panel's command queue forward by one redo, passing the
 * panel's parent callback; any thrown error is printed and shown in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RedoActionListener implements ActionListener
{
	private OptConfigDesignPane owner;

    //
    // 构造函数
    //
    RedoActionListener(OptConfigDesignPane pane) {
        this.owner = pane;
    }

    //
    // 事件回调
    //
    @Override
    public final void actionPerformed(ActionEvent event) {
        try
        {
            OptConfigPanel m = owner.optModel;

            // The canRedo guard makes a click with nothing to redo do nothing.
            if (m.commandQueue.canRedo())
            {
                m.commandQueue.redo(m.parentCallback);
            }
        } 
        catch (Throwable t) 
        {
            t.printStackTrace();
            App.showErrorBox(t);
        }
    }
    
    
    
}
