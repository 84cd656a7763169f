package gameengine;

import javax.microedition.lcdui.Image;

/**
 * A loaded frame; `image` is null when its file could not be read.
 */
final class SpriteFrame {
   Image image;
   int width;

   SpriteFrame(Image image) {
      this.image = image;
      if(image != null) {
         this.width = image.getWidth();
      }

   }
}
