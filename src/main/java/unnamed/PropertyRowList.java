/*
 * Keeps an ordered list of property rows and tracks which of them are shown, through each row's
 * enabled flag, and how many. Rows with the required flag act as group headers. The rows after a
 * header, up to the next header, are hidden while the header's expanded flag is set. Rows whose
 * modified state is set are hidden unless showHidden is on. Positions in the public methods count
 * only enabled rows, and each change in visibility is reported to the PropertyTableModel with a
 * row range and a sign of -1 or 1.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyTableModel;

import java.util.Vector;

public final class PropertyRowList {
   /**
    * Holds NamedItemGroup rows in display order; header and member rows are told apart only by
    * their position.
    */
   private Vector rows = new Vector();
   /**
    * Kept up to date by each method that changes visibility, instead of being recounted on every
    * read.
    */
   private int visibleCount;
   private PropertyTableModel tableModel;
   /**
    * Assigning this directly skips the visibility update that setShowHidden performs.
    */
   public boolean showHidden = false;

   public PropertyRowList(PropertyTableModel tableModel) {
      this.tableModel = tableModel;
   }

   /**
    * Counts enabled rows from -1, so index 0 is the first enabled row; an index past the end gives
    * null.
    */
   public final NamedItemGroup getVisibleRow(int index) {
      int visibleIndex = -1;

      for (NamedItemGroup row : (Vector<NamedItemGroup>) this.rows) {
         if (row.enabled) {
            ++visibleIndex;
         }

         if (visibleIndex == index) {
            return row;
         }
      }

      return null;
   }

   public final int getVisibleCount() {
      return this.visibleCount;
   }

   public final void clear() {
      this.rows.clear();
      this.visibleCount = 0;
   }

   /**
    * index is a visible position. If the row there is not a header, nothing changes. Otherwise its
    * expanded flag flips, and each following member row becomes enabled exactly when the flag is
    * now clear, except that modified rows stay hidden unless showHidden is on. Example: hiding
    * three members under the header at position 2 fires the range 2 to 5 with sign -1.
    */
   public final void toggleGroup(int index) {
      int visibleIndex = -1;
      boolean inGroup = false;
      boolean expanded = false;
      int changed = 0;

      for (NamedItemGroup row : (Vector<NamedItemGroup>) this.rows) {
         if (inGroup && row.required) {
            inGroup = false;
         }

         if (inGroup) {
            boolean wasEnabled = row.enabled;
            row.enabled = !expanded;
            if (!expanded && row.getModified() && !this.showHidden) {
               row.enabled = false;
            }

            if (row.enabled != wasEnabled) {
               ++changed;
            }
         }

         if (row.enabled) {
            ++visibleIndex;
         }

         if (!inGroup && visibleIndex == index) {
            if (!row.required) {
               return;
            }

            inGroup = true;
            row.expanded = !row.expanded;
            expanded = row.expanded;
            continue;
         }
      }

      // The loop keeps scanning after the group, so the count covers every enabled row.
      this.visibleCount = visibleIndex + 1;
      this.tableModel.fireTableEvent(index, index + changed, -1, expanded ? -1 : 1);
   }

   public final void setRowState(String name, boolean state) {
      NamedItemGroup target;
      // Nothing happens when no row has this name or when its state is already the requested one.
      if ((target = this.findRow(name)) != null && target.modified != state) {
         target.setModified(state);
         // The count starts at 0 here and counts enabled rows before the named one, which gives
         // that row's visible position.
         int visibleIndex = 0;
         boolean expanded = false;

         for (NamedItemGroup row : (Vector<NamedItemGroup>) this.rows) {
            if (row.required) {
               expanded = row.expanded;
            } else if (row.name.equals(name)) {
               boolean wasEnabled = row.enabled;
               // Visibility follows the modified state, showHidden and the flag of the last group header seen.
               row.enabled = (this.showHidden || !row.getModified()) && !expanded;
               if (row.enabled != wasEnabled) {
                  this.visibleCount = wasEnabled ? this.visibleCount - 1 : this.visibleCount + 1;
                  this.tableModel.fireTableEvent(visibleIndex, visibleIndex + 1, -1, wasEnabled ? -1 : 1);
               }

               return;
            }

            if (row.enabled) {
               ++visibleIndex;
            }
         }
      }

   }

   /**
    * Only modified, non-header rows change here. They are shown when showHidden is on and the last
    * header's expanded flag is clear, and each change is reported at that row's position.
    */
   public final void setShowHidden(boolean showHidden) {
      if (this.showHidden == showHidden) {
         return;
      }

      int visibleIndex = 0;
      this.showHidden = showHidden;
      boolean expanded = false;

      for (NamedItemGroup row : (Vector<NamedItemGroup>) this.rows) {
         if (row.required) {
            expanded = row.expanded;
         } else if (row.modified) {
            boolean wasEnabled = row.enabled;
            row.enabled = showHidden && !expanded;
            if (row.enabled != wasEnabled) {
               this.visibleCount = wasEnabled ? this.visibleCount - 1 : this.visibleCount + 1;
               this.tableModel.fireTableEvent(visibleIndex, visibleIndex + 1, -1, wasEnabled ? -1 : 1);
            }
         }

         if (row.enabled) {
            ++visibleIndex;
         }
      }
   }

   public final void addRow(NamedItemGroup row) {
      this.rows.add(row);
      // A modified row is hidden on arrival unless showHidden is on; only an enabled row raises
      // the count and fires an event.
      if (!this.showHidden && row.getModified()) {
         row.enabled = false;
      }

      if (row.enabled) {
         ++this.visibleCount;
         this.tableModel.fireTableEvent(this.visibleCount, this.visibleCount, -1, 1);
      }

   }

   public final NamedItemGroup findRow(String name) {
      for (NamedItemGroup row : (Vector<NamedItemGroup>) this.rows) {
         if (row.getName().equals(name)) {
            return row;
         }
      }

      return null;
   }

   /**
    * Returns -1 when the name is absent or its row is hidden.
    */
   public final int indexOfVisibleRow(String name) {
      int visibleIndex = -1;

      for (NamedItemGroup row : (Vector<NamedItemGroup>) this.rows) {
         if (row.enabled) {
            ++visibleIndex;
            if (row.getName().equals(name)) {
               return visibleIndex;
            }
         }
      }

      return -1;
   }

   /**
    * A position past the last enabled row gives false.
    */
   public final boolean isExpandedAt(int index) {
      int visibleIndex = -1;

      for (NamedItemGroup row : (Vector<NamedItemGroup>) this.rows) {
         if (row.enabled) {
            ++visibleIndex;
         }

         if (index == visibleIndex) {
            return row.expanded;
         }
      }

      return false;
   }
}
