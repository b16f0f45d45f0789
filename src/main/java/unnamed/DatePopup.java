/*
 * Supplies a combo box's dropdown as a calendar picker. show reads the current text or selected
 * item into a Date, builds a DatePickerPanel inside a new ComboPopupView, and places it below the
 * combo, moving it left or above when it would leave the usable screen. The popup listens to the
 * panel, and stateChanged writes each picked date back to the combo as formatted text. It closes
 * the popup and calls the field's close listener only when the panel's selectEnabled flag is set.
 * hide discards the view and panel, so each show rebuilds them, while one mouse router is created
 * lazily and reused.
 */
package unnamed;

import com.vellelia.myerp.billform.inplace.JDate;
import com.vellelia.myerp.common.DateUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.ComboPopup;

public final class DatePopup  implements ChangeListener, ComboPopup
{
	private DatePickerPanel calendarPanel;
	private ComboMouseRouter mouseHandler;
	private JDate dateField;
	JComboBox comboBox;
	ComboPopupView popup;

	public DatePopup(JDate date,JComboBox comboBox)
	{
		this.dateField = date;
		this.comboBox = null;
		this.popup = null;
		this.calendarPanel = null;
		this.comboBox=comboBox;
	}

	public final void show(){
		this.popup = new ComboPopupView(this, this.comboBox);
		this.popup.setLayout(new BorderLayout());
		this.popup.setBorder(BorderFactory.createEmptyBorder());
		Object picker = null;
		try
		{
			Component editor = this.comboBox.getEditor().getEditorComponent();
			if ((editor instanceof JTextField)) {
				try {
					String value = ((JTextField) editor).getText();
					// A null or empty editor text gives the picker panel a null date rather than
					// the current date.
					if ((value == null) || (value.isEmpty())){
						picker = null;
					}else{
						picker = DateUtil.getDate(value);
					}
				}catch (Throwable e) {
					// Any failure inside DateUtil.getDate is only printed, leaving the picker date
					// null.
					e.printStackTrace();
				}
			}else{
				// A non-text editor falls back to the selected item, parsed with the field's own
				// format; a ParseException lands in the outer catch and uses the current date.
				picker = JDate.getDateFormat(this.dateField).parse((String) this.comboBox.getSelectedItem());
			}
		}catch (ParseException e){
			picker = DateUtil.getCurrDate();
		}
		this.calendarPanel = new DatePickerPanel((Date) picker);

		this.calendarPanel.addDateChangeListener(this);
		this.popup.add(this.calendarPanel, BorderLayout.CENTER);
		Dimension pickerSize = this.calendarPanel.getPreferredSize();

		int comboWidth=this.comboBox.getBounds().width;
		int comboHeight=this.comboBox.getBounds().height;
		int pickerWidth=pickerSize.width;
		int pickerHeight=pickerSize.height;
		Point screenOffset = new Point();
		Point location=new Point();
      
	      // The combo passed to the constructor must itself be a JDate, or this cast fails.
	      JDate dateCombo = (JDate) this.comboBox;
	      // screenOffset starts at (0,0). After conversion it holds minus the combo's screen
	      // position, so with the combo at screen (300,200) it becomes (-300,-200). The usable
	      // area below is then in combo coordinates.
	      SwingUtilities.convertPointFromScreen(screenOffset,dateCombo);
	      Toolkit toolkit = Toolkit.getDefaultToolkit();
	      GraphicsConfiguration graphicsConfig = dateCombo.getGraphicsConfiguration();
	      Rectangle usableArea;
	      // usable screen area, without the screen insets
	      if (graphicsConfig != null)
	      {
	        // With a 40-pixel bar at the bottom, insets.bottom is 40 and the height shrinks by 40;
	        // adding screenOffset moves the area into combo coordinates.
	        Insets insets = toolkit.getScreenInsets(graphicsConfig);
	        usableArea = graphicsConfig.getBounds();
	        usableArea.width -= insets.left + insets.right;
	        usableArea.height -= insets.top + insets.bottom;
	        usableArea.x += screenOffset.x + insets.left;
	        usableArea.y += screenOffset.y + insets.top;
	      }
	      else
	      {
	        // Without a graphics configuration the whole default screen size is used, with no
	        // insets.
	        usableArea = new Rectangle(screenOffset, toolkit.getScreenSize());
	      }
	      // y starts at comboHeight, just below the combo, and stays there unless the picker won't
	      // fit; x is always reassigned below.
	      Rectangle bounds = new Rectangle(comboWidth, comboHeight, pickerWidth,
	    		  pickerHeight);
	      // usableArea.x + width is the room from the combo's left edge to the screen's right
	      // edge. Screen 1920 wide, combo at x 1800 and 100 wide, picker 250: room is 120, so it
	      // doesn't fit; room to the left is 1900, so x = 100 - 250 = -150, aligning the picker's
	      // right edge with the combo's.
	      if (pickerWidth > usableArea.x + usableArea.width)
	      {
	        if (pickerWidth < -usableArea.x + comboWidth)
	          bounds.x = (-pickerWidth + comboWidth);
	        else
	          bounds.x = (usableArea.x + usableArea.width - pickerWidth);
	      }
	      else
	        bounds.x = 0;
	      // Screen 1080 high, combo at y 900 and 25 high, picker 200: 225 exceeds the 180 below,
	      // and 200 < 900 above, so y = -200 and the picker sits directly over the combo.
	      if (comboHeight + pickerHeight > usableArea.y + usableArea.height)
	      {
	        if (pickerHeight < -usableArea.y)
	          bounds.y = (-bounds.height);
	        else
	          bounds.y = (usableArea.y + usableArea.height - pickerHeight);
	      }
	      Dimension size = bounds.getSize();
	      Point popupLocation = bounds.getLocation();
	      // Giving the scroller the same minimum, preferred and maximum size leaves layout no room
	      // to change the picker's size.
	      this.popup.getScroller().setMaximumSize(size);
	      this.popup.getScroller().setPreferredSize(size);
	      this.popup.getScroller().setMinimumSize(size);
	      this.popup.getList().revalidate();
	      // The location is relative to the combo box, the same frame the bounds were computed in.
	      popup.show(this.comboBox,popupLocation.x, popupLocation.y);
    }

	public final void hide(){
    // The null check makes repeated hide calls harmless, and clearing popup makes isVisible report
    // false afterwards.
    if (this.popup != null){
      this.popup.hide();
      this.popup.removeAll();
      this.popup = null;
      this.calendarPanel = null;
    }
  }
  /**
   * The event source is the picked Date itself, not the panel.
   */
  public final void stateChanged(ChangeEvent e){
	Date date=(Date)e.getSource();
 SimpleDateFormat dateFormat=JDate.getDateFormat(this.dateField);
 String text= dateFormat.format(date);
	  // An editable combo displays its editor's content, so the editor must get the text as well
	  // as the selected item.
	  if ((this.comboBox.isEditable()) && (this.comboBox.getEditor() != null)) {
	    this.comboBox.configureEditor(this.comboBox.getEditor(), text);
	  }
	  this.comboBox.setSelectedItem(text);
	  if ((this.calendarPanel != null) && (this.calendarPanel.selectEnabled))
	  {
	    this.comboBox.setPopupVisible(false);
	    try
	    {
	      // Listener failures are only printed; the popup has already been closed.
	      if (JDate.getChangeListener(this.dateField) != null)
	    	  JDate.getChangeListener(this.dateField).onClose();
	    }
	    catch (Throwable ex)
	    {
	      ex.printStackTrace();
	    }
	  }
  }
  public final KeyListener getKeyListener(){
    return null;
  }
  /**
   * While open, the view's list is returned; otherwise a JList shared through JDate is created on
   * first need.
   */
  public final JList getList(){
    if (this.popup != null)
      return this.popup.getList();
    if (JDate.getSharedList() == null)
    	JDate.setSharedList(new JList());
    return JDate.getSharedList();
  }
  public final MouseListener getMouseListener(){
    return getMouseHandler();
  }
  public final MouseMotionListener getMouseMotionListener(){
    return getMouseHandler();
  }
  public final boolean isVisible(){
    if (this.popup != null)
      return this.popup.isVisible();
    return false;
  }
  public final void uninstallingUI(){
  }
  protected final void togglePopup()
  {
    if (isVisible())
    {
      hide();
    }
    else
      show();
  }
  /**
   * One router serves as both the mouse and mouse-motion listener.
   */
  private ComboMouseRouter getMouseHandler()
  {
    if (this.mouseHandler == null)
      this.mouseHandler = new ComboMouseRouter(this, (byte)0);
    return this.mouseHandler;
  }
}
