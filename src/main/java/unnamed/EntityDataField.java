/*
 * Mutable implementation of IEntityDataField that holds a field's key and caption plus two flags,
 * selection and absence, which callers set and read through the interface accessors.
 */
package unnamed;

import com.vellelia.myerp.datamap.designer.data.IEntityDataField;

public final class EntityDataField implements IEntityDataField {
  private String key;
  private String caption;
  private boolean selected;
  private boolean notExist;

  public EntityDataField(String key, String caption) {
    // The empty defaults are overwritten just below, so key and caption end up exactly as passed,
    // null included; selected starts false.
    this.key = "";
    this.caption = "";
    this.notExist = false;
    this.key = key;
    this.caption = caption;
  }

  @Override
  public final void setKey(String key) {
    this.key = key;
  }

  @Override
  public final void setCaption(String caption) {
    this.caption = caption;
  }

  @Override
  public final String getKey() {
    return this.key;
  }

  @Override
  public final String getCaption() {
    return this.caption;
  }

  @Override
  public final void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public final boolean isSelected() {
    return this.selected;
  }

  @Override
  public final boolean isNotExist() {
    return this.notExist;
  }

  @Override
  public final void setNotExist(boolean notExist) {
    this.notExist = notExist;
  }
}
