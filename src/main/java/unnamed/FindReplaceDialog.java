/*
 * Find-and-replace dialog for a syntax text area. The constructor lays out the find and replace
 * fields, the direction radios, the option checkboxes and four buttons in FormLayout grids, and
 * gives each button a listener that is passed this dialog. Searches read the current control state
 * through createSearchContext, and the static findNext runs one search that wraps around.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;

/**
 * 查找替换对话框
 */
public final class FindReplaceDialog extends JCentererDialog{

	/**
	 * Package-visible so that findNext and the listener classes built with this dialog can reach
	 * the editor and controls.
	 */
	RSyntaxTextArea editor;

	private String initialText;
	JTextField findField = null;
	JTextField replaceField = null;
	JButton findButton = null;
	JButton replaceButton = null;
	JButton replaceAllButton = null;
	private JButton closeButton = null;
	JRadioButton forwardRadio = null;
	private JRadioButton backwardRadio = null;
	private JCheckBox matchCaseCheck = null;
	private JCheckBox wholeWordCheck = null;

	/**
	 * Constructor.
	 *
	 * @param owner The parent frame.
	 * @param title Dialog title.
	 * @param searchForward Not used.
	 * @param editor The text area being worked on.
	 * @param initialText The text to initially be in the "find" field.
	 */
	public FindReplaceDialog(Frame owner, String title, boolean searchForward, 
							 RSyntaxTextArea editor, String initialText) {
		super(owner, title, true);
		this.editor = editor;
		this.initialText = initialText;
		// Create center panel.
		JPanel centerPanel = new JPanel();
		// Columns are 4px gap, 100px label, 4px gap, growing field and 4px gap; rows alternate 4px
		// gaps with preferred-height rows. That is why labels sit in column 2 and fields in column
		// 4, on rows 2 and 4.
		centerPanel.setLayout(new FormLayout(
				"fill:4px:none,fill:100px:none,fill:4px:none,fill:0px:grow,fill:4px:none",//列
				"fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none"));//行
		// Create the "search for" textfield.
		this.findField = new JTextField();
		centerPanel.add(new JLabel("查找内容:"), new CellConstraints(2,2,1,1));
		this.findField = new JTextField();

		this.findField.setText(this.initialText);
		this.findField.addKeyListener(new SearchFieldKeyAdapter(this));
		centerPanel.add(this.findField, new CellConstraints(4,2,1,1));

		centerPanel.add(new JLabel("替换为:"), new CellConstraints(2,4,1,1));
		// Create the "replace with" textfield.
		this.replaceField = new JTextField();
		this.replaceField.addKeyListener(new EnterSearchKeyAdapter(this));
		centerPanel.add(this.replaceField, new CellConstraints(4,4,1,1));
		this.replaceField.setOpaque(true);
		this.findField.setOpaque(true);


		// Create our search options.
		JPanel directionPanel = new JPanel();
		directionPanel.setLayout(new FormLayout(
				"fill:0px:grow,fill:100px:none,fill:100px:none",
				"fill:pref:none,fill:pref:none"));

		//label 方向
		JLabel directionLabel= new JLabel();
		directionLabel.setText("  方向:");
		directionLabel.setBounds(20, 20, 80, 25);
		directionPanel.add(directionLabel, new CellConstraints(1,1,3,1));

		// Create search direction radio buttons.
		this.forwardRadio = new JRadioButton();
		this.backwardRadio = new JRadioButton();
		ButtonGroup directionGroup = new ButtonGroup();
		this.forwardRadio.setText("向前");
		this.forwardRadio.setSelected(true);
		this.forwardRadio.setBounds(80, 20, 100, 25);
		directionGroup.add(this.forwardRadio);
		directionPanel.add(forwardRadio, new CellConstraints(2,2,1,1));

		this.backwardRadio.setText("向后");
		this.backwardRadio.setBounds(200, 20, 200, 25);
		directionGroup.add(this.backwardRadio);
		directionPanel.add(backwardRadio, new CellConstraints(3,2,1,1));

		//"选项"
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new FormLayout(
				"fill:0px:grow,fill:130px:none,fill:130px:none",
				"fill:pref:none,fill:pref:none"));

		JLabel optionsLabel= new JLabel();
		optionsLabel.setText("  选项:");
		optionsLabel.setBounds(20, 20, 80, 25);
		optionsPanel.add(optionsLabel, new CellConstraints(1,1,3,1));

		// Create match option check boxes.
		this.matchCaseCheck = new JCheckBox();
		this.matchCaseCheck.setText("区分大小写");
		this.matchCaseCheck.setSelected(false);
		this.matchCaseCheck.setBounds(80, 20, 100, 25);
		optionsPanel.add(matchCaseCheck, new CellConstraints(2,2,1,1));

		this.wholeWordCheck = new JCheckBox();
		this.wholeWordCheck.setText("全字匹配");
		this.wholeWordCheck.setBounds(200, 20, 200, 25);
		this.wholeWordCheck.setSelected(false);
		optionsPanel.add(wholeWordCheck, new CellConstraints(3,2,1,1));
		//按钮
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FormLayout(
				"fill:0px:grow,fill:100px:none,fill:4px:none,fill:100px:none,fill:4px:none",
				"fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none"));
		// Create find button.
		this.findButton = new JButton("查找");
		
	
		// The find, replace and replace-all buttons start enabled only when the initial find text
		// is non-empty.
		this.findButton.setEnabled(this.findField.getText().length() > 0);
		buttonPanel.add(this.findButton, new CellConstraints(2,1,1,1));
		this.findButton.addActionListener(new SearchAction(this));

		// Create replace button.
		this.replaceButton = new JButton("替换");
		this.replaceButton.setEnabled(this.findField.getText().length() > 0);
		buttonPanel.add(this.replaceButton, new CellConstraints(4,1,1,1));
		this.replaceButton.addActionListener(new ReplaceLineAction(this));

		// Create repace all button.
		this.replaceAllButton = new JButton("替换所有");
		this.replaceAllButton.setEnabled(this.findField.getText().length() > 0);
		buttonPanel.add(this.replaceAllButton, new CellConstraints(2,3,1,1));
		this.replaceAllButton.addActionListener(new ReplaceAllAction(this));


		// Create close button.
		this.closeButton = new JButton("关闭");
		this.closeButton.setEnabled(true);
		buttonPanel.add(this.closeButton, new CellConstraints(4,3,1,1));
		this.closeButton.addActionListener(new CloseAction(this));

		this.setLayout(new FormLayout(
				"fill:300px:none",
				"fill:pref:none,fill:pref:none,fill:pref:none,fill:pref:none"));
		this.add(centerPanel, new CellConstraints(1,1,1,1));
		this.add(directionPanel, new CellConstraints(1,2,1,1));
		this.add(optionsPanel, new CellConstraints(1,3,1,1));
		this.add(buttonPanel, new CellConstraints(1,4,1,1));

		// The super call asked for a modal dialog; this switches it to modeless so the editor
		// stays usable while the dialog is open.
		this.setModalityType(ModalityType.MODELESS);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.pack();
		KeyStroke escape = KeyStroke.getKeyStroke("ESCAPE");
		ActionMap actionMap = this.rootPane.getActionMap();
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape run CloseTargetAction whichever child of
		// the dialog has focus.
		InputMap inputMap = this.rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		CloseTargetAction targetAction = new CloseTargetAction(this);
		inputMap.put(escape, "ESCAPE");
		actionMap.put("ESCAPE", targetAction);
	}

	/**
	 * Builds a new context from the fields and checkboxes on each call, so edits made between
	 * searches take effect; direction comes from the caller and not from the radios.
	 */
	SearchContext createSearchContext(boolean forward) {
		// Pass search forward to the search context.
		SearchContext context = new SearchContext();
		context.setSearchFor(findField.getText());
		context.setMatchCase(matchCaseCheck.isSelected());
		context.setSearchForward(forward);
		context.setWholeWord(wholeWordCheck.isSelected());
		// Replace with field.
		context.setReplaceWith(replaceField.getText());
		return context;
	}

	static void findNext(FindReplaceDialog dialog, boolean prompt) {
		int showNotFound = 1;
		// The caret is saved so that it can be put back if both attempts fail.
		int caretPosition = dialog.editor.getCaretPosition();
		SearchContext context = dialog.createSearchContext(dialog.forwardRadio.isSelected());
		boolean found = SearchEngine.find(dialog.editor, context);
		if (!found) {
			// Wrap around to the start or end and search again.
			if (dialog.forwardRadio.isSelected()) {
				dialog.editor.setCaretPosition(0);
			} else {
				dialog.editor.setCaretPosition(dialog.editor.getLastVisibleOffset());
			}
			SearchContext retryContext = dialog.createSearchContext(dialog.forwardRadio.isSelected());
			found = SearchEngine.find(dialog.editor, retryContext);
		}
		// Replace is enabled only when the latest search found a match.
		dialog.replaceButton.setEnabled(found);
		if (!found && showNotFound != 0) {
			dialog.editor.setCaretPosition(caretPosition);
			JOptionPane.showMessageDialog(dialog, "没找到相应的内容\n" + dialog.findField.getText());
		}
	}
}
