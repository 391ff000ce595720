/*
 * Runs the in-game screen: paint() draws one frame for the current GameState.mode, handleKey()
 * turns key presses and releases into game actions, and run() does loading work on a thread
 * started by startLoading(). getInstance() returns one shared instance. Most HUD state is static,
 * so other code can mark parts dirty (needsRedraw, buttonsDirty, barDirty) and drawOverlay()
 * repaints only those parts of the 33-pixel strip at the bottom of the screen. A release that
 * arrives while a press is still being handled is queued and replayed at the start of the next
 * paint. setTarget() renders the target panel once into an image, which drawOverlay() then shows
 * for a counted number of frames.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;
import rpg.RPGHeroEx;
import rpg.GameEngine;

public final class GameScreen2 extends Flags {

   private static byte cheatState = -1;        // cheat toggle state: -1 = not set yet, 0 = '#' toggle unlocked, 1 = locked
   /**
    * When true, drawBar paints the slot-0 bar (the one using healthColors) in a single gray
    * instead of its colour rows; the key sequences and the '#' key in handleKey change it.
    */
   public static boolean cheatActive = false;
   /**
    * Play-field size set by the constructor: the full screen width and the screen height minus the
    * 33-pixel HUD strip.
    */
   public static int fieldWidth;
   public static int fieldHeight;
   public static int fieldCenterX;
   public static int fieldCenterY;
   /**
    * Requests a full repaint of the HUD strip in drawOverlay, which clears it at the end of every
    * call.
    */
   public static boolean needsRedraw;
   /**
    * Set from the result of useConsumable; drawOverlay clears it once a quick item button draws
    * with an item and no cooldown.
    */
   public static boolean buttonsDirty;
   /**
    * Indexed by the stat slot 0 to 3 passed to drawBar, which clears its entry after drawing.
    */
   public static boolean[] barDirty;
   public static boolean hintDirty;
   private static GameScreen2 instance;

   // ------------------------------------------------------------------
   // Target panel size: full panel width and width of its health bar.
   // ------------------------------------------------------------------
   private static final byte panelWidth = (byte) (Layout.panelWidth >> 1);

   /**
    * Width of the target health bar: half the panel width minus 8, so a panel 100 wide gives (50 -
    * 8) = 42 pixels.
    */
   private static final byte panelInnerWidth = (byte) ((panelWidth >> 1) - 8);

   // ------------------------------------------------------------------
   // Target panel state
   //   panelTimer    – frames the target panel stays visible
   //   currentTarget – monster shown in the panel
   //   panelImage    – pre-rendered panel image drawn each frame
   // ------------------------------------------------------------------
   private static int panelTimer;
   private static Monster currentTarget;
   private static Font2 panelImage;

   private Bitmap endingPages;
   private int endingPage;
   /**
    * Frame counter for the death sequence (mode 7) and the ending pages (mode 10); paint advances
    * it once per frame.
    */
   int stepCount;
   private byte blinkTick;
   /**
    * True from a key press until the next paint; a release that arrives in that window is stored
    * in queuedKey instead of being handled at once.
    */
   private boolean keyHeld;
   private int queuedKey;
   private byte redrawFrames;
   /**
    * The last four raw key codes pressed in mode 3, newest at index 0, used to detect the cheat
    * sequences.
    */
   private int[] recentKeys;
   /**
    * Set by the '*' key when starKeyAction is 0; while it is set, mode 8 handles the -6 and action
    * keys differently and -7 clears it.
    */
   private static boolean confirmPending;

   // ------------------------------------------------------------------
   // HUD bar colours, one colour per scan line of the bar.
   // ------------------------------------------------------------------
   private final int[] healthColors = new int[] { 9700099, 16712451, 16740355, 11862787 };
   /**
    * drawBar indexes each array by row, so each needs at least as many entries as the bar height
    * it is drawn with: 4, 1, 3 and 3 rows.
    */
   private final int[] manaColors   = new int[] { 16776960 };
   private final int[] poisonColors = new int[] { 51968, 10090752, 51968 };
   private final int[] fatigueColors = new int[] { 5747455, 3208959, 5747455 };

   /**
    * Computes the view size; on first use also reads the Cheat-Enable
    * application property (the result is not used here).
    */
   public GameScreen2() {
      recentKeys = new int[] { 0, 0, 0, 0 };
      keyHeld = false;
      queuedKey = 0;
      redrawFrames = 2;
      stepCount = 0;
      fieldWidth = Flags.screenWidth;
      // The bottom 33 pixels belong to the HUD drawn by drawOverlay.
      fieldHeight = Flags.screenHeight - 33;
      // Subtraction binds before the shift, so a 240-wide field gives (240 - 16) >> 1 = 112.
      fieldCenterX = fieldWidth - 16 >> 1;
      fieldCenterY = fieldHeight >> 1;

      // Runs only on the first construction, because cheatState is static and set to 1 here; the
      // '#' toggle stays locked until handleKey sees 1-2-3-4.
      if (cheatState < 0) {
         cheatState = 1;

         try {
            final String appProperty;
            if ((appProperty = RPGHeroEx.instance.getAppProperty("Cheat-Enable")) != null) {
               appProperty.trim().equals("true");
            }
         } catch (final Exception ex) {
            ex.printStackTrace();
         }
      }
   }

   // ------------------------------------------------------------------
   // getInstance: lazily creates the shared instance.
   // ------------------------------------------------------------------
   public static GameScreen2 getInstance() {
      // Created on the first call; every later call returns the same object.
      if (GameScreen2.instance == null) {
         GameScreen2.instance = new GameScreen2();
      }
      return GameScreen2.instance;
   }

   /**
    * Forces full redraws for the next two mode-2 frames in paint.
    */
   public final void resetRedrawFrames() {
      redrawFrames = 2;
   }

   // ------------------------------------------------------------------
   // Scene entry: releases held keys and schedules a full HUD redraw.
   // ------------------------------------------------------------------
   public final void enterGame() {
      // Resets Audio's expiry time; in mode 2 playback is also stopped.
      Audio.expiresAt = 0L;
      if (GameState.mode == 2) {
         Audio.stop();
      }
      // Simulates releasing the '5' key (code 53). In mode 3 this ends a move in progress and
      // clears the pending move. If a press is still being handled, the release is queued for the
      // next paint instead.
      handleKey(1, 53);
      // Called for its side effect: it ends the player's move when the state is 2 and no action is
      // pending.
      isPlayerFree();

      // Together these flags make the next frames repaint the world, the whole HUD strip and the
      // hint.
      Flags.redrawAll = true;
      needsRedraw = true;
      hintDirty = true;
      Flags.phase = 3;

      redrawFrames = 2;
   }

   public final void onShow() {
      enterGame();
   }

   public final void onHide() {
      // nothing to keep: GameEngine.paused stops the frames and GameCanvas released the held key
   }

   /**
    * On screens wider than 240 pixels the clip follows the world view's camera rectangle, cut off
    * at the field edges; e.g. cameraX 40, viewWidth 320 and fieldWidth 320 give a clip width of
    * min(320, 280) = 280. Smaller screens clip to the whole field.
    */
   public static void clipToField(final Canvas2 graphics) {
      if (Flags.screenWidth > 240) {
         graphics.setClip(GameState.worldView.cameraX, GameState.worldView.cameraY,
                        Math.min(GameState.worldView.viewWidth, GameScreen2.fieldWidth - GameState.worldView.cameraX),
                        Math.min(GameState.worldView.viewHeight, GameScreen2.fieldHeight - GameState.worldView.cameraY));
      } else {
         graphics.setClip(0, 0, GameScreen2.fieldWidth, GameScreen2.fieldHeight);
      }
   }

   // ------------------------------------------------------------------
   // paint: replays a key release queued while a key was held, draws the
   // hint text or the current GameState.mode, then flushes the frame.
   // ------------------------------------------------------------------
   protected final void paint(final Canvas2 graphics) {
      // Stored so the static drawing helpers (drawOverlay, drawBar, drawButton, drawSlot) paint
      // onto this frame's canvas.
      Flags.graphics = graphics;

      // keyHeld is cleared first so that the replayed release below takes the normal release path
      // instead of being queued again.
      keyHeld = false;
      if (this.queuedKey != 0) {
         this.handleKey(1, this.queuedKey);
         this.queuedKey = 0;
      }
      // hint text box
      if (GameState.hintActive) {
         // The hint box is drawn at fixed offsets from Layout, and the frame is flushed without
         // any mode-specific drawing until '#' closes the hint in handleKey.
         BorderedPanel.drawFrame(graphics, Layout.dialogX, (Layout.titleY << 1) - 20, Layout.dialogWidth, 150);
         graphics.setColor(15723216);
         graphics.drawRect(Layout.dialogX, (Layout.titleY << 1) - 20, Layout.dialogWidth - 1, 149);
         graphics.setColor(3550755);
         if (GameState.hintMessage != null) {
            TextRenderer.drawTextScaled(graphics, Layout.dialogX + 10, (Layout.titleY << 1) - 10, Layout.panelWidth - 10, 1, GameState.hintMessage);
            TextRenderer.drawTextAligned(graphics, Flags.centerX, Flags.screenHeight - 62, Assets.strings.getFrame(27), 0, 1);
         }
         GameEngine.flushFrame();
         return;
      }
      // Called before GameState.mode is read, so the switch below sees whatever state the pending
      // action leaves.
      GameState.runPendingAction();
      switch (GameState.mode) {
      case 1: {
         Flags.drawLoadingScreen(Flags.graphics);
         break;
      }
      case 2: {
         // Counts down the two frames set by enterGame or resetRedrawFrames, forcing a full redraw
         // in each of them.
         if (redrawFrames > 0) {
            Flags.redrawAll = true;
            --redrawFrames;
         }
         Engine.getInstance().draw(Flags.graphics);
         break;
      }
      case 3: {
         this.drawHud();
         break;
      }
      case 4: {
         // Renders only when update() reports true.
         if (ScriptRunner.update()) {
            ScriptRunner.render(Flags.graphics);
            break;
         }
         break;
      }
      case 5: {
         // Repaints the world and HUD under the overlay screen only when a full redraw is pending.
         this.redrawUnder(Strings.getInstance());
         Strings.getInstance().draw(Flags.graphics);
         break;
      }
      case 8: {
         this.redrawUnder(null);
         GameState.worldView.draw(Flags.graphics);
         break;
      }
      case 11: {
         graphics.setAlpha(255);
         Flags.fillBackground(graphics, 0);
         graphics.setColor(16777215);
         // Uses text frame 34 once newGamePlus is above 0, and frame 33 otherwise.
         TextRenderer.drawTextAligned(graphics, Flags.centerX, Flags.centerY - 20, Assets.textData.getFrame(((GameState.newGamePlus > 0) ? 34 : 33)),
                        0, 1);
         TextRenderer.drawTextAligned(graphics, Flags.centerX, Flags.centerY + 10, Assets.textData.getFrame(32), 0,
                        1);
         break;
      }
      case 7: {
         final Canvas2 canvas = Flags.graphics;
         // Steps 0 to 4 grow five horizontal bands by a fifth of a band each. With screenHeight
         // 320 a band is 64 pixels and grows by 12, so at step 3 each band is 36 pixels tall.
         if (this.stepCount < 5) {
            final int bandHeight;
            final int bandFill = (bandHeight = Flags.screenHeight / 5) / 5;
            for (int i = 0; i < 5; ++i) {
               canvas.fillRect(0, bandHeight * i, Flags.screenWidth, bandFill * this.stepCount);
            }
         } else {
            Flags.fillBackground(canvas, 0);
            final byte[] text;
            // From step 5 the text is drawn twice in two colours, the first pass offset by one
            // pixel.
            final int textWidth = TextRenderer.measureWidth(text = Assets.textData.getFrame(14));
            canvas.setColor(6242111);
            // The shift binds after the subtraction, so step 8 passes (8 - 5) << 1 = 6 as the last
            // argument.
            TextRenderer.drawTextWrapped(canvas, Flags.centerX - textWidth / 2 + 1, Flags.centerY - 20 + 1, 200, 1, text, 0, 0,
                           this.stepCount - 5 << 1);
            canvas.setColor(16727871);
            TextRenderer.drawTextWrapped(canvas, Flags.centerX - textWidth / 2, Flags.centerY - 20, 200, 1, text, 0, 0, this.stepCount - 5 << 1);
            int frame;
            // The animation frame is stepCount - 5, held at 8 from step 13 on.
            if ((frame = this.stepCount - 5) > 8) {
               frame = 8;
            }
            Hero2.drawDeathAnimation(Flags.centerX, Flags.centerY + 20, frame);
            // After step 43 the assets are released and load phase 2 starts; startLoading switches
            // the mode to 1, so from the next frame paint draws the loading screen instead.
            if (this.stepCount > 43) {
               Assets.getInstance().release();
               getInstance().startLoading((byte) 2, false);
            }
         }
         ++this.stepCount;
         break;
      }
      case 10: {
         final Canvas2 canvas;
         Flags.fillBackground(canvas = Flags.graphics, 0);
         // Each page is seven consecutive frames of endingPages; a page whose first line is
         // missing ends the sequence and returns to the menu.
         if (this.endingPages.getFrame(this.endingPage * 7) == null) {
            this.returnToMenu();
            break;
         }
         final int firstLine = this.endingPage * 7;
         // Fade: steps 0 to 2 use grays 50, 100 and 150; steps 3 to 14 use white; steps 15 to 17
         // fall through 255, 205 and 155; from step 18 the text is black.
         if (this.stepCount < 3) {
            canvas.setColor(50 + 50 * this.stepCount, 50 + 50 * this.stepCount,
                           50 + 50 * this.stepCount);
         } else if (this.stepCount < 15) {
            canvas.setColor(16777215);
         } else if (this.stepCount < 18) {
            canvas.setColor(255 - 50 * (this.stepCount - 15), 255 - 50 * (this.stepCount - 15),
                           255 - 50 * (this.stepCount - 15));
         } else {
            canvas.setColor(0);
         }
         final int textY = Flags.screenHeight - 84 >> 1;
         for (int line = 0; line < 7; ++line) {
            final byte[] frame;
            if ((frame = this.endingPages.getFrame(firstLine + line)) != null) {
               TextRenderer.drawTextAligned(canvas, Flags.centerX, textY + line * 15, frame, 0, 1);
            }
         }
         // A page lasts 21 frames: steps 0 to 19 advance stepCount, and at step 20 the next page
         // starts at step 0.
         if (this.stepCount < 20) {
            ++this.stepCount;
            break;
         }
         if (this.endingPages.getFrame(this.endingPage * 7) != null) {
            ++this.endingPage;
            this.stepCount = 0;
            break;
         }
         break;
      }
      default:
         break;
      }
      GameEngine.flushFrame();
   }

   // ------------------------------------------------------------------
   // drawHud: mode 3 frame — updates the world view, then draws the HUD.
   // ------------------------------------------------------------------
   public final void drawHud() {
      // With cameraMode above 0, the view targets are updated before the world and the view is
      // then scrolled. Otherwise the world updates first and no scrolling happens here.
      if (GameEngine.cameraMode > 0) {
         GameState.updateViewTargets();
         GameState.updateWorld();
         GameState.scrollView(true, true);
      } else {
         GameState.updateWorld();
         GameState.updateViewTargets();
      }
      // The overlay is drawn after the world view, so the HUD and target panel sit on top of it.
      GameState.worldView.drawView();
      this.drawOverlay();
   }

   // ------------------------------------------------------------------
   // run: loading thread started by startLoading(); performs the load
   // step selected by loadPhase, then resets loadPhase to -1.
   // ------------------------------------------------------------------
   public final void run() {
      // Does nothing unless the game is still in loading mode 1; loadPhase is reset to -1 only
      // inside this check.
      if (GameState.mode == 1) {
         final Assets assets = Assets.getInstance();
         switch (loadPhase) {
         // Phase 2 sets up the slot data, creates the Engine, reloads the assets, starts audio
         // track 0 and queues initialisation.
         case 2:
            GameState.initSlotData();
            Engine.getInstance();
            assets.reload();
            Audio.play((byte) 0, true);
            GameState.queueInit();
            break;
         // Phase 3 tears down the Engine and the assets, then falls through into phase 4.
         // loadPhase is set to 4 on the way and reset to -1 below either way.
         case 3:
            Engine.resetInstance();
            Assets.animator = assets.createLoader();
            assets.release();
            loadPhase = 4;
         // Phase 4 loads GameState.pendingMap and all assets, then queues action 2 with the saved
         // action parameters.
         case 4:
            ScriptRunner.start();
            Board.load(GameState.pendingMap);
            Assets.loadAll();
            Audio.reset();
            GameState.setActionFull((byte) 2, GameState.actionParam1, GameState.actionParam2,
                           GameState.actionParam3);
            break;
         default:
            break;
         }
         loadPhase = -1;
      }
   }

   // ==================================================================
   // KEYBOARD INPUT
   // ==================================================================

   // ------------------------------------------------------------------
   // handleKey: event 0 is a key press, event 1 a key release.
   // Presses are dispatched by GameState.mode; in mode 3 the sequence
   // 1-2-3-4 unlocks and 4-3-2-1 locks the '#' cheat toggle when the
   // Cheat-Enable property is "true". Always returns true.
   // ------------------------------------------------------------------
   protected final boolean handleKey(final int event, final int scanCode) {
      // All input is swallowed while there is no canvas listener or while the engine is paused.
      if (GameCanvas.listener == null || GameEngine.paused) {
         return true;
      }

      // While hint text is shown only '#' (35) is handled: it closes the text.
      if (scanCode == 35 && GameState.hintActive) {
         GameState.hintActive = false;
         return true;
      }

      if (GameState.hintActive) {
         return true;
      }

      if (event == 0) {
         keyHeld = true;
         final int gameKey;
         switch (scanCode) {
         // The codes -6 and -7 pass through unchanged, and every other code is translated by
         // GameDisplay.mapKey, so gameKey can hold either kind.
         case -7:
         case -6: {
            gameKey = scanCode;
            break;
         }
         default: {
            gameKey = GameDisplay.mapKey(scanCode);
            break;
         }
         }
         // Any case that ends with break dispatch reaches the final return true.
         dispatch: {
            switch (GameState.mode) {
            case 8: {
               // Parsed as -7 || ((gameKey 8 or -6) && !confirmPending), so -7 always enters and
               // the others enter only without a pending confirmation. Without one, action 6 is
               // queued and Strings.backFromMap is set. With one, which only -7 can reach, the
               // flag is cleared and action 3,3,1 is queued.
               if (scanCode == -7 || (gameKey == 8 || scanCode == -6) && !confirmPending) {
                  if (!confirmPending) {
                     GameState.setActionOne((byte) 6);
                     Strings.backFromMap = true;
                  } else {
                     confirmPending = false;
                     GameState.setActionThree((byte) 3, (byte) 3, (byte) 1);
                  }
                  needsRedraw = true;
                  break;
               }
               break;
            }
            case 5: {
               Strings.getInstance().handleKey(gameKey, scanCode);
               break;
            }
            case 11: {
               // Only the action key (gameKey 8) or '5' moves on past this text.
               if (gameKey != 8 && scanCode != 53) {
                  break;
               }
               GameState.setActionTwo((byte) 8, (byte) 2);
               break;
            }
            case 4: {
               ScriptRunner.onKey(gameKey, scanCode);
               break;
            }
            case 2: {
               Engine.getInstance().handleKey(gameKey, scanCode);
               break;
            }
            case 3: {
               int keyCode = scanCode;
               final String appProperty;
               // The property is read on every mode-3 key press. Only when it is "true" are codes
               // logged and the last four kept.
               if ((appProperty = RPGHeroEx.instance.getAppProperty("Cheat-Enable")) != null
                        && appProperty.trim().equals("true")) {
                  System.out.println(new StringBuffer().append("keyPressedRunning : ").append(keyCode)
                                 .toString());
                  // Acts as a shift register: pressing 1, 2, 3, 4 leaves 52, 51, 50, 49 at indices
                  // 0 to 3, which unlocks the toggle. Pressing 4, 3, 2, 1 leaves 49, 50, 51, 52,
                  // which locks it.
                  this.recentKeys[3] = this.recentKeys[2];
                  this.recentKeys[2] = this.recentKeys[1];
                  this.recentKeys[1] = this.recentKeys[0];
                  this.recentKeys[0] = keyCode;
                  if (this.recentKeys[0] == 52 && this.recentKeys[1] == 51
                                 && this.recentKeys[2] == 50 && this.recentKeys[3] == 49) {
                     cheatState = 0;
                     GameScreen2.cheatActive = true;
                  }
                  if (this.recentKeys[0] == 49 && this.recentKeys[1] == 50
                                 && this.recentKeys[2] == 51 && this.recentKeys[3] == 52) {
                     cheatState = 1;
                     GameScreen2.cheatActive = false;
                  }
               }
               // Game keys 2, 1, 5, 6 and 8 are rewritten to the codes of '4', '2', '6', '8' and
               // '5', so a mapped key and its digit reach the same handler below.
               switch (gameKey) {
               case 2: {
                  keyCode = 52;
                  break;
               }
               case 1: {
                  keyCode = 50;
                  break;
               }
               case 5: {
                  keyCode = 54;
                  break;
               }
               case 6: {
                  keyCode = 56;
                  break;
               }
               case 8: {
                  keyCode = 53;
                  break;
               }
               // With BorderedPanel active, the key only ends handling; otherwise it may end a
               // move in progress. Either way the method returns true.
               case -7: {
                  if (BorderedPanel.active) {
                     break dispatch;
                  }
                  isPlayerFree();
                  return true;
               }
               // Queues action 6 only when isPlayerFree allows it.
               case -6: {
                  if (isPlayerFree()) {
                     GameState.setActionOne((byte) 6);
                  }
                  return true;
               }
               }
               switch (keyCode) {
               case 48: {
                  // '0' and '#' use a consumable (true and false respectively), and the result
                  // marks the quick item buttons for redraw.
                  buttonsDirty = GameState.player.useConsumable(true);
                  break dispatch;
               }
               case 55: {
                  // '1', '3', '7' and '9' trigger action slots 0, 1, 2 and 3, while '2', '8', '4'
                  // and '6' send inputs 1, 2, 3 and 4.
                  useItemSlot(2);
                  break dispatch;
               }
               case 57: {
                  useItemSlot(3);
                  break dispatch;
               }
               case 49: {
                  useItemSlot(0);
                  break dispatch;
               }
               case 50: {
                  GameState.handleInput((byte) 1);
                  break dispatch;
               }
               case 51: {
                  useItemSlot(1);
                  break dispatch;
               }
               case 52: {
                  GameState.handleInput((byte) 3);
                  break dispatch;
               }
               case 54: {
                  GameState.handleInput((byte) 4);
                  break dispatch;
               }
               case 53: {
                  final Hero2 player = GameState.player;
                  // States 6 and 7 ignore the key. State 2 first ends the current move if no
                  // action is pending, then goes on to the checks below.
                  switch (player.state) {
                  case 6:
                  case 7: {
                     return true;
                  }
                  case 2: {
                     if (!GameState.isActionPending()) {
                        GameState.endPlayerMove();
                     }
                     break;
                  }
                  }
                  // Short-circuit order matters: checkInteract runs only off peaceful tiles, and
                  // action 0 starts only when neither check applies and Board.combatMode is on.
                  if (GameState.worldView.isPeaceful(player.tileX, player.tileY)
                                 || ScriptRunner.checkInteract() || !Board.combatMode) {
                     break dispatch;
                  }
                  GameState.startAction(0);
                  break dispatch;
               }
               case 56: {
                  GameState.handleInput((byte) 2);
                  break dispatch;
               }
               case 42: {
                  if (isPlayerFree()) {
                     // starKeyAction 1 queues action 6,2. Value 0 sets confirmPending and queues
                     // action 3,8,3, which the mode-8 handler later answers. Other values do
                     // nothing, and the key is ignored while the player is not free.
                     if (GameEngine.starKeyAction == 1) {
                        GameState.setActionTwo((byte) 6, (byte) 2);
                     } else if (GameEngine.starKeyAction == 0) {
                        GameScreen2.confirmPending = true;
                        GameState.setActionThree((byte) 3, (byte) 8, (byte) 3);
                        hintDirty = true;
                     }
                     break dispatch;
                  }
                  return true;
               }
               case 35: {
                  // The toggle works only after the unlock sequence has set cheatState to 0.
                  if (cheatState == 0) {
                     cheatActive = !GameScreen2.cheatActive;
                  }
                  buttonsDirty = GameState.player.useConsumable(false);
                  break dispatch;
               }
               }
               break dispatch;
            }
            default:
               break;
            }
         }
         return true;
      }

      if (event == 1) {
         // Releases are handled only in mode 3.
         if (GameState.mode != 3) {
            return true;
         }
         // A release that arrives in the same frame as its press is replayed by the next paint
         // instead of now.
         if (keyHeld) {
            queuedKey = scanCode;
            return true;
         }
         // A move in progress (state 2) is ended unless an action is pending, and the pending move
         // is cleared on every handled release.
         if (GameState.player.state == 2 && !GameState.isActionPending()) {
            GameState.endPlayerMove();
         }
         GameState.player.clearPendingMove();
         return true;
      }

      return true;
   }

   /**
    * Returns true when there is no player or its state is 1, and also when a state-2 move can be
    * ended, which it then does. Any other state, or a move with an action pending, gives false.
    */
   private static boolean isPlayerFree() {
      if (GameState.player != null && GameState.player.state != 1) {
         if (GameState.player.state == 2 && !GameState.isActionPending()) {
            GameState.endPlayerMove();
            return true;
         }
         return false;
      }
      return true;
   }

   private static void useItemSlot(final int n) {
      // Ignored outside combat, in player states 6, 7, 9 and 10, for an empty slot (negative
      // contents), or while the slot cools down.
      if (!Board.combatMode) {
         return;
      }
      switch (GameState.player.state) {
      case 9:
      case 10:
      case 6:
      case 7: {
         return;
      }
      }
      byte task;
      if ((task = GameState.slotContents[n]) < 0) {
         return;
      }
      if (GameState.slotCooldowns[n] > 0) {
         return;
      }
      // An invalid slot starts its task offset by 100, so task 5 starts as 105.
      GameState.startAction(GameState.isValidSlot(n) ? task : (task + 100));
   }

   // ------------------------------------------------------------------
   // startLoading: switches to the loading mode, picks a random index
   // (0-10) and runs run() on a new thread.
   // ------------------------------------------------------------------
   public final void startLoading(final byte loadPhase, final boolean b) {
      // The phase and mode 1 are set before the thread starts, because run() only does its work
      // while the mode is 1.
      this.loadPhase = loadPhase;
      GameState.mode = 1;
      Flags.textOffset = Math.abs(Flags.textOffset = new Random().nextInt()) % 11;
      Flags.enterPhase(false);
      new Thread(GameScreen2.instance).start();
   }

   /**
    * Forces both the world and the whole HUD strip to repaint on the next frame.
    */
   public static void requestRedraw() {
      Flags.redrawAll = true;
      GameScreen2.needsRedraw = true;
   }

   // ==================================================================
   // PER-FRAME HUD OVERLAY — drawOverlay
   // Draws the target panel, the blinking icons, the bottom HUD (fully
   // when needsRedraw is set, otherwise only dirty parts) and the slots.
   // ==================================================================
   public final void drawOverlay() {
      // Top of the 33-pixel HUD strip at the bottom of the screen.
      final int hudY = Flags.screenHeight - 33;

      // --- target panel / teardown ---
      if (panelTimer > 0 && currentTarget != null && currentTarget.state != 7) {
         final int panelX = Flags.screenWidth - GameScreen2.panelWidth;
         Flags.graphics.drawImage(GameScreen2.panelImage, panelX, 0, Graphics.LEFT | Graphics.TOP);
         Flags.graphics.setColor(16727855);
         // The fill starts two pixels inside the bar frame that setTarget drew at x 42. Its width
         // is panelInnerWidth * hp / maxHp, e.g. 42 * 30 / 60 = 21. getMaxHp must not return 0
         // here.
         Flags.graphics.fillRect(panelX + 42 + 2, 24,
                        GameScreen2.panelInnerWidth * currentTarget.getHp()
                                       / currentTarget.getMaxHp(),
                        2);
         // The timer runs down only in mode 3, so the panel stays up while another mode is shown.
         if (GameState.mode == 3) {
            --panelTimer;
         }
      } else {
         clearTarget();
      }

      // --- blinking stat/skill point icons ---
      final int x = Flags.screenWidth - 120 >> 1;
      // x centres the 120-pixel bar frame, and all HUD positions below are offsets from it; a
      // 240-wide screen gives (240 - 120) >> 1 = 60.
      final Hero2 player;
      if (((player = GameState.player).statPoints > 0 || player.skillPoints > 0)
                     && GameState.mode == 3 && Board.cooldownTimer <= 0) {
         // blinkTick counts from 1 to 8. The icons are drawn on ticks 1 to 4 and the count resets
         // at 8, so they show in 4 of every 8 frames while points remain and no Board cooldown is
         // running.
         ++this.blinkTick;
         if (this.blinkTick < 5) {
            clipToField(Flags.graphics);
            int iconOffset = 0;
            int iconX = x - 40;
            if (Flags.screenWidth < 240) {
               iconX += 20;
            }
            // The skill icon moves 12 pixels right when the stat icon is also shown.
            if (player.statPoints > 0) {
               Flags.graphics.drawImage(Assets.numberIcons[0], iconX, hudY - 2, Graphics.LEFT | Graphics.BOTTOM);
               iconOffset = 12;
            }
            if (player.skillPoints > 0) {
               Flags.graphics.drawImage(Assets.numberIcons[1], iconX + iconOffset, hudY - 2, Graphics.LEFT | Graphics.BOTTOM);
            }
         }
         if (this.blinkTick >= 8) {
            this.blinkTick = 0;
         }
      }

      // --- HUD background (full redraw only) ---
      if (GameScreen2.needsRedraw) {
         // A full redraw blanks the strip, then draws the background, the level and money (only on
         // screens wider than 176), the right-hand icons and the bar frame.
         Flags.graphics.setClip(0, hudY, Flags.screenWidth, 33);
         Flags.graphics.setColor(0);
         Flags.graphics.fillRect(0, hudY, Flags.screenWidth, 33);

         if (Assets.background != null) {
            Flags.graphics.drawImage(Assets.background, 0, hudY, Graphics.TOP | Graphics.LEFT);
            if (Flags.screenWidth > 176) {
               Draw.drawNumber(Flags.graphics, GameState.player.getLevel(), 40, hudY + 20, 4, 0);
               Draw.drawNumber(Flags.graphics, GameState.money, 17, hudY + 10, 4, 0);
            }
            // statusIcon is drawn only together with coinIcon, and coinIcon is then drawn after it
            // at the same right edge.
            if (Assets.coinIcon != null) {
               if (Assets.statusIcon != null) {
                  Flags.graphics.drawImage(Assets.statusIcon, Flags.screenWidth - Assets.statusIcon.getWidth(), hudY,
                                 Graphics.TOP | Graphics.LEFT);
               }
               Flags.graphics.drawImage(Assets.coinIcon, Flags.screenWidth - Assets.coinIcon.getWidth(), hudY,
                              Graphics.TOP | Graphics.LEFT);
            }
         }

         Flags.graphics.drawImage(Assets.barFrame, x, hudY, Graphics.TOP | Graphics.LEFT);

         if (Flags.screenWidth >= 360) {
            if (Assets.coinIcon != null) {
               Flags.graphics.drawImage(Assets.coinIcon, x - 60, hudY, Graphics.TOP | Graphics.LEFT);
               Flags.graphics.drawImage(Assets.coinIcon, x + 120, hudY, Graphics.TOP | Graphics.LEFT);
            }
         }
      }

      // --- quick item buttons ---
      if (GameScreen2.needsRedraw || GameScreen2.buttonsDirty) {
         // buttonsDirty is cleared only when a button draws with an item and no cooldown. A
         // cooling button is therefore redrawn every frame, and its cover shrinks as the cooldown
         // falls.
         if (drawButton(true, x + 86, hudY + 16)) {
            Draw.drawNumber(Flags.graphics, 0, x + 83, hudY + 19, 4, 0);
            GameScreen2.buttonsDirty = false;
         }
         if (drawButton(false, x + 104, hudY + 16)) {
            Flags.resetClip(Flags.graphics);
            Flags.graphics.setColor(16777215);
            TextRenderer.drawText(Flags.graphics, x + 102, hudY + 18, Layout.closeLabel, 0);
            GameScreen2.buttonsDirty = false;
         }
      }

      // --- status bars ---
      if (GameScreen2.needsRedraw || GameScreen2.barDirty[0]) {
         // Four bars, each with its own dirty flag. Slot 0 (healthColors) has 4 rows, 118 pixels
         // wide at hudY+10. Slot 2 is one row on the strip's last line. Slot 3 is 40 wide at x+79.
         // Slot 1 is 40 wide at x+1 with orientation 8, so it fills from the right.
         drawBar(x, hudY, x + 1, hudY + 10, 118, 4, healthColors, (byte) 0, 4);
      }
      if (GameScreen2.needsRedraw || GameScreen2.barDirty[2]) {
         drawBar(x, hudY, x + 1, hudY + 33 - 1, 118, 1, manaColors, (byte) 2, 4);
      }
      if (GameScreen2.needsRedraw || GameScreen2.barDirty[3]) {
         drawBar(x, hudY, x + 79, hudY + 4, 40, 3, poisonColors, (byte) 3, 4);
      }
      if (GameScreen2.needsRedraw || GameScreen2.barDirty[1]) {
         drawBar(x, hudY, x + 1, hudY + 4, 40, 3, fatigueColors, (byte) 1, 8);
      }

      // --- 4 action slots ---
      for (byte index = 0; index < 4; ++index) {
         // Slots sit 20 pixels apart starting at x+8, and each clip covers a 5-pixel margin left
         // of the 12-pixel icon.
         final int slotY = hudY + 17;
         final int slotX = x + 8 + index * 20;
         final byte task = GameState.slotContents[index];
         Flags.graphics.setClip(slotX - 5, slotY, 17, 12);
         if (task < 0) {
            Flags.graphics.setColor(0);
            Flags.graphics.fillRect(slotX - 5, slotY, 17, 12);
         } else {
            final int remaining = GameState.slotCooldowns[index];
            final int total = GameState.slotCooldownLengths[index];
            // Valid slots draw from the icon strip; others use the task's image in slotIcons.
            if (GameState.isValidSlot(index)) {
               drawSlot(task, slotX, slotY);
            } else {
               Flags.graphics.drawImage(Assets.slotIcons[task], slotX, slotY, Graphics.TOP | Graphics.LEFT);
            }
            // While a slot cools down, its left margin is blanked and iconSmall covers the icon to
            // a height of remaining * 12 / total; e.g. 5 of 20 frames left gives 3 pixels.
            if (remaining > 0) {
               Flags.graphics.setClip(slotX - 5, slotY, 5, 12);
               Flags.graphics.setColor(0);
               Flags.graphics.fillRect(slotX - 5, slotY, 5, 12);
               Flags.graphics.setClip(slotX, slotY, 12, remaining * 12 / total);
               Flags.graphics.drawImage(Assets.iconSmall, slotX, slotY, Graphics.TOP | Graphics.LEFT);
            } else if (remaining == 0) {
               Flags.graphics.setClip(slotX - 5, slotY, 5, 12);
               Flags.graphics.drawImage(Assets.barFrame, Flags.screenWidth - 120 >> 1, Flags.screenHeight - 33,
                              20);
            }
         }
      }

      // Leaves the clip on the play field for whatever draws next.
      clipToField(Flags.graphics);

      // Cleared last, so every part above saw the full-redraw request.
      GameScreen2.needsRedraw = false;
   }

   // ------------------------------------------------------------------
   // drawBar: redraws the bar frame inside the bar area, then draws the
   // filled part (value * barW / max) line by line; orientation 4 fills
   // from the left, otherwise from the right.
   // ------------------------------------------------------------------
   private static void drawBar(final int frameX, final int frameY, final int barX, final int startY, final int barW, final int barH, final int[] colors,
                  final byte slot, final int orientation) {
      // Multiplies before dividing to keep precision: 75 of 150 on a 118-wide bar gives 59 pixels.
      // getMaxStat must not return 0.
      final int fillW = (GameState.player.getCurrentStat(slot) * barW)
                      / GameState.player.getMaxStat(slot);
      // Redrawing the frame image under this clip restores only the bar area, which erases the
      // previous fill before the new one is drawn.
      Flags.graphics.setClip(barX, startY, barW, barH);
      Flags.graphics.drawImage(Assets.barFrame, frameX, frameY, Graphics.TOP | Graphics.LEFT);
      if (fillW > 0) {
         // Orientation 4 fills from barX, and any other value fills from the right end; e.g. 10 of
         // 40 starts at barX + 30.
         final int filledX = orientation == 4 ? barX : (barX + barW - fillW);
         for (int scanY = 0; scanY < barH; ++scanY) {
            if (GameScreen2.cheatActive && slot == 0) {
               Flags.graphics.setColor(8355711);
            } else {
               // colors is indexed by row, so it must have at least barH entries.
               Flags.graphics.setColor(colors[scanY]);
            }
            // The line spans fillW + 1 pixels, and the clip keeps it inside the bar.
            Flags.graphics.drawLine(filledX, startY + scanY, filledX + fillW, startY + scanY);
         }
      }
      GameScreen2.barDirty[slot] = false;
   }

   // ------------------------------------------------------------------
   // drawButton: draws one quick item button with its count (capped at
   // 99). Returns false when there is no item or it is still cooling down.
   // ------------------------------------------------------------------
   private static boolean drawButton(final boolean primary, final int x, final int y) {
      final Item item = GameState.getSlotItem(primary);
      // The button cell is blanked first, so an empty slot leaves a black 17x14 area.
      Flags.graphics.setClip(x - 3, y, 17, 14);
      Flags.graphics.setColor(0);
      Flags.graphics.fillRect(x - 3, y, 17, 14);
      if (item == null) {
         return false;
      }
      // Both quick item buttons share cooldown entry 4.
      final int cooldown = GameState.slotCooldowns[4];
      item.drawIconFramed(Flags.graphics, x, y, true, true);
      int count;
      // The count is shown only when it is above 1.
      if ((count = GameState.getBank(item.kind).countItems(item.kind, item.variant)) > 1) {
         if (count > 99) {
            count = 99;
         }
         Draw.drawNumber(Flags.graphics, count, x + 13, y + 7, 8, 0);
      }
      if (cooldown > 0) {
         // The cover height is cooldown * 12 / 10, so a cooldown of 10 covers the whole 12-pixel
         // icon and 5 covers 6 pixels.
         Flags.graphics.setClip(x, y, 12, cooldown * 12 / 10);
         Flags.graphics.drawImage(Assets.iconSmall, x, y, Graphics.TOP | Graphics.LEFT);
         return false;
      }
      return true;
   }

   // ------------------------------------------------------------------
   // drawSlot: draws icon number iconIndex from the icon strip, clipped
   // to a 12x12 cell (icons start at index 4).
   // ------------------------------------------------------------------
   public static final void drawSlot(final int iconIndex, final int x, final int y) {
      Flags.graphics.setClip(x, y, 12, 12);
      // The strip shifts left 12 pixels per icon past index 4; e.g. index 6 shifts it 24 pixels,
      // so the third icon falls inside the clip.
      Flags.graphics.drawImage(Assets.fontIcon, x - 12 * (iconIndex - 4), y, Graphics.TOP | Graphics.LEFT);
   }

   // ------------------------------------------------------------------
   // redrawUnder: when a full redraw is pending, repaints the world
   // view and HUD, then has the given screen, if any, repainted over them.
   // ------------------------------------------------------------------
   private void redrawUnder(final Draw screen) {
      // redrawAll is cleared after the repaint, so it happens once per request; modes 5 and 8 use
      // this.
      if (Flags.redrawAll) {
         GameState.worldView.drawView();
         this.drawOverlay();
         if (screen != null) {
            screen.refresh();
         }
         Flags.redrawAll = false;
      }
   }

   public final void showEnding(final Bitmap pages) {
      // Starts at the first page and step 0; mode 10 in paint then walks through the pages.
      this.endingPages = pages;
      this.endingPage = 0;
      this.stepCount = 0;
      // 3 frames a second: a page of 20 steps stays about 7 s; mode 11 restores the frame rate
      GameState.setActionFull((byte) 3, (byte) 10, (byte) 0, (byte) 3);
   }

   public final void flushKeys() {
      // Drops the held state and any queued release, so paint does not replay a stale release.
      this.keyHeld = false;
      this.queuedKey = 0;
   }

   public final void finishScene() {
      this.returnToMenu();
   }

   private void returnToMenu() {
      // Drops the pages and queues action 3,11,1.
      this.endingPages = null;
      GameState.setActionThree((byte) 3, (byte) 11, (byte) 1);
   }

   // ==================================================================
   // TARGET PANEL
   // ==================================================================

   /**
    * Shows the target panel for 24 frames and, for a new target, renders
    * its name, health bar frame, icon and level into panelImage.
    * When forcePanel is set and a target is already shown, nothing else changes.
    */
   public static final void setTarget(final Monster monster, final boolean forcePanel) {
      // Set before the early returns, so each call keeps the panel up for another 24 frames even
      // when nothing is rerendered.
      GameScreen2.panelTimer = 24;
      if (forcePanel && GameScreen2.currentTarget != null) {
         return;
      }
      // The same monster keeps its existing image.
      if (GameScreen2.currentTarget == monster) {
         return;
      }
      GameScreen2.currentTarget = monster;

      Canvas2 graphics;
      (graphics = (GameScreen2.panelImage = Font2.create(GameScreen2.panelWidth, 34)).getCanvas()).setClip(0, 0,
                     GameScreen2.panelWidth, 34);
      // Each new target gets a new 34-pixel-high image, which is blanked before its contents are
      // drawn.
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameScreen2.panelWidth, 34);
      graphics.setColor(16777215);
      TextRenderer.drawTextAligned(graphics, GameScreen2.panelWidth >> 1, 5,
                     GameScreen2.currentTarget.getName(), 0, 1);
      graphics.setColor(10159117);
      graphics.drawRect(1, 1, GameScreen2.panelWidth - 3, 31);
      // The bar frame is at x 42, y 22, with width panelInnerWidth + 1 and height 5; drawOverlay
      // fills inside it from x 44, y 24.
      graphics.drawRect(42, 22, GameScreen2.panelInnerWidth + 1, 5);
      graphics.drawImage(Assets.buttonIcons[0], 2, 22, 20);
      Draw.drawNumber(graphics, GameScreen2.currentTarget.getLevel(), 39, 21, 8, 1);
   }

   /**
    * drawOverlay calls this once the panel expires or the target reaches state 7. The next
    * setTarget call then rerenders, even for the same monster.
    */
   public static void clearTarget() {
      GameScreen2.currentTarget = null;
      GameScreen2.panelImage = null;
      GameScreen2.panelTimer = 0;
   }

}
