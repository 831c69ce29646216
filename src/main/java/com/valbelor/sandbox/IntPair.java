/*
 * Mutable holder for two public ints, both starting at zero.
 */
package com.valbelor.sandbox;

public class IntPair {
	public int first;
	public int second;
	public IntPair() {
		
	}
}
