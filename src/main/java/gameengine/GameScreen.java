package gameengine;

import java.util.Vector;

/**
 * Stand-in for the game itself, which is not in these sources: it is entered at a level and only
 * shows which level that is.
 */
final class GameScreen extends Screen {
   int level;

   GameScreen(GameContext context) {
      this.gameContext = context;
      this.imagePaths = new Vector();
   }

   public final void loadAssets() {
   }

   public final void dispose() {
   }

   public final void update() {
      this.screenGraphics.setColor(0);
      this.screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
      this.screenGraphics.setColor(16777215);
      this.screenGraphics.setFont(this.gameContext.font);
      this.screenGraphics.drawString("第" + (this.level + 1) + "关", titleX, footerY, 17);
   }

   public final void handleKeyPressed(int keyCode) {
   }

   public final void handleKeyReleased(int keyCode) {
   }
}
