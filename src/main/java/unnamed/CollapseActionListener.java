/*
 * Button action that calls addOpt(false) on the owner pane's option model, printing any thrown
 * error and showing it in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CollapseActionListener implements ActionListener
{
    
    
    //
    // 构造函数
    //
    CollapseActionListener(OptConfigDesignPane pane) {
        this.owner = pane;
    }

    //
    // 事件回调
    //
    @Override
    public final void actionPerformed(ActionEvent e) {
        try 
        {
            // The model is read at click time, so it uses the pane's current optModel.
            OptConfigPanel m = owner.optModel;
            m.addOpt(false);
        } 
        catch (Throwable t) 
        {
            t.printStackTrace();
            App.showErrorBox(t);
        }
    }
    
    private OptConfigDesignPane owner;
}
