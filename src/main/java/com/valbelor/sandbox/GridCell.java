/*
 * Holds a public column and row index pair, with no behaviour.
 */
package com.valbelor.sandbox;

public class GridCell {
	public int gridColumn;
	public int gridRow;

	public GridCell() {
	}
}
