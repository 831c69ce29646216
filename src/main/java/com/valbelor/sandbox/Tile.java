/*
 * Holds the mutable state of one tile: display text, level, cost and score values, status flags,
 * and placement, autotiling and lighting flags. It has no methods beyond the constructor, so every
 * value is read and written as a field. The constructor fills defaults: a new tile is enabled and
 * available, at level 0 with max level 1 and scale 1, and base points at the tile itself.
 */
package com.valbelor.sandbox;

public final class Tile {
    public boolean dirty = false;
    public boolean ready = false;
    public int maxValue = 10000;
    public int score = 0;
    public boolean checked = false;
    public String name;
    public String description;
    public boolean repeatable;
    public float scale;
    public int cost;
    public int index;
    public int maxLevel;
    public float multiplier;
    public boolean enabled;
    public boolean purchased;
    public boolean hidden;
    public boolean locked;
    public boolean hasCooldown;
    public boolean available;
    public Tile next;
    public Tile base;
    /**
     * Each new tile holds a reference to the same Gravity.defaultLabel object, so changing that
     * object's fields shows on every tile still using it.
     */
    NamedColor label = Gravity.defaultLabel;
    public int level;
    public boolean highlighted;
    public boolean selected;
    public boolean consumed;
    public float[] stats;
    public boolean flagged;

    // Tile flags read by the placer, autotiler and light map; TileSet sets them. id, solid,
    // alternateLayout and group are the values of cost, enabled, consumed and base under the
    // names those readers use.
    public int id;
    public int blockId;
    public int soundIndex;
    public int durability = 1;
    public float pitch = 1;
    public float friction = 1;
    public boolean solid;
    public boolean alternateLayout;
    /**
     * Field initializers run before the constructor body, so a tile starts as its own group, like
     * base.
     */
    public Tile group = this;
    public boolean mergesAll;
    public boolean empty;
    public boolean passable;
    public boolean blocked;
    public boolean isTop;
    public boolean needsSupport;
    public boolean supporting;
    public boolean canFall;
    public boolean autotiled;
    public boolean connectable;
    public boolean isolated;
    public boolean placeable;
    public boolean luminous;
    public float[] light;
    public Tile() {
        hidden = false;
        available = true;
        locked = false;
        hasCooldown = false;
        level = 0;
        repeatable = false;
        scale = 1f;
        name = "No name";
        description = "No description available";
        multiplier = 1;
        maxLevel = 1;
        purchased = false;
        enabled = true;
        highlighted = false;
        selected = false;
        consumed = false;
        flagged = false;
        base = this;
    }
}
