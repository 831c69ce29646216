package com.valbelor.sandbox;

/**
 * Plain holder whose arrays stay null until something assigns them.
 */
public class MapData {
	public int tileIds[];
	
	public int lightLevels[];
	
	public int biomeIds[];
	
	public int tileGrid[][];
	
	public int metaGrid[][];
	
	public boolean solidFlags[];
}
