/*
 * Date editor built on an editable combo box, with a text field using a date mask document for
 * typing and a DatePopup for picking. The pattern in dateFormat drives both the document and
 * DateComboModel. setDate and setSelectedItem keep the empty flag in step with the selected item,
 * which getDate parses back. updateUI picks a UI subclass that matches the current look and feel,
 * so each variant creates the same DatePopup. Static accessors expose an instance's change
 * listener and format, and one list shared by all instances.
 */
package com.vellelia.myerp.billform.inplace;

import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.skin.windows.WindowsComboBoxUI;
import com.sun.java.swing.plaf.motif.MotifComboBoxUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

import unnamed.BillActionCallbacks;
import unnamed.DateComboModel;
import unnamed.DateEnterKeyListener;
import unnamed.DateFocusHandler;
import unnamed.DateMaskDocument;
import unnamed.DateMouseHandler;
import unnamed.DatePopup;
import unnamed.FocusComboBoxEditor;

public class JDate extends JComboBox {
   
    private JComponent component = null;
    private SimpleDateFormat dateFormat = null;
    private DateComboModel dateModel = new DateComboModel();
    private DateMaskDocument dateDocument = null;
    /**
     * True when no date is held; getDate then returns null instead of parsing the selected item.
     */
    private boolean empty = true;
    private JTextField textField = null;
    protected FocusComboBoxEditor editorComponent = null;
    /**
     * Chooses the text range selectSegment highlights: 1 gives offsets 0–5, 2 gives 5–7, 3 gives
     * 8–10 and 0 gives none. It stays 3 in this class.
     */
    private int segment = 3; 
    private BillActionCallbacks changeListener = null;
    /**
     * One list shared by all JDate instances, read and replaced through the static accessors.
     */
    private static JList sharedList = null;
    public void setFont(Font f) {
        // textField is null while the JComboBox constructor installs the UI, which sets the font
        // and colours; the null check skips forwarding then.
        super.setFont(f);
        if (textField != null) {
            textField.setFont(f);
        }
    }
    public final void setTextEditable(boolean editable) {
        textField.setEditable(editable);
    }
    public void setBackground(Color col) {
        super.setBackground(col);
        if (textField != null) {
            textField.setBackground(col);
        }
    }
    public void setForeground(Color col) {
        super.setForeground(col);
        if (textField != null) {
            textField.setForeground(col);
        }
    }
    /**
     * Uses the pattern yyyy-MM-dd.
     */
    public JDate(JComponent component, FocusListener ufl, boolean isGrid) { 
        this("yyyy-MM-dd", component, ufl, isGrid);
    }
    private JDate(String fmt, JComponent component, FocusListener ufl, boolean isGrid) {
        this(fmt, component, ufl, isGrid, (byte) 0);
    }
    /**
     * The byte argument only distinguishes this signature and is not read.
     */
    public JDate(String fmt, JComponent component, FocusListener ufl, boolean isGrid, byte unused) {
        // setPattern runs while dateDocument is still null, so the document is built from the
        // resulting dateFormat a few steps later.
        this.setPattern(fmt);
        editorComponent = new FocusComboBoxEditor(component, ufl, isGrid);
        this.setEditor(editorComponent);
        // Editable must be set before getEditor().getEditorComponent() is cast to the text field
        // that the mask document and handlers attach to.
        this.setEditable(true); 
        textField = (JTextField) getEditor().getEditorComponent();
        textField.setHorizontalAlignment(SwingConstants.LEFT);
        dateDocument = new DateMaskDocument(textField, dateFormat);
        textField.setDocument(dateDocument);
        textField.addFocusListener(new DateFocusHandler(this));
        textField.addKeyListener(new DateEnterKeyListener(this));
        textField.addMouseListener(new DateMouseHandler(this));
        // The date model is installed last, after the editor and document are in place.
        this.setModel(dateModel);
    }
 
    /**
     * Sets the text with the document's validating flag off, then sets the flag to true whatever
     * its previous value was.
     */
    private void setTextQuietly(String strTxt) {
        dateDocument.validating = false;
        textField.setText(strTxt);
        dateDocument.validating = true;
    }
    public final JTextField getTextField() {
        return textField;
    }
    /**
     * The offsets fit the default yyyy-MM-dd layout: with ten characters and segment 3, characters
     * 8 and 9 are selected. Text shorter than end is left unselected, and an unknown segment keeps
     * begin and end at 0.
     */
    public final void selectSegment() {
        if (segment == 0) {
            return;
        }
        String formattedDate = textField.getText();
        int idx = formattedDate.length();
        int begin = 0;
        int end = 0;
        switch (segment) {
        case 1:
            begin = 0;
            end = 5;
            break;
        case 2:
            begin = 5;
            end = 7;
            break;
        case 3:
            begin = 8;
            end = 10;
            break;
        }
        if (idx >= end) {
            textField.select(begin, end);
        }
    }
    /**
     * Shows the date in the field via format2 and selects its pattern-formatted string so getDate
     * can parse it back; null clears the text and marks the editor empty.
     */
    public final void setDate(Date date) {
        if (date != null) {
            setTextQuietly(DateUtil.format2(date, dateFormat));
            if (date != null) {
                this.setSelectedItem(DateUtil.format(date, this.dateFormat.toPattern()));
                this.empty = false;
            } else {
                this.empty = true;
            }
            empty = false;
        } else {
            setTextQuietly("");
            empty = true;
        }
    }
    /**
     * Returns the raw typed text, which can differ from the selected item that getDate parses.
     */
    public final String getText() {
        return textField.getText();
    }
    public final void setChangeListener(BillActionCallbacks cl) {
        changeListener = cl;
    }
    /**
     * Names only the text field; the combo box keeps its own name.
     */
    public void setName(String text) {
        textField.setName(text);
    }
    /**
     * A blank or null pattern falls back to yyyy-MM-dd. An unchanged trimmed pattern returns
     * early, so the model and document keep their current format.
     */
    public final void setPattern(String fmt) {
        if ((fmt == null) || (fmt.length() == 0)) {
            fmt = "yyyy-MM-dd";
        }
        fmt = fmt.trim();
        if ((dateFormat != null) && (dateFormat.toPattern().equals(fmt))) {
            return;
        }
        dateFormat = DateUtil.getDateFormat(fmt);
        dateModel.format = dateFormat;
        if (dateDocument != null) {
            dateDocument.setDateFormat(dateFormat);
        }
    }
    /**
     * Parses the selected item, not the typed text, and throws ParseException if that string does
     * not match the pattern.
     */
    public final Date getDate() throws ParseException {
        if (!empty) {
            return dateFormat.parse(getSelectedItem().toString());
        } else {
            return null;
        }
    } 
    /**
     * Keeps empty in step with every selection call, including calls JComboBox makes itself.
     */
    public void setSelectedItem(Object obj) {
        if (obj == null) {
            empty = true;
        } else {
            empty = false;
        }
        super.setSelectedItem(obj);
    }
    /**
     * When App.canPaint is false, no UI is installed. The Windows variant is chosen only if
     * BillFormSkin.useSkin is set; otherwise a look that is neither Metal nor Motif gets the basic
     * UI.
     */
    public void updateUI() {
        if (!App.canPaint()) {
            return;
        }
        ComboBoxUI cui = (ComboBoxUI) UIManager.getUI(this);
        Object tuui = null;
        if (cui instanceof MetalComboBoxUI) {
            tuui =  new MetalDateComboBoxUI(this);
        } else if (cui instanceof MotifComboBoxUI) {
            tuui =  new MotifDateComboBoxUI(this);
        } else if (BillFormSkin.useSkin) {
            tuui =  new WindowsDateComboBoxUI(this);
        } else {
            tuui =  new BasicDateComboBoxUI(this);
        }        
        this.setUI((ComboBoxUI) tuui);
    }
    private class MetalDateComboBoxUI extends MetalComboBoxUI {
        private JDate owner;
        MetalDateComboBoxUI(JDate date) {
            owner = date;
        }
        protected ComboPopup createPopup() {
            return new DatePopup(owner, comboBox);
        }
    }
    private class MotifDateComboBoxUI extends MotifComboBoxUI {
        private JDate owner;
        MotifDateComboBoxUI(JDate date) {
            owner = date;
        }
        protected ComboPopup createPopup() {
            return new DatePopup(owner, comboBox);
        }
    }
    private class WindowsDateComboBoxUI extends WindowsComboBoxUI {
        private JDate owner;
        WindowsDateComboBoxUI(JDate date) {
            owner = date;
        }
        protected ComboPopup createPopup() {
            return new DatePopup(owner, comboBox);
        }
    }
    private class BasicDateComboBoxUI extends BasicComboBoxUI {
        private JDate owner;
        BasicDateComboBoxUI(JDate date) {
            owner = date;
        }
        protected ComboPopup createPopup() {
            return new DatePopup(owner, comboBox);
        }
        
    }
    /**
     * Static accessors expose private state of the given instance to code outside this class.
     */
    public static BillActionCallbacks getChangeListener(JDate date) {
        return date.changeListener;
    }
 
    public static SimpleDateFormat getDateFormat(JDate date) {
        return date.dateFormat;
    }
    public static JList getSharedList() {
        return sharedList;
    }
 
    /**
     * Replaces the list for all instances and returns it, so it can be assigned inline.
     */
    public static JList setSharedList(JList list) {
        sharedList = list;
        return list;
    }
}
