package com.valbelor.sandbox;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.valbelor.hexboxserver.Nclick;
import com.valbelor.sandbox.entity.ChaserEnemy;
import com.valbelor.sandbox.entity.Jumper;
import com.valbelor.sandbox.entity.PhysicsActor;
import com.valbelor.sandbox.entity.Walker;
import com.valbelor.sandbox.entity.Worm;

import java.util.ArrayList;

/**
 * The local player: its Worm and the forms it can take (0 own Worm, 1 wolf, 2 insect boss,
 * 3 insect; Settings.activeWormIndex is the current one), spawn and respawn, the selected
 * hotbar slot and item, hits taken, and the keyboard and mouse driving the current form.
 * GameScreen moves the forms along with the Worm, runs the form switch and the death fade.
 */
public final class PlayerSession {
	public Vector2 spawnPoint = new Vector2();

	// The player's own body; the camera follows it whatever the form. activeWorm and entity are
	// the same Worm under the names GameScreen and Orb use.
	public Worm player;
	public Worm activeWorm;
	public Worm entity;
	public ArrayList<PhysicsActor> worms = new ArrayList<PhysicsActor>();
	public PhysicsActor activePlayer;

	// Transformed (current form is not the Worm).
	public boolean waiting = false;
	// Died: GameScreen fades to white, then ScreenFader respawns and heals the player.
	public boolean died = false;
	// Hurt: a short red flash.
	public boolean hurt = false;
	// Between death and respawn; input is ignored.
	public boolean teleporting = false;

	// Current form position minus the Worm position (set by GameScreen each frame); Walker reads
	// them as playerOffsetX and playerOffsetY, copied in update.
	public float offsetX, offsetY;
	public float playerOffsetX, playerOffsetY;

	// Form switch: starts at turnStartTime, takes effect halfway through turnDuration.
	public boolean switchPending = false, turnEnding = false;
	public float turnStartTime = 0, turnDuration = 2.0f;
	public int nextWormIndex = 0;

	// Hotbar column (toolbar row 0) and the item in it; 0 is the empty hand.
	public int selectedSlot = 0;
	public int selectedId = 0;

	public PlayerSession() {
		player = new Worm();
		// A Worm that is both initialized and ready is the local player (god mode applies to it).
		player.initialized = true;
		player.ready = true;
		activeWorm = player;
		entity = player;
		worms.add(player);

		// The other forms run without their AI and aim at the mouse.
		PhysicsActor wolf = new ChaserEnemy();
		PhysicsActor insectBoss = new Jumper();
		PhysicsActor insect = new Walker();
		worms.add(wolf);
		worms.add(insectBoss);
		worms.add(insect);
		for (int i = 1; i < worms.size(); i++) worms.get(i).initialized = true;

		activePlayer = worms.get(Settings.instance.activeWormIndex);

		findSpawnPoint();
	}

	/**
	 * The spawn point stands on the ground of the middle column below surfaceY, the top of the
	 * open world (a border band and the cave area lie above it). Water does not hold the player
	 * up: where the generator's lake (around MapLoader.startX, up to about 320 columns either way)
	 * covers that column, the spawn moves right to the first column whose ground is dry (no water
	 * anywhere above it), the lake's shore.
	 */
	private void findSpawnPoint() {
		Game2 world = Game2.worldState;
		int column = world.width / 2;
		while (column < world.width - 1 && !world.foreground.getTile(column, groundRow(world, column)).solid) {
			column++;
		}
		// The Worm's body stands over the next two columns (its collider runs from x + 16 to
		// x + 36), so it stands on the highest of the three or it would start inside a slope.
		int row = Math.max(groundRow(world, column), Math.max(groundRow(world, column + 1), groundRow(world, column + 2)));
		spawnPoint.set(column << 4, (row + 1) << 4);
	}

	/** The highest front tile of the column below surfaceY that is not air (ground or water). */
	private static int groundRow(Game2 world, int column) {
		int row = Math.min(world.surfaceY, world.height - 3);
		while (row > 2 && world.foreground.getTile(column, row) == TileSet.instance.air) row--;
		return row;
	}

	/**
	 * Puts the Worm at (x, y) and every form next to it; speeds are kept (the seam wrap uses this).
	 */
	public final void spawn(float x, float y) {
		player.x = x;
		player.y = y;
		player.collider.setOffset(x, y);
		player.updateAimPoint();
		player.updateAimVectors();
		for (int i = 1; i < worms.size(); i++) {
			worms.get(i).x = player.x - worms.get(i).extraSpeed;
			worms.get(i).y = player.y + player.collider.minY - worms.get(i).collider.minY;
		}
	}

	/**
	 * Respawn: moves to (x, y) at rest, heals every form and drops the rope.
	 */
	public final void teleportTo(float x, float y) {
		spawn(x, y);
		for (int i = 0; i < worms.size(); i++) {
			PhysicsActor form = worms.get(i);
			form.velocityX2 = 0;
			form.velocityY2 = 0;
			form.health = form.maxHealth;
			form.removable = false;
			form.enabled = true;
		}
		player.body.attached = false;
		died = false;
	}

	/**
	 * Starts the switch to form i (0 own, 1 wolf, 2 insect boss, 3 insect); GameScreen completes
	 * it halfway through the turn if the new form fits where it stands.
	 */
	public final void transform(int i) {
		if (switchPending || turnEnding) return;
		nextWormIndex = i;
		switchPending = true;
		turnStartTime = SandboxGame.totalTime;
	}

	/**
	 * After a slot change: keeps the hotbar column within the row and takes its item in hand.
	 */
	public final void refreshSelection() {
		int columns = Toolbar.columns;
		selectedSlot = ((selectedSlot % columns) + columns) % columns;
		Slot slot = GameScreen.toolbar.slots[selectedSlot][0];
		selectedId = slot.count > 0 ? slot.itemId : 0;
		player.holdItem(selectedId);
		// Taking a piece of equipment in hand puts it on; it stays on when the hand changes.
		Perk item = BlockDefinitions.instance.getDef(selectedId);
		player.equip(item);
		if (item.isHook) player.setHook(item);
	}

	/**
	 * After an inventory change; same as refreshSelection.
	 */
	public final void refresh() {
		refreshSelection();
	}

	/**
	 * Hit boxes of the current form, relative to player.x + offsetX, player.y + offsetY.
	 */
	@SuppressWarnings("unchecked")
	public final ArrayList<Rectangle> getHitboxes() {
		PhysicsActor form = worms.get(Settings.instance.activeWormIndex);
		return form.hitboxes.getRects(form.flipped);
	}

	public final ArrayList<Rectangle> getHitRects() {
		return getHitboxes();
	}

	/**
	 * Damage to the current form. A hit that hurts starts the red flash.
	 */
	public final void applyHit(float damage, float freeze, float x, float y) {
		if (teleporting) return;
		PhysicsActor form = worms.get(Settings.instance.activeWormIndex);
		float health = form.health;
		form.takeHit(damage, freeze, x, y);
		if (form.health < health) hurt = true;
	}

	public final void takeHit(float damage, float freeze, float x, float y) {
		applyHit(damage, freeze, x, y);
	}

	/**
	 * Drives the current form from the held keys and buttons: Q/D walk, Space jumps, Z/W reels
	 * the rope in and S pays it out (the insect boss flies up and down), the left button digs or
	 * attacks, the right button holds the rope and a right or middle (A) click shoots or drops the
	 * hook. Nothing moves between death and respawn.
	 */
	public final void update() {
		playerOffsetX = offsetX;
		playerOffsetY = offsetY;
		PhysicsActor form = worms.get(Settings.instance.activeWormIndex);
		activePlayer = form;
		InputHandler input = InputHandler.instance;

		// Clears last frame's one-frame flags and samples the ground friction.
		form.onPostUpdate();

		if (died) teleporting = true;
		boolean free = !teleporting && !SandboxGame.paused;
		boolean mouse = free && GameScreen.toolbar.enabled;

		if (free && input.leftHeld) form.walkLeft();
		else if (free && input.rightHeld) form.walkRight();
		else form.stopWalking();

		if (free && input.downHeld) form.onLand();
		else if (free && input.upHeld) form.onStart();
		else form.onWallHit();

		// spacePressed lasts one frame (SandboxGame clears it).
		if (free && input.spacePressed) {
			form.jump();
			if (NetworkManager.instance.connected) {
				Nclick click = new Nclick();
				click.jump = true;
				NetworkManager.instance.sendPacket(click);
			}
		}

		if (mouse && input.leftMouseHeld) form.onBlockHit();
		if (mouse && input.rightMouseHeld) form.onEnter();
		if (mouse && input.leftPressed) form.attackNearby();
		if (free && (input.rightPressed && GameScreen.toolbar.enabled || input.middlePressed)) form.onExit();

		form.setTarget(GameUtils.getMouseWorld());
	}
}
