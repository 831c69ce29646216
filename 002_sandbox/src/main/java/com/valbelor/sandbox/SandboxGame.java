package com.valbelor.sandbox;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;

import java.io.IOException;
import java.util.Random;

//The class which manages and runs 
//everything.
public final class SandboxGame extends Game
{
  
  //When true the smaller 2000x1500 map is created
  public static boolean compactMap = true;
  
  public static boolean debugMode = false;
  
  public static int screenWidth = 1280;
  
  public static int screenHeight = 720;
  
  public static boolean fullscreen = false;
  
  public static boolean soundEnabled = true;
  
  private static boolean pendingReset = false;
  
  public static String playerName = "John";
  
  public static boolean localOnly = false;
  
  public static boolean hosting = false;  //if it is a server or not  
  
  public static String bannerText = "This is a development version - Multiplayer port: 25565";
  
  public static Color bannerColor = Color.WHITE;
  
  //current deltaTime
  public static float deltaTime;
  
  //current time
  public static float elapsedTime;
  
  //whether the game is paused or not
  public static boolean paused;
  
  public static float gameSpeed;
  
  //the in-game screen
  public static WorldScreen mainMenu;
  
  //the loading screen
  private static ConnectScreen loadingScreen;
  
  //screen shown while the world is being prepared
  public static WorldLoadScreen gameScreen;
  
  //if the world has been created
  private static boolean initialized;
  
  //current sprite batch reference
  public static SpriteBatch batch;
  
  private static SpriteBatch shaderBatch;
  
  //if its currently in game or not
  public static boolean gameRunning = false;
  
  //the projection matrix
  public static Matrix4 projection;  
  
  //orthographic projection
  private static OrthographicCamera camera;
  
  //the framebuffer
  public static FrameBuffer frameBuffer;
  
  //Random number generator reference
  public static Random random;
  
  public static Mesh mesh;
  
  public static InputMultiplexer inputMux = new InputMultiplexer();
  
  //set everything up
  private static void setupGame()
  {
    // Every static is reset here. This runs from create and again at the start of render whenever
    // showBanner has requested a reset.
    fullscreen     = false;
    hosting        = false;
    localOnly      = false;
    SandboxGame.gameRunning        = false;
    elapsedTime    = 0;
    paused         = false;
    initialized    = false;
    gameSpeed      = 1.0f;
    pendingReset   = false;
    
    new NetworkManager();

    // A default instance exists before loading, so a null parse result leaves the defaults in
    // place.
    GameSettings.instance = new GameSettings();
    
    RippleGrid.instance = new RippleGrid(32, 18);
    
    screenWidth = Gdx.graphics.getWidth();
    screenHeight = Gdx.graphics.getHeight();

    camera = new OrthographicCamera();
    projection = new Matrix4();
    
    random = new Random();
    
    new SaveManager();
    
    loadingScreen = new ConnectScreen();

    //Load settings
    String json = SaveManager.settingsFile.readString();
    GameSettings settings = (GameSettings)SaveManager.json.fromJson(GameSettings.class,json);
    if (settings != null)
    {
  	  GameSettings.instance = settings;
    }
    
    // These calls read the loaded settings, and fitViewport needs the camera and projection made
    // above.
    applyResolution();

    fitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    
    // VSync is driven by the showChat setting.
    Gdx.graphics.setVSync(GameSettings.instance.showChat);
    Gdx.input.setInputProcessor(inputMux);
    
  }
  
  // Only called on new game launch once
  public final void create()
  {    
	Shaders.instance = new Shaders();
	batch = new SpriteBatch();
    batch.setShader(Shaders.instance.defaultShader);
    shaderBatch = new SpriteBatch();
    shaderBatch.setShader(Shaders.instance.defaultShader);
	SaveManager.instance = new SaveManager();
	MusicPlayer.instance = new MusicPlayer();
	Sounds.instance = new Sounds();
    Fonts.instance = new Fonts();
	Textures.instance = new Textures();
	Items.instance = new Items();
	Blocks.instance = new Blocks();
	MenuState.instance = new MenuState();
	
	InputHandler.instance = new InputHandler();
    
    //Resets the state of everything
	setupGame();

	inputMux.addProcessor(InputHandler.instance);
  }

  public static void applyResolution()
  {

	  // The height is 0.75 of the width, or 0.5625 when tooltips is set, so width 1280 gives 960
	  // or 720.
	  float aspect = 0.75f;
	  if (GameSettings.instance.tooltips)
		  aspect = 0.5625f;
	  
	  setDisplayMode(Resolutions.widths[GameSettings.instance.scale],
			  (int)(Resolutions.widths[GameSettings.instance.scale]*aspect));
  }
  
  private static void setDisplayMode(int w, int h)
  {
	// In this setDisplayMode overload the third argument is the fullscreen flag. Here it comes
	// from showGrid.
	Gdx.graphics.setDisplayMode(w, h, GameSettings.instance.showGrid);  
  }
  
  @Override
  public final void resize(int width, int height)
  {
    super.resize(width, height);
    
    fitViewport(width, height);
    
  }
  
  //used to only up certain aspect ratios
  private static void fitViewport(int width, int height)
  {
	// A window wider than 2:1 is reset to 16:9 from its width, so 2000x900 becomes 2000x1124. A
	// window narrower than 16:13 is rebuilt from its height.
	if ((float)width/(float)height > 2)
	    setDisplayMode((int)width,(int)(width*9f/16f)-1);
	if (((float)width/(float)height < 1.2307693f))
	    setDisplayMode((int)(height*16f/9f)+1,(int)height);
    
    screenWidth = Gdx.graphics.getWidth();
    screenHeight = Gdx.graphics.getHeight();

    camera.viewportWidth = screenWidth;
    camera.viewportHeight = screenHeight;
    camera.position.set(  (screenWidth/2), (screenHeight/2), 0);
    camera.update();
    
    projection.set(camera.combined);
	
	// The framebuffer is remade at screen size on every fit.
	frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, screenWidth, screenHeight , false);

	RippleGrid.instance.resize();
  }
  
  @Override
  public final void pause()
  {
    super.pause();
  }

  @Override
  public final void resume()
  {
    super.resume();
  }
  
  @Override
  public final void dispose()
  {
    //Auto save
    if (SandboxGame.initialized && started)
    {
      try {
        SaveManager.save();
        World.current.save();
      } catch (IOException e)
      {
    	  e.printStackTrace();
      }
      
    }
    if (SandboxGame.hosting)
    {
    	NetworkManager.instance.session.server.stop();
    }
    
    super.dispose();
  }
  
  //Run once per frame
  @Override
  public final void render()
  {
    if (SandboxGame.pendingReset)
      setupGame();

    deltaTime = Gdx.graphics.getDeltaTime();
    if (SandboxGame.gameRunning)
    {
    	//Modulate audio
    	if (!SandboxGame.paused && !MusicPlayer.instance.tracks[MusicPlayer.instance.order[MusicPlayer.instance.current]].isPlaying())
			 MusicPlayer.instance.tracks[MusicPlayer.instance.order[MusicPlayer.instance.current]].play();
		 if (SandboxGame.paused && MusicPlayer.instance.tracks[MusicPlayer.instance.order[MusicPlayer.instance.current]].isPlaying())
		 {
			 Track cc;
			 (cc = MusicPlayer.instance.tracks[MusicPlayer.instance.order[MusicPlayer.instance.current]]).music.pause();
		 }
		 // While a game is running, time is scaled by the brightness setting.
		 deltaTime = deltaTime*GameSettings.instance.brightness;
    }
    
    //flush the input cache
    InputHandler.instance.flushInput();
    
    if (WorldScreen.active != null)
    	WorldUtils.updateMouse();

    //Pause screen
    if (SandboxGame.paused && !NetworkManager.instance.connected)
      SandboxGame.deltaTime = Float.MIN_VALUE;
    
    if (!MenuState.instance.closed && !SandboxGame.paused)
    {
      MenuState.instance.closed = true;
      MenuState.instance.open = false;
      MenuState.instance.dirty = true;
    }
    
    //Maximum delta value
    if (deltaTime > 0.03f)
    {
    	deltaTime = 0.03f;
    }
      
    //Update global timer
    elapsedTime += deltaTime;
    
    //When the loading screen appears
    if (!loadingScreen.finished)
    {
      if (!loadingScreen.shown)
      {
	    this.setScreen(loadingScreen);

	    //Start loading screen song if its not started
	    if (!MusicPlayer.instance.menuTrack.isPlaying())
	        MusicPlayer.instance.menuTrack.play();
      }
    } else {        
      //Initialize game if it hasnt been already
      if (!SandboxGame.initialized)
      {
	    // The world is built once per reset, at 7000x2500, or 2000x1500 when compactMap is set.
	    initialized = true;
	    EntityManager.instance = new EntityManager();
	    if (!SandboxGame.compactMap)
	    {
	      World.current = new World("calmap2",7000,2500);
	    } else
	    {
	      World.current = new World("calmap2",2000,1500);
	    }
	    TerrainGenerator.instance = new TerrainGenerator((int)(Math.random()*5E06));
	    TileBreaker.instance = new TileBreaker();
    	
	    if (mainMenu != null)
	    {
	        // The previous HUD processor is removed so the multiplexer does not keep a stale input
	        // handler.
	        inputMux.removeProcessor(mainMenu.hud.input);
	    }
	    mainMenu = new WorldScreen();
	    if (World.current.multiplayer)
	    {
	      SandboxGame.gameScreen = new WorldLoadScreen(true);
	    } else {
	      SandboxGame.gameScreen = new WorldLoadScreen(false);
	    }

	    setScreen(gameScreen);
      }
      
      //Once the world is ready, switch to the in-game screen
      if (SandboxGame.gameScreen.done && !started)
      {
	    // The started flag makes this switch run only once. The save is loaded after the world
	    // screen is set.
	    setScreen(mainMenu);
        SandboxGame.gameRunning = true;

		if (MusicPlayer.instance.menuTrack.isPlaying())
		{
		  Track trackJ = MusicPlayer.instance.menuTrack;
		  // The fade runs on its own thread so render is not blocked while it plays out.
		  new Thread (new FadeOutTask(trackJ)).start();
		}
		  	
	    MusicPlayer.instance.startPlaylist();
	    SaveManager.load();
	    started = true;
	    
	    inputMux.addProcessor(mainMenu.hud.input);
	    
      }
    }
    
    super.render();
    
    // tabHeld is cleared at frame end, so it stays true for at most one frame.
    if (InputHandler.instance.tabHeld)
    	InputHandler.instance.tabHeld = false;
    
  }
  
  private boolean started = false;
  
  public static void showBanner(String text, Color color)
  {
	bannerText = text;
    bannerColor = color;
    
    // The reset is deferred to the start of the next render.
    pendingReset = true;  
  }
 
}
