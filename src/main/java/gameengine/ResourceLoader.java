package gameengine;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the menu's archives: a count, then each entry as its length and its bytes. When an archive
 * cannot be read, the current screen goes to state 5, the resource-error page.
 */
final class ResourceLoader {
   private GameContext gameContext;
   byte[][] dataEntries;

   ResourceLoader(GameContext context) {
      this.gameContext = context;
   }

   /**
    * Adds each image of the archive as a frame.
    */
   final void loadImageArchive(String path) {
      byte[][] entries = this.readArchive(path);

      for(int index = 0; index < entries.length; ++index) {
         this.gameContext.frames.addElement(new SpriteFrame(Image.createImage(entries[index], 0, entries[index].length)));
      }

   }

   final void loadDataArchive(String path) {
      this.dataEntries = this.readArchive(path);
   }

   private byte[][] readArchive(String path) {
      try {
         InputStream stream = this.getClass().getResourceAsStream(path);
         if(stream == null) {
            throw new IOException(path);
         }

         DataInputStream input = new DataInputStream(stream);
         byte[][] entries = new byte[input.readInt()][];

         for(int index = 0; index < entries.length; ++index) {
            entries[index] = new byte[input.readInt()];
            input.readFully(entries[index]);
         }

         input.close();
         return entries;
      } catch (IOException e) {
         this.gameContext.screenManager.currentScreen.state = 5;
         return new byte[0][];
      }
   }
}
