/*
 * Provides a modal dialog that edits one text label shape on a plan diagram: its text, font
 * family, size, bold and italic style, colour, position, and stacking order in diagram.shapes.
 * Each control's listener writes its change straight into the shape, or reorders diagram.shapes,
 * and then repaints the diagram. OK and Cancel therefore both just hide the dialog, and nothing is
 * rolled back. The layer field holds the shape's current index in diagram.shapes; the four layer
 * buttons read that index and update it. Text and font changes recompute the shape's width from
 * the diagram's font metrics.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * TextLabel Property Editor
 */
public final class TextLabelPropertyDialog extends JDialog implements ActionListener, MouseListener, CaretListener, ChangeListener
{
    /**
     * These are scratch lists used only while one layer move runs. Each move clears them
     * afterwards, so they stay empty between clicks.
     */
    private ArrayList swapBuffer = new ArrayList();
    private ArrayList headItems  = new ArrayList();
    private ArrayList tailItems  = new ArrayList();

    private JButton okButton     = new JButton("确定(O)");
    private JButton cancelButton = new JButton("取消(C)");
    private JButton upButton     = new JButton("上移一层(U)");
    private JButton downButton   = new JButton("下移一层(D)");
    private JButton topButton    = new JButton("置顶(T)");
    private JButton bottomButton = new JButton("置底(B)");

    private JPanel basicPanel  = new JPanel();
    private JPanel locatePanel = new JPanel();
    private JPanel colorPanel  = new JPanel();

    private JComboBox fontCombo;
    private JComboBox sizeCombo;

    private JCheckBox boldBox   = new JCheckBox("粗体");
    private JCheckBox italicBox = new JCheckBox("斜体");

    private JTextField textField  = new JTextField();
    private JTextField layerField = new JTextField();

    private JPanel buttonPanel = new JPanel();
    private JPanel buttonBar = new JPanel();
    private JTabbedPane tabbedPane = new JTabbedPane();

    private JSpinner xSpinner;
    private JSpinner ySpinner;

    /**
     * The diagram's shapes list is reordered in place by the layer buttons. The target shape is
     * mutated directly by every control.
     */
    private PlanDiagramPanel diagram;
    private BaseShape shape;

    public TextLabelPropertyDialog(Window owner, PlanDiagramPanel panel, BaseShape target, int layerIndex)
    {
        super(owner);
        this.diagram = panel;
        this.shape   = target;
        setTitle("文本标签属性设置");
        // The dialog is placed relative to the screen centre. On a 1920x1080 screen the centre is
        // (960,540), so the bounds become (664,369) with size 492x342.
        Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
        int startX = dm.width / 2;
        int startY = dm.height / 2;
        setBounds(startX - 296, startY - 171, 492, 342);
        setModal(true);
        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.setBorder(new TitledBorder(""));
        tabbedPane.addTab("基本属性", basicPanel);
        tabbedPane.addTab("定位", locatePanel);
        JPanel baseOne = new JPanel();
        JPanel baseTwo = new JPanel();
        basicPanel.setLayout(new BorderLayout());
        basicPanel.add(baseOne, BorderLayout.NORTH);
        baseOne.setBorder(new TitledBorder("输入"));
        JLabel textLabel = new JLabel("文本内容：");
        baseOne.setLayout(new BorderLayout());
        baseOne.add(textLabel, BorderLayout.WEST);
        baseOne.add(textField, BorderLayout.CENTER);
        textField.setBackground(Color.white);
        // Every control starts from the target's current values.
        textField.setText(target.text);
        basicPanel.add(baseTwo, BorderLayout.CENTER);
        JPanel style = new JPanel();
        JPanel styleLineflag = new JPanel();
        JPanel styleLineWidth = new JPanel();
        JPanel styleText = new JPanel();
        JPanel font = new JPanel();
        JPanel color = new JPanel();
        baseTwo.setLayout(new BorderLayout());
        baseTwo.add(style, BorderLayout.NORTH);
        style.setBorder(new TitledBorder("文本样式"));
        style.setLayout(new BorderLayout());
        style.add(styleLineflag, BorderLayout.WEST);
        styleLineflag.setLayout(new BorderLayout());
        styleLineflag.add(font, BorderLayout.WEST);
        JLabel labelOne   = new JLabel("字体");
        JLabel labelTwo   = new JLabel("字体大小");
        JLabel labelThree = new JLabel("字形");
        JLabel labelFour  = new JLabel("字体颜色");
        font.setLayout(new GridLayout(4, 1, 5, 5));
        font.add(labelOne);
        font.add(labelTwo);
        font.add(labelThree);
        font.add(labelFour);
        styleLineflag.add(color, BorderLayout.CENTER);
        color.setLayout(new GridLayout(4, 1, 5, 5));
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String fontSet[] = ge.getAvailableFontFamilyNames();
        fontCombo = new JComboBox(fontSet);
        fontCombo.setSelectedItem(target.font.getFamily());
        fontCombo.addActionListener(this);
        color.add(fontCombo);
        // The size combo holds "0" to "199", so a selected index equals a point size. The code
        // reads sizes with getSelectedIndex, never by parsing the item.
        String fontSize[] = new String[200];
        for(int i = 0; i < 200; i++)
        {
            fontSize[i] = java.lang.Integer.toString(i);
        }
        sizeCombo = new JComboBox(fontSize);
        // Shape height maps to a point size as height*3/4: a height of 24 selects 18. A height of
        // 267 or more gives an index of 200 or more, which setSelectedIndex rejects with
        // IllegalArgumentException.
        int defaultSelect = target.getHeight() * 3 / 4;
        sizeCombo.setSelectedIndex(defaultSelect);
        sizeCombo.addActionListener(this);
        color.add(sizeCombo);
        styleText.setLayout(new GridLayout(1, 2));
        styleText.add(boldBox);
        // The style is compared against exact values, so BOLD|ITALIC has to be listed for both
        // boxes.
        if(target.font.getStyle() == Font.BOLD || target.font.getStyle() == (Font.BOLD | Font.ITALIC))
        {
            boldBox.setSelected(true);
        }
        boldBox.addActionListener(this);
        styleText.add(italicBox);
        if(target.font.getStyle() == Font.ITALIC || target.font.getStyle() == (Font.BOLD | Font.ITALIC))
        {
            italicBox.setSelected(true);
        }
        italicBox.addActionListener(this);
        color.add(styleText);
        // This panel has no layout manager, so the colour swatch is positioned by setBounds at
        // (10,0) with size 60x20.
        styleLineWidth.setLayout(null);
        styleLineWidth.add(colorPanel);
        colorPanel.setBounds(10, 0, 60, 20);
        colorPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        colorPanel.setBackground(target.lineColor);
        // Clicking the swatch opens the colour chooser in mouseClicked.
        colorPanel.addMouseListener(this);
        color.add(styleLineWidth);
        textField.addCaretListener(this);
        JPanel locatePanel1 = new JPanel();
        JPanel locatePanel2 = new JPanel();
        locatePanel.setLayout(new BorderLayout());
        locatePanel.add(locatePanel1, BorderLayout.WEST);
        locatePanel1.setLayout(new BorderLayout());
        locatePanel1.add(locatePanel2, BorderLayout.NORTH);
        locatePanel2.setBorder(new TitledBorder("位置与尺寸"));
        locatePanel2.setLayout(new GridLayout(1, 4, 0, 10));
        JLabel positionXlabel = new JLabel("横坐标");
        JLabel positionYlabel = new JLabel("纵坐标");
        locatePanel2.add(positionXlabel);
        positionXlabel.setHorizontalAlignment(SwingConstants.CENTER);
        // SpinnerNumberModel throws IllegalArgumentException when the start value lies outside
        // 0..10000. The same holds for startY below.
        SpinnerNumberModel modelx = new SpinnerNumberModel(target.startX, 0, 10000, 1);
        xSpinner = new JSpinner(modelx);
        xSpinner.addChangeListener(this);
        locatePanel2.add(xSpinner);
        locatePanel2.add(positionYlabel);
        positionYlabel.setHorizontalAlignment(SwingConstants.CENTER);
        SpinnerNumberModel modely = new SpinnerNumberModel(target.startY, 0, 10000, 1);
        ySpinner = new JSpinner(modely);
        ySpinner.addChangeListener(this);
        locatePanel2.add(ySpinner);
        JPanel locatePanel3 = new JPanel();
        JPanel stage = new JPanel();
        JPanel layer = new JPanel();
        JPanel layerNum = new JPanel();
        JPanel upOrdown = new JPanel();
        locatePanel1.add(locatePanel3, BorderLayout.CENTER);
        locatePanel3.setLayout(new BorderLayout());
        locatePanel3.add(stage, BorderLayout.NORTH);
        stage.setBorder(new TitledBorder("叠放顺序"));
        stage.setLayout(new BorderLayout());
        stage.add(layer, BorderLayout.NORTH);
        layer.setBorder(new TitledBorder(""));
        layer.setPreferredSize(new Dimension(300, 35));
        JLabel labelFront        = new JLabel("当前图层位于第");
        JLabel labelRear         = new JLabel("层");
        layer.setLayout(null);
        layer.add(labelFront);
        labelFront.setBounds(10, 5, 100, 25);
        layer.add(layerField);
        layerField.setBounds(105, 8, 40, 18);
        layerField.setHorizontalAlignment(JTextField.RIGHT);
        // layerIndex must be the shape's index in diagram.shapes, because every layer button works
        // from this number.
        layerField.setText("" + layerIndex);
        layerField.setBackground(Color.white);
        // The field is disabled so that only the layer buttons can change the index it tracks.
        layerField.setEnabled(false);
        layer.add(labelRear);
        labelRear.setBounds(150, 5, 20, 25);
        stage.add(upOrdown, BorderLayout.CENTER);
        upOrdown.setBorder(new TitledBorder(""));
        upOrdown.setLayout(new BorderLayout());
        upOrdown.add(layerNum, BorderLayout.WEST);
        layerNum.setLayout(new GridLayout(2, 2, 10, 10));
        layerNum.add(upButton);
        upButton.setMnemonic(KeyEvent.VK_U);
        upButton.addActionListener(this);
        layerNum.add(downButton);
        downButton.setMnemonic(KeyEvent.VK_D);
        downButton.addActionListener(this);
        layerNum.add(topButton);
        topButton.setMnemonic(KeyEvent.VK_T);
        topButton.addActionListener(this);
        layerNum.add(bottomButton);
        bottomButton.setMnemonic(KeyEvent.VK_B);
        bottomButton.addActionListener(this);
        add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.setBorder(new TitledBorder(""));
        buttonPanel.add(buttonBar, BorderLayout.EAST);
        buttonBar.setLayout(new GridLayout(1, 2, 10, 10));
        buttonBar.add(okButton);
        okButton.setMnemonic(KeyEvent.VK_O);
        okButton.addActionListener(this);
        buttonBar.add(cancelButton);
        cancelButton.setMnemonic(KeyEvent.VK_C);
        cancelButton.addActionListener(this);
    }

    public final void actionPerformed(ActionEvent ae)
    {
        if(ae.getSource() == upButton)
        {
            // swap the current layer with the one above it
            if(Integer.parseInt(layerField.getText()) != diagram.shapes.size() - 1)
            {
                // The list is rebuilt as head (indices below n), then elements n+1 and n swapped,
                // then the tail from n+2. With 5 shapes and n=1 this gives s0,s2,s1,s3,s4, and the
                // field becomes 2. When the shape is already on top (size-1), the guard above
                // skips the move.
                for(int i = 0; i < Integer.parseInt(layerField.getText()); i++)
                {
                    this.headItems.add(diagram.shapes.get(i));
                }
                for(int i = Integer.parseInt(layerField.getText()) + 2; i < diagram.shapes.size(); i++)
                {
                    this.tailItems.add(diagram.shapes.get(i));
                }
                this.swapBuffer.add(diagram.shapes.get(Integer.parseInt(layerField.getText()) + 1));
                this.swapBuffer.add(diagram.shapes.get(Integer.parseInt(layerField.getText())));
                diagram.shapes.clear();
                diagram.shapes.addAll(headItems);
                diagram.shapes.addAll(swapBuffer);
                diagram.shapes.addAll(tailItems);
                this.headItems.clear();
                this.tailItems.clear();
                this.swapBuffer.clear();
                // The field is kept equal to the shape's new index so the next move starts from
                // the right place.
                layerField.setText(Integer.toString(Integer.parseInt(layerField.getText()) + 1));
             }
             diagram.repaint();
         }

         if(ae.getSource() == downButton)
         {
             // swap the current layer with the one below it
             if(Integer.parseInt(layerField.getText()) != 0)
             {
                 // The head stops before n-1. With 5 shapes and n=2 this gives s0,s2,s1,s3,s4, and
                 // the field becomes 1. At index 0 the guard skips the move.
                 for(int i = 0; i < Integer.parseInt(layerField.getText()) - 1; i++)
                 {
                     this.headItems.add(diagram.shapes.get(i));
                 }
                 for(int i = Integer.parseInt(layerField.getText()) + 1; i < diagram.shapes.size(); i++)
                 {
                     this.tailItems.add(diagram.shapes.get(i));
                 }
                 this.swapBuffer.add(diagram.shapes.get(Integer.parseInt(layerField.getText())));
                 this.swapBuffer.add(diagram.shapes.get(Integer.parseInt(layerField.getText()) - 1));
                 diagram.shapes.clear();
                 diagram.shapes.addAll(headItems);
                 diagram.shapes.addAll(swapBuffer);
                 diagram.shapes.addAll(tailItems);
                 this.headItems.clear();
                 this.tailItems.clear();
                 this.swapBuffer.clear();
                 layerField.setText(Integer.toString(Integer.parseInt(layerField.getText()) - 1));
              }
             diagram.repaint();
          }

          if(ae.getSource() == topButton)
          {
              if(Integer.parseInt(layerField.getText()) != diagram.shapes.size() - 1)
              {
                  // The entry at the layer index is removed by equality, and this.shape is then
                  // appended. This step expects that entry to be this.shape. The repaint below
                  // runs whether or not a move happened.
                  diagram.shapes.remove(diagram.shapes.get(Integer.parseInt(layerField.getText())));
                  diagram.shapes.add(this.shape);
                  // After the append, the shape sits at the last index.
                  layerField.setText(Integer.toString(diagram.shapes.size() - 1));
              }
              diagram.repaint();
          }

          if(ae.getSource() == bottomButton)
          {
              if(Integer.parseInt(layerField.getText()) != 0)
              {
                  // The shape is removed, the remaining shapes are copied out, and the list is
                  // rebuilt with the shape first: [s0,s1,S,s3] with n=2 becomes [S,s0,s1,s3].
                  diagram.shapes.remove(diagram.shapes.get(Integer.parseInt(layerField.getText())));
                  this.swapBuffer.addAll(diagram.shapes);
                  diagram.shapes.clear();
                  diagram.shapes.add(this.shape);
                  diagram.shapes.addAll(swapBuffer);
                  this.swapBuffer.clear();
              }
              // The field is set to 0 even when the shape was already at the bottom.
              layerField.setText(Integer.toString(0));
              diagram.repaint();
          }

          if(ae.getSource() == fontCombo)
          {
              // A family change keeps the shape's stored size. Width, however, is measured with
              // the size combo's index, which the next line uses.
              shape.font = new Font(fontCombo.getSelectedItem().toString(), shape.font.getStyle(), shape.font.getSize());
              Font f = new Font(fontCombo.getSelectedItem().toString(), shape.font.getStyle(), sizeCombo.getSelectedIndex());
              FontMetrics fm = diagram.getFontMetrics(f);
              // The width becomes the pixel width of the text in the measured font, so the shape's
              // bounds follow the text.
              shape.setWidth(fm.stringWidth(shape.text));
              diagram.repaint();
          }

          if(ae.getSource() == sizeCombo)
          {
              shape.font = new Font(shape.font.getFamily(), shape.font.getStyle(), sizeCombo.getSelectedIndex());
              // The height is size*4/3, the inverse of the constructor's mapping: size 18 gives
              // height 24. The round trip is not exact, because size 10 gives height 13, and
              // 13*3/4 is 9.
              shape.SetHeigth((sizeCombo.getSelectedIndex() << 2) / 3);
              Font f = new Font(fontCombo.getSelectedItem().toString(), shape.font.getStyle(), sizeCombo.getSelectedIndex());
              FontMetrics fm = diagram.getFontMetrics(f);
              shape.setWidth(fm.stringWidth(shape.text));
              diagram.repaint();
          }

          if(ae.getSource() == boldBox || ae.getSource() == italicBox)
          {
              // All four checks run in order and the last one that matches wins. With both boxes
              // ticked, the third check replaces the first two with BOLD|ITALIC.
              if(boldBox.isSelected())
                  shape.font = new Font(shape.font.getFamily(), Font.BOLD, shape.font.getSize());
              if(italicBox.isSelected())
                  shape.font = new Font(shape.font.getFamily(), Font.ITALIC, shape.font.getSize());
              if(boldBox.isSelected() && italicBox.isSelected())
                  shape.font = new Font(shape.font.getFamily(), Font.ITALIC | Font.BOLD, shape.font.getSize());
              if(!boldBox.isSelected() && !italicBox.isSelected())
                  shape.font = new Font(shape.font.getFamily(), Font.PLAIN, shape.font.getSize());
              Font f = new Font(fontCombo.getSelectedItem().toString(), shape.font.getStyle(), sizeCombo.getSelectedIndex());
              FontMetrics fm = diagram.getFontMetrics(f);
              shape.setWidth(fm.stringWidth(shape.text));
              diagram.repaint();
          }

          // OK and Cancel both only hide the dialog. Every change has already been applied to the
          // shape, so Cancel does not undo anything.
          if(ae.getSource() == okButton)
          {
              setVisible(false);
          }
          if(ae.getSource() == cancelButton)
          {
              setVisible(false);
          }
     }

     public final void mouseClicked(MouseEvent e)
     {
         if(e.getSource() == colorPanel)
         {
             // showDialog returns null when the chooser is cancelled, which leaves both the swatch
             // and the shape unchanged.
             Color color = JColorChooser.showDialog(this, "字体颜色修改", shape.lineColor);
             if(color != null)
             {
                 colorPanel.setBackground(color);
                 // The chosen colour is stored in lineColor, the same field the swatch was filled
                 // from.
                 shape.lineColor = color;
                 diagram.repaint();
             }
         }
     }

     /**
      * These empty handlers are required by MouseListener; only clicks are used.
      */
     public final void mouseEntered(MouseEvent e) { }

     public final void mouseExited(MouseEvent e) { }

     public final void mousePressed(MouseEvent e) { }

     public final void mouseReleased(MouseEvent e) { }

     public final void stateChanged(ChangeEvent ce)
     {
         // move the shape, keeping its size
         if(ce.getSource() == xSpinner)
         {
             // The start moves to the spinner value and the end moves by the same delta, so the
             // size is kept. For example, startX 100 and endX 180 moved to 120 gives a delta of 20
             // and endX 200, keeping the width of 80.
             int newX = ((Integer)xSpinner.getValue()).intValue();
             int okX  = newX - shape.startX;
             shape.startX = newX;
             shape.endX   = shape.endX + okX;
             diagram.repaint();
        }
        if(ce.getSource() == ySpinner)
        {
            int newY = ((Integer)ySpinner.getValue()).intValue();
            int okY = newY - shape.startY;
            shape.startY = newY;
            shape.endY = shape.endY + okY;
            diagram.repaint();
        }
    }

    public final void caretUpdate(CaretEvent e)
    {
        // CaretListener fires on every caret move, not only on edits. The text and width are
        // therefore recomputed even when the user just moves the cursor.
        shape.setText(textField.getText());
        // The width is measured with the current combo selections, and the size comes from the
        // size combo's index.
        Font f = new Font(fontCombo.getSelectedItem().toString(), shape.font.getStyle(), sizeCombo.getSelectedIndex());
        FontMetrics fm = diagram.getFontMetrics(f);
        shape.setWidth(fm.stringWidth(shape.text));
        diagram.repaint();
    }
}
