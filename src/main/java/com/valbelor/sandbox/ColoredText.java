/*
 * Pairs a string with the colour it is drawn in.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;

public final class ColoredText {
    public Color color;
    public String text;

    public ColoredText(String text, Color color) {
        this.text = text;
        this.color = color;
    }
}
