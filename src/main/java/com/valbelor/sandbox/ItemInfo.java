/*
 * Holds one item's state as public fields that other code reads and writes directly. The
 * constructor only sets defaults, such as a quantity of 1, a cost multiplier of 1, a maxValue of
 * 10000 and the Effects.none effect.
 */
package com.valbelor.sandbox;

public final class ItemInfo {
    /**
     * Starts pointing at this object, so an item not linked to another is its own root.
     */
    public ItemInfo root;
    /**
     * Left null by the constructor, and so is values.
     */
    public ItemInfo next;
    public int maxValue;
    public int value;
    public boolean locked;
    public boolean flagged;
    public boolean dirty;
    public int level;
    public int count;
    public boolean bought;
    public boolean visible;
    public boolean hidden;
    public boolean unlocked;
    public int quantity;
    public float speed;
    public String description;
    public String name;
    public ColoredText effect;
    public int cost;
    public float costMultiplier;
    public boolean active;
    public boolean saved;
    public boolean enabled;
    public boolean available;
    public boolean selected;
    public float[] values;
    public boolean paused;
    public boolean muted;

    public ItemInfo() {
        paused = false;
        muted = false;
        maxValue = 10000;
        value = 0;
        dirty = false;
        effect = Effects.none;
        selected = false;
        available = true;
        saved = false;
        enabled = false;
        count = 0;
        active = false;
        costMultiplier = 1.0f;
        name = "No name";
        description = "No description available";
        speed = 1.0f;
        quantity = 1;
        unlocked = false;
        visible = true;
        hidden = false;
        bought = false;
        flagged = false;
        locked = false;
        root = this;
    }
}
