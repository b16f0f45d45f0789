/*
 * Non-floatable toolbar that, after its normal layout, pins an optional right-hand component to
 * its top-right corner in a 70 by 25 pixel box.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.ui.override.JYIGOTextureToolBar;

import javax.swing.JComponent;

public class WorkflowCustomToolBar extends JYIGOTextureToolBar {

	private JComponent rightComponent = null;
	
	public WorkflowCustomToolBar(String title) {
		super(title);
		this.setFloatable(false);
	}
	
	@Override
	public void doLayout(){
		super.doLayout();
		
		int width = this.getWidth();
		
		if(this.rightComponent != null){
			this.rightComponent.setBounds(width - 70, 0, 70, 25);
		}
	}
	
	public void setRightComponent(JComponent component){
		// Only stores the reference; the component is not added here, and it is positioned on the
		// next doLayout.
		this.rightComponent = component;
	}
}
