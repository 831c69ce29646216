/*
 * Holds one item type's settings as public mutable fields, which field initializers and the
 * constructor fill with defaults and callers then overwrite as needed. The icon and texture
 * defaults come from Assets.instance, and the use delay comes from the Defaults holder.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class ItemDefinition {
    
    public boolean solid;
    public int damage;
    public float knockback;
    public float critChance;
    public boolean breakable;
    public boolean glowing;
    public boolean animated;
    public int price;
    public boolean enabled;
    public int stackSize = 1;
    public float offsetX;
    public float offsetY;
    public String name;
    public String description;
    public int level;
    public float dropChance;
    public boolean hidden;
    public boolean consumable;
    public boolean twoHanded;
    public boolean autoSwing;
    public int projectileId = -1;
    public int ammoId = -1;
    public int buffId = -1;
    public int soundId = -1;
    public float speedLimit = 0.0F;
    public float rotation = 0.0F;
    public float recoil = 0.0F;
    public float spread = 0.0F;
    public boolean ranged;
    public float manaCost;
    public int defense = 0;
    public float hitboxWidth = 30.0F;
    public float hitboxHeight = 30.0F;
    public int frameColumns = 1;
    public int frameRows = 1;
    public boolean flipped = false;
    public boolean placeable;
    public boolean tool;
    public float useDelay;
    public int maxHealth = 40;
    /**
     * Package-private, unlike most fields here; the constructor sets it to Effects.none.
     */
    ColoredText tileType;
    TextureRegion region;
    public boolean thrown;
    public float range;
    public TextureRegion icon;
    public Texture texture;
    public boolean equipped = false;
    public boolean selected = false;

    /**
     * Runs after the field initializers, so its values win. Several fields, such as speedLimit and
     * rotation, are set to the same value both times. Assets.instance must exist first, or this
     * throws NullPointerException.
     */
    public ItemDefinition() {
        range = 1500.0F;
        // Shares the Assets objects by reference rather than building new ones.
        icon = Assets.instance.defaultIcon;
        texture = Assets.instance.defaultTexture;
        thrown = false;
        tool = false;
        tileType = Effects.none;
        placeable = false;
        ranged = false;
        speedLimit = 0.0F;
        rotation = 0.0F;
        recoil = 0.0F;
        manaCost = 0.0F;
        hidden = false;
        animated = false;
        glowing = false;
        enabled = true;
        dropChance = 0.1F;
        level = 0;
        offsetX = 63.0F;
        offsetY = -18.0F;
        name = "No name";
        description = "No description available";
        knockback = 0.0F;
        critChance = 0.0F;
        price = 0;
        breakable = true;
        solid = false;
        useDelay = Defaults.useDelay;
    }
}

/**
 * The default reach under the name this class reads it by (BlockPlacer.reachDistance).
 */
final class Defaults {
    /**
     * Copied once, when the class is initialized by the first ItemDefinition; later changes to
     * reachDistance don't reach it.
     */
    static float useDelay = BlockPlacer.reachDistance;
}
