package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.valbelor.hexboxserver.NInputRightLeft;
import com.valbelor.hexboxserver.NInputUpDown;
import com.valbelor.hexboxserver.NInputUpdate;
import com.valbelor.hexboxserver.Nclick;

/**
 * The input callbacks set private *Pending flags. applyFrameState turns these into public flags
 * that stay true for one frame. Held movement keys are also sent to the server while connected.
 * Every callback returns false, so later processors still receive the event.
 */
public final class InputHandler implements InputProcessor {

   public static InputHandler instance;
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
   public boolean leftHeld =  false;
   public boolean upHeld =  false;
   public boolean downHeld =  false;
   public boolean rightHeld =  false;
   public boolean shiftHeld =  false;
   public boolean spacePressed =  false;
   private boolean spaceHeld =  false;
   public NInputUpdate inputUpdate =  new NInputUpdate();

   public final boolean keyTyped(char character) {
      return false;
   }

   public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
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

      // The overlay toggles on every press once the game has started, even while paused.
      if (SandboxGame.gameStarted) {
         GameScreen.toggleOverlay();
      }

      if (SandboxGame.gameStarted && !SandboxGame.paused) {
         Nclick click = new Nclick();
         if (button == 1) {
            GameScreen.handleToolbarTick(true);
            click.left = true;
         } else if (button == 0) {
            GameScreen.handleToolbarTick(false);
            click.right = true;
         }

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

         // Rows are scanned in the outer loop, so the first row's columns are searched before the
         // next row. Only ids below 1000 are looked up in the TileSet tiles.
         search:
         for(int row = 0; row < 6; ++row) {
            for(int column = 0; column < toolbar.slots.length; ++column) {
               if (toolbar.slots[column][row].itemId < 1000 && TileSet.instance.tiles[toolbar.slots[column][row].itemId].placeable && toolbar.slots[column][row].count > 0) {
                  blockId = toolbar.slots[column][row].itemId;
                  break search;
               }
            }
         }

         if (blockId >= 0) {
            BlockPlacer placer = BlockPlacer.instance;
            float playerX = GameScreen.playerSession.player.bounds.x;
            float playerY = GameScreen.playerSession.player.bounds.y;
            int slot = GameScreen.playerSession.selectedSlot;
            MapRenderer map = Game2.worldState.mapRenderer;
            float time = SandboxGame.totalTime;
            // The toolbar is charged here, and only when handleInput returns true.
            placer.consumesItem = false;
            // The target tile is the one containing the player's bounds origin, at 16 units per
            // tile.
            placer.tileX = GameUtils.floorToInt(playerX / 16.0F);
            placer.tileY = GameUtils.floorToInt(playerY / 16.0F);
            if (placer.handleInput(blockId, slot, map, time, false)) {
               GameScreen.toolbar.consume(blockId, 1);
            }
         }
      }
   }

   /**
    * Keycodes are libGDX Input.Keys values. NUM_1 to NUM_9 (8 to 16) select slots 0 to 8, and
    * NUM_0 (7) selects slot 9. D, Q, S, W and Z (32, 45, 47, 51, 54) drive the held flags. W and Z
    * both mean up.
    */
   public final boolean keyDown(int keycode) {
      if (SandboxGame.gameStarted && !SandboxGame.paused) {
         switch(keycode) {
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
         case 29:
            this.middlePressPending = true;
            return false;
         case 30:
            // The rate is set only offline, but releasing the key resets it to 0 regardless of
            // connection.
            if (!NetworkManager.instance.connected) {
               Game2.worldState.erosionSimulator.rate = 0.5F;
            }

            return false;
         case 31:
            GameScreen.toolbar.cycle();
            return false;
         case 32:
            if (NetworkManager.instance.connected) {
               // Each held key sends one packet on press and one on release. The local flag is
               // updated either way.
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
               Game2.worldState.erosionSimulator.rate = -0.5F;
            }

            return false;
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
         case 62:
            this.spacePressed = true;
            this.spaceHeld = true;
            return false;
         default:
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Pause toggles on release of 131 or 44 and is checked before the paused test, so these keys
    * work while paused. All other keys are ignored while paused.
    */
   public final boolean keyUp(int keycode) {
      if (SandboxGame.gameStarted && keycode == 131) {
         SandboxGame.paused = !SandboxGame.paused;
      }

      if (SandboxGame.gameStarted && keycode == 44) {
         SandboxGame.paused = !SandboxGame.paused;
      }

      if (SandboxGame.gameStarted && !SandboxGame.paused) {
         switch(keycode) {
         case 30:
            Game2.worldState.erosionSimulator.rate = 0.0F;
            return false;
         case 32:
            if (NetworkManager.instance.connected) {
               NetworkManager.instance.sendPacket(new NInputRightLeft(true, false));
            }

            this.rightHeld = false;
            return false;
         case 33:
            GameScreen.toolbar.resetSelection();
            GameScreen.hud.alpha = 0.0F;
            return false;
         case 34:
            Settings.instance.smoothCamera = !Settings.instance.smoothCamera;
            return false;
         case 35:
            GameScreen.playerSession.applyImpulse(20.0F, 0.0F, GameScreen.playerSession.player.bounds.x, GameScreen.playerSession.player.bounds.y);
            return false;
         case 39:
            if (!NetworkManager.instance.connected) {
               // Any zoom above 0.5 switches to 0.2, and anything else switches to 1.0.
               if (Settings.instance.zoomLevel > 0.5F) {
                  Settings.instance.zoomLevel = 0.2F;
               } else {
                  Settings.instance.zoomLevel = 1.0F;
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
         case 43:
            Settings.instance.showLabels = !Settings.instance.showLabels;
            SandboxGame.uiScale = 1.0F;
            return false;
         case 46:
            Settings settings = Settings.instance;
            settings.gravityIndex++;
            // The index wraps to 1, so this key never selects index 0. With four modes it goes 1,
            // 2, 3, 1.
            if (settings.gravityIndex >= Gravity.modes.length) {
               settings.gravityIndex = 1;
            }

            return false;
         case 38:
            Settings.instance.smoothCamera = true;
            SandboxGame.uiScale = 40.0F;
            return false;
         case 36:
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
            Game2.worldState.erosionSimulator.rate = 0.0F;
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
         case 144:
            if (!NetworkManager.instance.connected) {
               GameScreen.playerSession.selectSlot(0);
            }

            return false;
         case 145:
            if (!NetworkManager.instance.connected) {
               GameScreen.playerSession.selectSlot(1);
            }

            return false;
         case 146:
            if (!NetworkManager.instance.connected) {
               GameScreen.playerSession.selectSlot(2);
            }

            return false;
         case 147:
            if (!NetworkManager.instance.connected) {
               GameScreen.playerSession.selectSlot(3);
            }

            return false;
         case 151:
            if (!NetworkManager.instance.connected) {
               int i = 0;

               // The loop body runs exactly once.
               while(i <= 0) {
                  GameScreen.chunkManager.particleEmitter.spawn(GameScreen.playerSession.player.posX, GameScreen.playerSession.player.posY + 50.0F, 2);
                  ++i;
               }

               return false;
            }

            return false;
         case 152:
            if (!NetworkManager.instance.connected) {
               GameScreen.chunkManager.particleEmitter.spawn(GameScreen.playerSession.player.posX, GameScreen.playerSession.player.posY + 50.0F, 1);
            }

            return false;
         case 153:
            if (!NetworkManager.instance.connected) {
               GameScreen.chunkManager.particleEmitter.spawn(GameScreen.playerSession.player.posX, GameScreen.playerSession.player.posY + 50.0F, 3);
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
         // selectedSlot is not bounded here.
         GameScreen.playerSession.selectedSlot += amount;
         GameScreen.playerSession.refreshSelection();
      }

      return false;
   }

   /**
    * Call this once per frame. A pending flag produces a true public flag for exactly that frame,
    * and the flag is false on the next frame unless another event arrives.
    */
   public final void applyFrameState() {
      if (NetworkManager.instance.connected) {
         this.inputUpdate.Z = this.upHeld;
         this.inputUpdate.Q = this.leftHeld;
         this.inputUpdate.S = this.downHeld;
         this.inputUpdate.D = this.rightHeld;
         // Mouse buttons are polled from Gdx.input rather than taken from the event flags.
         this.inputUpdate.Left = Gdx.input.isButtonPressed(0);
         this.inputUpdate.Right = Gdx.input.isButtonPressed(1);
         this.inputUpdate.Space = this.spaceHeld;
         this.inputUpdate.mousePos = GameUtils.getMouseWorld();
      }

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

   /**
    * Only buttons 0 and 1 get their own release flags. Any release, including other buttons, sets
    * touchReleased on the next frame.
    */
   public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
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
