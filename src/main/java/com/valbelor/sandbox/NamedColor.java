/*
 * Pairs a display string with a libGDX Color in two public, mutable fields.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;

public final class NamedColor {
    public String text;
    public Color color;
    public NamedColor(String txt, Color c) {
        text = txt;
        color = c;
    }
}
