/*
 * Design pane with a single mode whose editor is a PushDesignPane; saving and cancelling are
 * handed to that model, and it offers no run panel or description panel. createDesignPanel must
 * run first, because canSave and cancelEdit use the model it creates.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public final class FlowDesignConfigPane extends AbstractDesignPane {


	private PushDesignPane designModel;

	    
    @Override
    public final DesignPaneWrapper createDesignPanel() {
        // Each call replaces any earlier model with a new one.
        this.designModel = new PushDesignPane();

        return new DesignPaneWrapper(this.designModel);
    }
    

    @Override
    public final boolean canSave() {
        App.getConfigPath();
        HashMap configQueryMap = App.getAdditionalConfigMap(App.getEnv(null));
        for (Iterator i = configQueryMap.keySet().iterator(); i.hasNext(); )
        {
          String xmlName = (String)i.next();
          if (!xmlName.equalsIgnoreCase("DesignConfig")) {
            configQueryMap.get(xmlName);
          }
        }
        // The save decision is whatever the model's save returns.
        return this.designModel.save();
    }
    

    @Override
    public final void cancelEdit() {
    	boolean canCancel = true;
    	// An unmodified model is cancelled without asking; a modified one is cancelled only if the
    	// user answers yes.
    	if (this.designModel.isModified()) {
    		canCancel = (JOptionPaneEx.showConfirmDialog(this,"是否取消修改！","是否取消",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
    	}
    	if (canCancel) {
			this.designModel.cancel();    		
    	}
    }
    

    @Override
    public final BillBlurLayer createRunPanel() {
        return null;
    }
    

    @Override
    public final BaseValueItem createDescPanel() {
        return null;
    }
    

    @Override
    public final String getCaption() {
        return "流程设计";
    }
    

    @Override
    public final ImageIcon getIcon() {
        return MainApplet.loadIcon("pushDesign.gif");
    }
    
    
	@Override
	protected final void resetState() {
      	
	}

	  
	public FlowDesignConfigPane() {
		// The same value 1 goes to the superclass and is the only entry of modeOrder.
		super(1);
		this.modeOrder = new int[]{1};
	}
}
