/*
 * Provides a tab header made of the translated form caption and an image-only close button. The
 * button calls doCloseTab, which asks the child form to run its close operation through the viewer
 * manager. It then reports whether the manager still holds the form. hideClose hides the button.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.resource.std.StdImageResourceBuddle;
import com.vellelia.myerp.ui.override.JYIGOButton;
import com.vellelia.myerp.ui.override.JYIGOLabel;
import com.vellelia.myerp.ui.override.JYIGOPanel;
import com.vellelia.myerp.ui.override.JYIGOTabbedPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;

public class CloseableTabComponent extends JYIGOPanel {

	private static final long serialVersionUID = 1L;

	private JYIGOLabel titleLabel = null;

	private JYIGOButton closeButton = null;

	private JYIGOTabbedPane tabbedPane = null;

	private Icon closerImage;

	private Icon closerRolloverImage;

	private Icon closerPressedImage;

	private IChildForm billUIForm;

	private IBillViewerMgr viewerMgr = null;

	private Vector<IChildForm> modelessPanels = null;

	/**
	 * 建构函式
	 * 
	 * @param uiForm
	 * @param panels
	 * @param aTabbedPane
	 * @param mgr
	 */
	@SuppressWarnings("deprecation")
	public CloseableTabComponent(IChildForm uiForm, Vector<IChildForm> panels, JYIGOTabbedPane aTabbedPane,
			IBillViewerMgr mgr) {

		super(new BorderLayout());

		viewerMgr = mgr;

		billUIForm = uiForm;

		modelessPanels = panels;

		// The three StdImageResourceBuddle images become the normal, rollover and pressed faces as
		// assigned here. The button is sized to the normal image.
		closerImage = StdImageResourceBuddle.loadImage(0);
		closerRolloverImage = StdImageResourceBuddle.loadImage(2);
		closerPressedImage = StdImageResourceBuddle.loadImage(1);

		tabbedPane = aTabbedPane;
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));

		// 初始化标题
		titleLabel = new JYIGOLabel(App.t(billUIForm.getCaption()) + " ");
		// The caption is passed through App.t and given a trailing space as a gap before the close
		// button.
		titleLabel.setOpaque(false);

		// 初始化关闭键
		closeButton = new JYIGOButton(closerImage);
		closeButton.setRolloverIcon(closerRolloverImage);
		closeButton.setPressedIcon(closerPressedImage);
		// Border, focus ring and content area are all turned off so that only the icon is drawn.
		closeButton.setBorderPainted(false);
		closeButton.setBorder(BorderFactory.createEmptyBorder());
		closeButton.setFocusPainted(false);
		closeButton.setRolloverEnabled(true);
		closeButton.setOpaque(false);
		closeButton.setContentAreaFilled(false);

		closeButton.setPreferredSize(new Dimension(closerImage.getIconWidth(), closerImage.getIconHeight()));
		closeButton.setSize(new Dimension(closerImage.getIconWidth(), closerImage.getIconHeight()));

		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doCloseTab();
			}
		});

		add(titleLabel, BorderLayout.CENTER);
		add(closeButton, BorderLayout.EAST);
	}

	/**
	 * get child form
	 * 
	 * @return IChildForm
	 */
	public IChildForm getChildForm() {
		return billUIForm;
	}

	public void hideClose() {
		closeButton.setVisible(false);
	}

	/**
	 * 关闭Tab页
	 * 
	 * @return 子窗体是否已关闭
	 */
	boolean doCloseTab() {
		// A BKException or BKError, thrown directly or as the cause, is shown and the form is left
		// in whatever state the manager holds. Any other Throwable triggers
		// viewerMgr.closeChildForm, whose result is returned. If that call also fails, its error
		// is shown.
		try {
			billUIForm.doPostCloseOperation(viewerMgr, true);
		} catch (Throwable e) {
			if ((e instanceof BKException) || (e instanceof BKError) || (e.getCause() instanceof BKException)
					|| (e.getCause() instanceof BKError)) {
				App.showErrorBox(e);
			} else {
				try {
					return viewerMgr.closeChildForm(billUIForm);
				} catch (Throwable e1) {
					App.showErrorBox(e1);
				}
			}
		}

		// Otherwise the result is whether the manager no longer holds the form, so a form that
		// stays open returns false.
		return (!viewerMgr.hasChildForm(billUIForm));
	}
}
