/*
 * Label that shows the current date beside the today icon. Its tooltip shows the date passed in,
 * and getDate returns that same date. Painting is skipped entirely when App.canPaint() is false.
 * When markIcon is set and the label is enabled, that icon is drawn centred over the label. The
 * two date formats are static and shared by every instance.
 */
package unnamed;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.ui.override.JYIGOLabel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.SwingConstants;

final class TodayLabel extends JYIGOLabel
{
  private static Icon todayIcon = ImageLoader.getTodayIcon();
  private java.util.Date date = null;
  private Icon markIcon = null;
  private static SimpleDateFormat dateFormat = DateUtil.getDateFormat("yyyy-MM-dd");
  private static SimpleDateFormat dayFormat = DateUtil.getDateFormat("d");

  /**
   * The boolean parameter is not read.
   */
  public TodayLabel(java.util.Date date, boolean unused)
  {
    setPreferredSize(new Dimension(40, 20));
    setToolTipText(dateFormat.format(date));
    this.date = date;
    // The text is formatted once, at construction, from the current time rather than the date
    // argument, so it does not change later.
    setText("Today:" + dateFormat.format(new java.util.Date()));
    setIcon(todayIcon);
    setHorizontalAlignment(SwingConstants.LEFT);
  }

  public final java.util.Date getDate()
  {
    return this.date;
  }

  @Override
  public final void paint(Graphics g)
  {
    if (!App.canPaint())
      return;

    super.paint(g);

    if ((this.markIcon != null) && (isEnabled()))
    {
      // Centring example: a width of 40 with a 16-pixel icon gives x = 12; a height of 20 with a
      // 16-pixel icon gives y = 2.
      int x = (getWidth() - this.markIcon.getIconWidth()) / 2;
      int y = (getHeight() - this.markIcon.getIconHeight()) / 2;
      this.markIcon.paintIcon(this, g, x, y);
    }
  }
}
