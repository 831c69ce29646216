/*
 * Chooses the sprite variant for a tile from which of its four neighbours it connects to. It also
 * drops unsupported falling tiles as entities and swaps dirt and grass depending on exposure.
 * autotileRow walks a row and calls autotileTile for each non-air cell. autotileTile loads the
 * cell and its neighbours into shared fields, which the hasEast, hasWest, hasNorth and hasSouth
 * helpers read through isConnected. It then writes the result back with placeTile, using variant
 * or randomOffset to pick the index. Because those fields are shared per instance, the neighbour
 * lookup and the case choice must happen in the same call.
 */
package com.valbelor.sandbox;

public final class TileAutotiler
{
	public static TileAutotiler instance;

	private int tileX = 0;
	private int tileY = 0;

	/**
	 * Scratch state for the current autotileTile call. It is overwritten on every call, including
	 * the recursive ones.
	 */
	private Tile center;
	private Tile north;
	private Tile south;
	private Tile east;
	private Tile west;
	private Tile selected;

	public TileAutotiler()
	{
	}

	/**
	 * Air cells are skipped. Every other cell in the row from x = 0 to m.width - 1 is re-autotiled
	 * in layer m.
	 */
	public final void autotileRow( MapRenderer m, int row )
	{
		for( int x = 0; x < m.width; x++ )
		{
			final Tile t = m.getTile( x, row );

			if( t != TileSet.instance.air )
			{
				autotileTile( m, x, row );
			}
		}
	}

	/**
	 * Works on layer m, but the fall and grass checks always consult Game2.worldState.foreground
	 * and background directly, whatever m is.
	 */
	public final void autotileTile( MapRenderer m, int x, int y )
	{
		tileX = x;
		tileY = y;

		// A foreground tile that canFall, standing on a background cell that is not supporting, is
		// turned into an ItemDrop.
		if( Game2.worldState.background.getTile( x + 0, y + 0 ).supporting == false )
		{
			if( Game2.worldState.foreground.getTile( x + 0, y + 0 ).canFall == true )
			{
				// Unsupported tile turns into an entity and leaves an empty cell behind
				ItemDrop chaser = GameScreen.entityManager.create( Game2.worldState.foreground.getTile( x, y ).id, x << 4, y << 4 );

				// The drop was created at x << 4, y << 4, that is 16 units per tile, so cell (3,
				// 2) spawns it at (48, 32).
				GameScreen.entityManager.add( chaser );

				// The cell is cleared to tiles[0]. The cell and its four neighbours are then
				// re-autotiled in the foreground, because their connections depend on this cell.
				placeTile( Game2.worldState.foreground, TileSet.instance.tiles[ 0 ], TileSet.instance.fullVariant, x, y, true );

				autotileTile( Game2.worldState.foreground, x, y );
				autotileTile( Game2.worldState.foreground, x + 1, y );
				autotileTile( Game2.worldState.foreground, x, y + 1 );
				autotileTile( Game2.worldState.foreground, x - 1, y );
				autotileTile( Game2.worldState.foreground, x, y - 1 );
			}
		}

		// The neighbours are loaded only after the recursive calls above, which overwrite these
		// shared fields. North is y + 1, so y grows upward.
		center = m.getTile( x + 0, y + 0 );
		north = m.getTile( x + 0, y + 1 );
		south = m.getTile( x + 0, y - 1 );
		east = m.getTile( x + 1, y + 0 );
		west = m.getTile( x - 1, y + 0 );

		if( center.autotiled == true )
		{
			if( center.alternateLayout == false )
			{
				// Dirt next to an open cell in both layers becomes grass above sea level
				if( center == TileSet.instance.dirt && m == Game2.worldState.foreground )
				{
					if( ( ( m.getTile( x + 1, y ).passable && Game2.worldState.background.getTile( x + 1, y ).passable ) || ( ( m.getTile( x - 1, y ).passable && Game2.worldState.background.getTile( x - 1, y ).passable ) || ( ( m.getTile( x, y + 1 ).passable && Game2.worldState.background.getTile( x, y + 1 ).passable ) || ( m.getTile( x, y - 1 ).passable && Game2.worldState.background.getTile( x, y - 1 ).passable ) ) ) ) && y > Game2.worldState.seaLevel )
					{
						// The flag argument is false for this swap. center is reread so that the
						// connection cases below use the new grass tile.
						placeTile( m, TileSet.instance.grass, variant( TileSet.instance.fullVariant, 0 ), x, y, false );

						center = m.getTile( x + 0, y + 0 );
					}
				}

				// Grass without any open neighbour turns back into dirt
				if( center == TileSet.instance.grass )
				{
					// The reverse rule: every neighbour is blocked in at least one of the two
					// layers. Unlike the dirt rule, this check runs whatever layer m is and has no
					// sea-level test.
					if( ( !Game2.worldState.foreground.getTile( x + 1, y ).passable || !Game2.worldState.background.getTile( x + 1, y ).passable ) && ( !Game2.worldState.foreground.getTile( x - 1, y ).passable || !Game2.worldState.background.getTile( x - 1, y ).passable ) && ( !Game2.worldState.foreground.getTile( x, y + 1 ).passable || !Game2.worldState.background.getTile( x, y + 1 ).passable ) && ( !Game2.worldState.foreground.getTile( x, y - 1 ).passable || !Game2.worldState.background.getTile( x, y - 1 ).passable ) )
					{
						placeTile( m, TileSet.instance.dirt, variant( TileSet.instance.fullVariant, 0 ), x, y, false );

						center = m.getTile( x + 0, y + 0 );
					}
				}

				selected = center;

				// The sixteen branches cover every combination of the four neighbour flags exactly
				// once, so each autotiled tile gets one placement with the flag set.
				if( hasEast() && hasWest() && hasNorth() && hasSouth() ) // void
				{
					placeTile( m, selected, variant( TileSet.instance.fullVariant, 0 ), x, y, true );
				}
				else if( hasEast() && hasWest() && hasNorth() && !hasSouth() ) // top tip
				{
					// The tip cases pass base 0, so variant(0, 2) returns 0 + 2 * 10 = 20.
					placeTile( m, selected, variant( 0, 2 ), x, y, true );
				}
				else if( hasEast() && hasWest() && !hasNorth() && hasSouth() )// bottom tip
				{
					placeTile( m, selected, variant( 0, 0 ), x, y, true );
				}
				else if( hasEast() && !hasWest() && hasNorth() && hasSouth() )// left tip
				{
					placeTile( m, selected, variant( 0, 1 ), x, y, true );
				}
				else if( !hasEast() && hasWest() && hasNorth() && hasSouth() )// right tip
				{
					placeTile( m, selected, variant( 0, 3 ), x, y, true );
				}
				else if( hasEast() && hasWest() && !hasNorth() && !hasSouth() ) // horizontal tunnel
				{
					// Any base other than fullVariant adds type * 10, so this gives tunnelVariant
					// + 10.
					placeTile( m, selected, variant( TileSet.instance.tunnelVariant, 1 ), x, y, true );
				}
				else if( !hasEast() && hasWest() && hasNorth() && !hasSouth() ) // right top corner
				{
					placeTile( m, selected, variant( TileSet.instance.cornerVariant, 2 ), x, y, true );
				}
				else if( !hasEast() && !hasWest() && hasNorth() && hasSouth() ) // vertical tunnel
				{
					placeTile( m, selected, variant( TileSet.instance.tunnelVariant, 0 ), x, y, true );
				}
				else if( hasEast() && !hasWest() && !hasNorth() && hasSouth() ) // left bottom corner
				{
					placeTile( m, selected, variant( TileSet.instance.cornerVariant, 0 ), x, y, true );
				}
				else if( !hasEast() && hasWest() && !hasNorth() && hasSouth() ) // right bottom corner
				{
					placeTile( m, selected, variant( TileSet.instance.cornerVariant, 3 ), x, y, true );
				}
				else if( hasEast() && !hasWest() && hasNorth() && !hasSouth() ) // left top corner
				{
					placeTile( m, selected, variant( TileSet.instance.cornerVariant, 1 ), x, y, true );
				}
				else if( hasEast() && !hasWest() && !hasNorth() && !hasSouth() ) // left wall
				{
					placeTile( m, selected, variant( TileSet.instance.wallVariant, 1 ), x, y, true );
				}
				else if( !hasEast() && hasWest() && !hasNorth() && !hasSouth() ) // right wall
				{
					placeTile( m, selected, variant( TileSet.instance.wallVariant, 3 ), x, y, true );
				}
				else if( !hasEast() && !hasWest() && hasNorth() && !hasSouth() ) // bottom wall
				{
					placeTile( m, selected, variant( TileSet.instance.wallVariant, 2 ), x, y, true );
				}
				else if( !hasEast() && !hasWest() && !hasNorth() && hasSouth() ) // top wall
				{
					placeTile( m, selected, variant( TileSet.instance.wallVariant, 0 ), x, y, true );
				}
				else if( !hasEast() && !hasWest() && !hasNorth() && !hasSouth() ) // single block
				{
					placeTile( m, selected, variant( TileSet.instance.singleVariant, 0 ), x, y, true );
				}
			}
			else
			{
				// Alternate-layout tiles use the same dirt, grass and neighbour rules. Each case
				// instead picks one of three consecutive indices starting at a per-case base from
				// TileSet.
				if( center == TileSet.instance.dirt && m == Game2.worldState.foreground )
				{
					if( ( ( m.getTile( x + 1, y ).passable && Game2.worldState.background.getTile( x + 1, y ).passable ) || ( ( m.getTile( x - 1, y ).passable && Game2.worldState.background.getTile( x - 1, y ).passable ) || ( ( m.getTile( x, y + 1 ).passable && Game2.worldState.background.getTile( x, y + 1 ).passable ) || ( m.getTile( x, y - 1 ).passable && Game2.worldState.background.getTile( x, y - 1 ).passable ) ) ) ) && y > Game2.worldState.seaLevel )
					{
						placeTile( m, TileSet.instance.grass, randomOffset( TileSet.instance.altFull ), x, y, false );

						center = m.getTile( x + 0, y + 0 );
					}
				}

				if( center == TileSet.instance.grass )
				{
					if( ( !Game2.worldState.foreground.getTile( x + 1, y ).passable || !Game2.worldState.background.getTile( x + 1, y ).passable ) && ( !Game2.worldState.foreground.getTile( x - 1, y ).passable || !Game2.worldState.background.getTile( x - 1, y ).passable ) && ( !Game2.worldState.foreground.getTile( x, y + 1 ).passable || !Game2.worldState.background.getTile( x, y + 1 ).passable ) && ( !Game2.worldState.foreground.getTile( x, y - 1 ).passable || !Game2.worldState.background.getTile( x, y - 1 ).passable ) )
					{
						placeTile( m, TileSet.instance.dirt, randomOffset( TileSet.instance.altFull ), x, y, false );

						center = m.getTile( x + 0, y + 0 );
					}
				}

				selected = center;

				if( hasEast() && hasWest() && hasNorth() && hasSouth() ) // void
				{
					placeTile( m, selected, randomOffset( TileSet.instance.altFull ), x, y, true );
				}
				else if( hasEast() && hasWest() && hasNorth() && !hasSouth() ) // top tip
				{
					placeTile( m, selected, randomOffset( TileSet.instance.altTopTip ), x, y, true );
				}
				else if( hasEast() && hasWest() && !hasNorth() && hasSouth() )// bottom tip
				{
					placeTile( m, selected, randomOffset( TileSet.instance.altBottomTip ), x, y, true );
				}
				else if( hasEast() && !hasWest() && hasNorth() && hasSouth() )// left tip
				{
					placeTile( m, selected, randomOffset( TileSet.instance.altLeftTip ), x, y, true );
				}
				else if( !hasEast() && hasWest() && hasNorth() && hasSouth() )// right tip
				{
					placeTile( m, selected, randomOffset( 0 ), x, y, true );
				}
				else if( hasEast() && hasWest() && !hasNorth() && !hasSouth() ) // horizontal tunnel
				{
					placeTile( m, selected, randomOffset( TileSet.instance.altHorizontalTunnel ), x, y, true );
				}
				else if( !hasEast() && hasWest() && hasNorth() && !hasSouth() ) // right top corner
				{
					placeTile( m, selected, randomOffset( TileSet.instance.altRightTopCorner ), x, y, true );
				}
				else if( !hasEast() && !hasWest() && hasNorth() && hasSouth() ) // vertical tunnel
				{
					placeTile( m, selected, randomOffset( TileSet.instance.altVerticalTunnel ), x, y, true );
				}
				else if( hasEast() && !hasWest() && !hasNorth() && hasSouth() ) // left bottom corner
				{
					placeTile( m, selected, randomOffset( TileSet.instance.altLeftBottomCorner ), x, y, true );
				}
				else if( !hasEast() && hasWest() && !hasNorth() && hasSouth() ) // right bottom corner
				{
					placeTile( m, selected, randomOffset( TileSet.instance.altRightBottomCorner ), x, y, true );
				}
				else if( hasEast() && !hasWest() && hasNorth() && !hasSouth() ) // left top corner
				{
					placeTile( m, selected, randomOffset( TileSet.instance.altLeftTopCorner ), x, y, true );
				}
				else if( hasEast() && !hasWest() && !hasNorth() && !hasSouth() ) // left wall
				{
					placeTile( m, selected, randomOffset( TileSet.instance.altLeftWall ), x, y, true );
				}
				else if( !hasEast() && hasWest() && !hasNorth() && !hasSouth() ) // right wall
				{
					placeTile( m, selected, randomOffset( TileSet.instance.altRightWall ), x, y, true );
				}
				else if( !hasEast() && !hasWest() && hasNorth() && !hasSouth() ) // bottom wall
				{
					placeTile( m, selected, randomOffset( TileSet.instance.altBottomWall ), x, y, true );
				}
				else if( !hasEast() && !hasWest() && !hasNorth() && hasSouth() ) // top wall
				{
					placeTile( m, selected, randomOffset( TileSet.instance.altTopWall ), x, y, true );
				}
				else if( !hasEast() && !hasWest() && !hasNorth() && !hasSouth() ) // single block
				{
					placeTile( m, selected, randomOffset( TileSet.instance.altSingle ), x, y, true );
				}
			}
		}
	}

	/**
	 * Each helper tests the matching neighbour field against the current center.
	 */
	private boolean hasEast()
	{
		return isConnected( east );
	}

	private boolean hasWest()
	{
		return isConnected( west );
	}

	private boolean hasNorth()
	{
		return isConnected( north );
	}

	private boolean hasSouth()
	{
		return isConnected( south );
	}

	/**
	 * A neighbour connects in three cases. First, when the center is not connectable and the
	 * neighbour is. Second, when both are non-isolated and non-connectable and either group has
	 * mergesAll. Third, when both tiles share the same group. For example, two connectable tiles
	 * from different groups do not connect.
	 */
	private boolean isConnected( Tile neighbor )
	{
		if( center.connectable == false && neighbor.connectable == true )
		{
			return true;
		}

		if( center.isolated == false && neighbor.isolated == false )
		{
			if( center.connectable == false && neighbor.connectable == false )
			{
				if( center.group.mergesAll == true || neighbor.group.mergesAll == true )
				{
					return true;
				}
			}
		}

		if( neighbor.group == center.group )
		{
			return true;
		}

		return false;
	}

	/**
	 * The flag is passed through unchanged to MapRenderer.setTile.
	 */
	private static void placeTile( MapRenderer m, Tile tile, int tilePosition, int x, int y, boolean flagSet )
	{
		m.setTile( x, y, tile, tilePosition, flagSet );
	}

	/**
	 * fullVariant ignores type and adds a random multiple of 10 from 0 to 30, so a base of 5
	 * yields 5, 15, 25 or 35. Any other base adds type * 10, for example variant(cornerVariant, 3)
	 * = cornerVariant + 30.
	 */
	private int variant( int base, int type )
	{
		if( base == TileSet.instance.fullVariant )
		{
			return base + ( 10 * SandboxGame.random.nextInt( 4 ) );
		}

		return base + ( type * 10 );
	}

	/**
	 * Adds 0, 1 or 2 at random, so randomOffset(40) returns 40, 41 or 42.
	 */
	private int randomOffset( int base )
	{
		return base + SandboxGame.random.nextInt( 3 );
	}
}
