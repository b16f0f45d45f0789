/*
 * Wraps a given component on the left of a single shared panel and shows one of two embedded GIF
 * images on the right. Each wrap moves the component into that panel, which takes over the
 * component's border, font, preferred size and background and clears the component's own border.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public final class BorderedImagePanel extends JComponent {
   private JComponent content = null;
   private ImageHolderPanel imagePanel = null;
   private ComponentLayout layout = null;
   /**
    * Created lazily. Every wrapComponent call returns this same panel, so it shows only one
    * wrapped component at a time.
    */
   private static BorderedImagePanel instance = null;

   private BorderedImagePanel() {
      this.imagePanel = new ImageHolderPanel();
      this.imagePanel.stretch = true;
      this.layout = new ComponentLayout();
      this.layout.setLeftComponent(this.content);
      this.layout.setRightComponent(this.imagePanel);
      this.setLayout(this.layout);
      this.add(this.imagePanel);
   }

   public static BorderedImagePanel wrapComponent(JComponent component, boolean useOnImage) {
      if(instance == null) {
         instance = new BorderedImagePanel();
      }

      BorderedImagePanel panel = instance;
      // The previously wrapped component is taken out, so a second call moves the panel to the new
      // component.
      if(panel.content != null) {
         panel.remove(panel.content);
      }

      panel.content = component;
      panel.add(component);
      panel.layout.setLeftComponent(component);
      panel.setBorder(component.getBorder());
      // The border now surrounds the whole panel, both the component and the image, instead of
      // only the component.
      component.setBorder(null);
      panel.setFont(component.getFont());
      panel.setPreferredSize(component.getPreferredSize());
      panel.setBackground(component.getBackground());
      panel.imagePanel.setBackground(component.getBackground());
      panel = instance;
      ByteArrayInputStream stream;
      // true selects gifImageA, false selects gifImageB.
      if(useOnImage) {
         stream = new ByteArrayInputStream(GifImageData.gifImageA);
      } else {
         stream = new ByteArrayInputStream(GifImageData.gifImageB);
      }

      try {
         BufferedImage image = ImageIO.read(stream);
         panel.imagePanel.setImage(image);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return instance;
   }

   /**
    * Lays out again right after every resize or move, so the component and the image follow the
    * new bounds at once.
    */
   public final void setBounds(int x, int y, int width, int height) {
      super.setBounds(x, y, width, height);
      this.doLayout();
   }
}
