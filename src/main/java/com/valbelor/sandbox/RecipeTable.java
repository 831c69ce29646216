/*
 * Builds six crafting recipes from block and item ids when constructed and registers itself as the
 * static instance. lookup checks the four slot item ids against each recipe in list order and
 * returns the first match's result. Blocks.instance and Items.instance must exist before
 * construction.
 */
package com.valbelor.sandbox;

import java.util.ArrayList;
import java.util.List;

public final class RecipeTable {

	// For a singleton
	public static RecipeTable instance;

	// Each pattern: four ingredient ids (0 for an empty slot), result id, result count,
	// and 0 for an exact-order match or 1 for a match in any order
	private Integer[] pattern1 = new Integer[7]; 
	private Integer[] pattern2 = new Integer[7]; 
	private Integer[] pattern3 = new Integer[7]; 
	private Integer[] pattern4 = new Integer[7]; 
	private Integer[] pattern5 = new Integer[7]; 
	private Integer[] pattern6 = new Integer[7];

	/**
	 * Insertion order is match priority; pattern4 is added before pattern5 although it is filled
	 * after it.
	 */
	private List patterns = new ArrayList<>();

	// Add recipes to the lists
	public RecipeTable() {
		// Each construction replaces the shared instance.
		instance = this;
		pattern1[0] = Blocks.instance.baseBlock.id;
		pattern1[1] = Blocks.instance.baseBlock.id;
		pattern1[2] = Blocks.instance.baseBlock.id;
		pattern1[3] = Blocks.instance.baseBlock.id;
		pattern1[4] = Blocks.instance.packedBlock.id;
		pattern1[5] = 1;
		// Four base blocks in exactly this order give one packed block.
		pattern1[6] = 0;

		pattern2[0] = Blocks.instance.rawBlock.id;
		pattern2[1] = 0;
		pattern2[2] = 0;
		pattern2[3] = 0;
		pattern2[4] = Blocks.instance.splitBlock.id;
		pattern2[5] = 2;
		// Flag 1 lets the raw block sit in any of the four slots, provided the other three are
		// empty.
		pattern2[6] = 1;

		pattern3[0] = Blocks.instance.rawBlock.id;
		pattern3[1] = Blocks.instance.rawBlock.id;
		pattern3[2] = 0;
		pattern3[3] = 0;
		pattern3[4] = Items.instance.pairedItem;
		pattern3[5] = 1;
		pattern3[6] = 1;

		pattern5[0] = Blocks.instance.rawBlock.id;
		pattern5[1] = Blocks.instance.baseBlock.id;
		pattern5[2] = 0;
		pattern5[3] = 0;
		pattern5[4] = Items.instance.bundledItem;
		pattern5[5] = 8;
		pattern5[6] = 1;

		pattern4[0] = Items.instance.pairedItem;
		pattern4[1] = Blocks.instance.baseBlock.id;
		pattern4[2] = 0;
		pattern4[3] = 0;
		pattern4[4] = Items.instance.mixedItem;
		pattern4[5] = 1;
		pattern4[6] = 1;

		pattern6[0] = Blocks.instance.splitBlock.id;
		pattern6[1] = Blocks.instance.splitBlock.id;
		pattern6[2] = Blocks.instance.splitBlock.id;
		pattern6[3] = Blocks.instance.splitBlock.id;
		pattern6[4] = Items.instance.packedItem;
		pattern6[5] = 1;
		pattern6[6] = 0;



		patterns.add(pattern1);
		patterns.add(pattern2);
		patterns.add(pattern3);
		patterns.add(pattern4);
		patterns.add(pattern5);
		patterns.add(pattern6);
	}

	// Search for a matching pattern and return its result id and count, or zeros when none matches
	public final int[] lookup(Slot pName1, Slot pName2, Slot pName3, Slot pName4) {
		for (int j=0;j<patterns.size();j++) {
			// Comparing Integer with int unboxes, so values, not references, are compared. Flags
			// other than 0 and 1 never match.
			if (((Integer[])patterns.get(j))[6] == 0) {
				if (((Integer[])patterns.get(j))[0] == pName1.itemId && 
					((Integer[])patterns.get(j))[1] == pName2.itemId &&
					((Integer[])patterns.get(j))[2] == pName3.itemId && 
					((Integer[])patterns.get(j))[3] == pName4.itemId)
					return new int[] {((Integer[])patterns.get(j))[4], ((Integer[])patterns.get(j))[5]};
			} else if (((Integer[])patterns.get(j))[6] == 1) {
				// Empty slots (id 0) pair with the recipe's zeros, so the number of empty slots
				// must match too.
				int[] patternAssets = new int[] {pName1.itemId,pName2.itemId,pName3.itemId,pName4.itemId};
				int[] patternOfRecipe = new int[] {((Integer[])patterns.get(j))[0],((Integer[])patterns.get(j))[1],((Integer[])patterns.get(j))[2],((Integer[])patterns.get(j))[3]};
				
				// These locals shadow the pattern1 and pattern2 fields.
				boolean[] pattern1 = new boolean[4];
				boolean[] pattern2 = new boolean[4];
				
				int[] _patternAssets = patternAssets;
				int[] _patternOfRecipe = patternOfRecipe;
				
				// Pair every slot with an unused equal ingredient
				for (int i=0;i<4;i++) {
					for (int v=0;v<4;v++) {
						if (pattern1[i] == false && pattern2[v] == false && _patternAssets[i] == _patternOfRecipe[v]) {
							pattern1[i] = true;
							pattern2[v] = true;
						}
					}
				}
 
				boolean firstR = false;
				
				if (pattern1[0] &&
					pattern1[1] &&
					pattern1[2] &&
					pattern1[3] &&
					pattern2[0] &&
					pattern2[1] &&
					pattern2[2] &&
					pattern2[3])
						firstR = true;
				
				if (firstR)	
					return new int[] {((Integer[])patterns.get(j))[4], ((Integer[])patterns.get(j))[5]};
			}
		}
		// Java fills it with zeros, so the result id and count are both 0.
		return new int[2];
	}
}
