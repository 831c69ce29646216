/*
 * Perk is a plain mutable record of display, timer and item-data fields, plus alias fields that
 * mirror some of them under other names. The constructor fills in defaults, some taken from
 * Assets, Tables and BlockPlacer, and then calls link() so the aliases start out matching. The
 * aliases are not kept in step automatically: after changing maxStack, maxRange, maxCopies or
 * copies, call link() again, or readers of the alias fields will see stale values.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class Perk {
    public boolean unlocked;
    public int id;
    public float posX;
    public float posY;
    public boolean enabled;
    public boolean flagged;
    public boolean group;
    public int count;
    public boolean visible;
    /**
     * Through link(), this value also becomes actionType and category.
     */
    public int maxStack = 1;
    public float spacing;
    public float offsetY;
    public String name;
    public String description;
    public int tier;
    public float chance;
    public boolean isArmor;
    public boolean locked;
    public boolean isHelmet;
    public boolean isLeggings;
    public int targetId = -1;
    public int sourceId = -1;
    public int linkId = -1;
    public int groupId = -1;
    public float elapsed = 0;
    public float cooldownTimer = 0;
    public float flashTimer = 0;
    public float fadeTimer = 0;
    public boolean removable;
    public float delay;
    public int kills = 0;
    public float iconWidth = 30;
    public float iconHeight = 30;
    /**
     * Through link(), maxCopies becomes the horizontal size and copies the vertical size, so the
     * defaults of 1 give a 1 by 1 size.
     */
    public int maxCopies = 1;
    public int copies = 1;
    public boolean fading = false;
    public boolean animated;
    public boolean highlighted;
    public float cost;
    public int price = 40;
    NamedColor behavior;
    TextureRegion frame;
    public boolean isHook;
    public float maxRange;
    public TextureRegion icon;
    public Texture iconTexture;
    public boolean consumed = false;
    public boolean flipped = false;

    // Read from the item data. power, stepDistance: dig strength and the delay between uses;
    // the rest as named (projectileType: Orb kind 0-4; effectId: light cone spread).
    public boolean skipAction;
    public boolean allowAction = true;
    public float power = 1;
    public float stepDistance = 0.3f;
    public boolean autoTarget;
    public int effectId;
    public boolean firesProjectile;
    public int projectileType;
    public float damage;
    public int ammoId;
    public boolean canShoot;
    public float bulletSpeed;
    public float bulletSpread;
    public int bulletCount = 1;
    public boolean ownedByPlayer;
    public boolean multiPart;
    public boolean allowsJetpack;
    public TextureRegion texture;

    // The same values under the names other readers use, set by link().
    public int actionType = 1;
    public int category = 1;
    public float range;
    public int sizeX = 1, sizeY = 1, widthTiles = 1, heightTiles = 1, width = 1, height = 1;
    public TextureRegion region;

    /** Copies the kind, reach and size to their other names. */
    final void link() {
        // The chained assignment gives category the value of maxStack and then gives actionType
        // the same value, so maxStack 3 yields 3 for both.
        actionType = category = maxStack;
        range = maxRange;
        // For example, maxCopies 2 and copies 3 give sizeX, widthTiles and width of 2, and sizeY,
        // heightTiles and height of 3.
        sizeX = widthTiles = width = maxCopies;
        sizeY = heightTiles = height = copies;
    }

    public Perk() {
        this.maxRange = 1500;
        // Assets.instance must be set before any Perk is built, or this dereference fails.
        this.icon = Assets.instance.defaultIconRegion;
        this.iconTexture = Assets.instance.defaultIconTexture;
        this.isHook = false;
        this.highlighted = false;

        this.behavior = Tables.defaultColor;
        this.animated = false;
        this.removable = false;

        this.elapsed = 0;
        this.cooldownTimer = 0;
        this.flashTimer = 0;

        this.delay = 0;
        this.isArmor = false;
        this.group = false;
        this.flagged = false;
        this.visible = true;
        this.chance = 0.1f;
        this.tier = 0;
        this.spacing = 63;
        this.offsetY = -18;
        this.name = "No name";
        this.description = "No description available";
        this.posX = 0;
        this.posY = 0;
        this.count = 0;
        this.enabled = true;
        this.unlocked = false;

        // The float is copied once at construction, so later changes to BlockPlacer.reachDistance
        // do not reach existing perks.
        cost = BlockPlacer.reachDistance;
        // link() runs last so the aliases take the final constructor values, such as range 1500.
        link();
    }
}
