package com.valbelor.sandbox;

/**
 * One expanding ring of RippleGrid: its centre in world space, the current radius, the ring
 * width, the growth speed, the radius at which it ends, and its strength.
 */
public final class Ripple {
    float x;
    float y;
    float radius;
    float width;
    float speed;
    float maxRadius;
    float strength;

    Ripple(float x, float y, float radius, float width, float speed, float maxRadius, float strength) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.width = width;
        this.speed = speed;
        this.maxRadius = maxRadius;
        this.strength = strength;
    }
}
