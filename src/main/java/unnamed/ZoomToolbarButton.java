/*
 * A zoom control for a plan diagram: a main button and an arrow button on a toolbar. Either button
 * opens a popup that holds preset percentages and a custom percent field. Picking a value calls
 * applyZoom on the host set by setHost, closes the popup, and stores the percent in host.zoomProp,
 * so setHost must be called before any value is picked. GeometryUtil.currentRow chooses the mode.
 * In mode 1, only the selected shapes are resized, based on their current geometry. In mode 0, all
 * shapes and the background image are rebuilt from the host's stored originals, and the main
 * button shows the percent.
 */
package unnamed;

import com.vellelia.myerp.billui.JArrowButton;
import com.vellelia.myerp.billui.JUIOptButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

/**
 * One object listens to all of its own widgets and tells them apart by the event source.
 */
public final class ZoomToolbarButton implements ActionListener, FocusListener, KeyListener, MouseListener
{
   public JUIOptButton mainButton;
   private JArrowButton arrowButton;
   private JPopupMenu popupMenu=new JPopupMenu();
   private javax.swing.JButton button25=new javax.swing.JButton("25%");
   private javax.swing.JButton button50=new javax.swing.JButton("50%");
   private javax.swing.JButton button75=new javax.swing.JButton("75%");
   private javax.swing.JButton button125=new javax.swing.JButton("125%");
   private javax.swing.JButton button150=new javax.swing.JButton("150%");
   private javax.swing.JButton button175=new javax.swing.JButton("175%");
   private javax.swing.JButton button200=new javax.swing.JButton("200%");
   private javax.swing.JButton buttonOriginal=new javax.swing.JButton("原始大小");
   private javax.swing.JButton button100=new javax.swing.JButton("100%");
   private javax.swing.JLabel customLabel=new javax.swing.JLabel("自定义");
   private javax.swing.JLabel percentLabel=new javax.swing.JLabel("%");
   private javax.swing.JTextField zoomField=new javax.swing.JTextField();
   private javax.swing.JPanel zoomFieldPanel=new javax.swing.JPanel();
   private javax.swing.JToolBar zoomPopupToolBar=new javax.swing.JToolBar(javax.swing.JToolBar.VERTICAL);       //仅设置方向即可
   /**
    * After setHost, this refers to the same list object as host.selectedShapes, so mode 1 always
    * zooms the host's current selection.
    */
   private ArrayList cells = null;
   private PlanDiagramPanel host;
   public void setHost(PlanDiagramPanel host)
   {
     this.host = host;
     this.cells = host.selectedShapes;
   }
   /**
    * Gets the focus back after each popup action, which moves the focus off the popup.
    */
   private JToggleButton toggleButton;

   public ZoomToolbarButton(javax.swing.JToolBar toolBar,String buttonText,Icon icon,JToggleButton toggleButton)
   {
      this.toggleButton=toggleButton;
      // In mode 1 the main button's label gets "(Z)" and the Alt+Z mnemonic; in mode 0 it shows
      // the plain text.
      if(GeometryUtil.currentRow==1)
      {
         mainButton=new JUIOptButton(null,buttonText+"(Z)",icon,0);
     mainButton.setMnemonic(KeyEvent.VK_Z);
	 mainButton.setToolTipText("Alt_Z");
	mainButton.setOpaque(false);
      }
      if(GeometryUtil.currentRow==0)
        mainButton=new JUIOptButton(null,buttonText,icon,0);
	arrowButton=new JArrowButton(0,mainButton);
        arrowButton.setOpaque(false);
      toolBar.add(mainButton.toComponent());
      toolBar.add(arrowButton);

      mainButton.addActionListener(this);
      mainButton.addMouseListener(this);
      arrowButton.addMouseListener(this);


      popupMenu.add(zoomPopupToolBar);

      zoomPopupToolBar.setPreferredSize(new Dimension(80,200));
      zoomPopupToolBar.setFloatable(false);
      // Mode 0 has ten rows: original size, the seven presets, 100% and the custom field. Mode 1
      // has eight rows and leaves out both 100% entries.
      if(GeometryUtil.currentRow==0)
      {
        zoomPopupToolBar.setLayout(new GridLayout(10,1,0,0));

        zoomPopupToolBar.add(buttonOriginal);
        buttonOriginal.addActionListener(this);
      }
      else
      {
        zoomPopupToolBar.setLayout(new GridLayout(8,1,0,0));
      }
      zoomPopupToolBar.add(button25);
      zoomPopupToolBar.add(button50);
      zoomPopupToolBar.add(button75);
      if(GeometryUtil.currentRow==0)
      {
        zoomPopupToolBar.add(button100);
        button100.addActionListener(this);
      }
      zoomPopupToolBar.add(button125);
      zoomPopupToolBar.add(button150);
      zoomPopupToolBar.add(button175);
      zoomPopupToolBar.add(button200);
      zoomPopupToolBar.add(zoomFieldPanel);

      button25.setOpaque(false);
      button50.setOpaque(false);
      button75.setOpaque(false);
      button125.setOpaque(false);
      button150.setOpaque(false);
      button175.setOpaque(false);
      button200.setOpaque(false);

      button25.setHorizontalAlignment(button25.LEFT);
      button50.setHorizontalAlignment(button25.LEFT);
      button75.setHorizontalAlignment(button25.LEFT);
      button125.setHorizontalAlignment(button25.LEFT);
      button150.setHorizontalAlignment(button25.LEFT);
      button175.setHorizontalAlignment(button25.LEFT);
      button200.setHorizontalAlignment(button25.LEFT);
      buttonOriginal.setHorizontalAlignment(button25.LEFT);
      button100.setHorizontalAlignment(button25.LEFT);

      button25.addActionListener(this);
      button50.addActionListener(this);
      button75.addActionListener(this);
      button125.addActionListener(this);
      button150.addActionListener(this);
      button175.addActionListener(this);
      button200.addActionListener(this);

      zoomFieldPanel.setLayout(new BorderLayout());
      zoomFieldPanel.add(customLabel,BorderLayout.WEST);
      zoomFieldPanel.add(zoomField,BorderLayout.CENTER);

      zoomField.setBackground(Color.white);
      zoomFieldPanel.add(percentLabel,BorderLayout.EAST);
      zoomField.setHorizontalAlignment(zoomField.RIGHT);

      // When the field gains focus, its text is selected so that typing replaces the current
      // percent.
      zoomField.addFocusListener(this);


      zoomField.setToolTipText("输入缩放比例，并按CTRL_Enter");

      // Pressing Enter in the field applies the typed percent; see keyPressed.
      zoomField.addKeyListener(this);
   }
   public void mouseClicked(MouseEvent e)
   {
        // A click on either enabled part opens the popup just below the main button.
        if((e.getSource()==mainButton&&mainButton.isEnabled())||(e.getSource()==arrowButton&&arrowButton.isEnabled()))
        {
          popupMenu.show(mainButton.toComponent(),0,mainButton.getHeight());
          toggleButton.requestFocus();
        }
   }
   public void mouseEntered(MouseEvent e)
   {
        // Hovering over either part highlights both, so the two buttons look like one split
        // button.
        if(e.getSource()==mainButton)
        {
      mainButton.getModel().setRollover(true);
      arrowButton.getModel().setRollover(true);
        }
        if(e.getSource()==arrowButton)
        {
      mainButton.getModel().setRollover(true);
      arrowButton.getModel().setRollover(true);
        }
    }

     public void mouseExited(MouseEvent e)
    {
        // Leaving either part removes the highlight from both.
        if(e.getSource()==mainButton)
        {
            mainButton.getModel().setRollover(false);
            arrowButton.getModel().setRollover(false);
        }
        if(e.getSource()==arrowButton)
        {
             mainButton.getModel().setRollover(false);
            arrowButton.getModel().setRollover(false);
        }
    }
    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {

    }
    public void actionPerformed(ActionEvent e)
    {
        // Activating the main button opens the popup, just as a mouse click does.
        if(e.getSource()==mainButton&&mainButton.isEnabled())
        {
          popupMenu.show(mainButton.toComponent(),0,mainButton.getHeight());
          toggleButton.requestFocus();
        }
        // Every preset follows the same steps: in mode 0 show the percent on the main button,
        // apply the zoom, hide the popup, give the focus back, and store the percent in
        // host.zoomProp.
        if(e.getSource()==button25)
        {
          if(GeometryUtil.currentRow==0)
            mainButton.setText("25%");
          applyZoom(25);
          popupMenu.setVisible(false);
          toggleButton.requestFocus();
          this.host.zoomProp=25;
        }
        if(e.getSource()==button50)
        {
          if(GeometryUtil.currentRow==0)
            mainButton.setText("50%");
          applyZoom(50);
          popupMenu.setVisible(false);
          toggleButton.requestFocus();
          this.host.zoomProp=50;
        }
        if(e.getSource()==button75)
        {
          if(GeometryUtil.currentRow==0)
            mainButton.setText("75%");
          applyZoom(75);
          popupMenu.setVisible(false);
          toggleButton.requestFocus();
          this.host.zoomProp=75;
        }
        if(e.getSource()==button125)
        {
          if(GeometryUtil.currentRow==0)
            mainButton.setText("125%");
          applyZoom(125);
          popupMenu.setVisible(false);
          toggleButton.requestFocus();
          this.host.zoomProp=125;
        }
        if(e.getSource()==button150)
        {
          if(GeometryUtil.currentRow==0)
            mainButton.setText("150%");
          applyZoom(150);
          popupMenu.setVisible(false);
          toggleButton.requestFocus();
          this.host.zoomProp=150;
        }
        if(e.getSource()==button175)
        {
          if(GeometryUtil.currentRow==0)
            mainButton.setText("175%");
          applyZoom(175);
          popupMenu.setVisible(false);
          toggleButton.requestFocus();
          this.host.zoomProp=175;
        }
        if(e.getSource()==button200)
        {
          if(GeometryUtil.currentRow==0)
            mainButton.setText("200%");
          applyZoom(200);
          popupMenu.setVisible(false);
          toggleButton.requestFocus();
          this.host.zoomProp=200;
        }
        // Both the original-size entry and the 100% entry reset the zoom to 100, and they set the
        // main button's label without checking the mode.
        if(e.getSource()==buttonOriginal||e.getSource()==button100)
        {
          mainButton.setText("100%");
          applyZoom(100);
          popupMenu.setVisible(false);
          toggleButton.requestFocus();
          this.host.zoomProp=100;
        }
    }
    /**
     * Mode 1 scales the selected shapes from their current positions and sizes, so repeated zooms
     * add up. Mode 0 recomputes every shape from the host's stored originals, so each zoom
     * replaces the one before it.
     */
    private void applyZoom(int percent)
    {
      if(GeometryUtil.currentRow==1)
      {
        // With no shapes selected, mode 1 changes no geometry but still repaints the host and
        // turns saving on.
        if(cells.size()!=0)
        {
          // A single selected shape keeps its start corner and grows by (percent-100)% of its
          // size. For example, width 80 at 150% moves endX by 40.
          if(cells.size()==1)
          {
            (((BaseShape)cells.get(0))).endX=(((BaseShape)cells.get(0))).endX+(percent-100)*(((BaseShape)cells.get(0))).getWidth()/100;
            (((BaseShape)cells.get(0))).endY=(((BaseShape)cells.get(0))).endY+(percent-100)*(((BaseShape)cells.get(0))).getHeight()/100;
          }
          else if(cells.size()>1)
          {
             // t and s end up as the smallest startX and startY over all selected shapes, which is
             // the group's top-left corner. The pairwise minimums in the loop still cover every
             // index up to the last one.
             int tt=Math.min((((BaseShape)cells.get(0))).startX,(((BaseShape)cells.get(1))).startX);
           int ss=Math.min((((BaseShape)cells.get(0))).startY,(((BaseShape)cells.get(1))).startY);
           int t=tt;
           int s=ss;
           for(int i=1;i<cells.size()-1;i++)
           {
             tt=Math.min((((BaseShape)cells.get(i))).startX,(((BaseShape)cells.get(i+1))).startX);
             ss=Math.min((((BaseShape)cells.get(i))).startY,(((BaseShape)cells.get(i+1))).startY);
             t=Math.min(t,tt);
             s=Math.min(s,ss);
           }
           // Each shape's start and end move away from the group corner by (percent-100)% of its
           // offset, using integer math. Then its end moves by the same share of getWidth and
           // getHeight. For example, an offset of 15 at 50% gives -750/100, a move of -7.
           for(int i=0;i<cells.size();i++)
           {
              int w=(((BaseShape)cells.get(i))).startX-t;
              int h=(((BaseShape)cells.get(i))).startY-s;

              (((BaseShape)cells.get(i))).startX=(((BaseShape)cells.get(i))).startX+(percent-100)*w/100;
              (((BaseShape)cells.get(i))).startY=(((BaseShape)cells.get(i))).startY+(percent-100)*h/100;
              (((BaseShape)cells.get(i))).endX=(((BaseShape)cells.get(i))).endX+(percent-100)*w/100;
              (((BaseShape)cells.get(i))).endY=(((BaseShape)cells.get(i))).endY+(percent-100)*h/100;

              (((BaseShape)cells.get(i))).endX=(((BaseShape)cells.get(i))).endX+(percent-100)*(((BaseShape)cells.get(i))).getWidth()/100;
              (((BaseShape)cells.get(i))).endY=(((BaseShape)cells.get(i))).endY+(percent-100)*(((BaseShape)cells.get(i))).getHeight()/100;
           }
          }
        }
        // After the repaint, the host is hidden and shown again; only mode 1 turns saving on.
        this.host.repaint();
        this.host.setVisible(false);
        this.host.setVisible(true);
        this.host.setSaveEnabled(true);
      }
      if(GeometryUtil.currentRow==0)
      {
        // With no shapes, mode 0 changes nothing, and the background image is not rescaled either.
        if(this.host.shapes.size()!=0)
        {
          // Each shape's start and size are rebuilt from host.xPositions, yPositions, widths and
          // heights scaled by percent, so 100 restores the stored layout. For example, x 120 at
          // 50% gives startX 60.
          for(int i=0;i<this.host.shapes.size();i++)
          {
              Font f=(this.host.shapes.get(i)).font;
              // Fonts change by one point per 10% from the stored size, using integer division.
              // For example, 150% adds 5 points, 75% takes away 2 (25/10), and 100% restores the
              // stored size.
              if(percent<100)
              {
                if(f.getSize()>f.getSize()-10)
                  (this.host.shapes.get(i)).font=new Font(f.getFamily(),f.getStyle(),this.host.fontSizes.get(i)-(100-percent)/10);
              }
              else if(percent>100)
                (this.host.shapes.get(i)).font=new Font(f.getFamily(),f.getStyle(),this.host.fontSizes.get(i)+(percent-100)/10);
              else
                (this.host.shapes.get(i)).font=new Font(f.getFamily(),f.getStyle(),this.host.fontSizes.get(i));
             (this.host.shapes.get(i)).startX=this.host.xPositions.get(i)*percent/100;
             (this.host.shapes.get(i)).startY=this.host.yPositions.get(i)*percent/100;
             (this.host.shapes.get(i)).endX=(this.host.xPositions.get(i)+this.host.widths.get(i))*percent/100;
             (this.host.shapes.get(i)).endY=(this.host.yPositions.get(i)+this.host.heights.get(i))*percent/100;

             (this.host.shapes.get(i)).endX=(this.host.shapes.get(i)).startX+this.host.widths.get(i)*percent/100;
             (this.host.shapes.get(i)).endY=(this.host.shapes.get(i)).startY+this.host.heights.get(i)*percent/100;
          }
          // The background image's rectangle is scaled from originalImageAttrs in the same way and
          // written back into imageAttrs as strings.
          int ix=this.host.originalImageAttrs.get("image_startx")*percent/100;
          int iy=this.host.originalImageAttrs.get("image_starty")*percent/100;
          int w=this.host.originalImageAttrs.get("image_width")*percent/100;
          int h=this.host.originalImageAttrs.get("image_height")*percent/100;
          this.host.imageAttrs.put("image_startx",ix+"");
          this.host.imageAttrs.put("image_starty",iy+"");
          this.host.imageAttrs.put("image_width",w+"");
          this.host.imageAttrs.put("image_height",h+"");
        this.host.repaint();
        this.host.setVisible(false);
        this.host.setVisible(true);
        }
      }
    }
    /**
     * Enter applies the field's whole text as the percent. Text that is not an integer makes
     * parseInt throw NumberFormatException, so no zoom is applied and zoomProp keeps its value.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == e.VK_ENTER && e.getSource() == zoomField) {

            int percent = Integer.parseInt(zoomField.getText());
            applyZoom(percent);
            popupMenu.setVisible(false);
            toggleButton.requestFocus();
            // As with the presets, only mode 0 shows the typed percent on the main button.
            if(GeometryUtil.currentRow==0)
              mainButton.setText(percent + "%");
            this.host.zoomProp=percent;
        }
    }
    public void keyReleased(KeyEvent e) {
    }
    public void keyTyped(KeyEvent e) {
    }
    public void focusGained(FocusEvent e) {
        if (e.getSource() == zoomField) {
            zoomField.selectAll();
        }
    }
    public void focusLost(FocusEvent e) {
    }
}
