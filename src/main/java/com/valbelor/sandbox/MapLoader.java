/*
 * Builds seeded world-generation state and loads saved map data into the running game. The
 * constructor reads the world size from Game2.worldState, reseeds the shared SandboxGame.random,
 * picks a start column and fills a Perlin height array, and it registers itself as the static
 * instance. The static loaders each work on their own. loadMapTiles and decodeMap inflate
 * Base64-encoded, deflate-compressed tile bytes into a new MapRenderer. loadSpawns, loadLayers and
 * loadDecor parse JSON files into parallel arrays and pass each entry to the matching spawner on
 * GameScreen.chunkManager.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.StreamUtils;
import com.valbelor.sandbox.entity.MeshData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public final class MapLoader
{
	public static int timeLimit = 1700;
	public static MapLoader instance;

	public PerlinNoise generator;

	public int seed;
	public int mapWidth;
	public int mapHeight;

	public int startX;

	public int tickInterval = 300;

	// Height map
	float[] heights;

	float[][] noiseA;

	float[][] noiseB;

	float[][] noiseC;

	/**
	 * Game2.worldState must already be set, because the width and height are copied from it here.
	 */
	public MapLoader( int seed )
	{
		generator = new PerlinNoise( seed );

		// Only the most recently built loader stays reachable through instance.
		instance = this;

		this.seed = seed;

		mapWidth = Game2.worldState.width;
		mapHeight = Game2.worldState.height;

		// Reseeding the shared random makes startX the same for a given seed, and it also resets
		// every later draw that other code takes from SandboxGame.random.
		SandboxGame.random.setSeed( seed );

		// nextInt(mapWidth) gives a column in the range 0 to mapWidth - 1.
		startX = SandboxGame.random.nextInt( mapWidth );

		// Generate height values
		heights = generator.generateNoise1D( mapHeight, 20 );
	}

	/**
	 * Horizontal distance on a map whose columns wrap around. With mapWidth 100, x1 = 2 and x2 =
	 * 97: the direct gap is 95, the gap across the seam is |95 - 100| = 5, and the result is 5.
	 */
	public final int wrappedDistance( int x1, int x2 )
	{
		return Math.min( Math.abs( x1 - x2 ), Math.abs( Math.abs( x1 - x2 ) - mapWidth ) );
	}

	/**
	 * Each parts[x][y] holds one chunk as Base64 text of deflate-compressed bytes, one byte per
	 * tile. The loops read Game2.chunksX by Game2.chunksY entries, so the array must be at least
	 * that large.
	 */
	public static MapRenderer loadMapTiles( FileHandle[][] parts, boolean startInvalid ) throws IOException
	{
		try
		{
			MapRenderer e = new MapRenderer( startInvalid );

			for( int x = 0; x < Game2.chunksX; x++ )
			{
				for( int y = 0; y < Game2.chunksY; y++ )
				{
					final byte[] compressedBytes = Base64Coder.decode( parts[ x ][ y ].readString() );
					final ByteArrayInputStream input = new ByteArrayInputStream( compressedBytes );
					final InputStream iss = new InflaterInputStream( input );

					byte[] buffer = new byte[ 1 ];

					// Chunk x covers columns x * chunkWidth up to (x + 1) * chunkWidth - 1, so
					// with a chunk width of 32, chunk 1 fills columns 32 to 63. Within a chunk,
					// bytes are read column by column, with ty moving fastest, so the writer must
					// emit tiles in that order.
					for( int tx = ( x * Game2.chunkWidth ); tx < ( x + 1 ) * Game2.chunkWidth; tx++ )
					{
						for( int ty = ( y * Game2.chunkHeight ); ty < ( y + 1 ) * Game2.chunkHeight; ty++ )
						{
							iss.read( buffer );

							// The byte read is used directly as the index into
							// TileSet.instance.tiles.
							e.tiles[ tx ][ ty ] = TileSet.instance.tiles[ buffer[ 0 ] ];
						}
					}

					StreamUtils.closeQuietly( iss );
					StreamUtils.closeQuietly( input );
				}
			}

			return e;
		}
		catch( Throwable thrown )
		{
			// Checked exceptions from decoding leave unchanged.
			throw rethrow( thrown );
		}
	}

	/**
	 * Same decoding as loadMapTiles, but for the whole world in a single string. Bytes are
	 * consumed column by column across the full worldState width and height.
	 */
	public static MapRenderer decodeMap( String base64, boolean startInvalid ) throws IOException
	{
		try
		{
			MapRenderer e = new MapRenderer( startInvalid );

			final byte[] compressedBytes = Base64Coder.decode( base64 );
			final ByteArrayInputStream input = new ByteArrayInputStream( compressedBytes );
			final InputStream iss = new InflaterInputStream( input );

			byte[] buffer = new byte[ 1 ];

			for( int tx = 0; tx < Game2.worldState.width; tx++ )
			{
				for( int ty = 0; ty < Game2.worldState.height; ty++ )
				{
					iss.read( buffer );

					e.tiles[ tx ][ ty ] = TileSet.instance.tiles[ buffer[ 0 ] ];
				}
			}

			StreamUtils.closeQuietly( iss );
			StreamUtils.closeQuietly( input );

			return e;
		}
		catch( Throwable thrown )
		{
			throw rethrow( thrown );
		}
	}

	public static void loadSpawns( FileHandle file ) throws IOException
	{
		if( file.exists() == false )
		{
			return;
		}

		// A missing file or a null parse result returns without spawning anything.
		final TileLayers layer = new Json().fromJson( TileLayers.class, file.readString() );

		if( layer == null )
		{
			return;
		}

		// The arrays are parallel. The count comes from tileMeta, so tileFlags, tileIds and
		// tileAlpha must be at least as long.
		for( int i = 0; i < layer.tileMeta.length; i++ )
		{
			GameScreen.chunkManager.trees.spawn( layer.tileMeta[ i ], layer.tileFlags[ i ], layer.tileIds[ i ], layer.tileAlpha[ i ] );
		}
	}

	public static void loadLayers( FileHandle file ) throws IOException
	{
		if( file.exists() == false )
		{
			return;
		}

		final MapData layer = new Json().fromJson( MapData.class, file.readString() );

		if( layer == null )
		{
			return;
		}

		// The length of xs sets the count, so ys, ids, sizes, flags and values must each be at
		// least that long.
		for( int i = 0; i < layer.xs.length; i++ )
		{
			GameScreen.chunkManager.grid.spawnObject( layer.xs[ i ], layer.ys[ i ], layer.ids[ i ], layer.sizes[ i ], layer.flags[ i ], layer.values[ i ] );
		}
	}

	public static void loadDecor( FileHandle file ) throws IOException
	{
		if( file.exists() == false )
		{
			return;
		}

		final MeshData layer = new Json().fromJson( MeshData.class, file.readString() );

		if( layer == null )
		{
			return;
		}

		// One entity is spawned per entry at (xs[i], ys[i]) with indices[i]. The ys and indices
		// arrays must match the length of xs.
		for( int i = 0; i < layer.xs.length; i++ )
		{
			GameScreen.chunkManager.entityManager.spawn( layer.xs[ i ], layer.ys[ i ], layer.indices[ i ] );
		}
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
	{
		// The cast is unchecked and erased, so the original throwable propagates as it is. The
		// declared RuntimeException return type lets callers write "throw rethrow(...)", so the
		// compiler treats that path as ending.
		throw (T) thrown;
	}
}
