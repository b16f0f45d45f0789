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

/**
 * Combo popup that shows a date picker for a JDate combo instead of a list.
 */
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
		// A new popup view is built on every show, and hide throws it away.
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
					// Empty editor text gives a null date to the picker panel.
					if ((value == null) || (value.isEmpty())){
						picker = null;
					}else{
						picker = DateUtil.getDate(value);
					}
				}catch (Throwable e) {
					e.printStackTrace();
				}
			}else{
				// Editors that are not text fields parse the selected item with the field's own
				// date format.
				picker = JDate.getDateFormat(this.dateField).parse((String) this.comboBox.getSelectedItem());
			}
		}catch (ParseException e){
			picker = DateUtil.getCurrDate();
		}
		this.calendarPanel = new DatePickerPanel((Date) picker);

		this.calendarPanel.addDateChangeListener(this);
		this.popup.add(this.calendarPanel, BorderLayout.CENTER);
		Dimension localDimension = this.calendarPanel.getPreferredSize();

		int j=this.comboBox.getBounds().width;
		int k=this.comboBox.getBounds().height;
		int l=localDimension.width;
		int i1=localDimension.height;
		Point localPoint = new Point();
		Point location=new Point();
      
	      // Assumes the combo is a JDate; anything else throws ClassCastException.
	      JDate dateCombo = (JDate) this.comboBox;
	      // localPoint starts at (0,0). After conversion it holds minus the combo's screen
	      // position, so with the combo at screen (300,200) it becomes (-300,-200). The usable
	      // area below is then in combo coordinates.
	      SwingUtilities.convertPointFromScreen(localPoint,dateCombo);
	      Toolkit localToolkit = Toolkit.getDefaultToolkit();
	      GraphicsConfiguration localObject2 = dateCombo.getGraphicsConfiguration();
	      Rectangle localObject3;
	      // usable screen area, without the screen insets
	      if (localObject2 != null)
	      {
	        Insets localInsets = localToolkit.getScreenInsets(localObject2);
	        localObject3 = ((GraphicsConfiguration)localObject2).getBounds();
	        ((Rectangle)localObject3).width -= localInsets.left + localInsets.right;
	        ((Rectangle)localObject3).height -= localInsets.top + localInsets.bottom;
	        ((Rectangle)localObject3).x += localPoint.x + localInsets.left;
	        ((Rectangle)localObject3).y += localPoint.y + localInsets.top;
	      }
	      else
	      {
	        // Without a graphics configuration the full screen size is used, and no insets are
	        // removed.
	        localObject3 = new Rectangle(localPoint, localToolkit.getScreenSize());
	      }
	      // Starts at (combo width, combo height) with the picker's preferred size. Both x and y
	      // are relative to the combo.
	      Rectangle localRectangle2 = new Rectangle(j, k, l,
	    		  i1);
	      // If the picker would pass the right edge of the usable area, it is right-aligned with
	      // the combo when that fits. Otherwise it is pushed against the area's right edge. In all
	      // other cases it lines up with the combo's left edge.
	      if (l > localObject3.x + ((Rectangle)localObject3).width)
	      {
	        if (l < -((Rectangle)localObject3).x + j)
	          localRectangle2.x = (-l + j);
	        else
	          localRectangle2.x = (((Rectangle)localObject3).x + ((Rectangle)localObject3).width - l);
	      }
	      else
	        localRectangle2.x = 0;
	      // If the picker would pass the bottom edge, it goes above the combo when there is room.
	      // Otherwise it is lifted to touch the bottom edge. In all other cases it stays just
	      // below the combo.
	      if (k + i1 > ((Rectangle)localObject3).y + ((Rectangle)localObject3).height)
	      {
	        if (i1 < -((Rectangle)localObject3).y)
	          localRectangle2.y = (-localRectangle2.height);
	        else
	          localRectangle2.y = (((Rectangle)localObject3).y + ((Rectangle)localObject3).height - i1);
	      }
	      Rectangle localRectangle3 = localRectangle2;
	      Dimension localDimension1 = localRectangle2.getSize();
	      Point localPoint1 = localRectangle3.getLocation();
	      // Minimum, preferred and maximum sizes are all set, so layout cannot resize the picker.
	      this.popup.getScroller().setMaximumSize(localDimension1);
	      this.popup.getScroller().setPreferredSize(localDimension1);
	      this.popup.getScroller().setMinimumSize(localDimension1);
	      this.popup.getList().revalidate();
	      Point popupLocation = localPoint1;
	      popup.show(this.comboBox,popupLocation.x, popupLocation.y);
    }

	public final void hide(){
    if (this.popup != null){
      this.popup.hide();
      this.popup.removeAll();
      this.popup = null;
      this.calendarPanel = null;
    }
  }
  public final void stateChanged(ChangeEvent paramChangeEvent){
	Date localObject=(Date)paramChangeEvent.getSource();
 SimpleDateFormat localSimpleDateFormat=JDate.getDateFormat(this.dateField);
 String localString= localSimpleDateFormat.format((Date)localObject);
	  // An editable combo shows its editor's text, which is why the editor has to be updated as
	  // well.
	  if ((this.comboBox.isEditable()) && (this.comboBox.getEditor() != null)) {
	    this.comboBox.configureEditor(this.comboBox.getEditor(), localString);
	  }
	  this.comboBox.setSelectedItem(localString);
	  // Only a change while selection is enabled closes the popup and notifies the listener. Other
	  // date changes only update the combo text.
	  if ((this.calendarPanel != null) && (this.calendarPanel.selectEnabled))
	  {
	    this.comboBox.setPopupVisible(false);
	    try
	    {
	      if (JDate.getChangeListener(this.dateField) != null)
	    	  JDate.getChangeListener(this.dateField).onClose();
	    }
	    catch (Throwable localThrowable)
	    {
	      // Listener failures are printed, not passed on. The popup is already closed by then.
	      localThrowable.printStackTrace();
	    }
	  }
  }
  public final KeyListener getKeyListener(){
    // This popup installs no key listener.
    return null;
  }
  public final JList getList(){
    if (this.popup != null)
      return this.popup.getList();
    // Before the first show, callers get a single shared list kept by JDate, so this never returns
    // null.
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
  private ComboMouseRouter getMouseHandler()
  {
    // Created once and used as both the mouse listener and the mouse-motion listener.
    if (this.mouseHandler == null)
      this.mouseHandler = new ComboMouseRouter(this, (byte)0);
    return this.mouseHandler;
  }
}
