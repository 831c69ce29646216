/*
 * Keeps a list of rectangles and a matching list of horizontally mirrored copies within a span of
 * mirrorWidth; getRects returns the mirrored list only when flipped is asked for and mirrored is
 * false.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;

public final class MirroredRectangles {

   private float mirrorWidth =  0.0F;
   public boolean mirrored =  false;
   public ArrayList rects;
   private ArrayList mirroredRects;

   public MirroredRectangles(float mirrorWidth) {
      this.mirrorWidth = mirrorWidth;
      this.rects = new ArrayList();
      this.mirroredRects = new ArrayList();
   }

   public final void addRect(Rectangle rect) {
      // The copy's x is mirrorWidth - x - width, e.g. width 32 and a rectangle at x 4, 10 wide
      // gives x 18; y and size are kept.
      Rectangle mirroredRect = new Rectangle(this.mirrorWidth - rect.x - rect.width, rect.y, rect.width, rect.height);
      this.rects.add(rect);
      this.mirroredRects.add(mirroredRect);
   }

   public final ArrayList getRects(boolean flipped) {
      return flipped && !this.mirrored ? this.mirroredRects : this.rects;
   }
}
