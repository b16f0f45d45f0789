/*
 * Builds a horizontal, non-floating toolbar of 30×30 toggle buttons. The select arrow comes first,
 * then one button per element type of the normal diagram type, then one per type of the special
 * diagram type. configureButton gives each button its tooltip and icon, binds the shared action,
 * change and hover listeners to this toolbar, and adds the button to the component. The
 * constructor also stores every button in buttons. resetButton and deselectOtherButton leave
 * exactly one button selected, and reset also sets the delegate's state sign to 0.
 */
package com.vellelia.myerp.billform.classicgraph.toolbar;

import com.vellelia.myerp.billform.classicgraph.OperationDelegate;
import com.vellelia.myerp.billform.classicgraph.diagram.IDiagramType;
import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import unnamed.CaptionedItem;
import unnamed.GridFlowLayout;
import unnamed.ToolBarHoverListener;
import unnamed.ToggleStateListener2;
import unnamed.ToolBarButtonListener;
import unnamed.CmdToggleButton;

public class DefaultNodeToolBar extends BaseDesignToolBar implements INodeToolBar {
	/**
	 * Every button in the order it was added, starting with the select button; deselectOtherButton
	 * walks this list.
	 */
	private ArrayList buttons;
	public OperationDelegate delegate;

	public void setDelegate(OperationDelegate delegate) {
		this.delegate = delegate;
	}

	public Component toComponent() {
		return this;
	}

	/**
	 * The arrow button; it starts selected, and resetButton returns the selection to it.
	 */
	private CaptionedItem selectButton = null;

	public DefaultNodeToolBar(OperationDelegate delegate_, IDiagramType normal,
			IDiagramType special) {
		super("normal", false);
		this.delegate = delegate_;
		setFloatable(false);
		setOrientation(SwingConstants.HORIZONTAL);
		setLayout(new GridFlowLayout(30, 30));
		try {
			IDiagramType specialTypes = special;
			IDiagramType normalTypes = normal;

			this.buttons = new ArrayList();
			this.selectButton = new CaptionedItem(null, -1, "");
			configureButton(this.selectButton, ResourceUtil.getImage("arrow.png"),
					"选择", true);
			this.buttons.add(this.selectButton);
			for (int i = 0; i < normalTypes.getElementTypeCount(); i++) {
				CmdToggleButton button = new CaptionedItem(null, -1, "");
				int cellID = normalTypes.getID(i);
				// Normal types sit in row 1, with the type's id as the column.
				button.rowIndex = 1;
				button.columnIndex = cellID;

				configureButton(button, normalTypes.getIcon(i),
						normalTypes.getCaption(i), false);
				this.buttons.add(button);
			}

			for (int i = 0; i < specialTypes.getElementTypeCount(); i++) {
				CmdToggleButton button = new CaptionedItem(null, -1, "");

				int shapeID = specialTypes.getID(i);
				specialTypes.getText(i);

				specialTypes.getCaption(i);
				// Special ids 15 and 28 get rows 3 and 4 with no column set; every other special
				// id goes to row 2, with the id as its column. Example: id 20 gives row 2, column
				// 20.
				if (shapeID == 15)
					button.rowIndex = 3;
				else if (shapeID == 28)
					button.rowIndex = 4;
				else {
					button.rowIndex = 2;
					button.columnIndex = shapeID;
				}

				configureButton(button, specialTypes.getIcon(i),
						specialTypes.getCaption(i), false);
				this.buttons.add(button);
			}
		} catch (Throwable ex) {
			// A failure stops adding further buttons but keeps those already added, and the
			// toolbar is still constructed.
			ex.printStackTrace();
		}
	}

	private void configureButton(CmdToggleButton button, Image icon,
			String tooltip, boolean select) {
		button.setToolTipText(tooltip);
		button.setHorizontalAlignment(SwingConstants.CENTER);
		button.setSelected(select);
		button.setContentAreaFilled(false);
		button.setOpaque(false);
		button.setIcon(new ImageIcon(icon));
		button.setPreferredSize(new Dimension(30, 30));
		button.addActionListener(new ToolBarButtonListener(this));
		button.addChangeListener(new ToggleStateListener2(this));
		button.addMouseListener(new ToolBarHoverListener(this));
		add(button);
	}

	/**
	 * Returns the toolbar to select mode: the arrow is selected, the delegate gets state sign 0,
	 * and focus goes back to the draw pane.
	 */
	public void resetButton() {
		deselectOtherButton(this.selectButton);
		this.delegate.setCurrentStateSign(0);
		this.delegate.RequestDrawPaneFocus();
	}

	/**
	 * Clears every listed button, then selects only actionButton, so the single-selection rule
	 * holds even if actionButton is not in the list.
	 */
	public void deselectOtherButton(AbstractButton actionButton) {
		this.selectButton.setSelected(false);
		Iterator iter = this.buttons.iterator();
		while (iter.hasNext()) {
			AbstractButton button = (CmdToggleButton) iter.next();
			button.setSelected(false);
		}
		actionButton.setSelected(true);
	}
}
