/*
 * When the mouse is released over the owning calendar panel and a date is selected, this listener
 * sends a change event to the panel's listeners with that date as its source. It then writes the
 * same date back, first through the setter and then straight to the panel's field.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;

final class ChartMouseReleaseListener extends MouseAdapter
{
  private CalendarPanel owner;

  ChartMouseReleaseListener(CalendarPanel owner)
  {
    this.owner = owner;
  }
  @Override
  public final void mouseReleased(MouseEvent e) {
    if (this.owner.getSelectedDate() != null) {
      this.owner.fireStateChanged(new ChangeEvent(this.owner.getSelectedDate()));
      this.owner.setSelectedDate(this.owner.getSelectedDate());
      this.owner.selectedDate = this.owner.getSelectedDate();
    }
  }
}
