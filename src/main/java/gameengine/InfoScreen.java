/*
 * Runs a front-end menu as a state machine on the inherited `state` field: 0 is a sliding
 * five-item menu, 1 a scrollable two-page help text, 2 a contact page, 3 a character profile with
 * an auto-scrolling backstory, 4 a farewell that requests exit, and 5 an error message.
 * `loadAssets` must run before `update` or `paintScreen`, because it fetches the sprite frames,
 * wraps the intro text and creates the images that drawing dereferences. Key presses change
 * `state`, the selection and the scroll flags. Key releases clear those flags, and `update` bumps
 * `frameCount` and draws the current state into `screenGraphics` every frame. Confirming in state
 * 3 hands control to the game screen through the screen manager.
 */
package gameengine;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class InfoScreen extends Screen {
   /**
    * Menu row 0..4, wrapping at both ends: 0 leads to the profile, 1 to help, 2 to a platform
    * request, 3 to contact and 4 to the farewell.
    */
   private byte selectedItem;
   /**
    * Help page shown in state 1: 0 is the wrapped intro text and 1 the control list, toggled by
    * key -6.
    */
   byte viewMode;
   /**
    * Vertical pixel shift of the intro text, always in -16*(lineCount-10)..0; with 14 lines the
    * lowest value is -64, exposing the last four rows.
    */
   private int scrollOffset;
   private int textY;
   int unusedCounter;
   /**
    * The two held flags are set on key press, cleared on release, and applied by 6 px on every
    * `paintScreen` call.
    */
   boolean scrollUpHeld;
   boolean scrollDownHeld;
   /**
    * Stays true until the first `loadAssets` call wraps `introText`. That text is then nulled, so
    * the wrapping must not run again.
    */
   private boolean needsTextLayout = true;
   private ResourceLoader resourceLoader = null;
   private String introText = "动作过关游戏。玩家需要操作主角在游戏版面内消灭敌人，游戏总共四关，每关关底会有一个头目，消灭头目则过关。主角生命值会在屏幕上显示，如果被攻击则会损失一定的生命值，生命值减到零时主角死亡。人物状态栏有两行能量槽,上面黄色的为体力槽，即玩家生命值;下面的为必杀槽,在游戏中会自动蓄满,分为三阶段,可分别释放三种必杀技,威力逐渐加强。攀爬状态中按当前人物方向的相反斜方向键(即数字键1或3),可以做出弹壁跳跃动作。另外还提供2种道具，按*号键立即加满必杀槽，按#号键立即加满生命值。";
   private String[] controlHelpLines = new String[]{"导航键上/数字键2:直跳", "导航键下/数字键8:下蹲", "导航键左右/数字键4,6:", "　　　　　主角左右移动", "中心键/数字键5:  攻击", "数字键7:     必杀", "功能左键:     确定", "功能右键:    返回", "数字键1,3: 　斜跳"};
   private String[] contactLines = new String[]{"", "示例工作室", "咨询与合作请联系", "QQ:10000000", ""};
   private String[] profileLines = new String[]{"姓名：Ker（凯尔）", "性别：女 ", "身高：168cm ", "血型：B ", "职业：X女战警,受雇于德国“阿", "布维拉”军事情报和反侦察局。", "简介："};
   /**
    * Wrapped to width 150 on the first entry to state 3, guarded by `firstRun`, and then nulled.
    */
   private String backstory = "凯尔出生于德国慕尼黑一家医院。出生的时候体温只有摄氏32度，比正常人体温少了5度。父母给起名叫Celaino(塞拉伊诺)。后来经过变故，父母双亡。Celaino(塞拉伊诺)进入孤儿院，后被SUN博士领养改名为Ker（凯尔）。Ker （凯尔）是希腊神话中，负责掌管死亡命运的女神。传说中的希腊女神凯尔出生的时候体温也是32度。";
   private String[] introLines;
   private String[] backstoryLines;
   /**
    * Strip of menu labels stacked in 18 px rows, one per item. Its width also sets the menu slide
    * distance.
    */
   private SpriteFrame menuLabelSprite = null;
   private SpriteFrame iconSheet = null;
   /**
    * Holds two arrow glyphs side by side; each use clips to half the width to show one of them.
    */
   private Image upDownArrowImage = null;
   private Image backgroundImage = null;
   boolean ready = true;
   boolean paused = true;
   /**
    * Slide progress of the menu label from 0 to `menuLabelSprite.width`; a value equal to the
    * width means the label is at rest.
    */
   private int slideOffset;
   /**
    * 1 after key -4 and 0 after key -3; chooses which side the new label enters from.
    */
   private byte slideDirection;
   private int previousSelection;
   private String[] errorLines = new String[]{"游戏资源无法载入！请重", "启游戏并选择cmwap或移", "动梦网连接，此联网不会", "产生其他额外费用。"};
   private boolean firstRun = true;
   /**
    * Top y of the first backstory line; it starts at screenHeight - 10 and drops by 2 px per
    * frame.
    */
   private int backstoryY;
   /**
    * After the drawing loop, holds the y of the last backstory line, which drives the scroll stop.
    */
   private int backstoryLineY;

   /**
    * Records three image paths in the inherited `imagePaths` vector, in this order.
    */
   public InfoScreen(GameContext context) {
      this.gameContext = context;
      this.imagePaths = new Vector();
      this.imagePaths.addElement("/image/story.png");
      this.imagePaths.addElement("/image/menu.png");
      this.imagePaths.addElement("/image/arr.png");
   }

   public final void loadAssets() {
      // The first frame returned is discarded, so the call order alone decides which frames land
      // in `menuLabelSprite` and `iconSheet`.
      this.gameContext.nextSpriteFrame();
      this.menuLabelSprite = this.gameContext.nextSpriteFrame();
      this.iconSheet = this.gameContext.nextSpriteFrame();
      // Intro wrapping happens once per instance, even if `loadAssets` is called again.
      if(this.needsTextLayout) {
         this.introLines = this.gameContext.wrapText(this.introText, 140);
         this.introText = null;
         this.needsTextLayout = false;
      }

      // Every load returns the screen to the menu state with a zeroed frame counter.
      this.resetState();
      this.resourceLoader = new ResourceLoader(this.gameContext);
      this.resourceLoader.loadImageArchive("/image/menu.rar");
      this.resourceLoader.loadDataArchive("/image/menudata.rar");
      // The images are created only once. An IOException is ignored, leaving the image that
      // failed, and any after it, null.
      if(this.upDownArrowImage == null) {
         try {
            this.upDownArrowImage = Image.createImage("/image/updown.png");
            this.backgroundImage = Image.createImage("/image/bg.png");
         } catch (IOException e) {
            ;
         }
      }

      // Starting at full width puts the label at rest, so no slide plays on entry.
      this.slideOffset = this.menuLabelSprite.width;
   }

   private void resetState() {
      this.state = 0;
      this.frameCount = 0;
   }

   public final void dispose() {
      if(this.gameContext != null) {
         this.gameContext.releaseAssets();
      }

   }

   /**
    * Called from `update` in state 1 to apply the held scroll and draw the current help page.
    */
   public final void paintScreen(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      int lineCount = this.introLines.length;
      // Scrolling only moves when there are more than 10 lines, since the 160 px clip shows ten 16
      // px rows.
      if(this.scrollUpHeld && lineCount > 10) {
         this.scrollOffset -= 6;
         if(this.scrollOffset < -16 * (lineCount - 10)) {
            this.scrollOffset = -16 * (lineCount - 10);
         }
      } else if(this.scrollDownHeld) {
         this.scrollOffset += 6;
         if(this.scrollOffset > 0) {
            this.scrollOffset = 0;
         }
      }

      graphics.setFont(this.gameContext.font);
      if(this.viewMode == 0) {
         graphics.setColor(16777215);
         graphics.drawString("== 游戏介绍 ==", titleX, 8, 17);
         graphics.setClip(0, 28, screenWidth, 160);

         for(int line = 0; line < lineCount; ++line) {
            this.textY = this.scrollOffset + (28 + line * 16);
            graphics.drawString(this.introLines[line], 16, this.textY, 20);
         }

         // A negative offset means rows are hidden above. The right half of the arrow image is
         // drawn by shifting it left by half its width inside the clip.
         if(this.scrollOffset < 0) {
            graphics.setClip((screenWidth - this.upDownArrowImage.getWidth() / 2) / 2, screenHeight - 7, this.upDownArrowImage.getWidth() / 2, this.upDownArrowImage.getHeight());
            graphics.drawImage(this.upDownArrowImage, (screenWidth - this.upDownArrowImage.getWidth() / 2) / 2 - this.upDownArrowImage.getWidth() / 2, screenHeight - 7, 20);
         }

         // While rows remain hidden below, the left half of the arrow image is drawn slightly
         // higher.
         if(this.scrollOffset > -16 * (this.introLines.length - 10)) {
            graphics.setClip((screenWidth - this.upDownArrowImage.getWidth() / 2) / 2, screenHeight - 13, this.upDownArrowImage.getWidth() / 2, this.upDownArrowImage.getHeight());
            graphics.drawImage(this.upDownArrowImage, (screenWidth - this.upDownArrowImage.getWidth() / 2) / 2, screenHeight - 13, 20);
         }
      }

      // The clip is reset before the control page and the soft-key labels, which draw outside the
      // text window.
      graphics.setClip(0, 0, screenWidth, screenHeight);
      if(this.viewMode == 1) {
         graphics.setColor(16777215);
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.drawString("== 操作说明 ==", titleX, 8, 17);

         for(int line = 0; line < this.controlHelpLines.length; ++line) {
            graphics.drawString(this.controlHelpLines[line], 8, 35 + line * 16, 20);
         }
      }

      // Soft-key labels are placed according to the target handset vendor.
      if("Nokia".equals("Motorola")) {
         graphics.drawString("返回", 2, screenHeight - this.gameContext.font.getHeight() - 2, 20);
         graphics.drawString("翻页", screenWidth - this.gameContext.font.stringWidth("翻页") - 2, screenHeight - this.gameContext.font.getHeight() - 2, 20);
      } else {
         // Both literals are "Nokia", so this branch runs: 翻页 on the left matches key -6, which
         // toggles the page, and 返回 on the right matches key -7, which returns to the menu.
         if("Nokia".equals("Nokia")) {
            graphics.drawString("翻页", 2, screenHeight - this.gameContext.font.getHeight() - 2, 20);
            graphics.drawString("返回", screenWidth - this.gameContext.font.stringWidth("返回") - 2, screenHeight - this.gameContext.font.getHeight() - 2, 20);
         } else {
            if("Nokia".equals("SonyErisson")) {
               graphics.drawString("翻页", 2, screenHeight - this.gameContext.font.getHeight() - 2, 20);
               graphics.drawString("返回", screenWidth - this.gameContext.font.stringWidth("返回") - 2, screenHeight - this.gameContext.font.getHeight() - 2, 20);
            }
         }
      }

   }

   public final void handleKeyPressed(int keyCode) {
      switch(this.state) {
      case 0:
         switch(keyCode) {
         // In the menu, both -6 and -5 confirm the highlighted item.
         case -6:
         case -5:
            switch(this.selectedItem) {
            case 0:
               if(this.firstRun) {
                  // Wraps the backstory only on the first visit; later visits reuse
                  // `backstoryLines`.
                  this.backstoryLines = this.gameContext.wrapText(this.backstory, 150);
                  this.backstory = null;
                  this.firstRun = false;
               }

               this.state = 3;
               // The backstory starts just above the bottom edge and is scrolled upward by
               // `update`.
               this.backstoryY = screenHeight - 10;
               return;
            case 1:
               // Help always opens on the intro page at the top, with no scroll key considered
               // held.
               this.textY = 0;
               this.scrollOffset = 0;
               this.viewMode = 0;
               this.scrollDownHeld = false;
               this.scrollUpHeld = false;
               this.state = 1;
               return;
            case 2:
               try {
                  // Builds a request from `appId` and `channelId`. A failure only prints the stack
                  // trace, and the menu state is kept.
                  this.gameContext.midlet.platformRequest("http://203.0.113.10/ota/aa.jsp?appid=" + this.gameContext.appId + "&cid=" + this.gameContext.channelId);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               return;
            case 3:
               this.state = 2;
               return;
            // Leaves without a `return`, falling through to `default`, which returns.
            case 4:
               this.frameCount = 0;
               this.state = 4;
            default:
               return;
            }
         case -4:
            // Remembering the old row lets `update` draw it sliding out while the new one slides
            // in.
            this.previousSelection = this.selectedItem;
            if(this.selectedItem == 4) {
               this.selectedItem = 0;
            } else {
               ++this.selectedItem;
            }

            // Zeroing `slideOffset` restarts the slide animation in `update`.
            this.slideOffset = 0;
            this.slideDirection = 1;
            return;
         case -3:
            this.previousSelection = this.selectedItem;
            if(this.selectedItem == 0) {
               this.selectedItem = 4;
            } else {
               --this.selectedItem;
            }

            this.slideOffset = 0;
            this.slideDirection = 0;
            return;
         default:
            return;
         }
      case 1:
         switch(keyCode) {
         case -7:
            // Key -7 leaves help for the menu via `resetState`.
            this.resetState();
            return;
         case -6:
            if(this.viewMode == 0) {
               this.viewMode = 1;
               return;
            } else {
               if(this.viewMode == 1) {
                  this.viewMode = 0;
                  return;
               }

               return;
            }
         case -2:
            this.scrollUpHeld = true;
            return;
         case -1:
            this.scrollDownHeld = true;
            return;
         default:
            return;
         }
      case 2:
         switch(keyCode) {
         case -7:
            this.resetState();
         default:
            return;
         }
      case 3:
         switch(keyCode) {
         case -7:
            this.resetState();
            return;
         case -6:
            // Starts the game from level 0. The screen manager is cleared before switching so that
            // this screen is not kept.
            this.gameContext.gameScreen.level = 0;
            this.frameCount = 0;
            this.resourceLoader = null;
            this.gameContext.screenManager.clear();
            this.gameContext.screenManager.switchTo(this, this.gameContext.gameScreen);
            return;
         default:
            return;
         }
      // In the error state, any key moves on to the farewell with a fresh frame count.
      case 5:
         this.frameCount = 0;
         this.state = 4;
      default:
         return;
      }
   }

   public final void handleKeyReleased(int keyCode) {
      // Only state 1 reacts to releases; a release elsewhere leaves the held flags as they are.
      if(this.state == 1) {
         switch(keyCode) {
         case -2:
            this.scrollUpHeld = false;
            return;
         case -1:
            this.scrollDownHeld = false;
            return;
         default:
            return;
         }
      }
   }

   public final void update() {
      ++this.frameCount;
      int index;
      switch(this.state) {
      case 0:
         // The slide advances 12 px per frame and clamps at the label width; a 60 px label settles
         // in 5 frames.
         this.slideOffset += 12;
         if(this.slideOffset > this.menuLabelSprite.width) {
            this.slideOffset = this.menuLabelSprite.width;
         }

         this.screenGraphics.drawImage(this.backgroundImage, 0, 0, 20);
         // The 18px-high clip shows one row of `menuLabelSprite`. The sprite is drawn at y 182 -
         // item*18 so that row lands inside the clip.
         this.screenGraphics.setClip(36 + (screenWidth - this.menuLabelSprite.width) / 2, 182, this.menuLabelSprite.width, 18);
         if(this.menuLabelSprite.image != null) {
            // For direction 1, the new label enters from the left while the old one exits right;
            // otherwise the new one enters from the right and the old one exits left.
            if(this.slideDirection == 1) {
               this.screenGraphics.drawImage(this.menuLabelSprite.image, 36 + (screenWidth - this.menuLabelSprite.width) / 2 - this.menuLabelSprite.width + this.slideOffset, 182 - this.selectedItem * 18, 20);
               this.screenGraphics.drawImage(this.menuLabelSprite.image, 36 + (screenWidth - this.menuLabelSprite.width) / 2 + this.slideOffset, 182 - this.previousSelection * 18, 20);
            } else {
               this.screenGraphics.drawImage(this.menuLabelSprite.image, 36 + (screenWidth + this.menuLabelSprite.width) / 2 - this.slideOffset, 182 - this.selectedItem * 18, 20);
               this.screenGraphics.drawImage(this.menuLabelSprite.image, 36 + (screenWidth - this.menuLabelSprite.width) / 2 - this.slideOffset, 182 - this.previousSelection * 18, 20);
            }
         }

         // Draws two cells of `iconSheet` with x sources 0 and 10, flanking the label row on the
         // left and the right.
         this.gameContext.drawFrame(this.iconSheet, 36 + (screenWidth - this.menuLabelSprite.width) / 2 - 12, 184, 9, 14, 0, 0);
         this.gameContext.drawFrame(this.iconSheet, 36 + (screenWidth + this.menuLabelSprite.width) / 2 + 3, 184, 9, 14, 10, 0);
         return;
      case 1:
         this.paintScreen(this.screenGraphics);
         return;
      case 2:
         this.screenGraphics.setClip(0, 0, screenWidth, screenHeight);
         this.screenGraphics.setColor(0);
         this.screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
         this.screenGraphics.setColor(16777215);
         this.screenGraphics.setFont(this.gameContext.font);

         for(int line = 0; line < this.contactLines.length; ++line) {
            // Each contact line is centred horizontally, with a 25 px line pitch starting at y 40.
            this.screenGraphics.drawString(this.contactLines[line], screenWidth / 2 - this.gameContext.font.stringWidth(this.contactLines[line]) / 2, 40 + line * 25, 20);
         }

         if("Nokia".equals("Motorola")) {
            this.screenGraphics.drawString("返回", 2, screenHeight - this.gameContext.font.getHeight() - 2, 20);
         } else {
            if("Nokia".equals("Nokia")) {
               this.screenGraphics.drawString("返回", screenWidth - this.gameContext.font.stringWidth("返回") - 2, screenHeight - this.gameContext.font.getHeight() - 2, 20);
            } else {
               if("Nokia".equals("SonyErisson")) {
                  this.screenGraphics.drawString("返回", screenWidth - this.gameContext.font.stringWidth("返回") - 2, screenHeight - this.gameContext.font.getHeight() - 2, 20);
               }
            }
         }

         return;
      case 3:
         this.screenGraphics.setFont(this.gameContext.font);
         this.screenGraphics.setColor(0);
         this.screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
         this.screenGraphics.setColor(16777215);

         for(index = 0; index < this.profileLines.length; ++index) {
            this.gameContext.drawText(this.profileLines[index], 8, 5 + index * 14, 16777215, 255, 255, 20);
         }

         // The backstory shows through an 80 px window from y 110, below the profile lines.
         this.screenGraphics.setClip(0, 110, screenWidth, 80);

         for(index = 0; index < this.backstoryLines.length; ++index) {
            // Line y is `backstoryY` + 16*index. With 10 lines and a start y of 198, the last line
            // sits at 342, so 84 frames at 2 px bring it to 174.
            this.backstoryLineY = this.backstoryY + index * 16;
            this.gameContext.drawText(this.backstoryLines[index], 10, this.backstoryLineY, 16777215, 255, 255, 20);
         }

         // Keep scrolling the backstory until its last line reaches the bottom of the view.
         if(this.backstoryLineY > 175) {
            this.backstoryY -= 2;
         }

         this.screenGraphics.setClip(0, 0, screenWidth, screenHeight);
         if("Nokia".equals("Motorola")) {
            this.screenGraphics.drawString("返回", 2, screenHeight - this.gameContext.font.getHeight() - 2, 20);
            this.screenGraphics.drawString("进入", screenWidth - this.gameContext.font.stringWidth("进入") - 2, screenHeight - this.gameContext.font.getHeight() - 2, 20);
         } else {
            // The left label 进入 matches key -6, which starts the game, and the right label 返回
            // matches key -7, which returns to the menu.
            if("Nokia".equals("Nokia")) {
               this.screenGraphics.drawString("进入", 2, screenHeight - this.gameContext.font.getHeight() - 2, 20);
               this.screenGraphics.drawString("返回", screenWidth - this.gameContext.font.stringWidth("返回") - 2, screenHeight - this.gameContext.font.getHeight() - 2, 20);
            } else {
               if("Nokia".equals("SonyErisson")) {
                  this.screenGraphics.drawString("进入", 2, screenHeight - this.gameContext.font.getHeight() - 2, 20);
                  this.screenGraphics.drawString("返回", screenWidth - this.gameContext.font.stringWidth("返回") - 2, screenHeight - this.gameContext.font.getHeight() - 2, 20);
               }
            }
         }

         return;
      case 4:
         this.screenGraphics.setClip(0, 0, screenWidth, screenHeight);
         this.screenGraphics.setFont(this.gameContext.font);
         this.screenGraphics.setColor(16777215);
         this.screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
         this.screenGraphics.setColor(16744448);
         this.screenGraphics.drawString("感谢使用本产品!", screenWidth / 2, footerY, 17);
         // `frameCount` is zeroed on entry and incremented at the top of each update, so exit is
         // requested on the 31st update.
         if(this.frameCount > 30) {
            this.gameContext.exitRequested = true;
         }

         return;
      case 5:
         this.screenGraphics.setFont(this.gameContext.font);
         this.screenGraphics.setColor(0);
         this.screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
         this.screenGraphics.setColor(16777215);
         this.screenGraphics.setFont(this.gameContext.font);

         // Draws the error lines at a fixed x of 20 with 25 px spacing; any key press then leads
         // to state 4.
         for(int line = 0; line < this.errorLines.length; ++line) {
            this.gameContext.drawText(this.errorLines[line], 20, 40 + line * 25, 16777215, 255, 255, 20);
         }

         this.screenGraphics.drawString("按任意键退出", screenWidth / 2 - this.gameContext.font.stringWidth("按任意键退出") / 2, screenHeight - 20, 0);
      default:
      }
   }
}
