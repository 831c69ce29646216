/*
 * Receives libGDX input events for the sandbox game and turns them into game actions, per-frame
 * flags and network packets. touchDown and touchUp only record pending flags; applyFrameState,
 * called once per frame, converts each into a public flag that is true for that one frame, polls
 * the mouse buttons and fills inputUpdate while connected. keyDown and keyUp maintain the held
 * movement flags and, when NetworkManager is connected, send a matching press or release packet
 * for each change. Chat lines are sent, echoed or handed to runCommand, which parses slash
 * commands and edits settings, the player session and the entity manager. Every callback returns
 * false, reporting each event as unhandled.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.valbelor.hexboxserver.HMessage;
import com.valbelor.hexboxserver.NInputRightLeft;
import com.valbelor.hexboxserver.NInputUpDown;
import com.valbelor.hexboxserver.NInputUpdate;
import com.valbelor.hexboxserver.Nclick;

public final class InputHandler implements InputProcessor {

   public static InputHandler instance;
   /**
    * The public one-frame flags (touchReleased, touchPressed, leftPressed, rightPressed,
    * middlePressed) are written only by applyFrameState from the matching pending flag, so several
    * events within one frame merge into a single true frame.
    */
   public boolean touchReleased;
   private boolean releasePending;
   public boolean touchPressed;
   private boolean touchPressPending;
   public boolean leftPressed;
   private boolean leftPressPending;
   public boolean rightPressed;
   private boolean rightPressPending;
   private boolean leftReleasePending;
   private boolean rightReleasePending;
   public boolean middlePressed;
   private boolean middlePressPending;
   /**
    * Held flags are set in keyDown and cleared in keyUp; they are not reset per frame.
    */
   public boolean leftHeld =  false;
   public boolean upHeld =  false;
   public boolean downHeld =  false;
   public boolean rightHeld =  false;
   public boolean shiftHeld =  false;
   public boolean spacePressed =  false;
   private boolean spaceHeld =  false;
   // Mouse button states
   public boolean leftMouseHeld = false, rightMouseHeld = false;
   // The gun trigger: the left button held, polled with it.
   public boolean fireHeld = false;
   /**
    * The same NInputUpdate object is refilled by applyFrameState each frame while connected; no
    * method here sends it.
    */
   public NInputUpdate inputUpdate =  new NInputUpdate();

   public final boolean keyTyped(char character) {
      return false;
   }

   public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
      // Pending flags are only recorded here and promoted on the next applyFrameState. Button 0
      // counts as left, 1 as right and 2 as middle, matching the buttons polled in
      // applyFrameState.
      this.touchPressPending = true;
      if (button == 1) {
         this.rightPressPending = true;
      }

      if (button == 0) {
         this.leftPressPending = true;
      }

      if (button == 2) {
         this.middlePressPending = true;
      }

      // The overlay toggles on every click once the game has started, even while paused.
      if (SandboxGame.gameStarted) {
         GameScreen.toggleOverlay();
      }

      if (SandboxGame.gameStarted && !SandboxGame.paused) {
         // A button 2 click still builds a click packet, with neither side set.
         Nclick click = new Nclick();
         if (button == 1) {
            GameScreen.handleToolbarTick(true);
            click.right = true;
         } else if (button == 0) {
            GameScreen.handleToolbarTick(false);
            click.left = true;
         }

         // The toolbar action above runs whether or not a server is connected; only the packet
         // depends on the connection.
         if (NetworkManager.instance.connected) {
            NetworkManager.instance.sendPacket(click);
         }
      }

      return false;
   }

   // Places the first placeable block found in the toolbar at the player's position.
   private static void placeFirstBlock() {
      if (SandboxGame.gameStarted && !SandboxGame.paused) {
         Toolbar toolbar = GameScreen.toolbar;
         int blockId = -1;

         // Rows are the outer loop, so every column of row 0 is checked before row 1; the labelled
         // break leaves both loops at the first match.
         search:
         for(int row = 0; row < Toolbar.inventoryRows; ++row) {
            for(int column = 0; column < toolbar.slots.length; ++column) {
               // itemId < 1000 is tested first, so short-circuit evaluation indexes the tiles
               // array only for ids below 1000; the slot also needs a placeable tile and a count
               // above zero.
               if (toolbar.slots[column][row].itemId < 1000 && TileSet.instance.tiles[toolbar.slots[column][row].itemId].placeable && toolbar.slots[column][row].count > 0) {
                  blockId = toolbar.slots[column][row].itemId;
                  break search;
               }
            }
         }

         // blockId stays -1 when no slot qualifies, and nothing is placed.
         if (blockId >= 0) {
            BlockPlacer placer = BlockPlacer.instance;
            float playerX = GameScreen.playerSession.player.x;
            float playerY = GameScreen.playerSession.player.y;
            int slot = GameScreen.playerSession.selectedSlot;
            MapRenderer map = Game2.worldState.mapRenderer;
            float time = SandboxGame.totalTime;
            // consumesItem is cleared before the call; this method itself takes one item from the
            // toolbar, and only when handleInput returns true.
            placer.consumesItem = false;
            // The target tile is the player's position floor-divided by 16, e.g. x 40 gives column
            // 2 and x -1 gives column -1.
            placer.tileX = GameUtils.floorToInt(playerX / 16.0F);
            placer.tileY = GameUtils.floorToInt(playerY / 16.0F);
            if (placer.handleInput(blockId, slot, map, time, false)) {
               GameScreen.toolbar.consume(blockId, 1);
            }
         }
      }
   }

   public final boolean keyDown(int keycode) {
      // Gameplay keys act only while a game runs, chat is closed and the game is unpaused. With chat
      // open, only Enter is handled.
      if (SandboxGame.gameStarted) if (SandboxGame.gameScreen.chatOpen) {
         // Send chat message
         if (keycode == Keys.ENTER && !SandboxGame.paused) {
            ChatOverlay chat = SandboxGame.gameScreen.chat;
            String text = SandboxGame.gameScreen.chat.textField.getText();
            // An empty line sends nothing, but the chat still closes below.
            if (!text.equals("")) {
               // A leading slash makes the line a command; its result is shown locally as a
               // Console line and is not sent to the server.
               if (text.startsWith("/")) {
                  chat.messages.add(new ChatMessage(runCommand(text), "Console", new Color(1.0f, 0.3f, 0.3f, 1f)));
               } else {
                  // Offline the line is echoed straight into the chat; online nothing is added
                  // here and the line goes out as an HMessage.
                  if (!NetworkManager.instance.connected) {
                     // Offline
                     chat.messages.add(new ChatMessage(text, SandboxGame.playerName,
                           new Color(0.7f, 0.7f, 0.7f, 1f)));
                  } else {
                     // Send to the server
                     NetworkManager.instance.sendPacket(new HMessage(text, SandboxGame.playerName));
                  }
               }
            }
            // Closing happens only on Enter while unpaused; with the game paused Enter is ignored
            // and the chat stays open.
            SandboxGame.gameScreen.chatOpen = false;
         }
         // No other key reaches the gameplay switch while the chat is open, so typing does not
         // move the player.
         return false;
      }

      if (SandboxGame.gameStarted && !SandboxGame.paused) {
         switch(keycode) {
         // Keycode 7 selects slot 9 and keycodes 8 to 16 select slots 0 to 8, i.e. slot = keycode
         // - 8; each case calls refreshSelection after the change.
         case 7:
            GameScreen.playerSession.selectedSlot = 9;
            GameScreen.playerSession.refreshSelection();
            return false;
         case 8:
            GameScreen.playerSession.selectedSlot = 0;
            GameScreen.playerSession.refreshSelection();
            return false;
         case 9:
            GameScreen.playerSession.selectedSlot = 1;
            GameScreen.playerSession.refreshSelection();
            return false;
         case 10:
            GameScreen.playerSession.selectedSlot = 2;
            GameScreen.playerSession.refreshSelection();
            return false;
         case 11:
            GameScreen.playerSession.selectedSlot = 3;
            GameScreen.playerSession.refreshSelection();
            return false;
         case 12:
            GameScreen.playerSession.selectedSlot = 4;
            GameScreen.playerSession.refreshSelection();
            return false;
         case 13:
            GameScreen.playerSession.selectedSlot = 5;
            GameScreen.playerSession.refreshSelection();
            return false;
         case 14:
            GameScreen.playerSession.selectedSlot = 6;
            GameScreen.playerSession.refreshSelection();
            return false;
         case 15:
            GameScreen.playerSession.selectedSlot = 7;
            GameScreen.playerSession.refreshSelection();
            return false;
         case 16:
            GameScreen.playerSession.selectedSlot = 8;
            GameScreen.playerSession.refreshSelection();
            return false;
         // Sets the same pending flag as a button 2 click, so middlePressed is true on the next
         // frame.
         case 29:
            this.middlePressPending = true;
            return false;
         case 30:
            // Changes the day rate only offline; keyUp sets it back to 0 for this key and for 50.
            if (!NetworkManager.instance.connected) {
               Game2.worldState.lighting.dayRate = 0.5F;
            }

            return false;
         case 31:
            GameScreen.toolbar.cycle();
            return false;
         // Movement keys send a press packet when connected and set the local held flag in every
         // case; keyUp sends the matching release. NInputRightLeft gets true for this key and
         // false for 45.
         case 32:
            if (NetworkManager.instance.connected) {
               NetworkManager.instance.sendPacket(new NInputRightLeft(true, true));
            }

            this.rightHeld = true;
            return false;
         case 45:
            if (NetworkManager.instance.connected) {
               NetworkManager.instance.sendPacket(new NInputRightLeft(false, true));
            }

            this.leftHeld = true;
            return false;
         case 47:
            if (NetworkManager.instance.connected) {
               NetworkManager.instance.sendPacket(new NInputUpDown(false, true));
            }

            this.downHeld = true;
            return false;
         case 48:
            placeFirstBlock();
            return false;
         case 50:
            if (!NetworkManager.instance.connected) {
               Game2.worldState.lighting.dayRate = -0.5F;
            }

            return false;
         // Keycodes 51 and 54 drive the same up input, with identical packets and flag.
         case 51:
            if (NetworkManager.instance.connected) {
               NetworkManager.instance.sendPacket(new NInputUpDown(true, true));
            }

            this.upHeld = true;
            return false;
         case 54:
            if (NetworkManager.instance.connected) {
               NetworkManager.instance.sendPacket(new NInputUpDown(true, true));
            }

            this.upHeld = true;
            return false;
         case 59:
            this.shiftHeld = true;
            return false;
         // spacePressed is set here but not cleared by this class; spaceHeld is cleared in keyUp
         // and copied into inputUpdate.
         case 62:
            this.spacePressed = true;
            this.spaceHeld = true;
            return false;
         case 66:
            // Opening the chat clears the text field and moves keyboard focus to it, so typed
            // characters go to the field.
            SandboxGame.gameScreen.chatOpen = true;
            // The mouse held flags are cleared when the chat opens; applyFrameState polls them
            // again on the next frame.
            leftMouseHeld = false;
            rightMouseHeld = false;
            SandboxGame.gameScreen.chat.textField.setText("");
            SandboxGame.gameScreen.chat.stage.setKeyboardFocus(SandboxGame.gameScreen.chat.textField);
            return false;
         default:
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Runs one chat slash command and returns the line the console prints for it.
    */
   final String runCommand(String text) {
      // Command handling
      String ret = "Command not found !";
      // The word count after splitting on single spaces picks the branch; '/name  bob' with two
      // spaces gives three parts and falls through to the not-found text.
      String[] el = text.split(" ");
      // ret starts as the not-found text and is replaced only by a matching branch.
      if (el.length == 1) {
         // Hidden settings
         if (el[0].equals("/cheatmode")) {
            // cheatsEnabled is the cheat switch that gates the one-word
            // commands below, as well as /transform and /gamespeed.
            SandboxGame.cheatsEnabled = !SandboxGame.cheatsEnabled;
            // The cheat block below reads the new value, but /cheatmode matches none of its
            // commands.
            ret = GameUtils.toggleLabel(SandboxGame.cheatsEnabled) + "cheats";
         }
         // Cheat commands
         if (SandboxGame.cheatsEnabled) {
            if (el[0].equals("/superman")) {
               Settings.instance.particles = !Settings.instance.particles;
               ret = GameUtils.toggleLabel(Settings.instance.particles) + "superman mode";
            } else if (el[0].equals("/drawhitbox")) {
               Settings.instance.showHitboxes = !Settings.instance.showHitboxes;
               ret = GameUtils.toggleLabel(Settings.instance.showHitboxes) + "hitbox display";
            } else if (el[0].equals("/supermagic")) {
               Settings.instance.superMagic = !Settings.instance.superMagic;
               ret = GameUtils.toggleLabel(Settings.instance.superMagic) + "super magic";
            } else if (el[0].equals("/ultrarate")) {
               Settings.instance.halfSpeed = !Settings.instance.halfSpeed;
               ret = GameUtils.toggleLabel(Settings.instance.halfSpeed) + "ultra rate";
            } else if (el[0].equals("/ultrarange")) {
               Settings.instance.unlimited = !Settings.instance.unlimited;
               ret = GameUtils.toggleLabel(Settings.instance.unlimited) + "ultra range";
            } else if (el[0].equals("/bigview")) {
               Settings.instance.shadowsForced = true;
               SandboxGame.uiScale = 40;
            } else if (el[0].equals("/noshadow")) {
               Settings.instance.shadowsForced = !Settings.instance.shadowsForced;
               ret = GameUtils.toggleLabel(!Settings.instance.shadowsForced) + "shadows";
            } else if (el[0].equals("/godmode")) {
               Settings.instance.godMode = !Settings.instance.godMode;
               ret = GameUtils.toggleLabel(Settings.instance.godMode) + "godmode";
            } else if (el[0].equals("/day")) {
               Settings.instance.dayLevel = 1.0f;
               ret = "Setting time to day";
            } else if (el[0].equals("/night")) {
               Settings.instance.dayLevel = 0.1f;
               ret = "Setting time to night";
            } else if (el[0].equals("/rain")) {
               Settings.instance.tutorial = !Settings.instance.tutorial;
               ret = GameUtils.toggleLabel(Settings.instance.tutorial) + "rain";
            } else if (el[0].equals("/untransform")) {
               GameScreen.playerSession.transform(0);
               ret = "Untransforming...";
            }
         }
      } else if (el.length == 2) {
         if (SandboxGame.cheatsEnabled) {
            // Transform ids here are wolf 1, insect boss 2 and insect 3, a different numbering
            // from the spawn ids in /spawnmob.
            if (el[0].equals("/transform")) {
               if (el[1].equals("wolf")) {
                  GameScreen.playerSession.transform(1);
                  ret = "Transforming to wolf...";
               } else if (el[1].equals("insectboss")) {
                  GameScreen.playerSession.transform(2);
                  ret = "Transforming to Insect Boss...";
               } else if (el[1].equals("insect")) {
                  GameScreen.playerSession.transform(3);
                  ret = "Transforming to insect...";
               } else ret = "Enter a valid mob name";
            } else if (el[0].equals("/gamespeed")) {
               try {
                  float speed = Float.parseFloat(el[1]);
                  // The bounds are widened slightly so 0.01 and 4 pass despite float rounding; 5
                  // or 0.005 is rejected, and text that is not a number lands in the catch.
                  if (speed > 4.001 || speed < 0.0099)
                     ret = "Enter a value between 0.01 and 4";
                  else
                     Settings.instance.timeScale = speed;
               } catch (NumberFormatException nmf) {
                  ret = "The game speed must be a number (0.01 to 4)";
               }
            }
         }
         // Available without cheat mode
         if (el[0].equals("/name")) {
            if (el[1].length() > 2 && el[1].length() < 16) {
               SandboxGame.playerName = el[1];
               ret = "Name changed to " + el[1];
            } else ret = "Your name must be between 3 and 15 characters!";
         }
      } else if (el.length == 3) {
         // /spawnmob needs no cheats. The count is parsed and range-checked before the name, so
         // '/spawnmob dragon 0' reports the range message.
         if (el[0].equals("/spawnmob"))
            try {
               int amount = Integer.parseInt(el[2]);
               if (amount <= 1000 && amount > 0) {
                  // Spawn ids are insect boss 1, wolf 2 and insect 3. An unknown name overwrites
                  // the spawn message with the error and spawns nothing.
                  int mob = -1;
                  if (el[1].equals("wolf")) {
                     ret = "Spawning " + el[2] + " wolf...";
                     mob = 2;
                  } else if (el[1].equals("insectboss")) {
                     ret = "Spawning " + el[2] + " insect boss...";
                     mob = 1;
                  } else if (el[1].equals("insect")) {
                     ret = "Spawning " + el[2] + " insect...";
                     mob = 3;
                  }
                  // Each spawn goes 50 units above the player; e.g. '/spawnmob wolf 3' calls spawn
                  // three times at (x, y + 50) with id 2.
                  if (mob != -1)
                     for (int count = 0; count < amount; count++)
                        GameScreen.chunkManager.entityManager.spawn(GameScreen.playerSession.player.x,
                              GameScreen.playerSession.player.y + 50,
                              mob);
                  else ret = "Enter a valid mob name";
               } else
                  ret = "Enter a value between 1 and 1000";
            } catch (NumberFormatException nmf) {
               ret = "The last value must be a number";
            }
      }
      return ret;
   }

   /**
    * Pause toggles on release of 131 or 44 and is checked before the paused test, so these keys
    * work while paused. The held keys (movement, shift, space) are let go while paused too, so
    * none stays held; all other keys are ignored while paused.
    */
   public final boolean keyUp(int keycode) {
      // Key releases, Escape and P included, are ignored while the chat is open.
      if (SandboxGame.gameStarted && SandboxGame.gameScreen.chatOpen) {
         return false;
      }

      if (SandboxGame.gameStarted && keycode == 131) {
         SandboxGame.paused = !SandboxGame.paused;
      }

      if (SandboxGame.gameStarted && keycode == 44) {
         SandboxGame.paused = !SandboxGame.paused;
      }

      if (SandboxGame.gameStarted && (!SandboxGame.paused || keycode == 32 || keycode == 45 || keycode == 47
            || keycode == 51 || keycode == 54 || keycode == 59 || keycode == 62)) {
         switch(keycode) {
         // Stops the day-rate change started in keyDown; unlike keyDown, this reset also runs when
         // connected.
         case 30:
            Game2.worldState.lighting.dayRate = 0.0F;
            return false;
         case 32:
            if (NetworkManager.instance.connected) {
               NetworkManager.instance.sendPacket(new NInputRightLeft(true, false));
            }

            this.rightHeld = false;
            return false;
         // Keycodes 33 and 37 do the same thing: reset the toolbar selection and set the HUD alpha
         // to 0.
         case 33:
            GameScreen.toolbar.resetSelection();
            GameScreen.hud.alpha = 0.0F;
            return false;
         case 34:
            Settings.instance.shadowsForced = !Settings.instance.shadowsForced;
            return false;
         case 35:
            // Calls applyHit with 20 and 0 at the player's own coordinates, whether connected or
            // not.
            GameScreen.playerSession.applyHit(20.0F, 0.0F, GameScreen.playerSession.player.x, GameScreen.playerSession.player.y);
            return false;
         case 39:
            if (!NetworkManager.instance.connected) {
               // Any day level above 0.5 switches to 0.2, and anything else switches to 1.0.
               if (Settings.instance.dayLevel > 0.5F) {
                  Settings.instance.dayLevel = 0.2F;
               } else {
                  Settings.instance.dayLevel = 1.0F;
               }
            }

            return false;
         case 40:
            if (!NetworkManager.instance.connected) {
               Settings.instance.showHud = !Settings.instance.showHud;
            }

            return false;
         case 41:
            if (!NetworkManager.instance.connected) {
               Settings.instance.showStatus = !Settings.instance.showStatus;
            }

            return false;
         // Toggling labels also resets uiScale to 1, undoing the 40 set by keycode 38 or /bigview.
         case 43:
            Settings.instance.showLabels = !Settings.instance.showLabels;
            SandboxGame.uiScale = 1.0F;
            return false;
         case 46:
            Settings settings = Settings.instance;
            // Cycles the gravity index but wraps to 1, not 0, so index 0 is not reached again once
            // left; with three modes the index runs 1, 2, 1, 2.
            settings.gravityIndex++;
            if (settings.gravityIndex >= Gravity.modes.length) {
               settings.gravityIndex = 1;
            }

            return false;
         // Keycode 38 forces shadows and sets uiScale to 40; keycode 36 undoes both.
         case 38:
            Settings.instance.shadowsForced = true;
            SandboxGame.uiScale = 40.0F;
            return false;
         case 36:
            Settings.instance.shadowsForced = false;
            SandboxGame.uiScale = 1.0F;
            return false;
         case 37:
            GameScreen.toolbar.resetSelection();
            GameScreen.hud.alpha = 0.0F;
            return false;
         case 45:
            if (NetworkManager.instance.connected) {
               NetworkManager.instance.sendPacket(new NInputRightLeft(false, false));
            }

            this.leftHeld = false;
            return false;
         case 47:
            if (NetworkManager.instance.connected) {
               NetworkManager.instance.sendPacket(new NInputUpDown(false, false));
            }

            this.downHeld = false;
            return false;
         case 50:
            Game2.worldState.lighting.dayRate = 0.0F;
            return false;
         case 51:
            if (NetworkManager.instance.connected) {
               NetworkManager.instance.sendPacket(new NInputUpDown(true, false));
            }

            this.upHeld = false;
            return false;
         case 54:
            if (NetworkManager.instance.connected) {
               NetworkManager.instance.sendPacket(new NInputUpDown(true, false));
            }

            this.upHeld = false;
            return false;
         case 58:
            SandboxGame.debugMode = !SandboxGame.debugMode;
            return false;
         case 59:
            this.shiftHeld = false;
            return false;
         case 62:
            this.spaceHeld = false;
            return false;
         // Keycodes 144 to 147 call transform with ids 0 to 3, offline only.
         case 144:
            if (!NetworkManager.instance.connected) {
               GameScreen.playerSession.transform(0);
            }

            return false;
         case 145:
            if (!NetworkManager.instance.connected) {
               GameScreen.playerSession.transform(1);
            }

            return false;
         case 146:
            if (!NetworkManager.instance.connected) {
               GameScreen.playerSession.transform(2);
            }

            return false;
         case 147:
            if (!NetworkManager.instance.connected) {
               GameScreen.playerSession.transform(3);
            }

            return false;
         case 151:
            if (!NetworkManager.instance.connected) {
               // The loop body runs exactly once (i goes from 0 to 1), spawning one mob of id 2.
               int i = 0;

               while(i <= 0) {
                  GameScreen.chunkManager.entityManager.spawn(GameScreen.playerSession.player.x, GameScreen.playerSession.player.y + 50.0F, 2);
                  ++i;
               }

               return false;
            }

            return false;
         case 152:
            if (!NetworkManager.instance.connected) {
               // Keycodes 152 and 153 each spawn one mob, of id 1 and 3 respectively, 50 units
               // above the player.
               GameScreen.chunkManager.entityManager.spawn(GameScreen.playerSession.player.x, GameScreen.playerSession.player.y + 50.0F, 1);
            }

            return false;
         case 153:
            if (!NetworkManager.instance.connected) {
               GameScreen.chunkManager.entityManager.spawn(GameScreen.playerSession.player.x, GameScreen.playerSession.player.y + 50.0F, 3);
            }

            return false;
         default:
            return false;
         }
      } else {
         return false;
      }
   }

   public final boolean touchDragged(int screenX, int screenY, int pointer) {
      return false;
   }

   public final boolean mouseMoved(int screenX, int screenY) {
      return false;
   }

   public final boolean scrolled(int amount) {
      if (SandboxGame.gameStarted && !SandboxGame.paused) {
         // Adds the raw scroll amount, e.g. an amount of 1 from slot 3 gives slot 4; no range
         // check happens before refreshSelection.
         GameScreen.playerSession.selectedSlot += amount;
         GameScreen.playerSession.refreshSelection();
      }

      return false;
   }

   public final void applyFrameState() {
      // inputUpdate copies the held key flags, while its mouse buttons are polled live here rather
      // than taken from the click events.
      if (NetworkManager.instance.connected) {
         this.inputUpdate.Z = this.upHeld;
         this.inputUpdate.Q = this.leftHeld;
         this.inputUpdate.S = this.downHeld;
         this.inputUpdate.D = this.rightHeld;
         this.inputUpdate.Left = Gdx.input.isButtonPressed(0);
         this.inputUpdate.Right = Gdx.input.isButtonPressed(1);
         this.inputUpdate.Space = this.spaceHeld;
         this.inputUpdate.mousePos = GameUtils.getMouseWorld();
      }

      leftMouseHeld = Gdx.input.isButtonPressed(Input.Buttons.LEFT);
      rightMouseHeld = Gdx.input.isButtonPressed(Input.Buttons.RIGHT);
      fireHeld = leftMouseHeld;

      // Each pending flag becomes a one-frame flag: an event between frames 1 and 2 makes the flag
      // true during frame 2 and false from frame 3.
      if (this.releasePending) {
         this.touchReleased = true;
         this.releasePending = false;
      } else {
         this.touchReleased = false;
      }

      if (this.leftReleasePending) {
         this.leftReleasePending = false;
      }

      if (this.middlePressPending) {
         this.middlePressed = true;
         this.middlePressPending = false;
      } else {
         this.middlePressed = false;
      }

      if (this.rightReleasePending) {
         this.rightReleasePending = false;
      }

      if (this.touchPressPending) {
         this.touchPressed = true;
         this.touchPressPending = false;
      } else {
         this.touchPressed = false;
      }

      if (this.leftPressPending) {
         this.leftPressed = true;
         this.leftPressPending = false;
      } else {
         this.leftPressed = false;
      }

      if (this.rightPressPending) {
         this.rightPressed = true;
         this.rightPressPending = false;
      } else {
         this.rightPressed = false;
      }

   }

   public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
      // Any button's release sets releasePending, so touchReleased does not tell which button was
      // let go.
      this.releasePending = true;
      if (button == 1) {
         this.rightReleasePending = true;
      }

      if (button == 0) {
         this.leftReleasePending = true;
      }

      return false;
   }
}
