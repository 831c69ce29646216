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
    public int maxStack = 1;
    public float spacing;
    public float offsetY;
    public String name;
    public String description;
    public int tier;
    public float chance;
    public boolean paid;
    public boolean locked;
    public boolean hidden;
    public boolean bought;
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
    public int maxCopies = 1;
    public int copies = 1;
    public boolean fading = false;
    public boolean animated;
    public boolean highlighted;
    public float cost;
    public int price = 40;
    NamedColor behavior;
    TextureRegion frame;
    public boolean loaded;
    public float maxRange;
    public TextureRegion icon;
    public Texture iconTexture;
    public boolean consumed = false;
    public boolean flipped = false;

    public Perk() {
        this.maxRange = 1500;
        // Assets.instance must already be set when a Perk is constructed, or this line throws
        // NullPointerException. Every default perk shares the same icon region and texture
        // objects.
        this.icon = Assets.instance.defaultIconRegion;
        this.iconTexture = Assets.instance.defaultIconTexture;
        this.loaded = false;
        this.highlighted = false;

        // Tables.defaultColor is read here, so Tables must be set up before any Perk is created.
        this.behavior = Tables.defaultColor;
        this.animated = false;
        this.removable = false;

        this.elapsed = 0;
        this.cooldownTimer = 0;
        this.flashTimer = 0;

        this.delay = 0;
        this.paid = false;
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

        // BlockPlacer.reachDistance is read once, at construction. Later changes to it do not
        // update cost on existing perks.
        cost = BlockPlacer.reachDistance;
    }
}
