/*
 * Buffers network messages and applies them to the game state in batches. Callers add messages
 * with enqueue; processPending then walks the list in arrival order, dispatches each message by
 * its type, and clears the list. Block edits apply at any time, while player, input, death and
 * chat messages apply only once the game has started. Remote players are found by id in the entity
 * manager's map, and only an NPlayer message can create one. So any other per-player message for
 * an unknown id does nothing.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.math.Vector2;
import com.valbelor.hexboxserver.HMessage;
import com.valbelor.hexboxserver.NBlockModification;
import com.valbelor.hexboxserver.NInputRightLeft;
import com.valbelor.hexboxserver.NInputUpDown;
import com.valbelor.hexboxserver.NInputUpdate;
import com.valbelor.hexboxserver.NPlayer;
import com.valbelor.hexboxserver.NPlayerUpdate;
import com.valbelor.hexboxserver.Nclick;
import com.valbelor.hexboxserver.Ndead;
import com.valbelor.sandbox.entity.PhysicsActor;
import com.valbelor.sandbox.entity.MobManager;
import com.valbelor.sandbox.entity.Worm;
import com.valbelor.sandbox.entity.RemotePlayer;

import java.util.ArrayList;

public class MessageProcessor {
    /**
     * Both methods synchronize on this instance, so an enqueue waits while a batch runs and the
     * final clear cannot drop a message added mid-loop.
     */
    private ArrayList pending = new ArrayList();

    public MessageProcessor() {
    }

    public final synchronized void processPending() {
        for (int i = 0; i < pending.size(); ++i) {
            Object obj;
            if ((obj = pending.get(i)) instanceof NBlockModification) {
                NBlockModification modification = (NBlockModification) obj;
                MapRenderer layer = Game2.worldState.foreground;
                // A true layer flag keeps the foreground map, and a false flag switches to the
                // background.
                if (!modification.layer) {
                    layer = Game2.worldState.background;
                }

                // An id of 0 means removal, so the block is broken instead of placed.
                if (modification.id != 0) {
                    BlockPlacer.instance.placeBlock(modification.x, modification.y, modification.id, layer);
                } else {
                    BlockPlacer.instance.breakBlock(modification.x, modification.y, layer);
                }
            } else if (obj instanceof NPlayer && SandboxGame.gameStarted) {
                MobManager entities = GameScreen.chunkManager.entityManager;
                NPlayer player = (NPlayer) obj;
                RemotePlayer remote;
                // The first NPlayer for an id creates a RemotePlayer around a new Worm and stores
                // it under that id; later ones update the same object.
                if ((remote = entities.remotePlayers.get(player.id)) == null) {
                    remote = new RemotePlayer(new Worm());
                    entities.remotePlayers.put(new Integer(player.id), remote);
                }

                // Position is copied as sent, and the cosmetic indices and current item are copied
                // only when the owner is a Worm.
                PhysicsActor entity = remote.owner;
                entity.x = player.x;
                entity.y = player.y;
                if (entity instanceof Worm) {
                    ((Worm) entity).weaponIndex = player.armId;
                    ((Worm) entity).legIndex = player.legId;
                    ((Worm) entity).hatIndex = player.headId;
                    ((Worm) entity).bodyIndex = player.bodyId;
                    ((Worm) entity).currentItemId = player.currentItem;
                }

                // Helmet, armor and leggings are equipped only when the item carries the matching
                // flag; otherwise the slot is reset to the registry's none item.
                if (ItemRegistry.instance.getItem(player.helmetId).isHelmet) {
                    entity.equip(ItemRegistry.instance.getItem(player.helmetId));
                } else {
                    entity.setHelmet(ItemRegistry.instance.none);
                }

                if (ItemRegistry.instance.getItem(player.armorId).isArmor) {
                    entity.equip(ItemRegistry.instance.getItem(player.armorId));
                } else {
                    entity.setArmor(ItemRegistry.instance.none);
                }

                if (ItemRegistry.instance.getItem(player.legginsId).isLeggings) {
                    entity.equip(ItemRegistry.instance.getItem(player.legginsId));
                } else {
                    entity.setLeggings(ItemRegistry.instance.none);
                }

                if (ItemRegistry.instance.getItem(player.gloveId).locked) {
                    entity.equip(ItemRegistry.instance.getItem(player.gloveId));
                } else {
                    entity.setGloves(ItemRegistry.instance.none);
                }

                // The hook goes through setHook in both branches instead of equip.
                if (ItemRegistry.instance.getItem(player.hookId).isHook) {
                    entity.setHook(ItemRegistry.instance.getItem(player.hookId));
                } else {
                    entity.setHook(ItemRegistry.instance.none);
                }
            } else if (obj instanceof NPlayerUpdate && SandboxGame.gameStarted) {
                MobManager entities = GameScreen.chunkManager.entityManager;
                NPlayerUpdate update = (NPlayerUpdate) obj;
                RemotePlayer remote;
                if ((remote = entities.remotePlayers.get(update.id)) != null) {
                    PhysicsActor entity = remote.owner;
                    // The stored mouse position is an offset from the remote player, not an
                    // absolute point.
                    float dx = (update.mousex - remote.owner.x);
                    float dy = (update.mousey - remote.owner.y);
                    // The world wraps horizontally, so keep the offset within half its width
                    if (dx < -(Game2.worldState.width << 3)) {
                        // width << 3 is width * 8 and width << 4 is width * 16. For example, a
                        // width of 100 gives 800 and 1600, so a dx of -1000 becomes 600.
                        dx += (Game2.worldState.width << 4);
                    }

                    if (dx > (Game2.worldState.width << 3)) {
                        dx -= (Game2.worldState.width << 4);
                    }

                    remote.input.mousePos = new Vector2(dx, dy);
                    // Velocities are copied straight from the update, and the current item is set
                    // only for a Worm.
                    entity.velocityX2 = update.vx;
                    entity.velocityY2 = update.vy;
                    if (entity instanceof Worm) {
                        ((Worm) entity).currentItemId = update.currentItem;
                    }
                }
            } else if (obj instanceof NInputUpdate && SandboxGame.gameStarted) {
                MobManager entities = GameScreen.chunkManager.entityManager;
                NInputUpdate update = (NInputUpdate) obj;
                RemotePlayer remote;
                if ((remote = entities.remotePlayers.get(update.id)) != null) {
                    // This applies the same wrapped-offset rule as for NPlayerUpdate.
                    float dx = (update.mousePos.x - remote.owner.x);
                    float dy = (update.mousePos.y - remote.owner.y);
                    if (dx < -(Game2.worldState.width << 3)) {
                        dx += (Game2.worldState.width << 4);
                    }

                    if (dx > (Game2.worldState.width << 3)) {
                        dx -= (Game2.worldState.width << 4);
                    }

                    // The message object itself is rewritten to hold the offset and becomes the
                    // remote's input. This replaces every key state set by earlier messages.
                    update.mousePos = new Vector2(dx, dy);
                    remote.input = update;
                }
            } else if (obj instanceof Nclick && SandboxGame.gameStarted) {
                MobManager entities = GameScreen.chunkManager.entityManager;
                Nclick click = (Nclick) obj;
                RemotePlayer remote = entities.remotePlayers.get(click.id);
                if (remote != null) {
                    // Jump and right are checked separately, so one click can trigger both.
                    if (click.jump) {
                        remote.owner.jump();
                    }

                    boolean right = click.right;
                    if (click.right) {
                        remote.owner.onExit();
                    }
                }
            } else if (obj instanceof Ndead && SandboxGame.gameStarted) {
                MobManager entities = GameScreen.chunkManager.entityManager;
                Ndead dead = (Ndead) obj;
                RemotePlayer remote;
                // Only a known id is removed; an unknown id is ignored.
                if ((remote = entities.remotePlayers.get(dead.id)) != null) {
                    entities.remotePlayers.remove(new Integer(dead.id));
                }
            } else if (obj instanceof NInputRightLeft && SandboxGame.gameStarted) {
                MobManager entities = GameScreen.chunkManager.entityManager;
                NInputRightLeft input = (NInputRightLeft) obj;
                RemotePlayer remote;
                if ((remote = entities.remotePlayers.get(input.id)) != null) {
                    // Right sets D, and otherwise Q is set, in each case to the pressed state.
                    if (input.right) {
                        remote.input.D = input.pressed;
                    } else {
                        remote.input.Q = input.pressed;
                    }
                }
            } else if (obj instanceof NInputUpDown && SandboxGame.gameStarted) {
                MobManager entities = GameScreen.chunkManager.entityManager;
                NInputUpDown input = (NInputUpDown) obj;
                RemotePlayer remote;
                if ((remote = entities.remotePlayers.get(input.id)) != null) {
                    // Up sets Z, and otherwise S is set, in each case to the pressed state.
                    if (input.up) {
                        remote.input.Z = input.pressed;
                    } else {
                        remote.input.S = input.pressed;
                    }
                }
            } else if (obj instanceof HMessage && SandboxGame.gameStarted) {
                ChatOverlay chat = SandboxGame.gameScreen.chat;
                HMessage message = (HMessage) obj;
                // A chat line needs non-null, non-empty text and a non-null owner. Its color comes
                // from the sender's id.
                if (message.str != null && message.owner != null && message.str.length() > 0) {
                    chat.messages.add(new ChatMessage(message.str, message.owner, chat.playerColor(message.id)));
                }
            }
        }

        // The clear runs inside the lock after the loop. Messages skipped by a guard, such as
        // those arriving before the game starts, are discarded and not retried.
        pending.clear();
    }

    public final synchronized void enqueue(Object obj) {
        pending.add(obj);
    }
}
