/*
 * Builds the designer's menu bar with File, Edit and Style menus, in that order. File items get
 * Alt mnemonics and Ctrl accelerators. New goes to the dialog created in the constructor, Open
 * goes to the shared OpenMenuHandler instance, and Exit ends the whole JVM. The Style menu holds
 * StyledEditorKit actions, which act on the styled text editor that the action event or keyboard
 * focus points at.
 */
package com.vellelia.myerp.billui.report;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.text.StyledEditorKit;

public class ReportDesignMenuBar extends JMenuBar {
	private static final long serialVersionUID = 1L;
	private Window _owner;
	NewReportDialog newReportDialog;
    OpenMenuHandler openMenuHandler;
	public ReportDesignMenuBar(Window owner) {
        _owner = owner;
        // The owner window is passed on so the new-report dialog is owned by the designer window.
        newReportDialog = new NewReportDialog(_owner);
        JMenu thefile = createJMenu("File", this);
        JMenu theedit = createJMenu("Edit", this);

        // Mnemonics let Alt+F and Alt+E open the two menus from the keyboard.
        thefile.setMnemonic(KeyEvent.VK_F);
        theedit.setMnemonic(KeyEvent.VK_E);

        JMenuItem newf = createJMenuItem("New...", thefile);
        JMenuItem open = createJMenuItem("Open File...", thefile);
        JMenuItem save = createJMenuItem("Save", thefile);
        JMenuItem saveas = createJMenuItem("Save As...", thefile);
        JMenuItem close = createJMenuItem("Close File", thefile);

        thefile.addSeparator();

        JMenuItem quit = createJMenuItem("Exit", thefile);

        newf.setMnemonic(KeyEvent.VK_N);
        open.setMnemonic(KeyEvent.VK_O);
        save.setMnemonic(KeyEvent.VK_S);
        saveas.setMnemonic(KeyEvent.VK_A);
        close.setMnemonic(KeyEvent.VK_L);
        quit.setMnemonic(KeyEvent.VK_X);

        // The false argument fires each shortcut on key press rather than release; Save As gets a
        // mnemonic but no accelerator.
        newf.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK, false));
        open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK, false));
        save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK, false));
        close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK, false));
        // Exit uses Q for its accelerator but X for its mnemonic.
        quit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK, false));

        // The dialog object is itself the listener, so choosing New calls its actionPerformed.
        newf.addActionListener(newReportDialog);

        open.addActionListener(OpenMenuHandler.getInstance());

        quit.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Status 0 ends the JVM, closing every window, not only this bar's owner.
				System.exit(0);
			}
		});

		// 样式菜单
		JMenu styleMenu = createStyleMenu();
		// Added last, so Style appears to the right of File and Edit.
		add(styleMenu);
	}
	
	protected JMenu createStyleMenu() {
		JMenu menu = new JMenu("Style");

		// Bold, italic and underline toggle that attribute on the selected text of the target
		// editor.
		Action action = new StyledEditorKit.BoldAction();
		action.putValue(Action.NAME, "Bold");
		menu.add(action);

		action = new StyledEditorKit.ItalicAction();
		action.putValue(Action.NAME, "Italic");
		menu.add(action);

		action = new StyledEditorKit.UnderlineAction();
		action.putValue(Action.NAME, "Underline");
		menu.add(action);

		menu.addSeparator();

		// The string is the menu label and the number is the point size applied to the selection.
		menu.add(new StyledEditorKit.FontSizeAction("12", 12));
		menu.add(new StyledEditorKit.FontSizeAction("14", 14));
		menu.add(new StyledEditorKit.FontSizeAction("18", 18));

		menu.addSeparator();

		// Serif and SansSerif are Java logical font names, which the platform maps to real fonts.
		menu.add(new StyledEditorKit.FontFamilyAction("Serif", "Serif"));
		menu.add(new StyledEditorKit.FontFamilyAction("SansSerif", "SansSerif"));

		menu.addSeparator();

		menu.add(new StyledEditorKit.ForegroundAction("Red", Color.red));
		menu.add(new StyledEditorKit.ForegroundAction("Green", Color.green));
		menu.add(new StyledEditorKit.ForegroundAction("Blue", Color.blue));
		menu.add(new StyledEditorKit.ForegroundAction("Black", Color.black));
		return menu;
	}
	
	/**
	 * Menus appear left to right in the order this is called.
	 */
	private JMenu createJMenu(String name, JMenuBar menuBar) {
        JMenu menu = new JMenu(name);
        menuBar.add(menu);
        return menu;
    }

    private JMenuItem createJMenuItem(String name, JMenu menu) {
        JMenuItem item = new JMenuItem(name);
        menu.add(item);
        return item;
    }

    @Deprecated
    private JMenuItem createJMenuItem(String name, JMenu menu, ActionListener action) {
        JMenuItem item = new JMenuItem(name);
        menu.add(item);
        item.addActionListener(action);
        return item;
    }

}
