/*
 * JTabbedPane that hands tab painting and tab-order bookkeeping to an EclipseTabbedPaneUI, which
 * the methods here reach by casting getUI(). updateUI installs that UI and reapplies the closable
 * look. An EclipseTabPanel is registered with the UI when it becomes a tab component and
 * unregistered when its tab is removed. Selecting a tab brings the matching UI tab to the front,
 * and changes to closable or tabStyle are pushed into the UI.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.EclipseTabbedPaneUI;
import com.vellelia.myerp.uicontroldesign.docking.ITabbedPaneListener;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public  class EclipseTabbedPane extends JTabbedPane
{
	private boolean 						closable 				= false;
	public  int 							tabStyle 				= 0;

	public  ITabbedPaneListener 			listener 				= null;
	
	public EclipseTabbedPane()
	{
		setFocusable(true);
	}
	
	public final boolean isClosable() 
	{
		return closable;
	}

	public final void setClosable(boolean b) 
	{
		// Returning early on an unchanged value avoids restyling the UI for nothing.
		if (closable == b)
		{
			return;
		}

		EclipseTabbedPaneUI tui = null;
		closable = b;
		tui = (EclipseTabbedPaneUI) getUI();
		if (tui != null) 
		{
			tui.setCustomLook(b, true);
		}
	}



	public final void setTabStyle(int tabA) 
	{
		if (tabStyle == tabA) {
			return;
		}
		tabStyle = tabA;
		((EclipseTabbedPaneUI) getUI()).refreshGradient();
	}
	
     
 
    /**
     * The casts to EclipseTabbedPaneUI elsewhere in the class depend on this UI being installed,
     * and the current closable state is carried over to it.
     */
    public void updateUI()  
    {  
         EclipseTabbedPaneUI ui = new EclipseTabbedPaneUI();    
         ui.resetTabOrder(true);

         setUI(ui);
         ui.setCustomLook(closable, true);
    }  
     
    
    public final void setRolloverTab2(int tabA)
    {
    	((EclipseTabbedPaneUI) getUI()).setRolloverTab(tabA);
    }
    
    public final int getRolloverTab2()
    {
    	return ((EclipseTabbedPaneUI) getUI()).getRolloverTab();
    }
    
    
	@Override
	public void setTabComponentAt(int index, Component component)
	{  
		super.setTabComponentAt(index, component);
		
		if(component instanceof EclipseTabPanel)
		{
			EclipseTabPanel etp = (EclipseTabPanel)component;
			
			EclipseTabbedPaneUI ui = ((EclipseTabbedPaneUI) getUI());
			etp.ui 	= ui;

			// Only an EclipseTabPanel the UI does not know yet is inserted; tabX is set to -1
			// first, and the UI selection is then resynced to the pane's selected index.
			if(ui.indexOfTab((EclipseTabPanel)component) == -1)
			{
				etp.tabX = -1;
				ui.insertTab((EclipseTabPanel)component, index);
				ui.selectTab(getSelectedIndex());
			}
			
			repaint();
		}
	}
	
	@Override
	public void setSelectedIndex(int index) 
	{
		EclipseTabbedPaneUI ui = ((EclipseTabbedPaneUI) getUI());
		// An index at or beyond the UI's own tab count skips the bring-to-front step but still
		// goes to the superclass.
		if (index < ui.getTabCount())
		{
			ui.bringTabToFront(ui.getTab(index));
		}
		super.setSelectedIndex(index);
	}
	
	@Override
	public void removeTabAt(int index) 
	{
		// The tab component must be read before super.removeTabAt, because afterwards the index no
		// longer points to it.
		EclipseTabPanel etp = null;
		if(super.getTabComponentAt(index) instanceof EclipseTabPanel)
		{
			etp = (EclipseTabPanel)super.getTabComponentAt(index);
		}
		
		super.removeTabAt(index);
		
		if(etp != null)
		{
			etp.ui = ((EclipseTabbedPaneUI) getUI());
			((EclipseTabbedPaneUI) getUI()).removeTab(etp);
			((EclipseTabbedPaneUI) getUI()).selectTab(getSelectedIndex());
		}
	}
	
	
	
	
    public void insertTab(String title, Icon icon, Component component, String tip, int index)
    {
        super.insertTab(title, icon, component, tip, index);
        
        // move the tab container to the end of the component list
        Component tabItem = null;
        for (Component c : this.getComponents())
        {
            // Children are matched by a class-name substring, and only the first child whose class
            // name contains TabContainer is moved to the end of the child list.
            if (c.getClass().getName().contains("TabContainer"))
            {
                tabItem = c;

                break;
            }
        }

        if (tabItem != null)
        {
            this.remove(tabItem);
            this.add(tabItem);
        }
    }
}
