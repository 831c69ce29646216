/*
 * Plain holder of parallel map arrays with no behaviour; every field starts null until a caller
 * fills it.
 */
package com.valbelor.sandbox;

public class MapData {
	public int xs[];
	
	public int ys[];
	
	public int ids[];
	
	public int sizes[][];
	
	public int flags[][];
	
	public boolean values[];
}
