/*
 * Title screen that draws a scrolling parallax background, three image buttons, a status banner
 * and an IP text field held in a scene2d Stage. Each render polls InputHandler once per mouse
 * press and either starts playing, requests hosting, or asks NetworkManager to connect. Any of
 * these sets fadingOut, which lowers fadeAlpha until it reaches -0.2. At that point finished is
 * set, along with SandboxGame's joining flag, for the code that owns the screen to read. show must
 * run before render because it supplies the batch and camera. The constructor registers the stage
 * with the input multiplexer, and the end of the fade removes it.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public final class ConnectScreen implements Screen {

	private SpriteBatch batch;
	public boolean finished = false;
	public boolean shown = false;
	private OrthographicCamera camera;
	/**
	 * Latch that makes one press trigger the button checks once; it is cleared only when the left
	 * button is released.
	 */
	private boolean touchHeld = false;
	/**
	 * Set once NetworkManager.connect accepts the address; it blocks further clicks and, at the
	 * end of the fade, decides whether joining is set.
	 */
	private boolean connecting = false;
	private boolean hostRequested = false;
	private Button playButton;
	private Button hostButton;
	private Button connectButton;
	private BannerText statusLabel;

	/**
	 * Horizontal scroll positions in world pixels; each wraps back to 0 at -1280, the width of one
	 * layer copy.
	 */
	private float farLayerOffset;
	private float midLayerOffset;
	private float nearLayerOffset;
	private float cloudOffset;
	private float hillOffset;
	/**
	 * Starts opaque and sets the button alpha; letting it run below zero to -0.2 adds a short
	 * pause after the buttons vanish.
	 */
	private float fadeAlpha = 1f;
	private boolean fadingOut = false;
	
	private TextField ipField;
	private Stage stage;

	
	public ConnectScreen() {
		// display text
		statusLabel = new BannerText(640, 190, SandboxGame.bannerText, Fonts.instance.defaultFont, true);
		statusLabel.color = SandboxGame.bannerColor;
		// buttons
		playButton = new Button(640-Assets.instance.playRegion.getRegionWidth()/2, 500-Assets.instance.playRegion.getRegionHeight()/2, Assets.instance.playRegion);
		// The host button's right edge sits 10 px left of centre and the connect button starts 10
		// px right of it, so the pair flank x=640.
		hostButton = new Button(640-Assets.instance.hostRegion.getRegionWidth()-10, 350-Assets.instance.hostRegion.getRegionHeight()/2, Assets.instance.hostRegion);
		connectButton = new Button(650f, 350-Assets.instance.connectRegion.getRegionHeight()/2, Assets.instance.connectRegion);
		// create a stage from which we can handle entries
		stage = new Stage();
		
		// create a style for the text field and create it
		TextFieldStyle style = new TextFieldStyle();
		style.font = Fonts.instance.defaultFont;
		style.fontColor = Color.WHITE;
		style.selection = new TextureRegionDrawable(Assets.instance.selectionRegion);
		style.cursor = new TextureRegionDrawable(Assets.instance.cursorRegion);
		ipField = new TextField("", style);
		// The text area is 70 px narrower than its background image and is centred on x=660;
		// render offsets the background by 20 px back to x=640.
		ipField.setWidth(Assets.instance.fieldRegion.getRegionWidth()-70);
		ipField.setPosition(660f-ipField.getWidth()/2, 250);
		// Adding the stage to the multiplexer lets the text field receive keyboard input; it is
		// removed when the fade completes.
		SandboxGame.inputMux.addProcessor(stage);
		stage.addActor(ipField);
	}
	
	@Override
	public void render(float delta) {
		// clear the screen
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Mouse coordinates arrive in screen pixels with y pointing down; unproject maps them into
		// the 1280x720 camera space the buttons use.
		Vector3 mousePosition = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
		camera.unproject(mousePosition);

		// check the buttons once per press
		if( InputHandler.instance.leftMouseHeld && !touchHeld && !connecting && !hostRequested) {
					// play game switch
					if(playButton.containsPoint(mousePosition.x, mousePosition.y) && !fadingOut) {
						Sounds.instance.clickSound.play(1.0f, 1.2f, 0.0f);
						fadingOut = true;
					}
					// connect to ip
					if(connectButton.containsPoint(mousePosition.x, mousePosition.y) && !fadingOut) {
						Sounds.instance.clickSound.play(1.0f, 1.2f, 0.0f);
						// An invalid address or a refused connect shows a red message and leaves
						// connecting false, so the user can try again.
						if(GameUtils.isValidIpAddress(ipField.getText())) {
							if(NetworkManager.instance.connect(ipField.getText())) {
								connecting = true;
							} else {
								connecting = false;
								statusLabel.color = Color.RED;
								statusLabel.text = "Connexion failed";
							}
						} else {
							statusLabel.color = Color.RED;
							statusLabel.text = "Enter a valid IP adress";
						}
					}
					// host a game
					if(hostButton.containsPoint(mousePosition.x, mousePosition.y) && !fadingOut) {
						Sounds.instance.clickSound.play(1.0f, 1.2f, 0.0f);
						hostRequested = true;
					}
					touchHeld = true;
		} else if(!InputHandler.instance.leftMouseHeld) {
			touchHeld = false;
		}
		// While connecting, the status is rewritten every frame, and the fade starts only once
		// NetworkManager reports connected; until then connecting keeps the buttons disabled.
		if(connecting) {
			statusLabel.text = "Connecting...";
			statusLabel.color = Color.WHITE;
			if(NetworkManager.instance.connected) {
				fadingOut = true;
				statusLabel.text = "Connected!";
			}
		}
		if(hostRequested) {
			fadingOut = true;
			SandboxGame.hosting = true;
			SandboxGame.cheatsEnabled = false;
		}
		// At 2 per second, fading from 1 to -0.2 takes 0.6 s, or about 36 frames at 60 fps.
		if(fadingOut) fadeAlpha -= delta*2;
		// Because fadeAlpha keeps falling, this block runs again on every later frame.
		if(fadeAlpha <= -0.2f) {
			SandboxGame.inputMux.removeProcessor(stage);
			finished = true;
			// Only a started connection sets joining; play and host both leave it false.
			if(connecting) {
				SandboxGame.joining = true;
				SandboxGame.cheatsEnabled = false;
			} else {
				SandboxGame.joining = false;
			}
		}

		// Layer speeds in pixels per second run from 160 for the far layer down to 20 for the
		// clouds; each layer is drawn at its offset and at offset+1280, so wrapping to 0 leaves no
		// gap.
		farLayerOffset -= delta * 160f;
		midLayerOffset -= delta * 120f;
		nearLayerOffset -= delta * 80f;
		hillOffset -= delta * 40f;
		cloudOffset -= delta * 20f;
		if(farLayerOffset <= -1280) farLayerOffset = 0;
		if(midLayerOffset <= -1280) midLayerOffset = 0;
		if(nearLayerOffset <= -1280) nearLayerOffset = 0;
		if(cloudOffset <= -1280) cloudOffset = 0;
		if(hillOffset <= -1280) hillOffset = 0;
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		// draw parallax layers
		batch.draw(Assets.instance.skyTexture, -360, -240, 2000, 2000/Assets.instance.skyTexture.getWidth()*Assets.instance.skyTexture.getHeight());
		// clouds
		batch.draw(Assets.instance.cloudTexture, cloudOffset, 0, 1280, 1280/Assets.instance.cloudTexture.getWidth()*Assets.instance.cloudTexture.getHeight());
		batch.draw(Assets.instance.cloudTexture, cloudOffset+1280, 0, 1280, 1280/Assets.instance.cloudTexture.getWidth()*Assets.instance.cloudTexture.getHeight());
		// hills
		batch.draw(Assets.instance.hillTexture, hillOffset+1280, 60, 1280, 1280/Assets.instance.hillTexture.getWidth()*Assets.instance.hillTexture.getHeight());
		batch.draw(Assets.instance.hillTexture, hillOffset, 60, 1280, 1280/Assets.instance.hillTexture.getWidth()*Assets.instance.hillTexture.getHeight());
		// near layer
		batch.draw(Assets.instance.nearTexture, nearLayerOffset+1280, 40, 1280, 1280/Assets.instance.nearTexture.getWidth()*Assets.instance.nearTexture.getHeight());
		batch.draw(Assets.instance.nearTexture, nearLayerOffset, 40, 1280, 1280/Assets.instance.nearTexture.getWidth()*Assets.instance.nearTexture.getHeight());
		// mid layer
		batch.draw(Assets.instance.midTexture, midLayerOffset+1280, 20, 1280, 1280/Assets.instance.midTexture.getWidth()*Assets.instance.midTexture.getHeight());
		batch.draw(Assets.instance.midTexture, midLayerOffset, 20, 1280, 1280/Assets.instance.midTexture.getWidth()*Assets.instance.midTexture.getHeight());
		// far layer
		batch.draw(Assets.instance.farTexture, farLayerOffset, -5, 1280, 1280/Assets.instance.farTexture.getWidth()*Assets.instance.farTexture.getHeight());
		batch.draw(Assets.instance.farTexture, farLayerOffset+1280, -5, 1280, 1280/Assets.instance.farTexture.getWidth()*Assets.instance.farTexture.getHeight());
		
		// draw the buttons
		if(fadeAlpha > 0) batch.setColor(1, 1, 1, fadeAlpha);
		else batch.setColor(1, 1, 1, 0);		
		playButton.draw(batch);
		hostButton.draw(batch);
		connectButton.draw(batch);
		
		// draw the status text and the ip field background
		batch.setColor(Color.WHITE);TextureRegion textRegion = Assets.instance.fieldRegion;
		statusLabel.draw(batch);
		// Example: the field is centred at 660, so the background's x is 660 - regionWidth/2 - 20,
		// which centres it on 640.
		batch.draw(textRegion, ipField.getX()+ipField.getWidth()/2-textRegion.getRegionWidth()/2-20, ipField.getY()+ipField.getHeight()/2-textRegion.getRegionHeight()/2);
		batch.end();
		batch.begin();
	    stage.draw();
		batch.end();	}

	@Override
	public void resize(int width, int height) {
		// Only the stage viewport follows the window; the camera keeps its fixed 1280x720 view.
		stage.getViewport().update(width, height);
	}

	@Override
	public void show() {
		// render uses batch and camera from here, so show has to be called before the first
		// render.
		batch = SandboxGame.batch;
		// setup our camera and view port
		camera = new OrthographicCamera(1280, 720);
		camera.position.set(640, 360, 0);
		camera.update();
		shown = true;
	}

	@Override
	public void hide() {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void dispose() {
		// Only the stage is disposed; the batch belongs to SandboxGame.
		stage.dispose();
	}

}
