/*
 * Keeps each added rectangle alongside a copy reflected horizontally inside mirrorWidth, both
 * lists index-aligned, and getRects returns one list or the other.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;

public final class MirroredRects {

	public ArrayList rects;
	private ArrayList mirroredRects;
	private float mirrorWidth = 0.0f;
	public boolean mirrored = false;

	public MirroredRects(float mirrorWidth) {
		this.mirrorWidth = mirrorWidth;
		rects = new ArrayList();
		mirroredRects = new ArrayList();
	}

	/**
	 * With mirrorWidth 100, a rectangle at x 10 and width 20 reflects to x 70.
	 */
	public final void addRect(Rectangle rect) {
		// Mirror the rectangle horizontally within mirrorWidth
		Rectangle mirroredRect = new Rectangle(mirrorWidth - rect.x
				- rect.width, rect.y, rect.width, rect.height);
		rects.add(rect);
		mirroredRects.add(mirroredRect);
	}

	public final ArrayList getRects(boolean mirror) {
		// When mirrored is already true, a mirror request returns the originals.
		return (mirror && !mirrored) ? mirroredRects : rects;
	}

}
