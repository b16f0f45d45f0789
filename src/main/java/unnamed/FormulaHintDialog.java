/*
 * Shows a borderless autocomplete popup for formula expressions. It offers the built-in objects
 * formula and ui, JavaScript keywords, and the function names loaded from Formula.xml.
 * showCandidates filters the loaded tokens by a typed prefix and by kind. The listener helpers
 * then react to the list: double-click or Enter inserts the selected token into the attached
 * editor through insertToken. Typing and Backspace while the list has focus edit both the editor
 * and the prefix and re-filter. Losing focus, deactivation, Escape or the close button hides the
 * dialog. Call setEditor before any insertion or key handling, because those paths use editor.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billui.itemui.ExpressionInput.Formula;
import com.vellelia.myerp.billui.itemui.ExpressionInput.FormulaData;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * - 提示表达式输入语法
 */
class FormulaHintDialog extends JDialog {
    // 表达式输入控件
    JTextArea editor;
    /**
     * All candidate tokens in insertion order: the two built-in objects, then the keywords, then
     * the formula functions sorted by name; filled once by loadItems.
     */
    private List items = new ArrayList();
    /**
     * Tokens shown by the latest showCandidates call, kept in the same order as listModel.
     */
    private List filteredItems = new ArrayList();
    /**
     * The text already typed in the editor before the caret; insertToken removes that many
     * characters before inserting the chosen token.
     */
    String prefix = "";
    /**
     * Set false while showCandidates rebuilds the list, so the selection listener skips updating
     * the description for selection events caused by the rebuild.
     */
    boolean updating = true;
    /**
     * Bold blue style for the labels written into the description pane.
     */
    MutableAttributeSet boldStyle;
    /**
     * The three flags record which token kinds the last showCandidates call enabled, so Backspace
     * and typing can re-filter with the same choice.
     */
    boolean showFields;
    boolean showMethods;
    boolean showKeywords;
    private static String[] jsKeywords = new String[]{"break", "else", "new", "var", "case", "finally", "return", "void", "catch", "for", "switch", "while", "continue", "function", "this", "with", "default", "if", "throw", "delete", "in", "try", "do", "instanceof", "typeof"};
    private JButton closeButton;
    JTextPane descriptionPane;
    private JPanel topPanel;
    JList candidateList;
    private JScrollPane descriptionScroll;
    /**
     * Replaced with a fresh model on every showCandidates call; key handling reads its size to
     * detect the last row.
     */
    DefaultListModel listModel = new DefaultListModel();
    JScrollPane listScroll;
    JSplitPane splitPane;

    /**
     * Builds a top bar holding a close button, and a vertical split with the candidate list above
     * a read-only description pane. The dialog is 500 by 400 and centred on the screen. The
     * candidates are loaded once here.
     */
    public FormulaHintDialog(Window parent, Dialog.ModalityType modal) {
        super(parent);
        this.setModalityType(modal);
        this.topPanel = new JPanel();
        this.closeButton = new JButton();
        this.splitPane = new JSplitPane();
        this.listScroll = new JScrollPane();
        this.candidateList = new JList();
        this.descriptionScroll = new JScrollPane();
        this.descriptionPane = new JTextPane();
        this.setFocusTraversalPolicyProvider(true);
        this.setUndecorated(true);
        // All three listeners hide the dialog when it loses focus or is deactivated, so it behaves
        // like a popup.
        this.addWindowFocusListener(new WindowFocusHandler(FormulaHintDialog.this));
        this.addWindowListener(new WindowDeactivationAdapter(FormulaHintDialog.this));
        this.addFocusListener(new FocusLostAdapter(FormulaHintDialog.this));
        this.topPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        this.closeButton.setText("X");
        this.closeButton.setBorder(null);
        this.closeButton.setContentAreaFilled(false);
        this.closeButton.setFocusable(false);
        this.closeButton.setMargin(new Insets(0, 0, 0, 0));
        this.closeButton.setPreferredSize(new Dimension(16, 16));
        this.closeButton.addActionListener(e -> onCloseButton(FormulaHintDialog.this, e));
        this.topPanel.add(this.closeButton);
        this.getContentPane().add(this.topPanel, "North");
        // A proportional divider location only takes effect once the pane has a size; the resize
        // listener is registered next.
        this.splitPane.setDividerLocation(0.7D);
        this.splitPane.setDividerSize(2);
        this.splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        this.splitPane.addComponentListener(new SplitPaneResizeListener(FormulaHintDialog.this));
        this.candidateList.setBackground(new Color(240, 240, 240));
        this.candidateList.setModel(this.listModel);
        this.candidateList.setOpaque(false);
        this.candidateList.addMouseListener(new ComponentMouseAdapter(FormulaHintDialog.this));
        this.candidateList.addListSelectionListener(new SelectionChangeListener(FormulaHintDialog.this));
        this.candidateList.addKeyListener(new ComponentKeyAdapter(FormulaHintDialog.this));
        this.listScroll.setViewportView(this.candidateList);
        this.splitPane.setLeftComponent(this.listScroll);
        this.descriptionPane.setEditable(false);
        this.descriptionPane.setFocusCycleRoot(false);
        this.descriptionPane.setFocusable(false);
        this.descriptionScroll.setViewportView(this.descriptionPane);
        this.splitPane.setRightComponent(this.descriptionScroll);
        this.getContentPane().add(this.splitPane, "Center");
        this.boldStyle = new SimpleAttributeSet();
        StyleConstants.setBold(this.boldStyle, true);
        StyleConstants.setForeground(this.boldStyle, Color.blue);
        // Closing hides rather than disposes, so the same dialog and its loaded tokens can be
        // shown again.
        this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension size = kit.getScreenSize();
        this.setBounds((size.width - 500) / 2, (size.height - 400) / 2, 500, 400);
        this.loadItems();
    }

    /**
     * Binds Escape on the root pane while any child has focus, so it works whichever list or pane
     * holds the focus.
     */
    protected JRootPane createRootPane() {
        JRootPane pane = new JRootPane();
        KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
        EscapeKeyAction action = new EscapeKeyAction(this);
        InputMap map = pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        map.put(stroke, "ESCAPE");
        pane.getActionMap().put("ESCAPE", action);
        return pane;
    }

    /**
     * Keyword and function tokens use the two-argument constructor. Only function tokens get a
     * suffix (the Caption) and a note (the Result), which the description pane shows.
     */
    private void loadItems() {
        this.items.add(new SyntaxToken("formula", MemberKind.FIELD, "formula内置对象。"));
        this.items.add(new SyntaxToken("ui", MemberKind.FIELD, "billView内置对象。"));
        int keywordCount = jsKeywords.length;

        String name;
        for (int index = 0; index < keywordCount; ++index) {
            name = jsKeywords[index];
            this.items.add(new SyntaxToken(name, MemberKind.KEYWORD));
        }

        // Formula names are collected first and sorted, so function candidates appear
        // alphabetically regardless of their order in the file.
        FormulaData formulaData = new FormulaData(BillDesignSetting.getResourceResolver(), "Formula.xml");
        formulaData.load();
        Iterator iterator = formulaData.getFormulaCollection().iterator();

        ArrayList names;
        for (names = new ArrayList(); iterator.hasNext(); names.add(((Formula) iterator.next()).Name)) {
        }

        String[] sortedNames = new String[names.size()];
        names.toArray(sortedNames);
        Arrays.sort(sortedNames);
        int formulaCount = sortedNames.length;

        for (int index = 0; index < formulaCount; ++index) {
            name = sortedNames[index];
            // Each sorted name is looked up again to get its Caption and Result for the token.
            Formula formula = formulaData.getFormula(name);
            SyntaxToken token = new SyntaxToken(name, MemberKind.METHOD);
            token.suffix = formula.Caption;
            token.note = formula.Result;
            this.items.add(token);
        }

    }

    public final void setEditor(JTextArea editor) {
        this.editor = editor;
    }

    // Lists the tokens starting with the prefix whose kind is enabled.
    public final void showCandidates(String prefix, boolean showFields, boolean showMethods, boolean showKeywords) {
        // Stores the filter so later key handling can re-run it. With an empty prefix, every token
        // of an enabled kind is listed. Otherwise the token text must start with the prefix,
        // ignoring case: prefix "Fo" lists the field formula and the keyword for.
        this.prefix = prefix;
        this.showFields = showFields;
        this.showMethods = showMethods;
        this.showKeywords = showKeywords;
        this.updating = false;
        // A new model is built and swapped in after filling; the old one is emptied first so the
        // list shows nothing stale during the rebuild.
        this.listModel = new DefaultListModel();
        ((DefaultListModel) this.candidateList.getModel()).removeAllElements();
        this.filteredItems.clear();
        Iterator iterator;
        if (prefix.isEmpty()) {
            iterator = this.items.iterator();

            while (true) {
                while (iterator.hasNext()) {
                    SyntaxToken token = (SyntaxToken) iterator.next();
                    // A disabled kind skips the token through continue; a token of any other kind
                    // is always kept.
                    switch (token.kind) {
                        case FIELD:
                            if (!showFields) {
                                continue;
                            }
                            break;
                        case METHOD:
                            if (!showMethods) {
                                continue;
                            }
                            break;
                        case KEYWORD:
                            if (!showKeywords) {
                                continue;
                            }
                            break;
                        default:
                            break;
                    }
                    this.filteredItems.add(token);
                    this.listModel.addElement(token);
                }

                this.candidateList.setModel(this.listModel);
                // The first match is selected and the list scrolled to the top; with no matches
                // nothing is selected.
                if (this.listModel.getSize() > 0) {
                    this.candidateList.setSelectedIndex(0);
                    JScrollBar scrollBar = this.listScroll.getVerticalScrollBar();
                    scrollBar.setValue(0);
                    this.listScroll.updateUI();
                }

                // Focus moves to the list so the key listener receives the user's next keystrokes.
                this.candidateList.requestFocusInWindow();
                // The flag is restored before the deferred task is queued, so selection changes
                // from that task update the description pane.
                this.updating = true;
                SwingUtilities.invokeLater(new ClearSelectionTask(this));
                return;
            }
        } else {
            iterator = this.items.iterator();

            while (true) {
                while (iterator.hasNext()) {
                    SyntaxToken token = (SyntaxToken) iterator.next();
                    if (token.text.toLowerCase().startsWith(prefix.toLowerCase())) {
                        switch (token.kind) {
                            case FIELD:
                                if (!showFields) {
                                    continue;
                                }
                                break;
                            case METHOD:
                                if (!showMethods) {
                                    continue;
                                }
                                break;
                            case KEYWORD:
                                if (!showKeywords) {
                                    continue;
                                }
                                break;
                            default:
                                break;
                        }
                        this.filteredItems.add(token);
                        this.listModel.addElement(token);
                    }
                }

                this.candidateList.setModel(this.listModel);
                if (this.listModel.getSize() > 0) {
                    this.candidateList.setSelectedIndex(0);
                    JScrollBar scrollBar = this.listScroll.getVerticalScrollBar();
                    scrollBar.setValue(0);
                    this.listScroll.updateUI();
                }

                this.candidateList.requestFocusInWindow();
                this.updating = true;
                SwingUtilities.invokeLater(new ClearSelectionTask(this));
                return;
            }
        }
    }

    /**
     * Replaces the typed prefix with the chosen token at the caret. Example: the editor holds
     * "a+fo" with the caret at the end and prefix "fo"; choosing formula removes the two
     * characters and inserts "formula". Functions get "([])" appended, so choosing a function
     * named Sum inserts "Sum([])".
     */
    final void insertToken(SyntaxToken token) {
        try {
            if (!this.prefix.isEmpty()) {
                // Removal starts prefix.length() characters before the caret, which assumes the
                // caret sits right after the typed prefix.
                this.editor.getDocument().remove(this.editor.getCaretPosition() - this.prefix.length(), this.prefix.length());
            }

            switch (token.kind) {
                case FIELD:
                    this.editor.getDocument().insertString(this.editor.getCaretPosition(), token.text, null);
                    break;
                case METHOD:
                    this.editor.getDocument().insertString(this.editor.getCaretPosition(), token.text + "([])", null);
                    break;
                case KEYWORD:
                    this.editor.getDocument().insertString(this.editor.getCaretPosition(), token.text, null);
            }
        } catch (BadLocationException e) {
            // A bad caret offset is logged and the editor is left as it was at the failure point.
            Logger.getLogger(FormulaEditorPanel.class.getName()).log(Level.SEVERE, (String) null, e);
        }

    }

    /**
     * The four hide handlers only hide the dialog; its tokens and current filter are kept for the
     * next showing.
     */
    static void onWindowFocusLost(FormulaHintDialog dialog, WindowEvent event) {
        dialog.setVisible(false);
    }

    static void onWindowDeactivated(FormulaHintDialog dialog, WindowEvent event) {
        dialog.setVisible(false);
    }

    static void onFocusLost(FormulaHintDialog dialog, FocusEvent event) {
        dialog.setVisible(false);
    }

    static void onCloseButton(FormulaHintDialog dialog, ActionEvent event) {
        dialog.setVisible(false);
    }

    /**
     * Only a double-click acts. It inserts a clone of the selected token when an editor is
     * attached, and hides the dialog even when nothing was inserted.
     */
    static void onListMouseClicked(FormulaHintDialog dialog, MouseEvent event) {
        if (event.getClickCount() == 2) {
            SyntaxToken selected;
            if (dialog.editor != null && (selected = (SyntaxToken) dialog.candidateList.getSelectedValue()) != null) {
                dialog.insertToken((SyntaxToken) selected.clone());
            }
            dialog.setVisible(false);
        }
    }

    /**
     * Rewrites the description pane for the newly selected token unless a rebuild is in progress.
     * The Caption label line is always written. A return-value line is added only for functions.
     */
    static void onListSelectionChanged(FormulaHintDialog dialog, ListSelectionEvent event) {
        if (dialog.updating) {
            Document document = dialog.descriptionPane.getDocument();
            dialog.descriptionPane.setText("");
            SyntaxToken selected;
            if ((selected = (SyntaxToken) dialog.candidateList.getSelectedValue()) != null) {
                try {
                    document.insertString(0, "说明:", dialog.boldStyle);
                    document.insertString(document.getLength(), selected.suffix + "\n", null);
                    if (selected.kind == MemberKind.METHOD) {
                        document.insertString(document.getLength(), "返回值:", dialog.boldStyle);
                        document.insertString(document.getLength(), selected.note + "\n", null);
                    }
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Up on the first row and Down on the last row queue boundary tasks. Backspace deletes the
     * character before the editor's caret and shortens the prefix. A Java identifier character is
     * inserted into the editor and appended to the prefix. Both of those then re-run
     * showCandidates with the stored kind flags.
     */
    static void onListNavigationKey(FormulaHintDialog dialog, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_UP) {
            if (dialog.candidateList.getSelectedIndex() == 0) {
                SwingUtilities.invokeLater(new TopBoundaryTask(dialog));
            }
        } else if (event.getKeyCode() == KeyEvent.VK_DOWN) {
            if (dialog.candidateList.getSelectedIndex() == dialog.listModel.size() - 1) {
                SwingUtilities.invokeLater(new BottomBoundaryTask(dialog));
            }
        } else if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            // When the prefix is already empty, Backspace edits nothing and only hides the popup.
            if (dialog.prefix.length() > 0) {
                try {
                    dialog.editor.getDocument().remove(dialog.editor.getCaretPosition() - 1, 1);
                } catch (BadLocationException e) {
                    Logger.getLogger(FormulaHintDialog.class.getName()).log(Level.SEVERE, (String) null, e);
                }
                // Example: prefix "for" becomes "fo" and the list widens to every enabled token
                // starting with "fo".
                dialog.prefix = dialog.prefix.substring(0, dialog.prefix.length() - 1);
                dialog.showCandidates(dialog.prefix, dialog.showFields, dialog.showMethods, dialog.showKeywords);
                return;
            }
            dialog.setVisible(false);
        } else if (Character.isJavaIdentifierPart(event.getKeyChar())) {
            try {
                dialog.editor.getDocument().insertString(dialog.editor.getCaretPosition(), event.getKeyChar() + "", null);
                dialog.prefix = dialog.prefix + event.getKeyChar();
                dialog.showCandidates(dialog.prefix, dialog.showFields, dialog.showMethods, dialog.showKeywords);
            } catch (BadLocationException e) {
                Logger.getLogger(FormulaHintDialog.class.getName()).log(Level.SEVERE, (String) null, e);
            }
        }
    }

    /**
     * Enter behaves like a double-click: inserts the selected token if an editor is attached, then
     * hides.
     */
    static void onListConfirmKey(FormulaHintDialog dialog, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            SyntaxToken selected;
            if (dialog.editor != null && (selected = (SyntaxToken) dialog.candidateList.getSelectedValue()) != null) {
                dialog.insertToken((SyntaxToken) selected.clone());
            }
            dialog.setVisible(false);
        }
    }
}
