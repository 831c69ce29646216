/*
 * Tests a shape made of axis-aligned rectangles against the solid flags of a 16-unit tile grid.
 * Each constructor passes its rectangles to buildSegments. That method keeps each rectangle as an
 * (x, y) corner and an opposite (x + width, y + height) corner in local coordinates, and records
 * the lowest y and the outer corners of the lowest rectangles. setOffset supplies the world
 * position, which the tile queries and debugDraw add only at use time, after reflecting x about
 * mirrorAxis when mirrored is set and mirrorOverride is not. The query methods shift or clamp the
 * stored corners and pass them to overlapsSolid or isSolidAt, which read tiles from the world's
 * map renderer.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

public final class CollisionSurface {

   private ArrayList rectsList =  new ArrayList();  // redundant; unused
   private ArrayList asdfList =  new ArrayList();   // redundant; unused
   /**
    * Parallel lists: entry i of startPoints is the (x, y) corner of rectangle i and entry i of
    * endPoints is its (x + width, y + height) corner.
    */
   private ArrayList startPoints =  new ArrayList();
   private ArrayList endPoints =  new ArrayList();
   /**
    * Number of entries in startPoints and endPoints; every segment loop indexes both lists up to
    * it.
    */
   private int segmentCount =  0;
   private float offsetX =  0.0F;
   private float offsetY =  0.0F;
   public float minY =  0.0F;
   /**
    * Height above minY that collidesSideways and collidesAtOffset use to split the shape into a
    * bottom band and the part above it.
    */
   private int clearance =  20;
   private float mirrorAxis =  0.0F;
   /**
    * mirrored reflects every tile query and debugDraw about mirrorAxis, but only while
    * mirrorOverride is false.
    */
   public boolean mirrored =  false;
   private Vector2 topRightCorner;
   private Vector2 topLeftCorner;
   public boolean mirrorOverride =  false;

   public CollisionSurface(ArrayList rects, float mirrorAxis) {
      this.buildSegments(rects, mirrorAxis);
   }

   public CollisionSurface(Rectangle rect, float mirrorAxis) {
      ArrayList rects;
      (rects = new ArrayList()).add(rect);
      this.buildSegments(rects, mirrorAxis);
   }

   public CollisionSurface(Rectangle first, Rectangle second, float mirrorAxis) {
      ArrayList rects;
      (rects = new ArrayList()).add(first);
      rects.add(second);
      this.buildSegments(rects, mirrorAxis);
   }

   private void buildSegments(ArrayList rects, float mirrorAxis) {
      this.mirrorAxis = mirrorAxis;
      // rects must hold at least one rectangle: get(0) seeds minY before the loop lowers it to the
      // smallest y.
      this.minY = ((Rectangle)rects.get(0)).y;

      int i;
      for(i = 0; i < rects.size(); ++i) {
         if (((Rectangle)rects.get(i)).y < this.minY) {
            this.minY = ((Rectangle)rects.get(i)).y;
         }
      }

      // outer corners of the lowest rectangles
      for(i = 0; i < rects.size(); ++i) {
         // The 0.1 tolerance lets rectangles whose y differs from minY by float noise still count
         // as bottom ones. E.g. (0, 0, 10, 20) and (12, 0.05, 8, 5) both qualify, giving a left
         // corner of (0, 0) and a right corner of (20, 0.05).
         if (Math.abs(((Rectangle)rects.get(i)).y - this.minY) < 0.1F) {
            // The first qualifying rectangle creates both corners; later ones only move them
            // further outward.
            if (this.topRightCorner != null && this.topLeftCorner != null) {
               if (this.topRightCorner.x < ((Rectangle)rects.get(i)).x + ((Rectangle)rects.get(i)).width) {
                  this.topRightCorner.x = ((Rectangle)rects.get(i)).x + ((Rectangle)rects.get(i)).width;
                  this.topRightCorner.y = ((Rectangle)rects.get(i)).y;
               }
               if (this.topLeftCorner.x > ((Rectangle)rects.get(i)).x) {
                  this.topLeftCorner.x = ((Rectangle)rects.get(i)).x;
                  this.topLeftCorner.y = ((Rectangle)rects.get(i)).y;
               }
            } else {
               this.topLeftCorner = new Vector2(((Rectangle)rects.get(i)).x, ((Rectangle)rects.get(i)).y);
               this.topRightCorner = new Vector2(((Rectangle)rects.get(i)).x + ((Rectangle)rects.get(i)).width, ((Rectangle)rects.get(i)).y);
            }
         }
      }

      this.segmentCount = rects.size();

      // Each rectangle becomes one segment; overlapsSolid turns its two corners back into a tile
      // box, so the segment stands for the whole rectangle.
      for(i = 0; i < rects.size(); ++i) {
         this.startPoints.add(new Vector2(((Rectangle)rects.get(i)).x, ((Rectangle)rects.get(i)).y));
         this.endPoints.add(new Vector2(((Rectangle)rects.get(i)).x + ((Rectangle)rects.get(i)).width, ((Rectangle)rects.get(i)).y + ((Rectangle)rects.get(i)).height));
      }

   }

   /**
    * Only stores the position; segments stay local and each query adds the offset before dividing
    * by the tile size.
    */
   public final void setOffset(float offsetX, float offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }

   public final boolean isGrounded() {
      // Probes one point 8 units below each outer bottom corner and needs both to be solid, so a
      // shape hanging half over an edge reports false.
      return this.isSolidAt(this.topRightCorner.x, this.topRightCorner.y - 8.0F) && this.isSolidAt(this.topLeftCorner.x, this.topLeftCorner.y - 8.0F);
   }

   public final boolean collidesSideways(float dx, float dy) {
      for(int i = 0; i < this.segmentCount; ++i) {
         // Raises each corner's y to at least minY + clearance, so only the part above the bottom
         // 20 units is tested. E.g. with minY 100, a rectangle spanning 100..130 tests 120..130,
         // and one lying wholly below 120 collapses to startY == endY and is skipped.
         float startY = Math.max(this.minY + this.clearance, ((Vector2)this.startPoints.get(i)).y);
         float endY = Math.max(this.minY + this.clearance, ((Vector2)this.endPoints.get(i)).y);
         // Adding dx moves the tested x range, so a horizontal move can be probed before it is
         // made.
         if (startY != endY && this.overlapsSolid(((Vector2)this.startPoints.get(i)).x + dx, startY + 0.0F, ((Vector2)this.endPoints.get(i)).x + dx, endY + 0.0F)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Moves every segment vertically by dy with x unchanged; the 16 from hitsCeiling probes one
    * tile up and the -4 from hitsFloor probes just below.
    */
   private boolean collidesShifted(float dx, float dy) {
      for(int i = 0; i < this.segmentCount; ++i) {
         if (this.overlapsSolid(((Vector2)this.startPoints.get(i)).x + 0.0F, ((Vector2)this.startPoints.get(i)).y + dy, ((Vector2)this.endPoints.get(i)).x + 0.0F, ((Vector2)this.endPoints.get(i)).y + dy)) {
            return true;
         }
      }

      return false;
   }

   public final boolean collidesAnywhere() {
      for(int i = 0; i < this.segmentCount; ++i) {
         if (this.overlapsSolid(((Vector2)this.startPoints.get(i)).x, ((Vector2)this.startPoints.get(i)).y, ((Vector2)this.endPoints.get(i)).x, ((Vector2)this.endPoints.get(i)).y)) {
            return true;
         }
      }

      return false;
   }

   /**
    * True when any part of the shape overlaps a solid tile (the same test as collidesAnywhere).
    */
   public final boolean isColliding() {
      return this.collidesAnywhere();
   }

   public final boolean collidesAtOffset(boolean upper) {
      float dx = 0.0F;
      CollisionSurface surface;
      boolean hit;
      float startY;
      float endY;
      int i;
      // upper picks the band: false tests the bottom clearance units, true delegates to
      // collidesSideways for the part above them.
      if (!upper) {
         surface = this;
         i = 0;

         while(true) {
            if (i >= surface.segmentCount) {
               hit = false;
               break;
            }

            // Mirror image of collidesSideways: y is lowered to at most minY + clearance. With
            // minY 100, a rectangle spanning 100..130 tests 100..120, and one lying wholly above
            // 120 is skipped.
            startY = Math.min(surface.minY + surface.clearance, ((Vector2)surface.startPoints.get(i)).y);
            endY = Math.min(surface.minY + surface.clearance, ((Vector2)surface.endPoints.get(i)).y);
            if (startY != endY && surface.overlapsSolid(((Vector2)surface.startPoints.get(i)).x + dx, startY + 0.0F, ((Vector2)surface.endPoints.get(i)).x + dx, endY + 0.0F)) {
               hit = true;
               break;
            }

            ++i;
         }

         if (hit) {
            return true;
         }
      } else if (this.collidesSideways(0.0F, 0.0F)) {
         return true;
      }

      return false;
   }

   public final boolean hitsCeiling() {
      return this.collidesShifted(0.0F, 16.0F);
   }

   public final boolean hitsFloor() {
      return this.collidesShifted(0.0F, -4.0F);
   }

   private boolean overlapsSolid(float x1, float y1, float x2, float y2) {
      // Reflects the x range about mirrorAxis and swaps the ends so x1 stays the smaller one. E.g.
      // with mirrorAxis 32, the range 4..10 becomes 22..28.
      if (this.mirrored && !this.mirrorOverride) {
         float oldX2 = x2;
         x2 = -x1 + this.mirrorAxis;
         x1 = -oldX2 + this.mirrorAxis;
      }

      // Floor division by the 16-unit tile size maps both corners to inclusive tile indices,
      // negative positions included. E.g. with the offset added, x 15..33 covers tile columns
      // 0..2.
      int minTileX = GameUtils.floorToInt((x1 + this.offsetX) / 16.0F);
      int minTileY = GameUtils.floorToInt((y1 + this.offsetY) / 16.0F);
      int maxTileX = GameUtils.floorToInt((x2 + this.offsetX) / 16.0F);
      int maxTileY = GameUtils.floorToInt((y2 + this.offsetY) / 16.0F);

      // Returns at the first solid tile; a range whose end index is below its start checks nothing
      // and yields false.
      for(int tileX = minTileX; tileX <= maxTileX; ++tileX) {
         for(int tileY = minTileY; tileY <= maxTileY; ++tileY) {
            if (Game2.worldState.mapRenderer.getTile(tileX, tileY).solid) {
               return true;
            }
         }
      }

      return false;
   }

   private boolean isSolidAt(float x, float y) {
      // Reflected about mirrorAxis like the segments in overlapsSolid.
      if (this.mirrored && !this.mirrorOverride) x = -x + this.mirrorAxis;
      return Game2.worldState.mapRenderer.getTile(GameUtils.floorToInt((x + this.offsetX) / 16.0F), GameUtils.floorToInt((y + this.offsetY) / 16.0F)).solid;
   }

   public final void debugDraw() {
      SandboxGame.spriteBatch.setColor(0.0F, 1.0F, 0.0F, 0.6F);

      for(int i = 0; i < this.segmentCount; ++i) {
         if (this.mirrored && !this.mirrorOverride) {
            // Mirrored drawing starts at the reflected start x and passes start.x - end.x, a
            // negative width, so the region extends back toward the reflected end.
            GameUtils.drawRegion(this.offsetX - ((Vector2)this.startPoints.get(i)).x + this.mirrorAxis, ((Vector2)this.startPoints.get(i)).y + this.offsetY, ((Vector2)this.startPoints.get(i)).x - ((Vector2)this.endPoints.get(i)).x, ((Vector2)this.endPoints.get(i)).y - ((Vector2)this.startPoints.get(i)).y);
         } else {
            GameUtils.drawRegion(((Vector2)this.startPoints.get(i)).x + this.offsetX, ((Vector2)this.startPoints.get(i)).y + this.offsetY, ((Vector2)this.endPoints.get(i)).x - ((Vector2)this.startPoints.get(i)).x, ((Vector2)this.endPoints.get(i)).y - ((Vector2)this.startPoints.get(i)).y);
         }
      }

   }
}
