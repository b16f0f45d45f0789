/*
 * Modal font picker with a family combo, a size field and bold and italic checkboxes above a color
 * chooser and a preview label. Every control action calls updatePreview, which copies the control
 * values into a SimpleAttributeSet. createFont then builds the preview Font from that set alone.
 * OK and Cancel are wired to listener objects built around this dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public final class FontChooserDialog2 extends JDialog implements ActionListener {

    // swing widgets
    JColorChooser colorChooser;
    private JComboBox fontFamilyCombo;
    private JCheckBox boldCheck;
    private JCheckBox italicCheck;
    private JTextField fontSizeField;
    JLabel previewLabel;

    // font attributes
    private SimpleAttributeSet attributes;

    /**
     * Public result slot; close sets it to null before hiding.
     */
    public Font selectedFont;

    public FontChooserDialog2(Frame parent) {
        super(parent, "Font Chooser", true);

        this.setSize(450, 450);

        // The set starts empty, so the first updatePreview copies every control value that differs
        // from StyleConstants' defaults.
        attributes = new SimpleAttributeSet();

        addWindowListener(new WindowCloseListener(this));

        // get content pane
        Container content = getContentPane();

        // instantiate some widgets
        JPanel panel = new JPanel();

        // font family combo box
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // These are the families installed on this machine. setSelectedIndex(1) below needs at
        // least two of them, or Swing throws IllegalArgumentException.
        String[] fontFamilies = env.getAvailableFontFamilyNames();
        fontFamilyCombo = new JComboBox<>(fontFamilies);
        // Preselects the second family. The preview label keeps its default font until the first
        // control action triggers updatePreview.
        fontFamilyCombo.setSelectedIndex(1);
        fontFamilyCombo.addActionListener(this);

        // font size text field
        fontSizeField = new JTextField("12", 4);
        fontSizeField.setHorizontalAlignment(JTextField.RIGHT);
        // Pressing Enter in the size field fires the action that reruns updatePreview.
        fontSizeField.addActionListener(this);

        // bold checkbox
        boldCheck = new JCheckBox("Bold");
        // Bold starts checked, so the first update sets the bold attribute.
        boldCheck.setSelected(true);
        boldCheck.addActionListener(this);

        // italic checkbox
        italicCheck = new JCheckBox("Italic");
        italicCheck.addActionListener(this);

        // add widgets to panel
        panel.add(fontFamilyCombo);
        JLabel sizeLabel = new JLabel(" Size: ");
        panel.add(sizeLabel);
        panel.add(fontSizeField);
        panel.add(boldCheck);
        panel.add(italicCheck);

        content.add(panel, BorderLayout.NORTH);

        // create a color chooser panel
        colorChooser = new JColorChooser(Color.black);
        // Color changes go through a separate change listener rather than through actionPerformed.
        colorChooser.getSelectionModel().addChangeListener(new ColorChangeListener(this));
        content.add(colorChooser, BorderLayout.CENTER);

        // create a panel to hold the preview label
        JPanel previewPanel = new JPanel();
        previewPanel.setLayout(new BorderLayout());

        // create the preview label and add it to the preview panel
        previewLabel = new JLabel("Here's a sample of this font.");
        previewLabel.setForeground(colorChooser.getColor());
        previewPanel.add(previewLabel, BorderLayout.CENTER);
        // add buttons
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new DialogHideListener(this));
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new InvokeActionListener(this));
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        previewPanel.add(buttonPanel, BorderLayout.SOUTH);
        previewPanel.setMinimumSize(new Dimension(100, 100));
        previewPanel.setPreferredSize(new Dimension(100, 100));
        // add preview panel to content
        content.add(previewPanel, BorderLayout.SOUTH);
    }

    public final void updatePreview() {
        // Each attribute is written only when it differs from its control; for example, a size
        // field of 14 against a stored 12 rewrites the size to 14.
        if (!StyleConstants.getFontFamily(attributes).equals(fontFamilyCombo.getSelectedItem())) {
            StyleConstants.setFontFamily(attributes, (String) fontFamilyCombo.getSelectedItem());
        }

        // The size text is parsed with Integer.parseInt, so non-numeric text such as "12pt" throws
        // NumberFormatException out of this method.
        if (StyleConstants.getFontSize(attributes) != Integer.parseInt(fontSizeField.getText())) {
            StyleConstants.setFontSize(attributes, Integer.parseInt(fontSizeField.getText()));
        }

        if (StyleConstants.isBold(attributes) != boldCheck.isSelected()) {
            StyleConstants.setBold(attributes, boldCheck.isSelected());
        }

        if (StyleConstants.isItalic(attributes) != italicCheck.isSelected()) {
            StyleConstants.setItalic(attributes, italicCheck.isSelected());
        }

        previewLabel.setFont(createFont());
    }

    private Font createFont() {
        String fontFamily = StyleConstants.getFontFamily(this.attributes);
        boolean isBold = StyleConstants.isBold(this.attributes);
        boolean isItalic = StyleConstants.isItalic(this.attributes);
        int fontSize = StyleConstants.getFontSize(this.attributes);
        // The style is the sum of the flags: Font.BOLD is 1 and Font.ITALIC is 2, so bold plus
        // italic gives 3, the same as BOLD | ITALIC.
        Font font = new Font(fontFamily, (isBold ? Font.BOLD : 0) + (isItalic ? Font.ITALIC : 0), fontSize);
        return font;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        updatePreview();
    }

    /**
     * selectedFont is cleared before hiding, so callers reading it after close see null.
     */
    public final void close() {
        this.selectedFont = null;
        setVisible(false);
    }
}
