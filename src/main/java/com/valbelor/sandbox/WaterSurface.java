/*
 * Bends a grid laid over the screen with expanding ripples and uploads it as a textured mesh in
 * SandboxGame.quadMesh. recomputeGrid sets the rest positions and texture coordinates of the grid
 * nodes from the screen size; addRipple queues a ripple at a world point. simulate rebuilds the
 * mesh only while ripples exist, after the grid changes, and once more after the last ripple ends.
 * Ripples are Particle objects whose fields serve as centre, radius, ring width, strength and
 * maximum radius.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

public final class WaterSurface {
	private int cellCountX = 10;
	
	private int cellCountY = 10;

	private float rippleWidth = 100f;

	private float rippleSpeed = 600f;

	private float damping = 0.75f;

	private float decayFactor;

	public ArrayList<Particle> ripples;

	static WaterSurface instance;

	private int columns;

	private int rows;

	private float scale;

	private float xCoords[];

	private float yCoords[];

	private int pixelX[][];

	private int pixelY[][];

	private float vertices[];

	private boolean built;

	private boolean wasEmpty = false;

	public WaterSurface(int column, int row) {
		// Java evaluates this as (1 / 0.75) * 0.25 = 1/3, so skin * decayFactor in simulate is a
		// quarter of a ripple's life.
		decayFactor = 1f / damping * (1f - damping);
		ripples = new ArrayList();
		// The grid is fixed at 32 by 18 cells, whatever is passed in; the arrays hold one more
		// node than cells on each axis.
		columns = 32;
		rows = 18;
		xCoords = new float[33];
		yCoords = new float[19];
		pixelX = new int[33][19];
		pixelY = new int[33][19];
		built = false;
		// 17280 = 32 * 18 cells * 6 vertices * 5 floats (x, y, z, u, v).
		vertices = new float[17280];
		recomputeGrid();
	}
	
	public final void recomputeGrid() {
		int width = SandboxGame.screenWidth;
		int height = SandboxGame.screenHeight;
		// Ripple sizes are authored for a 1280-pixel-wide screen; at 1920 wide they scale by 1.5,
		// or stay at 1 when scaling by resolution is off.
		scale = (float) width / 1280;
		if (!Settings.instance.scaleByResolution)scale = 1;
		float spanX = (float) SandboxGame.screenWidth / columns;
		float spanY = (float) SandboxGame.screenHeight / rows;
		int j;
		for (j = 0; j < columns + 1; j++) {
			// At 1280 by 720 each cell is 40 by 40 pixels; texture coordinates are node pixels
			// over the screen size, in [0, 1].
			for (int k = 0; k < rows + 1; k++)pixelX[j][k] = (int) (spanX * j);
			xCoords[j] = (float) pixelX[j][0] / width;
		}
		for(j = 0; j < rows + 1; j++) {
			for (int k = 0; k < columns + 1; k++)pixelY[k][j] = (int) (spanY * j);
			yCoords[j] = (float) pixelY[0][j] / height;
		}		
		for(j = 0; j < columns + 1; j++) {
			// Pins the outer nodes to exactly 0 and the full width and height, so truncating the
			// spans to int leaves no gap at the screen edges.
			pixelY[j][0] = 0;
			pixelY[j][rows] = height;
		}
		for(j = 0; j < rows + 1; j++) {
			pixelX[0][j] = 0;
			pixelX[columns][j] = width;
		}
		// Clearing built makes the next simulate rebuild the mesh even when no ripples are active.
		built = false;
	}
	
	public final void addRipple(float x, float y, float angle, float effect, float velocity) {
		ripples.add(new Particle(x, y, 0, rippleWidth, rippleSpeed * effect, angle, velocity));
	}

	public final void simulate() {
		// When the last ripple ends, wasEmpty is still false for one frame, so one more rebuild
		// uploads the flat grid; after that, nothing is rebuilt until a ripple is added or the
		// grid changes.
		if (ripples.size() > 0 || !built || !wasEmpty) {
			if (ripples.size() == 0)wasEmpty = true;
			else wasEmpty = false;
			built = true;
			int totalVertices = 0;
			// Displacement starts from the rest grid each frame, so ripples do not accumulate
			// across frames.
			float coordsX[][] = new float[columns + 1][rows + 1];
			float coordsY[][] = new float[columns + 1][rows + 1];
			for(int i = 0; i < columns + 1; i++)
				for(int j = 0; j < rows + 1; j++) {
					coordsX[i][j] = pixelX[i][j];
					coordsY[i][j] = pixelY[i][j];
				}
			Vector2 delta = new Vector2();
			// Walking backwards lets remove(k) drop a finished ripple without skipping the next
			// one.
			for (int k = ripples.size() - 1; k >= 0; k--) {
				float increment = ripples.get(k).speed;
				ripples.get(k).angle += ripples.get(k).velocityY * SandboxGame.deltaTime;
				// The ripple centre is in world units; projecting it with the camera gives screen
				// pixels to match the grid nodes.
				Vector3 projectedCoords = GameScreen.camera.project(new Vector3(ripples.get(k).x, ripples.get(k).y, 0));
				// Only interior nodes move; the border nodes stay pinned to the screen edges.
				for (int i = 1; i < columns; i++) {
					for (int j = 1; j < rows; j++) {
						delta.x = coordsX[i][j] - projectedCoords.x;
						delta.y = coordsY[i][j] - projectedCoords.y;
						// A triangle profile over distance from the ring: full at the radius, zero
						// one ring width away; ring width 100, radius 200 and a node 250 away give
						// (100 - 50) / 100 = 0.5.
						float alpha = Math.max(0.0F, scale * ripples.get(k).velocityX - Math.abs(scale * ripples.get(k).angle - (delta.len()))) / (scale * ripples.get(k).velocityX);
						float skin = scale * ripples.get(k).life * damping;
						// Past a quarter of the ripple's life the weight falls linearly, reaching
						// 0 exactly when the radius equals life and the ripple is removed.
						if (scale * ripples.get(k).angle > skin * decayFactor)alpha *= 1f - (scale * ripples.get(k).angle - skin * decayFactor) / skin;
						// Fades in over the first 40 scaled pixels of radius, so a new ripple does
						// not jump out at full strength.
						if (scale * ripples.get(k).angle < 40)alpha *= scale * ripples.get(k).angle / 40f;
						// delta now points from the centre to the nearest point on the ring at the
						// current radius.
						delta.setLength(scale * ((Particle) ripples.get(k)).angle);
						// Blends the node toward that ring point by alpha times strength and then
						// reflects it through the node, so the node moves away from the ring point
						// by the same amount.
						coordsX[i][j] = coordsX[i][j] * 2.0F - (coordsX[i][j] + (projectedCoords.x + delta.x) * alpha * increment) / (1.0F + alpha * increment);
						coordsY[i][j] = coordsY[i][j] * 2.0F - (coordsY[i][j] + (projectedCoords.y + delta.y) * alpha * increment) / (1.0F + alpha * increment);
					}
				}
				// A ripple is dropped once its radius passes its life, after its final frame of
				// displacement.
				if (scale * ((Particle) ripples.get(k)).angle > scale * ((Particle) ripples.get(k)).life)ripples.remove(k);
			}
			// Two triangles per cell, (i,j)-(i+1,j)-(i+1,j+1) and (i,j+1)-(i,j)-(i+1,j+1), each
			// vertex being position (z 0) and the undistorted texture coordinate.
			for(int i = 0; i < columns; i++)
				for(int j = 0; j < rows; j++) {        
					vertices[(totalVertices++)] = coordsX[i][j];
					vertices[(totalVertices++)] = coordsY[i][j];
					vertices[(totalVertices++)] = 0.0F;
					vertices[(totalVertices++)] = xCoords[i];
					vertices[(totalVertices++)] = yCoords[j];
					vertices[(totalVertices++)] = coordsX[i + 1][j];
					vertices[(totalVertices++)] = coordsY[i + 1][j];
					vertices[(totalVertices++)] = 0.0F;
					vertices[(totalVertices++)] = xCoords[(i + 1)];
					vertices[(totalVertices++)] = yCoords[j];
					vertices[(totalVertices++)] = coordsX[(i + 1)][(j + 1)];
					vertices[(totalVertices++)] = coordsY[(i + 1)][(j + 1)];
					vertices[(totalVertices++)] = 0.0F;
					vertices[(totalVertices++)] = xCoords[(i + 1)];
					vertices[(totalVertices++)] = yCoords[(j + 1)];
					vertices[(totalVertices++)] = coordsX[i][(j + 1)];
					vertices[(totalVertices++)] = coordsY[i][(j + 1)];
					vertices[(totalVertices++)] = 0.0F;
					vertices[(totalVertices++)] = xCoords[i];
					vertices[(totalVertices++)] = yCoords[(j + 1)];
					vertices[(totalVertices++)] = coordsX[i][j];
					vertices[(totalVertices++)] = coordsY[i][j];
					vertices[(totalVertices++)] = 0.0F;
					vertices[(totalVertices++)] = xCoords[i];
					vertices[(totalVertices++)] = yCoords[j];
					vertices[(totalVertices++)] = coordsX[(i + 1)][(j + 1)];
					vertices[(totalVertices++)] = coordsY[(i + 1)][(j + 1)];
					vertices[(totalVertices++)] = 0.0F;
					vertices[(totalVertices++)] = xCoords[(i + 1)];
					vertices[(totalVertices++)] = yCoords[(j + 1)]; 
				}
			// Usage 1 is position and 16 is texture coordinates in libGDX; a new static mesh of
			// 3456 vertices is built each rebuild, and the previous one is disposed to free its
			// GPU buffer.
			Mesh mesh = new Mesh(true, rows * columns * 6, 0, new VertexAttribute[] {new VertexAttribute(1, 3, "a_position"), new VertexAttribute(16, 2, "a_texCoord0")});
			mesh.setVertices(vertices);
			if (SandboxGame.quadMesh != null)SandboxGame.quadMesh.dispose();
			SandboxGame.quadMesh = mesh;
		}
	}
}
