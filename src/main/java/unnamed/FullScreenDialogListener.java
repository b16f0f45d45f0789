/*
 * Shows the plan panel's diagram in a modal, undecorated dialog covering the whole screen, inside
 * a new scroll pane. The diagram panel is given that scroll pane and dialog, and Escape is bound
 * to a ViewportResetAction holding the panel and dialog. Does nothing when there is no diagram
 * panel.
 */
package unnamed;

final class FullScreenDialogListener implements java.awt.event.ActionListener {

	FullScreenDialogListener(PlanModelPanel owner) {
		this.owner = owner;
	}



	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		if(owner.dependencyTree.getDiagramPanel() != null) {
			java.awt.Window parent = javax.swing.SwingUtilities.getWindowAncestor(owner);
			PlanDiagramPanel pane = owner.dependencyTree.getDiagramPanel();
			javax.swing.JDialog dialog = new javax.swing.JDialog(parent,pane.graphName);
			dialog.setResizable(false);
			dialog.setModal(true);
			dialog.setLayout(new java.awt.BorderLayout());
			javax.swing.JScrollPane scroll = new javax.swing.JScrollPane();
			dialog.add(scroll,java.awt.BorderLayout.CENTER);
			scroll.setViewportView(pane);
			pane.scrollPane = scroll;
			pane.dialog = dialog;
			java.awt.Toolkit tkit = java.awt.Toolkit.getDefaultToolkit();
			java.awt.Dimension d = tkit.getScreenSize();
			int h = (int) d.getHeight();
			dialog.setBounds(0,0,(int) d.getWidth(),h);
			dialog.getRootPane().getInputMap().put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE,0),"close");
			dialog.getRootPane().getActionMap().put("close",new ViewportResetAction(owner,pane,dialog));
			dialog.setUndecorated(true);
			// The dialog is modal, so this call blocks and the select button is updated only after
			// the dialog closes.
			dialog.setVisible(true);
			owner.selectButton.setSelected(true);
			owner.selectButton.requestFocus();
		}
	}

	private PlanModelPanel owner;
}
