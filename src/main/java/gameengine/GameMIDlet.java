package gameengine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: makes the context, shows its canvas, opens the menu and runs the frame loop.
 */
public final class GameMIDlet extends MIDlet {
   GameContext gameContext;

   protected final void startApp() {
      // startApp runs again when the MIDlet resumes; the game starts only once.
      if(this.gameContext == null) {
         this.gameContext = new GameContext(this);
         Display.getDisplay(this).setCurrent(this.gameContext.screenManager);
         this.gameContext.screenManager.switchTo(null, new InfoScreen(this.gameContext));
         new Thread(this.gameContext.screenManager).start();
      }

   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
   }
}
