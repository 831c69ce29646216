/*
 * Groups four public per-tile arrays: ids, metadata, flags and alpha.
 */
package com.valbelor.sandbox;

public class TileLayers {
	public int[] tileIds;
	public int[] tileMeta;
	public int[] tileFlags;
	public float[] tileAlpha;
}
