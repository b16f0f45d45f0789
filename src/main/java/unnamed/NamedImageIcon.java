/*
 * ImageIcon built from image bytes, with an optional caption passed to the superclass. The public
 * description field is separate from that caption and is never set here.
 */
package unnamed;

import javax.swing.ImageIcon;

public final class NamedImageIcon extends ImageIcon
{
  public String description;

  public NamedImageIcon(byte[] imageData)
  {
    super(imageData);
  }

  public NamedImageIcon(byte[] imageData, String caption)
  {
    super(imageData, caption);
  }
}
