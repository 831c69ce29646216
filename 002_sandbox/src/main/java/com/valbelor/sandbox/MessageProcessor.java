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
import com.valbelor.sandbox.entity.Building;
import com.valbelor.sandbox.EntityManager;
import com.valbelor.sandbox.entity.PlayerEntity;
import com.valbelor.sandbox.entity.RemotePlayer;

import java.util.ArrayList;

public final class MessageProcessor {
    private ArrayList pending = new ArrayList();

    public MessageProcessor() {
    }

    public final synchronized void processPending() {
        for (int i = 0; i < pending.size(); ++i) {
            Object obj;
            if ((obj = pending.get(i)) instanceof NBlockModification) {
                NBlockModification modification = (NBlockModification) obj;
                Layer layer = World.instance.mainLayer;
                if (!modification.layer) {
                    layer = World.instance.backLayer;
                }

                if (modification.id != 0) {
                    BlockEditor.instance.setBlock(modification.x, modification.y, modification.id, layer);
                } else {
                    BlockEditor.instance.removeBlock(modification.x, modification.y, layer);
                }
            } else if (obj instanceof NPlayer && Main.gameRunning) {
                EntityManager entities = Level.current.entities;
                NPlayer player = (NPlayer) obj;
                RemotePlayer remote;
                if ((remote = (RemotePlayer) entities.remotePlayers.get(new Integer(player.id))) == null) {
                    remote = new RemotePlayer(new PlayerEntity());
                    entities.remotePlayers.put(new Integer(player.id), remote);
                }

                Building entity = remote.entity;
                entity.x = player.x;
                entity.y = player.y;
                if (entity instanceof PlayerEntity) {
                    ((PlayerEntity) entity).armId = player.armId;
                    ((PlayerEntity) entity).legId = player.legId;
                    ((PlayerEntity) entity).headId = player.headId;
                    ((PlayerEntity) entity).bodyId = player.bodyId;
                    ((PlayerEntity) entity).currentItem = player.currentItem;
                }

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

                if (ItemRegistry.instance.getItem(player.gloveId).isGloves) {
                    entity.equip(ItemRegistry.instance.getItem(player.gloveId));
                } else {
                    entity.setGloves(ItemRegistry.instance.none);
                }

                if (ItemRegistry.instance.getItem(player.hookId).isHook) {
                    entity.setHook(ItemRegistry.instance.getItem(player.hookId));
                } else {
                    entity.setHook(ItemRegistry.instance.none);
                }
            } else if (obj instanceof NPlayerUpdate && Main.gameRunning) {
                EntityManager entities = Level.current.entities;
                NPlayerUpdate update = (NPlayerUpdate) obj;
                RemotePlayer remote;
                if ((remote = (RemotePlayer) entities.remotePlayers.get(new Integer(update.id))) != null) {
                    Building entity = remote.entity;
                    float dx = (update.mousex - remote.entity.x);
                    float dy = (update.mousey - remote.entity.y);
                    // The world wraps horizontally, so keep the offset within half its width
                    if (dx < (float) (-(World.instance.width << 3))) {
                        dx += (float) (World.instance.width << 4);
                    }

                    if (dx > (float) (World.instance.width << 3)) {
                        dx -= (float) (World.instance.width << 4);
                    }

                    remote.input.mousePos = new Vector2(dx, dy);
                    entity.vx = update.vx;
                    entity.vy = update.vy;
                    if (entity instanceof PlayerEntity) {
                        ((PlayerEntity) entity).currentItem = update.currentItem;
                    }
                }
            } else if (obj instanceof NInputUpdate && Main.gameRunning) {
                EntityManager entities = Level.current.entities;
                NInputUpdate update = (NInputUpdate) obj;
                RemotePlayer remote;
                if ((remote = (RemotePlayer) entities.remotePlayers.get(new Integer(update.id))) != null) {
                    float dx = (update.mousePos.x - remote.entity.x);
                    float dy = (update.mousePos.y - remote.entity.y);
                    if (dx < (float) (-(World.instance.width << 3))) {
                        dx += (float) (World.instance.width << 4);
                    }

                    if (dx > (float) (World.instance.width << 3)) {
                        dx -= (float) (World.instance.width << 4);
                    }

                    update.mousePos = new Vector2(dx, dy);
                    remote.input = update;
                }
            } else if (obj instanceof Nclick && Main.gameRunning) {
                EntityManager entities = Level.current.entities;
                Nclick click = (Nclick) obj;
                RemotePlayer remote = (RemotePlayer) entities.remotePlayers.get(new Integer(click.id));
                if (remote != null) {
                    if (click.jump) {
                        remote.entity.jump();
                    }

                    boolean right = click.right;
                    if (click.left) {
                        remote.entity.leftClick();
                    }
                }
            } else if (obj instanceof Ndead && Main.gameRunning) {
                EntityManager entities = Level.current.entities;
                Ndead dead = (Ndead) obj;
                RemotePlayer remote;
                if ((remote = (RemotePlayer) entities.remotePlayers.get(new Integer(dead.id))) != null) {
                    entities.remotePlayers.remove(new Integer(dead.id));
                }
            } else if (obj instanceof NInputRightLeft && Main.gameRunning) {
                EntityManager entities = Level.current.entities;
                NInputRightLeft input = (NInputRightLeft) obj;
                RemotePlayer remote;
                if ((remote = (RemotePlayer) entities.remotePlayers.get(new Integer(input.id))) != null) {
                    if (input.right) {
                        remote.input.D = input.pressed;
                    } else {
                        remote.input.Q = input.pressed;
                    }
                }
            } else if (obj instanceof NInputUpDown && Main.gameRunning) {
                EntityManager entities = Level.current.entities;
                NInputUpDown input = (NInputUpDown) obj;
                RemotePlayer remote;
                if ((remote = (RemotePlayer) entities.remotePlayers.get(new Integer(input.id))) != null) {
                    if (input.up) {
                        remote.input.Z = input.pressed;
                    } else {
                        remote.input.S = input.pressed;
                    }
                }
            } else if (obj instanceof HMessage && Main.gameRunning) {
                ChatOverlay chat = Main.mainMenu.chat;
                HMessage message = (HMessage) obj;
                if (message.str != null && message.owner != null && message.str.length() > 0) {
                    chat.messages.add(new Message(message.str, message.owner, chat.randomColor(message.id)));
                }
            }
        }

        pending.clear();
    }

    public final synchronized void enqueue(Object obj) {
        pending.add(obj);
    }
}
