/*
 * Warps a full-screen grid of 32 by 18 cells with expanding ring-shaped ripples and stores the
 * result as a textured triangle mesh in SandboxGame.quadMesh. resize lays out the undistorted
 * vertex positions in screen pixels and their texture coordinates. addRipple queues ripples at
 * world points. updateMesh is called per frame: it grows each ripple, pushes interior vertices
 * away from its ring, drops finished ripples and uploads a new mesh. Ripples add up, because each
 * one displaces the positions left by the ones before it.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

public final class RippleGrid {
    static RippleGrid instance;
    public ArrayList ripples;
    private float damping;
    private float dampingFactor;
    private int gridWidth;
    private int gridHeight;
    private float rippleWidth;
    private float rippleSpeedLimit;
    private int cols, rows;
    private float[] cellU;
    private float[] cellV;
    private int[][] gridX;
    private int[][] gridY;
    private float[] vertices;
    private float scale;
    private boolean dirty;
    private boolean wasEmpty;

    public RippleGrid(int x, int y) {
        wasEmpty = false;
        cols = 10;
        rows = 10;
        rippleWidth = 100.0f;
        rippleSpeedLimit = 600.0f;
        damping = 0.75f;
        // With damping 0.75 this is (1 / 0.75) * 0.25 = 1/3, so fading starts at 0.75 * 1/3, a
        // quarter of maxRadius.
        dampingFactor = 1.0f / damping * (1.0f - damping);
        ripples = new java.util.ArrayList();
        gridWidth = 32;
        gridHeight = 18;
        cellU = new float[33];
        cellV = new float[19];
        gridX = new int[33][19];
        gridY = new int[33][19];
        dirty = false;
        // 32 * 18 cells, 6 vertices each, 5 floats per vertex, which gives 17280.
        vertices = new float[17280];
        resize();
    }

    public final void resize() {
        int width = SandboxGame.screenWidth;
        int height = SandboxGame.screenHeight;
        // Distortion distances scale with screen width against 1280, so a 1920-wide screen gives
        // 1.5.
        scale = width / 1280f;
        if (!Settings.instance.scaleByResolution) {
            scale = 1.0f;
        }
        float deltaX = (float) SandboxGame.screenWidth / gridWidth;
        float deltaY = (float) SandboxGame.screenHeight / gridHeight;
        for (int col = 0; col < gridWidth + 1; col += 1) {
            for (int row = 0; row < gridHeight + 1; row += 1) {
                // Truncation keeps vertices on whole pixels. For example, width 1366 gives steps
                // of 42.6875, so column 1 sits at 42.
                gridX[col][row] = (int) (deltaX * col);
            }
            // u is the vertex's x over the width, so the undistorted mesh maps the texture
            // straight onto the screen.
            cellU[col] = (float) gridX[col][0] / width;
        }
        for (int row = 0; row < gridHeight + 1; row += 1) {
            for (int col = 0; col < gridWidth + 1; col += 1) {
                gridY[col][row] = (int) (deltaY * row);
            }
            cellV[row] = (float) gridY[0][row] / height;
        }
        // Edge vertices are pinned to 0 and to the full size, so the mesh covers the whole screen
        // despite truncation.
        for (int col = 0; col < gridWidth + 1; col += 1) {
            gridY[col][0] = 0;
            gridY[col][gridHeight] = height;
        }
        for (int row = 0; row < gridHeight + 1; row += 1) {
            gridX[0][row] = 0;
            gridX[gridWidth][row] = width;
        }
        // Clearing dirty makes the next updateMesh call rebuild with the new layout.
        dirty = false;
    }

    /**
     * speed is a fraction of rippleSpeedLimit, so 0.5 grows the radius by 300 units a second.
     * Every ripple gets the fixed rippleWidth of 100.
     */
    public final void addRipple(float x, float y, float maxRadius, float speed, float strength) {
        ripples.add(new Ripple(x, y, 0, rippleWidth, speed * rippleSpeedLimit, maxRadius, strength));
    }

    public final void updateMesh() {
        int index = 0;
        // Rebuild while ripples are active, plus once more after the last one ends
        if ((ripples.size() > 0 || !dirty || !wasEmpty)) {
            if (ripples.size() == 0) {
                wasEmpty = true;
            } else {
                wasEmpty = false;
            }
            dirty = true;

            // Working copies start from the flat layout on each rebuild, so no displacement
            // carries over from earlier frames.
            float[][] posX = new float[gridWidth + 1][gridHeight + 1];
            float[][] posY = new float[gridWidth + 1][gridHeight + 1];
            for (int col = 0; col < gridWidth + 1; col += 1) {
                for (int row = 0; row < gridHeight + 1; row += 1) {
                    posX[col][row] = gridX[col][row];
                    posY[col][row] = gridY[col][row];
                }
            }

            Vector2 direction = new Vector2();
            // Walking backwards lets remove(i) run without skipping a ripple.
            for (int i = ripples.size() - 1; i >= 0; i -= 1) {
                float strength = ((Ripple) ripples.get(i)).strength;
                ((Ripple) ripples.get(i)).radius += ((Ripple) ripples.get(i)).speed * SandboxGame.deltaTime;
                // The ripple centre is a world point. Projecting it through the camera gives
                // screen pixels, which match the grid.
                Vector3 projected = GameScreen.camera.project(new Vector3(((Ripple) ripples.get(i)).x, ((Ripple) ripples.get(i)).y, 0.0f));
                // Only interior vertices move, so the mesh border stays on the screen edges.
                for (int col = 1; col < gridWidth; col += 1) {
                    for (int row = 1; row < gridHeight; row += 1) {
                        direction.x = posX[col][row] - projected.x;
                        direction.y = posY[col][row] - projected.y;
                        // Ring profile: 1 on the ring, falling linearly to 0 at one width away.
                        // With scale 1, width 100 and radius 200, a vertex 250 away gets 0.5.
                        float intensity = Math.max(0.0f, (scale * ((Ripple) ripples.get(i)).width - Math.abs((scale * ((Ripple) ripples.get(i)).radius) - direction.len()))) / (scale * ((Ripple) ripples.get(i)).width);
                        float threshold = scale * ((Ripple) ripples.get(i)).maxRadius * damping;
                        // Fade-out: with maxRadius 400, threshold is 300 and fading starts past
                        // radius 100. At radius 250 intensity is halved, and it reaches 0 at 400.
                        if ((scale * ((Ripple) ripples.get(i)).radius) > (threshold * dampingFactor)) {
                            intensity = intensity * (1.0f - (scale * ((Ripple) ripples.get(i)).radius - threshold * dampingFactor) / threshold);
                        }
                        // Fade-in: at a scaled radius of 20 the intensity is halved.
                        if (scale * ((Ripple) ripples.get(i)).radius < 40.0f) {
                            intensity = intensity * (scale * ((Ripple) ripples.get(i)).radius / 40.0f);
                        }
                        direction.setLength(scale * ((Ripple) ripples.get(i)).radius);
                        // With k = intensity * strength and t the ring point in line with the
                        // vertex, this is p - k(t - p) / (1 + k). It moves the vertex away from t
                        // by k / (1 + k) of the gap. With k = 1, a vertex at 250 with the ring at
                        // 200 moves to 275.
                        posX[col][row] = posX[col][row] * 2.0f - (posX[col][row] + (projected.x + direction.x) * intensity * strength) / (1.0f + intensity * strength);
                        posY[col][row] = posY[col][row] * 2.0f - (posY[col][row] + (projected.y + direction.y) * intensity * strength) / (1.0f + intensity * strength);
                    }
                }
                // Removal is checked after displacing, so a ripple still acts in the frame where
                // it passes maxRadius.
                if (scale * ((Ripple) ripples.get(i)).radius > scale * ((Ripple) ripples.get(i)).maxRadius) {
                    ripples.remove(i);
                }
            }
            index = 0;
            // Two triangles per grid cell: position (x, y, z) and texture coordinates (u, v)
            for (int col = 0; col < gridWidth; col += 1) {
                for (int row = 0; row < gridHeight; row += 1) {
                    vertices[index++] = posX[col][row];
                    vertices[index++] = posY[col][row];
                    vertices[index++] = 0.0f;
                    vertices[index++] = cellU[col];
                    vertices[index++] = cellV[row];
                    vertices[index++] = posX[col + 1][row];
                    vertices[index++] = posY[col + 1][row];
                    vertices[index++] = 0.0f;
                    vertices[index++] = cellU[col + 1];
                    vertices[index++] = cellV[row];
                    vertices[index++] = posX[col + 1][row + 1];
                    vertices[index++] = posY[col + 1][row + 1];
                    vertices[index++] = 0.0f;
                    vertices[index++] = cellU[col + 1];
                    vertices[index++] = cellV[row + 1];
                    vertices[index++] = posX[col][row + 1];
                    vertices[index++] = posY[col][row + 1];
                    vertices[index++] = 0.0f;
                    vertices[index++] = cellU[col];
                    vertices[index++] = cellV[row + 1];
                    vertices[index++] = posX[col][row];
                    vertices[index++] = posY[col][row];
                    vertices[index++] = 0.0f;
                    vertices[index++] = cellU[col];
                    vertices[index++] = cellV[row];
                    vertices[index++] = posX[col + 1][row + 1];
                    vertices[index++] = posY[col + 1][row + 1];
                    vertices[index++] = 0.0f;
                    vertices[index++] = cellU[col + 1];
                    vertices[index++] = cellV[row + 1];
                }
            }

            // Usage codes 1 and 16 are libGDX's Position and TextureCoordinates. The mesh holds
            // 3456 vertices and has no indices.
            Mesh mesh = new Mesh(true, 6 * gridHeight * gridWidth, 0, new VertexAttribute[]{new VertexAttribute(1, 3, "a_position"), new VertexAttribute(16, 2, "a_texCoord0")});
            mesh.setVertices(vertices);
            // A new mesh is built on each rebuild, so the previous one is disposed to release its
            // GPU buffers.
            if (SandboxGame.quadMesh != null) {
                SandboxGame.quadMesh.dispose();
            }
            SandboxGame.quadMesh = mesh;
        }
    }
}
