/*
 * Builds gradient noise in one or two dimensions from one seeded Random. Each grid node gets a
 * random gradient, and each sample blends the dot products of its cell's corners with a smoothstep
 * fade. The octave version adds layers at half the grid spacing and half the amplitude. The
 * wrappers below just forward to the generators.
 */
package com.valbelor.sandbox;

import java.util.Random;

public final class PerlinNoise {
	/**
	 * Every call draws new values from this generator, so the outputs depend on both the seed and
	 * the order of calls; the same seed and the same calls give the same maps.
	 */
	private Random random;
    
    public PerlinNoise(int seed) {
    	random = new Random(seed);
    }
    
	public final void setSeed(int seed) {
    	random.setSeed(seed);
    }
    
    public final float[][] generateNoise2D(int width, int height, int xResolution, int zResolution) {
		// A single octave at amplitude 1; the 0.5 persistence has no effect.
		return generateOctaveNoise2D(width, height, xResolution, zResolution, 0.5F, 1);
	}
    
    /*
     * Generates 2D Perlin noise
     * @param width           width of the noise map
     * @param height          height of the noise map
     * @param xResolution     resolution of the perlin noise in the x direction
     * @param zResolution     resolution of the perlin noise in the z direction 
     * @param persistence     not used; each octave halves the amplitude
     * @param octaves         number of iterations of the algorithm
     * @return                returns the float array of noise values
     */
    
	public final float[][] generateOctaveNoise2D(int width, int height, int xResolution, int zResolution, float persistence, int octaves) {
    	float[][] perlinNoise = new float[width][height];
    	float amplitude = 1;
    	for(int i = 0; i < octaves; i++){
    		// Two extra columns and rows beyond width / resolution: width 64 and resolution 16
    		// give 6 columns, and samples use corners 0 to 4.
    		float[][] xGrad = new float[width / xResolution + 2][height / zResolution + 2];
    		float[][] zGrad = new float[width / xResolution + 2][height / zResolution + 2];
    		// Only the first length - 2 columns get random gradients; z covers every row, so the
    		// last two rows are random too.
    		for(int x = 0; x < xGrad.length - 2; x++)
    			for(int z = 0; z < xGrad[0].length; z++) {
    				// x is drawn in [0, 1) and z = sqrt(1 - x²), then each sign flips at random,
    				// so every gradient has unit length.
    				xGrad[x][z] = random.nextFloat();
    				zGrad[x][z] = (float) Math.sqrt(1.0F - xGrad[x][z] * xGrad[x][z]);
    				if(random.nextBoolean())zGrad[x][z] = -zGrad[x][z];
    				if(random.nextBoolean())xGrad[x][z] = -xGrad[x][z];
    			}
    		// The last two columns copy column 0, so when width is a multiple of the resolution
    		// the right edge matches the left and the map tiles horizontally.
    		for(int x = xGrad.length - 2; x < xGrad.length; x++)
    			for(int z = 0; z < xGrad[0].length; z++) {
    				zGrad[x][z] = zGrad[0][z];
    				xGrad[x][z] = xGrad[0][z];
    			}
    		for(int x = 0; x < perlinNoise.length; x++)
    			for(int z = 0; z < perlinNoise[0].length; z++) {
    				int bottomLeft = x / xResolution;
    				int bottomRight = x / xResolution + 1;
    				int top = z / zResolution;
    				int bottom = z / zResolution + 1;
    				// Each corner's value is its gradient dotted with the sample's offset from
    				// that corner, measured in cells; the far corners give negative offsets.
    				float topLeftDot = xGrad[bottomLeft][top] * (x - bottomLeft * xResolution) / xResolution + zGrad[bottomLeft][top] * (z - top * zResolution) / zResolution;
    				float topRightDot = xGrad[bottomRight][top] * (x - bottomRight * xResolution) / xResolution + zGrad[bottomRight][top] * (z - top * zResolution) / zResolution;
    				float bottomLeftDot = xGrad[bottomLeft][bottom] * (x - bottomLeft * xResolution) / xResolution + zGrad[bottomLeft][bottom] * (z - bottom * zResolution) / zResolution;
    				float bottomRightDot = xGrad[bottomRight][bottom] * (x - bottomRight * xResolution) / xResolution + zGrad[bottomRight][bottom] * (z - bottom * zResolution) / zResolution;
    				// Position within the cell in [0, 1); at x 20 with resolution 16 it is 4 / 16
    				// = 0.25, which fade turns into 0.15625.
    				float xSection = (float) (x % xResolution) / xResolution;
    				float zSection = (float) (z % zResolution) / zResolution;
    				float controlPointX = fade(xSection);
    				float controlPointZ = fade(zSection);
    				// Blends the four corner values along x, then along z, weights the result by
    				// this octave's amplitude and adds it to the running total.
    				perlinNoise[x][z] += (((topLeftDot * (1 - controlPointX)) + (topRightDot * controlPointX)) * (1 - controlPointZ) + ((bottomLeftDot * (1 - controlPointX) + bottomRightDot * controlPointX) * controlPointZ)) * amplitude;
    			}
    		// Integer halving needs each resolution to stay at least 1 through every octave, since
    		// it is used as a divisor; resolution 16 allows five octaves (16, 8, 4, 2, 1).
    		xResolution = xResolution / 2;
    		zResolution = zResolution / 2;
    		amplitude = amplitude * 0.5F;
    	}
    	return perlinNoise;
    }
    
    /**
     * In one dimension each gradient is a signed scalar in (-1, 1), built the same way as the 2D
     * grid.
     */
    public final float[] generateNoise1D(int width, int xResolution) {
    	float[] perlinNoise = new float[width];
    	float[] gradients = new float[width / xResolution + 2];
    	for(int i = 0; i < gradients.length - 2; i++) {
    		gradients[i] = random.nextFloat();
    		if(random.nextBoolean())gradients[i] = -gradients[i];
    	}
    	// The two spare gradients copy the first one, so with width divisible by the resolution
    	// the last cell ends on the same gradient the first begins with.
    	gradients[(gradients.length - 2)] = gradients[0];
    	gradients[(gradients.length - 1)] = gradients[0];
    	for(int x = 0; x < perlinNoise.length; x++){
    		int leftVertex = x / xResolution;
    		int rightVertex = x / xResolution + 1;
    		// With t the offset in cells, leftDot = g0 * t and rightDot = g1 * (t - 1); the result
    		// is 0 exactly at each node.
    		float leftDot = gradients[leftVertex] * (x - leftVertex * xResolution) / xResolution;
    		float rightDot = gradients[rightVertex] * (x - rightVertex * xResolution) / xResolution;
    		float xSection = (float) (x % xResolution) / xResolution;
    		float controlPointX = fade(xSection);
    		perlinNoise[x] = (leftDot * (1 - controlPointX) + rightDot * controlPointX);
    	}
    	return perlinNoise;
    }
    
    // The names the world generator (WorldLoadTask) calls them by.
    public final void seed(int seed) {
        setSeed(seed);
    }

    public final float[] noise1d(int width, int xResolution) {
        return generateNoise1D(width, xResolution);
    }

    public final float[][] noise2d(int width, int height, int xResolution, int zResolution) {
        return generateNoise2D(width, height, xResolution, zResolution);
    }

    public final float[][] noise2dLayered(int width, int height, int xResolution, int zResolution, float persistence, int octaves) {
        return generateOctaveNoise2D(width, height, xResolution, zResolution, persistence, octaves);
    }

    /**
     * Smoothstep 3t² - 2t³: 0 at 0, 0.5 at 0.5 and 1 at 1, with zero slope at both ends so the
     * cells join smoothly.
     */
    private static float fade(float interpolation) {
    	return -2.0F * interpolation * interpolation * interpolation + 3.0F * interpolation * interpolation;
    }
}
