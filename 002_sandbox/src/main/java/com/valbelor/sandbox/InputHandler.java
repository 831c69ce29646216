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

/**
 * Event callbacks only latch pending flags. flushInput turns each one into a trigger that stays
 * true for exactly one flush, so game code sees a press once per frame rather than once per event.
 */
public final class InputHandler implements InputProcessor {

    // Input held states
    public boolean leftHeld = false, upHeld = false, downHeld = false,
            spaceHeld = false, shiftHeld = false, tabHeld = false,
            spaceDown = false;
    // Mouse button states
    public boolean leftMouseHeld = false, rightMouseHeld = false;
    // Network input
    public NInputUpdate inputUpdate = new NInputUpdate();
    // Singleton
    public static InputHandler instance;
    // Input trigger states
    public boolean touchPressed, touchReleased, leftPressed, rightPressed, middlePressed;
    // Pending input triggers
    private boolean touchDownPending, touchUpPending, rightDownPending, leftDownPending,
            rightUpPending, leftUpPending, middleDownPending;

    @Override
    public boolean keyTyped(char arg0) {
        return false;
    }

    @Override
    public boolean touchDown(int mouseX, int mouseY, int pointer, int button) {
        // Latched here and consumed by flushInput. Several presses before one flush collapse into
        // a single trigger.
        touchDownPending = true;
        if (button == Input.Buttons.LEFT)leftDownPending = true;
        if (button == Input.Buttons.RIGHT)rightDownPending = true;
        if (button == Input.Buttons.MIDDLE)middleDownPending = true;
        // The selection is cleared on any click while a game runs, even when paused.
        if (SandboxGame.gameRunning) world.clearSelection();
        if (SandboxGame.gameRunning && !SandboxGame.paused) {
            Nclick click = new Nclick();
            if (button == Input.Buttons.RIGHT) {
                world.selectTile(true);
                click.left = true;
            } else if (button == Input.Buttons.LEFT) {
                world.selectTile(false);
                click.right = true;
            }
            // The click is sent only while connected; offline, only the local tile selection
            // changes.
            if (NetworkManager.instance.connected) NetworkManager.instance.send(click);
        }
        return false;
    }

    /**
     * Call once per frame, before game logic reads the trigger fields. A second call before they
     * are read resets every trigger to false, because the pending flags are already cleared.
     */
    public void flushInput() {
        // Send data to server if multiplayer is enabled
        if (NetworkManager.instance.connected) {
            // The network snapshot is refreshed only while connected; otherwise inputUpdate keeps
            // its last values.
            inputUpdate.Z = upHeld;
            inputUpdate.Q = leftHeld;
            inputUpdate.S = downHeld;
            inputUpdate.D = spaceHeld;
            inputUpdate.Left = Gdx.input.isButtonPressed(Input.Buttons.LEFT);
            inputUpdate.Right = Gdx.input.isButtonPressed(Input.Buttons.RIGHT);
            inputUpdate.Space = spaceDown;
            inputUpdate.mousePos = WorldUtils.getMouse();
        }
        // Mouse held states are polled from Gdx.input on each flush, not tracked from touchDown
        // and touchUp.
        leftMouseHeld = Gdx.input.isButtonPressed(Input.Buttons.LEFT);
        rightMouseHeld = Gdx.input.isButtonPressed(Input.Buttons.RIGHT);

        // Handle input triggers
        if (touchUpPending) {
            touchReleased = true;
            touchUpPending = false;
        } else touchReleased = false;

        if (rightUpPending) rightUpPending = false;
        if (middleDownPending) {
            middlePressed = true;
            middleDownPending = false;
        } else middlePressed = false;

        if (leftUpPending) leftUpPending = false;
        if (touchDownPending) {
            touchPressed = true;
            touchDownPending = false;
        } else touchPressed = false;

        if (rightDownPending) {
            rightPressed = true;
            rightDownPending = false;
        } else rightPressed = false;

        if (leftDownPending) {
            leftPressed = true;
            leftDownPending = false;
        } else leftPressed = false;

    }

    @Override
    public boolean touchDragged(int x, int y, int arg2) {
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int arg2, int button) {
        // Release flags stay latched until the next flushInput.
        touchUpPending = true;
        if (button == Input.Buttons.LEFT) leftUpPending = true;
        if (button == Input.Buttons.RIGHT) rightUpPending = true;
        return false;
    }

    @Override
    public boolean mouseMoved(int arg0, int arg1) {
        return false;
    }

    @Override
    public boolean scrolled(int scrollAmount) {
        // Scroll changes only while the game runs unpaused. The amount is added unclamped, and
        // refresh follows every change.
        if (SandboxGame.gameRunning && !SandboxGame.paused) {
            world.player.scroll += scrollAmount;
            world.player.refresh();
        }

        return false;
    }

    /**
     * Places the first placeable item found by scanning columns 0 to 5, each from row 0 upward. If
     * nothing is found, nothing is placed.
     */
    private static void useTileAtCursor() {
        if (SandboxGame.gameRunning && !SandboxGame.paused) {
            // Find the first placeable item with a positive count in the first six columns
            int item = -1;
            search:
            for (int col = 0; col < 6; col++) {
                for (int row = 0; row < world.tileGrid.cells.length; row++) {
                    // The id < 1000 check runs first, so ItemRegistry's items array is indexed
                    // only for ids below 1000.
                    if (world.tileGrid.cells[row][col].id < 1000
                            && ItemRegistry.instance.items[world.tileGrid.cells[row][col].id].placeable
                            && world.tileGrid.cells[row][col].count > 0) {
                        item = world.tileGrid.cells[row][col].id;
                        break search;
                    }
                }
            }
            // The grid is updated only when place() reports success, so a failed placement leaves
            // the counts unchanged.
            boolean succeed = false;
            if (item >= 0) {
                // Reset so that each attempt starts with placed false.
                TileBuilder.instance.placed = false;
                // The tile coordinate is the hitbox position divided by 16: x 40 gives 2.5, which
                // becomes tile 2.
                TileBuilder.instance.tileX = WorldUtils.floor(world.player.body.hitbox.x / 16.0f);
                TileBuilder.instance.tileY = WorldUtils.floor(world.player.body.hitbox.y / 16.0f);
                succeed = TileBuilder.instance.place(item, world.player.scroll, GameState.state.map,
                        SandboxGame.elapsedTime, false);
            }

            // Modify the grid if success
            if (succeed) world.tileGrid.setTile(item, 1);
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        // The else below pairs with the chatOpen check. Gameplay keys act only while a game runs,
        // chat is closed and the game is unpaused. With chat open, only Enter is handled.
        if (SandboxGame.gameRunning) if (SandboxGame.mainMenu.chatOpen) {
            // Send chat message
            if (keycode == Keys.ENTER && !SandboxGame.paused) {
                ChatOverlay chat = SandboxGame.mainMenu.chat;
                String text = SandboxGame.mainMenu.chat.textField.getText();
                // An empty line sends nothing, but Enter still closes the chat.
                if (!text.equals("")) {
                    if (text.startsWith("/")) {
                        // Command handling
                        String ret = "Command not found !";
                        // Splitting on single spaces turns repeated spaces into empty tokens.
                        // "/name  bob" therefore has three parts and matches no two-part command.
                        String[] el = text.split(" ");
                        // Commands are dispatched by token count. A known name given the wrong
                        // count falls through to "Command not found !".
                        if (el.length == 1) {
                            // Hidden settings
                            if (el[0].equals("/cheatmode")) {
                                // soundEnabled doubles as the cheat switch that gates the one-word
                                // commands below, as well as /transform and /gamespeed.
                                SandboxGame.soundEnabled = !SandboxGame.soundEnabled;
                                ret = WorldUtils.toggleLabel(SandboxGame.soundEnabled) + "cheats";
                            }
                            // Cheat commands
                            if (SandboxGame.soundEnabled) {
                                if (el[0].equals("/superman")) {
                                    GameSettings.instance.particles = !GameSettings.instance.particles;
                                    ret = WorldUtils.toggleLabel(GameSettings.instance.particles) + "superman mode";
                                } else if (el[0].equals("/drawhitbox")) {
                                    GameSettings.instance.invertMouse = !GameSettings.instance.invertMouse;
                                    ret = WorldUtils.toggleLabel(GameSettings.instance.invertMouse) + "hitbox display";
                                } else if (el[0].equals("/supermagic")) {
                                    GameSettings.instance.fullscreen = !GameSettings.instance.fullscreen;
                                    ret = WorldUtils.toggleLabel(GameSettings.instance.fullscreen) + "super magic";
                                } else if (el[0].equals("/ultrarate")) {
                                    GameSettings.instance.shadows = !GameSettings.instance.shadows;
                                    ret = WorldUtils.toggleLabel(GameSettings.instance.shadows) + "ultra rate";
                                } else if (el[0].equals("/ultrarange")) {
                                    GameSettings.instance.showFps = !GameSettings.instance.showFps;
                                    ret = WorldUtils.toggleLabel(GameSettings.instance.showFps) + "ultra range";
                                } else if (el[0].equals("/bigview")) {
                                    GameSettings.instance.showNames = true;
                                    SandboxGame.gameSpeed = 40;
                                } else if (el[0].equals("/noshadow")) {
                                    GameSettings.instance.showNames = !GameSettings.instance.showNames;
                                    ret = WorldUtils.toggleLabel(!GameSettings.instance.showNames) + "shadows";
                                } else if (el[0].equals("/godmode")) {
                                    GameSettings.instance.cinematic = !GameSettings.instance.cinematic;
                                    ret = WorldUtils.toggleLabel(GameSettings.instance.cinematic) + "godmode";
                                } else if (el[0].equals("/day")) {
                                    GameSettings.instance.volume = 1.0f;
                                    ret = "Setting time to day";
                                } else if (el[0].equals("/night")) {
                                    GameSettings.instance.volume = 0.1f;
                                    ret = "Setting time to night";
                                } else if (el[0].equals("/rain")) {
                                    GameSettings.instance.tutorial = !GameSettings.instance.tutorial;
                                    ret = WorldUtils.toggleLabel(GameSettings.instance.tutorial) + "rain";
                                } else if (el[0].equals("/untransform")) {
                                    world.player.transform(0);
                                    ret = "Untransforming...";
                                }
                            }
                        } else if (el.length == 2) {
                            if (SandboxGame.soundEnabled) {
                                if (el[0].equals("/transform")) {
                                    if (el[1].equals("wolf")) {
                                        world.player.transform(1);
                                        ret = "Transforming to wolf...";
                                    } else if (el[1].equals("insectboss")) {
                                        world.player.transform(2);
                                        ret = "Transforming to Insect Boss...";
                                    } else if (el[1].equals("insect")) {
                                        world.player.transform(3);
                                        ret = "Transforming to insect...";
                                    } else ret = "Enter a valid mob name";
                                } else if (el[0].equals("/gamespeed")) {
                                    try {
                                        float speed = Float.parseFloat(el[1]);
                                        // The bounds are slightly widened so that the boundary
                                        // inputs 4 and 0.01 are accepted.
                                        if (speed > 4.001 || speed < 0.0099)
                                            ret = "Enter a value between 0.01 and 4";
                                    } catch (NumberFormatException nmf) {
                                        ret = "The game speed must be a number (0.01 to 4)";
                                    }
                                }
                            }
                            // Available without cheat mode
                            if (el[0].equals("/name")) {
                                // Accepts 3 to 15 characters inclusive. /name works without
                                // cheats.
                                if (el[1].length() > 2 && el[1].length() < 16) {
                                    SandboxGame.playerName = el[1];
                                    ret = "Name changed to " + el[1];
                                } else ret = "Your name must be between 3 and 15 characters!";
                            }
                        } else if (el.length == 3) {
                            if (el[0].equals("/spawnmob"))
                                try {
                                    int amount = Integer.parseInt(el[2]);
                                    // Accepts 1 to 1000. The amount is checked before the name, so
                                    // a bad amount is reported first.
                                    if (amount <= 1000 && amount > 0) {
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
                                        // An unknown mob name leaves mob at -1 and spawns nothing.
                                        if (mob != -1)
                                            for (int count = 0; count < amount; count++)
                                                world.entities.mobs.createObject(world.player.body.hitbox.x,
                                                        world.player.body.y + 50,
                                                        mob);
                                        else ret = "Enter a valid mob name";
                                    } else
                                        ret = "Enter a value between 1 and 1000";
                                } catch (NumberFormatException nmf) {
                                    ret = "The last value must be a number";
                                }
                        }
                        // Every slash command prints exactly one console line. This includes
                        // unknown commands and cheat commands used while cheats are off.
                        chat.messages.add(new Message(ret, "Console", new Color(1.0f, 0.3f, 0.3f, 1f)));
                    } else {
                        // Offline, the message is only added locally. Online, it is only sent and
                        // is not added to the local list here.
                        if (!NetworkManager.instance.connected) {
                            // Offline
                            chat.messages.add(new Message(text, SandboxGame.playerName,
                                    new Color(0.7f, 0.7f, 0.7f, 1f)));
                        } else {
                            // Send to the server
                            NetworkManager.instance.send(new HMessage(text, SandboxGame.playerName));
                        }
                    }
                }
                // The chat closes after Enter whether or not anything was sent.
                SandboxGame.mainMenu.chatOpen = false;
            }
        } else if (!SandboxGame.paused) {
            switch (keycode) {
                case Keys.A:
                    // A queues a middle-button press, so the next flush reports middlePressed as
                    // if the mouse had been clicked.
                    middleDownPending = true;
                    break;
                case Keys.C:
                    world.tileGrid.clear();
                    break;
                case Keys.D:
                    if (NetworkManager.instance.connected) {
                        NetworkManager.instance.send(new NInputRightLeft(true, true));
                    }
                    // D is stored in spaceHeld, which flushInput sends as inputUpdate.D.
                    spaceHeld = true;
                    break;
                // Z and W both drive upHeld and send the same up message.
                case Keys.Z:
                    if (NetworkManager.instance.connected)
                        NetworkManager.instance.send(new NInputUpDown(true, true));
                    upHeld = true;
                    break;
                case Keys.S:
                    if (NetworkManager.instance.connected) {
                        NetworkManager.instance.send(new NInputUpDown(false, true));
                    }
                    downHeld = true;
                    break;
                case Keys.W:
                    if (NetworkManager.instance.connected) {
                        NetworkManager.instance.send(new NInputUpDown(true, true));
                    }
                    upHeld = true;
                    break;
                case Keys.Q:
                    if (NetworkManager.instance.connected) {
                        NetworkManager.instance.send(new NInputRightLeft(false, true));
                    }
                    leftHeld = true;
                    break;
                case Keys.SHIFT_LEFT:
                    shiftHeld = true;
                    break;
                case Keys.SPACE:
                    tabHeld = true;
                    spaceDown = true;
                    break;
                case Keys.ENTER:
                    SandboxGame.mainMenu.chatOpen = true;
                    // The mouse held flags are cleared when the chat opens; flushInput polls them
                    // again on the next frame.
                    leftMouseHeld = false;
                    rightMouseHeld = false;
                    SandboxGame.mainMenu.chat.textField.setText("");
                    // Focus moves to the text field so that typed characters land there.
                    SandboxGame.mainMenu.chat.stage.setKeyboardFocus(SandboxGame.mainMenu.chat.textField);
                    break;
                case Keys.T:
                    useTileAtCursor();
                    break;
            }

        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // Escape and P toggle pause on key release, and only while the chat is closed.
        if (SandboxGame.gameRunning) {
            if (!SandboxGame.mainMenu.chatOpen) {
                if (keycode == Keys.ESCAPE) SandboxGame.paused = !SandboxGame.paused;
                if (keycode == Keys.P) SandboxGame.paused = !SandboxGame.paused;
                // Releases are ignored while paused. A key held when pausing keeps its held flag
                // true after resuming, until it is pressed and released again.
                if (!SandboxGame.paused) {
                    switch (keycode) {
                        case Keys.G:
                            world.player.setPosition(20, 0, world.player.body.hitbox.x, world.player.body.hitbox.y);
                            break;
                        case Keys.Q:
                            if (NetworkManager.instance.connected) {
                                NetworkManager.instance.send(new NInputRightLeft(false, false));
                            }
                            leftHeld = false;
                            break;
                        case Keys.S:
                            if (NetworkManager.instance.connected) {
                                NetworkManager.instance.send(new NInputUpDown(false, false));
                            }
                            downHeld = false;
                            break;
                        case Keys.W:
                            if (NetworkManager.instance.connected) {
                                NetworkManager.instance.send(new NInputUpDown(true, false));
                            }
                            upHeld = false;
                            break;
                        case Keys.Z:
                            if (NetworkManager.instance.connected) {
                                NetworkManager.instance.send(new NInputUpDown(true, false));
                            }
                            upHeld = false;
                            break;
                        case Keys.SHIFT_LEFT:
                            shiftHeld = false;
                            break;
                        case Keys.E:
                            world.tileGrid.startFlash();
                            world.overlay.progress = 0;
                            break;
                        case Keys.H:
                            GameSettings.instance.showNames = false;
                            SandboxGame.gameSpeed = 1f;
                            break;
                        case Keys.I:
                            world.tileGrid.startFlash();
                            world.overlay.progress = 0;
                            break;
                        case Keys.D:
                            if (NetworkManager.instance.connected)
                                NetworkManager.instance.send(new NInputRightLeft(true, false));
                            spaceHeld = false;
                            break;
                        case Keys.SPACE:
                            spaceDown = false;
                            break;
                    }
                }
            }
        }
        return false;
    }
}
