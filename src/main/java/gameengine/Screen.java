package gameengine;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen run by the `ScreenManager`: `update` draws one frame into `screenGraphics`, and the key
 * handlers get the keys while the screen is current. `imagePaths` are loaded as its frames.
 */
abstract class Screen {
   static int screenWidth;
   static int screenHeight;
   static int titleX;
   static int footerY;
   GameContext gameContext;
   Vector imagePaths;
   Graphics screenGraphics;
   int state;
   int frameCount;

   abstract void loadAssets();

   abstract void dispose();

   abstract void update();

   abstract void handleKeyPressed(int keyCode);

   abstract void handleKeyReleased(int keyCode);
}
