/*
 * Simulates one shot moving through the world, advancing it each frame from draw. Each frame it
 * ages, tests hits against the local player's hitboxes and against an entity on its tile, moves by
 * a per-type rule, adds a light, then renders either a tinted sprite or two pooled particle
 * effects. The integer type picks behaviour in both the constructor (speed, colour, lifetime) and
 * draw (acceleration, bouncing, homing, clamping). Once explode runs, movement and hit tests stop,
 * and the shot lingers to fade before setting wrapped.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.valbelor.sandbox.entity.PhysicsActor;

import java.util.ArrayList;

public final class Projectile extends Scrollable
{
  /**
   * Seconds alive, summed from SandboxGame.deltaTime in draw.
   */
  private float age = 0;
  /**
   * Seconds before the shot explodes on its own; type 3 raises it to 10.
   */
  private float lifetime = 5;  
  private float damage = 1;    
  private boolean effectStarted = false;
  private boolean exploded = false;
  private boolean fadingOut = false;
  private Entity owner;  
  
  private int type = 0;
  
  private float posX; 
  
  private float posY; 
  
  private Vector2 velocity2 = new Vector2();
  
  //Vector3.Zero means no glow and no additive blending
  private Vector3 color = new Vector3(0.2f,1,0.2f);
  
  private float scale = 2.5f;
  
  
  public boolean spriteMode = true;
  
  private TextureRegion texture;
  
  ParticleEffectPool.PooledEffect effect;
  ParticleEffectPool.PooledEffect trailEffect;

  /**
   * Adjusts the given velocity by type. Type 0 is divided by 8. Types 1 and 2 double the vertical
   * part and add an upward push, so velY 50 gives 250 for type 1 and 200 for type 2. Type 4
   * doubles both parts. Non-sprite mode takes effects from pools indexed by type, so type must be
   * a valid pool index.
   */
  public Projectile(float x, float y, float velX, float velY, int type, float damage, boolean spriteMode, Entity owner)
  {
	  this.damage = damage;
	  this.owner = owner;
	  this.age = 0;
	  this.velocity2.x = velX;
	  this.velocity2.y = velY;
	  if (type == 0)
	  {
	    velocity2.y /= 8;
	    velocity2.x /= 8;
	  }
	  if (type == 1)
	  {
		  velocity2.y = velY*2+150;
		  color = new Vector3(1, 0.4f, 0.24f);
	  }
	  else if (type == 2)
	  {
	    velocity2.y = velY*2+100;
	    color = new Vector3(0.8f, 0.2f, 0.8f);
	  }
	  else if (type == 3)
	  {
	    lifetime = 10;
	    color = new Vector3(0.4f, 0.4f, 1f);
	  }
	  else if (type == 4)
	  {
	    velocity2.x *= 2f;
	    velocity2.y *= 2f;
	    color = Vector3.Zero;
	  }
	  this.posX = x;
	  this.posY = y;
	  this.type = type;
	  this.spriteMode = spriteMode;
	  if (spriteMode)
		  texture = Textures.instance.bullet;
	  else
	  {
		  effect = GameScreen.chunkManager.effects.primaryPools[type].obtain();
		  trailEffect = GameScreen.chunkManager.effects.secondaryPools[type].obtain();
	  }
  }
  
  @Override
  public final float getPosition()
  {
	  return posX;
  }
  
  /**
   * Returns the vertical coordinate, not a speed; draw uses it as y throughout.
   */
  @Override
  public final float getVelocity()
  {
	  return posY;
  }
  
  @Override
  public final void setPosition(float f)
  {
	  posX = f;
  }
  
  @Override
  public final void setVelocity(float f)
  {
	  posY = f;
  }
  

  @Override
  public final void draw (SpriteBatch batch)
  {
	  super.draw(batch);

	  age += SandboxGame.deltaTime;
	  // Explode resets age to lifetime, so the fade at lifetime+0.2 and wrapped at lifetime+1 are
	  // counted from the explosion, whether it came from a hit or a timeout.
	  if (age > lifetime && !exploded)
	  {
		  explode();  
	  }
	  
	  if (age > lifetime+1)
		  this.wrapped = true;
	  
	  if (age > lifetime+0.2f)
		  fadingOut = true;

	  
	  if (!exploded)
	  {
		  boolean dontHurtYet = false;
		  //Check collisions
		  ArrayList<Rectangle> hitBoxes = GameScreen.playerSession.getHitboxes();
		  
		  // A shot never hurts the player who fired it.
		  if (GameScreen.playerSession.player != owner)
		  {
			for (int i=0; i<hitBoxes.size(); i++)
			{
			  Rectangle rectt = hitBoxes.get(i);
			  // Player hitboxes are relative to the player, so the shot's point is shifted by the
			  // player position plus the session offset before the test.
			  if (rectt.contains(this.posX - (GameScreen.playerSession.player.x+GameScreen.playerSession.offsetX), this.getVelocity() - (GameScreen.playerSession.player.y+GameScreen.playerSession.offsetY)))
			  {
				  dontHurtYet = true;
				  break;
			  }
			}
		    if (dontHurtYet)
		    {
		      GameScreen.playerSession.takeHit(damage,0,this.posX,this.getVelocity());
		      explode();
		    }
		  }
        
		  //Building collision
		  if (TileMap.typeAt((int)(posX/16f), (int)(getVelocity()/16f)) == TileMap.entityMarker)
		  {
		    PhysicsActor bb = (PhysicsActor) TileMap.entityAt((int)(posX/16f), (int)(getVelocity()/16f));
		    if (bb != owner)
		    {
		      boolean hit = false;
			  ArrayList<Rectangle> rects = bb.hitboxes.getRects(bb.flipped);
			  for (int i=0; i<rects.size(); i++)
			  {
				Rectangle rectt = rects.get(i);
				if (rectt.contains(this.posX-bb.x, this.getVelocity() - bb.y))
				{
				  hit = true;
				  break;
				}
			  }
	          if (hit)
	          {
	            explode();
	            bb.takeHit(damage, 0, this.posX, this.getVelocity());
	          }
		    }
		  }
		    
		  
		  if (type != 2)
		  {
		    //Move projectile
		    this.setPosition(this.getPosition()+this.velocity2.x*SandboxGame.deltaTime);
		    this.setVelocity(this.getVelocity()+this.velocity2.y*SandboxGame.deltaTime);
	
	        // With destroyTiles on, solid tiles do not stop the shot; the tile-breaking step
	        // further down removes them instead.
	        if (World.current.tiles.get(WorldUtils.floor((this.getPosition()/16f)),WorldUtils.floor((this.getVelocity()/16f))).solid && !GameSettings.instance.destroyTiles)
	        {
		  explode();
	        }
	        
		  } else {
		    //Seperately detect if
			//the pellet is hitting something on the x axis and y axis
			//and bounce off in that direction
	        float oldX = this.getPosition();
	        float oldY = this.getVelocity();
		    this.setPosition(this.getPosition()+this.velocity2.x*SandboxGame.deltaTime);
	        if (World.current.tiles.get(WorldUtils.floor((this.getPosition()/16f)),WorldUtils.floor((this.getVelocity()/16f))).solid)
	        {
	            this.velocity2.x = -this.velocity2.x*0.8f;
	            this.setPosition(oldX);
	        }
			this.setVelocity(this.getVelocity()+this.velocity2.y*SandboxGame.deltaTime);
	        if (World.current.tiles.get(WorldUtils.floor((this.getPosition()/16f)),WorldUtils.floor((this.getVelocity()/16f))).solid)
	        {
	            this.velocity2.y = -this.velocity2.y*0.8f;
	            this.setVelocity(oldY);
	        }
		  }
	        
			// Identity check against the shared zero vector, which only type 4 assigns.
			if (!(color==Vector3.Zero))
			{
				World.current.lights.add(this.getPosition(), this.getVelocity(), color.x*scale,
					color.y*scale, color.z*scale);
			} 
	  } else
	  {
		// After exploding, the light is 1.2 times brighter until fading starts.
		if(!fadingOut)
	    {
		  if (!(color==Vector3.Zero))
		  {
		    World.current.lights.add(this.getPosition(), this.getVelocity(), color.x*scale*1.2f,
		    	color.y*scale*1.2f, color.z*scale*1.2f);
		  }
	    }
	  }

	  if (type == 0)
	  {
	    // Type 0 speeds up along its heading by 700 per second, until the clamp below caps it at
	    // 1000.
	    float vel = this.velocity2.len();
	    this.velocity2.setLength(vel+700*SandboxGame.deltaTime);
	  }
	  
	  if (type == 1)
	  {
	    this.velocity2.y -= 500*SandboxGame.deltaTime;
	  }
	    
      if (type == 2)
      {
      	// Type 2 loses about 10% of horizontal speed per second and falls under gravity of 700.
      	this.velocity2.x *= 1f-(0.1f)*SandboxGame.deltaTime;
        this.velocity2.y -= 700*SandboxGame.deltaTime;
      }
	  
	  if (type == 3)
	  {
        if (!InputHandler.instance.rightMouseHeld)
        {
          Vector2 worldPos = WorldUtils.mouseWorld();
          // Type 3 homes on the mouse with a fixed acceleration of 3000 unless the right button is
          // held.
          Vector2 accel = new Vector2(worldPos.x-this.getPosition(), worldPos.y-this.getVelocity());
          accel.setLength(3000);//u/sec^2
          this.velocity2.x += accel.x*SandboxGame.deltaTime;
          this.velocity2.y += accel.y*SandboxGame.deltaTime;
        }
	  }
      
      //Value clamping
	  if (type != 3)
	  {
        this.velocity2.clamp(0, 1000);
	  } else
	  {
		  // Type 3 is clamped per axis, so a diagonal speed can reach about 849.
		  this.velocity2.x = Math.min(Math.max(this.velocity2.x, -600), 600);
		  this.velocity2.y = Math.min(Math.max(this.velocity2.y, -600), 600);
	  }
	  
      //Destroy tiles along the path
	  if (GameSettings.instance.destroyTiles)
	  {
	    int x = WorldUtils.floor((this.getPosition()/16f));
	    int y = WorldUtils.floor((this.getVelocity()/16f));
	    // Rows near the bottom and top world edges are never broken.
	    if (y > 1 && y < World.current.height-2 && World.current.tiles.get(x, y).id != 0)
	    {
	      TileBreaker.instance.breakTile(x, y, World.current.tiles);
	    }
	  }
	  
	  if (!spriteMode)
	  {
	    effect.setPosition(this.getPosition(), this.getVelocity());
	    trailEffect.setPosition(this.getPosition(), this.getVelocity());
	    
		// The main effect is started only once; the trail is started by explode and updated only
		// after it.
		if (!effectStarted)
		{
		  effectStarted = true;
		  effect.start();
		}
		
		effect.update(SandboxGame.deltaTime);
		
		if (exploded)
		  trailEffect.update(SandboxGame.deltaTime);
		
		effect.draw(batch);
		trailEffect.draw(batch);
			
	  } else {
		if (!(color==Vector3.Zero))
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		batch.setColor(color.x,color.y,color.z, 1f);
		if (!exploded)
			batch.draw(texture, this.getPosition()-4, this.getVelocity()-4, 8, 8);
		batch.setColor(Color.WHITE);
		if (!(color==Vector3.Zero))
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	  }
  }
  
  
  private void explode()
  {
	if (!spriteMode)
	{
	  // Turning off continuous emission lets the main effect wind down instead of ending abruptly.
	  effect.getEmitters().get(0).setContinuous(false);
	  trailEffect.start();	
	}
    
    if (GameSettings.instance.rippleEffects)
    {
      // Type 4 makes a larger, longer ripple than the other types.
      if (type == 4)
        RippleGrid.instance.addRipple(posX, getVelocity(), 500f, 0.7f, 1.5f); 
      else
        RippleGrid.instance.addRipple(posX, getVelocity(), 100f, 0.6f, 0.4f); 
    }
    
	exploded = true;
	age = lifetime;
  }
}
