/*
 * Plain holder for an index array and separate x and y coordinate arrays, with no logic of its
 * own.
 */
package com.valbelor.sandbox.entity;

public class MeshData {
	public int[] indices;

	public float[] xs;
	public float[] ys;
}
