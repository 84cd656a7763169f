package gameengine;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * What the screens of one run share: the MIDlet and its JAD attributes, the font, the screen
 * manager and the game screen, the frames loaded for the current screen, and text and frame drawing.
 */
final class GameContext {
   MIDlet midlet;
   Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   String appId;
   String channelId;
   ScreenManager screenManager;
   GameScreen gameScreen;
   boolean exitRequested;
   Vector frames = new Vector();
   private int frameIndex;

   GameContext(MIDlet midlet) {
      this.midlet = midlet;
      this.appId = midlet.getAppProperty("appid");
      this.channelId = midlet.getAppProperty("cid");
      this.screenManager = new ScreenManager(this);
      this.gameScreen = new GameScreen(this);
   }

   final SpriteFrame nextSpriteFrame() {
      return (SpriteFrame)this.frames.elementAt(this.frameIndex++);
   }

   final void releaseAssets() {
      this.frames.removeAllElements();
      this.frameIndex = 0;
   }

   /**
    * Breaks `text` before each character that would make its line wider than `width` pixels.
    */
   final String[] wrapText(String text, int width) {
      Vector lines = new Vector();
      int start = 0;

      for(int end = 1; end <= text.length(); ++end) {
         if(end - 1 > start && this.font.substringWidth(text, start, end - start) > width) {
            lines.addElement(text.substring(start, end - 1));
            start = end - 1;
         }
      }

      lines.addElement(text.substring(start));
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /**
    * Draws the w×h part of the frame's image that starts at (srcX, srcY) at (x, y), whatever the
    * clip, and then gives the clip back as it was.
    */
   final void drawFrame(SpriteFrame frame, int x, int y, int w, int h, int srcX, int srcY) {
      if(frame.image != null) {
         Graphics graphics = this.screenManager.offscreenGraphics;
         int clipX = graphics.getClipX();
         int clipY = graphics.getClipY();
         int clipWidth = graphics.getClipWidth();
         int clipHeight = graphics.getClipHeight();
         graphics.setClip(x, y, w, h);
         graphics.drawImage(frame.image, x - srcX, y - srcY, 20);
         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }

   }

   /**
    * Draws the text in `color` over a shadow and a one-pixel outline.
    */
   final void drawText(String text, int x, int y, int color, int outlineColor, int shadowColor, int anchor) {
      Graphics graphics = this.screenManager.offscreenGraphics;
      graphics.setColor(shadowColor);
      graphics.drawString(text, x + 2, y + 2, anchor);
      graphics.setColor(outlineColor);
      graphics.drawString(text, x - 1, y, anchor);
      graphics.drawString(text, x + 1, y, anchor);
      graphics.drawString(text, x, y - 1, anchor);
      graphics.drawString(text, x, y + 1, anchor);
      graphics.setColor(color);
      graphics.drawString(text, x, y, anchor);
   }
}
