package gameengine;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas that runs the frame loop: the current screen draws each frame into the
 * off-screen image, which is then shown. Keys go to the current screen. The loop ends, and the
 * MIDlet with it, once `exitRequested` is set.
 */
final class ScreenManager extends Canvas implements Runnable {
   private GameContext gameContext;
   Screen currentScreen;
   private Image offscreenImage;
   Graphics offscreenGraphics;

   ScreenManager(GameContext context) {
      this.gameContext = context;
      this.setFullScreenMode(true);
      Screen.screenWidth = this.getWidth();
      Screen.screenHeight = this.getHeight();
      Screen.titleX = Screen.screenWidth / 2;
      Screen.footerY = Screen.screenHeight / 2;
      this.offscreenImage = Image.createImage(Screen.screenWidth, Screen.screenHeight);
      this.offscreenGraphics = this.offscreenImage.getGraphics();
   }

   /**
    * Disposes `from` (null at start), loads the frames of `to`, makes it current and lets it load.
    */
   final void switchTo(Screen from, Screen to) {
      if(from != null) {
         from.dispose();
      }

      for(int index = 0; index < to.imagePaths.size(); ++index) {
         Image image = null;
         try {
            image = Image.createImage((String)to.imagePaths.elementAt(index));
         } catch (IOException e) {
            ;
         }

         this.gameContext.frames.addElement(new SpriteFrame(image));
      }

      to.screenGraphics = this.offscreenGraphics;
      this.currentScreen = to;
      to.loadAssets();
   }

   final void clear() {
      this.offscreenGraphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      this.offscreenGraphics.setColor(0);
      this.offscreenGraphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
   }

   public final void run() {
      while(!this.gameContext.exitRequested) {
         this.nextFrame();
         this.repaint();
         this.serviceRepaints();
         try {
            Thread.sleep(50L);
         } catch (InterruptedException e) {
            ;
         }
      }

      this.gameContext.midlet.notifyDestroyed();
   }

   // Frames and keys take turns, so a key never switches screens in the middle of a frame.
   private synchronized void nextFrame() {
      this.offscreenGraphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      this.currentScreen.update();
   }

   protected final synchronized void keyPressed(int keyCode) {
      this.currentScreen.handleKeyPressed(keyCode);
   }

   protected final synchronized void keyReleased(int keyCode) {
      this.currentScreen.handleKeyReleased(keyCode);
   }

   protected final void paint(Graphics graphics) {
      graphics.drawImage(this.offscreenImage, 0, 0, 20);
   }
}
