/*
 * Starts the MIDlet headlessly in MicroEmulator with the JAD's properties, takes the `GameContext`
 * from the running `GameMIDlet`, and drives the menu by sending key codes through the emulator's
 * display. `ScreenManager` runs frames on its own thread, so each check of screen state polls with
 * `await` instead of reading right after a key. Reflection reads the screens' private fields and
 * the off-screen image. Text the emulator reports as messages is gathered in one static list,
 * which the more-games test searches.
 */
package gameengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts the game in MicroEmulator without a window, as the JAD starts it, and presses its keys.
 */
public class GameTest {
   private static final Vector<String> messages = new Vector<String>();

   static {
      // Registered once, when the class loads, so each message from any test in the same run is
      // added.
      Message.addListener((level, title, text, throwable) -> messages.add(text));
   }

   private MIDlet midlet;
   private GameContext context;

   /**
    * The cast to `InfoScreen` holds only if `startApp` has already run and `switchTo` has made the
    * menu current by the time `Headless.main` returns.
    */
   private InfoScreen start() {
      Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "game.jad", "gameengine.GameMIDlet"});
      this.midlet = MIDletBridge.getCurrentMIDlet();
      this.context = ((GameMIDlet)this.midlet).gameContext;
      return (InfoScreen)this.context.screenManager.currentScreen;
   }

   private DisplayAccess display() {
      return MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess();
   }

   /**
    * Each key is pressed and then released before the next one. Key handlers and frames both lock
    * `ScreenManager`, so each key lands between two frames.
    */
   private void press(int... keys) {
      for(int key : keys) {
         this.display().keyPressed(key);
         this.display().keyReleased(key);
      }
   }

   /**
    * Polls up to 200 times, 25 ms apart, which is about five seconds. The last assert turns a
    * timeout into a test failure.
    */
   private static void await(BooleanSupplier condition) throws InterruptedException {
      for(int wait = 0; wait < 200 && !condition.getAsBoolean(); ++wait) {
         Thread.sleep(25);
      }
      assertTrue(condition.getAsBoolean());
   }

   /**
    * `getDeclaredField` looks only in the object's own class, not its superclasses. Reflection
    * errors become an `AssertionError` so the test fails.
    */
   private static Object field(Object object, String name) {
      try {
         Field field = object.getClass().getDeclaredField(name);
         field.setAccessible(true);
         return field.get(object);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   private static int intField(Object object, String name) {
      return ((Number)field(object, name)).intValue();
   }

   @Test
   public void startDrawsTheMenuWithItsArrows() throws Exception {
      InfoScreen menu = this.start();
      assertSame(this.context.screenManager, Display.getDisplay(this.midlet).getCurrent());
      assertEquals(0, menu.state);
      await(() -> menu.frameCount > 1);
      int[] arrow = new int[1];
      Image frame = (Image)field(this.context.screenManager, "offscreenImage");
      // `nextFrame` holds this lock while it draws, so the pixel is read only between frames. For
      // a 240-pixel-wide screen the point is at x = 36 + 96 - 12 = 120.
      synchronized(this.context.screenManager) {
         frame.getRGB(arrow, 0, 1, 36 + (Screen.screenWidth - 48) / 2 - 12, 184, 1, 1);
      }
      // The mask drops the alpha byte so only the colour is compared with white.
      assertEquals(0xFFFFFF, arrow[0] & 0xFFFFFF);
   }

   @Test
   public void menuStepsThroughFiveItemsAndWrapsBothWays() throws Exception {
      InfoScreen menu = this.start();
      // From item 0, left wraps to item 4. Two rights then go 4, 0, 1.
      this.press(-3);
      await(() -> intField(menu, "selectedItem") == 4);
      this.press(-4, -4);
      await(() -> intField(menu, "selectedItem") == 1);
   }

   @Test
   public void introScrollsWithinItsBoundsAndTogglesToHelp() throws Exception {
      InfoScreen menu = this.start();
      this.press(-4, -5);
      await(() -> menu.state == 1);
      // Allows 16 pixels per line beyond the first ten; 14 lines give -64.
      int bound = -16 * (((String[])field(menu, "introLines")).length - 10);
      // The key is held without a release, so scrolling goes on frame after frame until the bound.
      // The 200 ms that follow are four 50 ms frames, in which it must not pass the bound.
      this.display().keyPressed(-2);
      await(() -> intField(menu, "scrollOffset") == bound);
      Thread.sleep(200);
      assertEquals(bound, intField(menu, "scrollOffset"));
      this.display().keyReleased(-2);
      this.display().keyPressed(-1);
      await(() -> intField(menu, "scrollOffset") == 0);
      this.display().keyReleased(-1);
      // The left soft key toggles `viewMode`. A second press turns it back, and the right soft key
      // returns to the menu.
      this.press(-6);
      await(() -> menu.viewMode == 1);
      this.press(-6, -7);
      await(() -> menu.state == 0 && menu.viewMode == 0);
   }

   @Test
   public void profileScrollsTheBackstoryUpUntilItsLastLineIsInView() throws Exception {
      InfoScreen menu = this.start();
      this.press(-5);
      await(() -> menu.state == 3);
      // The scroll should stop once the last line's y lies in (173, 175]. `backstoryY` must then
      // hold still for four frame periods.
      await(() -> intField(menu, "backstoryLineY") > 173 && intField(menu, "backstoryLineY") <= 175);
      int stoppedAt = intField(menu, "backstoryY");
      Thread.sleep(200);
      assertEquals(stoppedAt, intField(menu, "backstoryY"));
      this.press(-7);
      await(() -> menu.state == 0);
   }

   @Test
   public void leftSoftKeyOnTheProfileStartsTheGameAtLevelZero() throws Exception {
      this.start();
      // Set beforehand so that the later 0 shows the profile's left soft key resets the level.
      this.context.gameScreen.level = 2;
      this.press(-5, -6);
      await(() -> this.context.screenManager.currentScreen == this.context.gameScreen);
      assertEquals(0, this.context.gameScreen.level);
      // `GameScreen` has no image paths, so no frames are loaded after the menu's frames are
      // released.
      assertEquals(0, this.context.frames.size());
   }

   @Test
   public void moreGamesHandsThePlatformTheUrlWithTheJadIds() throws Exception {
      this.start();
      this.press(-4, -4, -5);
      // The query must carry the appid and cid values that `game.jad` gives.
      await(() -> messages.toString().contains("?appid=1001&cid=2002"));
   }

   @Test
   public void contactPageOpensAndGoesBack() throws Exception {
      InfoScreen menu = this.start();
      this.press(-3, -3, -5);
      await(() -> menu.state == 2);
      this.press(-7);
      await(() -> menu.state == 0);
   }

   @Test
   public void exitShowsTheFarewellThenDestroysTheMIDlet() throws Exception {
      InfoScreen menu = this.start();
      this.press(-3, -5);
      await(() -> menu.state == 4);
      // The context goes null once the loop sees `exitRequested` and calls `notifyDestroyed`.
      await(() -> MIDletBridge.getMIDletContext(this.midlet) == null);
      assertTrue(this.context.exitRequested);
   }

   @Test
   public void unreadableMenuArchiveShowsTheErrorPageAndAnyKeyExits() throws Exception {
      // `Paths.get` needs the resource to be a file on disk. Moving it aside makes
      // `getResourceAsStream` return null, so the screen goes to state 5. The `finally` puts it
      // back even if starting fails, so later tests still find it.
      Path archive = Paths.get(GameTest.class.getResource("/image/menudata.rar").toURI());
      Path aside = archive.resolveSibling("menudata.rar.aside");
      Files.move(archive, aside);
      InfoScreen menu;
      try {
         menu = this.start();
      } finally {
         Files.move(aside, archive);
      }
      assertEquals(5, menu.state);
      this.press(-1);
      await(() -> menu.state == 4);
   }

   @Test
   public void wrapTextKeepsEveryCharacterAndNoLineIsWiderThanAsked() {
      this.start();
      String text = "凯尔出生于德国慕尼黑一家医院。出生的时候体温只有摄氏32度。";
      // A line can only break after its first character, so a single glyph wider than 60 would
      // still stand alone. Joining the lines must give back the text unchanged.
      String[] lines = this.context.wrapText(text, 60);
      assertTrue(lines.length > 1);
      StringBuilder joined = new StringBuilder();
      for(String line : lines) {
         assertTrue(this.context.font.stringWidth(line) <= 60);
         joined.append(line);
      }
      assertEquals(text, joined.toString());
   }

   @Test
   public void resourceLoaderReadsEveryEntryOfAnArchive() {
      this.start();
      ResourceLoader loader = new ResourceLoader(this.context);
      int frames = this.context.frames.size();
      loader.loadImageArchive("/image/menu.rar");
      loader.loadDataArchive("/entries.rar");
      // `menu.rar` holds one image, which adds one frame. `entries.rar` holds two entries.
      assertEquals(frames + 1, this.context.frames.size());
      assertArrayEquals(new byte[][] {{1, 2, 3}, {4}}, loader.dataEntries);
   }

   @Test
   public void drawingLeavesTheClipAsItFoundIt() {
      this.start();
      Graphics graphics = this.context.screenManager.offscreenGraphics;
      synchronized(this.context.screenManager) {
         graphics.setClip(0, 110, 50, 80);
         // The clip is set away from the drawn areas. `drawFrame` narrows the clip and must
         // restore it. `nextSpriteFrame` moves the shared frame index on by one.
         this.context.drawFrame(this.context.nextSpriteFrame(), 0, 0, 1, 1, 0, 0);
         this.context.drawText("简介", 10, 100, 16777215, 255, 255, 20);
         assertArrayEquals(new int[] {0, 110, 50, 80}, new int[] {graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()});
      }
   }
}
