/*
 * Shows the results screen after a play and stores a new best score in the "BBVP" shared
 * preferences. Resource loading reads the chart's background and reward picture from external
 * storage, plus bundled result art, sounds and three fonts. Scene building places a grade badge,
 * an animated sprite, a title, and a sliding panel of judgement counts and score, all driven by
 * static PublicData fields. The back button, the retry button and the Back key share one rule. On
 * a first clear of a chart in slots 1..7 they reveal a tile grid over the reward picture, record
 * the clear, and may set the chapter unlock flag; otherwise they may submit a higher score and
 * leave through over() or retry(), which tear the scene down on the engine update thread.
 */
package com.CYVITIX.BBVP;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.extension.input.touch.controller.MultiTouch;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.buffer.BufferObjectManager;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.bitmap.BitmapTexture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.util.Debug;

public class GameOver extends BBVPBaseGameActivity {
	/**
	 * Reward picture sprite, created only when the tile grid is revealed; over() and retry()
	 * null-check it because it stays null on every other path.
	 */
	private Sprite sicon;
	/**
	 * Atlas holding the reward picture read from external storage; it is loaded with the other
	 * atlases in onLoadResources.
	 */
	private BitmapTextureAtlas secreticon;
	/**
	 * Region for the reward picture; the reveal code uses its size to centre sicon on the 800x480
	 * camera.
	 */
	private TextureRegion secretTextureRegion;

	// ===========================================================
	// Constants
	// ===========================================================
	final private static int CAMERA_WIDTH = 800;

	/**
	 * Camera size in world units, used for all layout below; RatioResolutionPolicy scales it to
	 * the real screen.
	 */
	final private static int CAMERA_HEIGHT = 480;

	// ===========================================================
	// Fields
	// ===========================================================

	private Camera mBoundChaseCamera;

	/**
	 * Container for the results panel and its texts; it lives on the HUD, starts at x=800 and
	 * slides to x=0, so its children move as a group.
	 */
	private Entity entity = new Entity();
	/**
	 * mmikucon holds both tiled animations, and mbackground holds the chart background loaded from
	 * external storage.
	 */
	private BitmapTextureAtlas mmikucon, mbackground;
	/**
	 * congratulationTextureRegion is the title that drops in after a clear.
	 */
	private TextureRegion backgroundTextureRegion,
			congratulationTextureRegion;
	/**
	 * Two 3x2 tiled animations sharing one atlas: the first is shown after a clear, the second
	 * after a game over.
	 */
	private TiledTextureRegion mikuconTextureRegion, mikuoverTextureRegion;
	/**
	 * Index 0 is played on the game-over path and index 1 on the clear path; an entry stays null
	 * if its asset fails to load.
	 */
	private Sound[] miku = new Sound[2];

	/**
	 * HUD layer over the scene; the buttons, the results panel and the tile grid all live here, so
	 * the scene underneath holds only background and animations.
	 */
	private HUD hud;

	/**
	 * Root scene returned to the engine; over() and retry() empty it and set it to null before
	 * leaving.
	 */
	private Scene _scene;
	/**
	 * Grade score counted down from 7 in onLoadScene; values 7 through 0 select SS, S, A, B, C, D,
	 * E and F in that order.
	 */
	private int evaluate = 7;

	/**
	 * 1024x512 atlas packing the results panel, both buttons, both titles and the eight grade
	 * badges at fixed offsets.
	 */
	private BitmapTextureAtlas minformation;
	private TextureRegion informationTextureRegion,
			gameoverTextureRegion, SSTextureRegion, STextureRegion,
			ATextureRegion, BTextureRegion, CTextureRegion,
			DTextureRegion, ETextureRegion, FTextureRegion;

	/**
	 * Backing atlases for newfont and smallfont; bigfont has its own atlas, bigBitmap.
	 */
	private BitmapTextureAtlas smallBitmap, newBitmap;
	/**
	 * smallfont (20 px) draws the counts, bigfont (30 px) draws the score, and newfont (15 px)
	 * draws the NEW label.
	 */
	private Font smallfont, newfont, bigfont;

	/**
	 * Previous best for this chart and mode, read in onLoadScene before any new score is written,
	 * so every comparison against it means "beats the old record".
	 */
	private int highscore = 0;

	/**
	 * Starts true and is set false by any uncleared chart flag during a reveal; it is a field, so
	 * it keeps its value across calls on the same instance.
	 */
	private boolean seasonunlock = true;
	/**
	 * Tile-grid layer on the HUD with z-index 6, above the results panel; it is hidden until a
	 * reveal attaches sicon and the tiles and makes it visible.
	 */
	private Entity secret = new Entity();
	/**
	 * The eleven tile images i0..i10, in load order, so list index n is image in; secretnum
	 * indexes into this list.
	 */
	private ArrayList<TextureRegion> secretTextures2 = new ArrayList<TextureRegion>();
	/**
	 * The eleven tile image regions, each also appended to secretTextures2 as it is loaded.
	 */
	private TextureRegion i0TextureRegion, i1TextureRegion,
			i2TextureRegion, i3TextureRegion, i4TextureRegion,
			i5TextureRegion, i6TextureRegion, i7TextureRegion,
			i8TextureRegion, i9TextureRegion, i10TextureRegion;
	/**
	 * msecret holds the tile images; bigBitmap backs bigfont.
	 */
	private BitmapTextureAtlas msecret, bigBitmap;
	/**
	 * Lookup from grid cell 0..20 to a secretTextures2 index; its 21 entries match the 3x7 grid,
	 * and its values range 0..10 over the eleven tile images.
	 */
	private final int[] secretnum = { 0, 0, 1, 2, 3, 0, 0, 4, 4, 5, 6,
			7, 4, 4, 8, 8, 9, 10, 8, 8, 8 };
	/**
	 * Every tile sprite created by a reveal, so over() and retry() can unload their vertex
	 * buffers.
	 */
	private ArrayList<Sprite> secretArr = new ArrayList<Sprite>();

	/**
	 * Button images taken from the information atlas.
	 */
	private TextureRegion backTextureRegion, retryTextureRegion;
	/**
	 * Offset added to the season base (season*8) to pick which folder's icon.kg becomes the reward
	 * picture.
	 */
	private int fixnum=0;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onLoadComplete() {
	}

	/**
	 * Inflates the "over" layout and binds the engine to its RenderSurfaceView, so rendering goes
	 * into that view rather than a full-screen default.
	 */
	@Override
	protected void onSetContentView() {
		final DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The layout must be set before findViewById can return the surface view.
		this.setContentView(R.layout.over);

		this.mRenderSurfaceView = (RenderSurfaceView) this
				.findViewById(R.id.overview);
		this.mRenderSurfaceView.setRenderer(this.mEngine);
	}

	/**
	 * Layout and view ids reported to BBVPBaseGameActivity; they match the ones used in
	 * onSetContentView.
	 */
	@Override
	protected int getLayoutID() {
		return R.layout.over;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.overview;
	}

	/**
	 * Builds the engine with a fixed 800x480 camera in landscape, with music and sound enabled,
	 * and tries to enable multi-touch.
	 */
	@Override
	public Engine onLoadEngine() {

		this.mBoundChaseCamera = new Camera(0, 0, CAMERA_WIDTH,
				CAMERA_HEIGHT);
		// The first EngineOptions argument requests full screen; RatioResolutionPolicy keeps the
		// 800:480 aspect and letterboxes on other screens.
		final Engine engine = new Engine(new EngineOptions(
				true, EngineOptions.ScreenOrientation.LANDSCAPE,
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT),
				this.mBoundChaseCamera).setNeedsMusic(true)
				.setNeedsSound(true));

		try {
			// Multi-touch is installed only when supported; in both failure cases, an unsupported
			// device or a MultiTouchException, the engine keeps its default single-touch
			// controller and a long toast tells the user.
			if (MultiTouch.isSupported(this)) {
				engine.setTouchController(new MultiTouchController());
				// The result is not stored; only the controller set on the line above changes
				// behaviour.
				MultiTouch.isSupportedDistinct(this);
			} else {
				Toast.makeText(
						this,
						"Sorry your device does NOT support MultiTouch!\n\n(Falling back to SingleTouch.)\n\nControls are placed at different vertical locations.",
						Toast.LENGTH_LONG).show();
			}
		} catch (final MultiTouchException e) {
			Toast.makeText(
					this,
					"Sorry your Android Version does NOT support MultiTouch!\n\n(Falling back to SingleTouch.)\n\nControls are placed at different vertical locations.",
					Toast.LENGTH_LONG).show();
		}

		// Returned even when multi-touch setup failed, so the screen still works with single
		// touch.
		return engine;
	}

	/**
	 * Loads every texture, sound and font the scene needs; it must finish before onLoadScene,
	 * which reads these regions and fonts directly.
	 */
	@Override
	public void onLoadResources() {
		// Registers this activity in the shared activity stack; over() and retry() remove it again
		// before finishing.
		ActivityStackControlUtil.add(this);
		// Asset paths below are relative to these bases: gfx/ for images and mfx/ for audio.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		MusicFactory.setAssetBasePath("mfx/");
		SoundFactory.setAssetBasePath("mfx/");

		// The guard skips the division when season0numEQ is 0, leaving fixnum at 0; the quotient
		// is an integer, so 17 / 8 gives 2.
		if (PublicData.season0numEQ > 0)
			fixnum = (PublicData.season0num / PublicData.season0numEQ);

		// The background comes from the chart's own folder, mv<musicID>, on external storage
		// rather than from bundled assets; the file must exist there for the region to have
		// pixels.
		IBitmapTextureAtlasSource sbackground = new FileBitmapTextureAtlasSource(
				new File(Environment.getExternalStorageDirectory().getPath()
						+ "/KGS/BBVP/mv" + PublicData.musicID + "/background.kg"));
		mbackground = new BitmapTextureAtlas(512, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		backgroundTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromSource(mbackground, sbackground, 0, 0);

		// Folder number is the season value parsed as an integer, times 8, plus fixnum: with
		// season "2" and fixnum 1 the picture is read from mv17/icon.kg. Integer.parseInt throws
		// if the stored season value is not a number.
		IBitmapTextureAtlasSource sicon = new FileBitmapTextureAtlasSource(
				new File(Environment.getExternalStorageDirectory().getPath()
						+ "/KGS/BBVP/mv"
						+ (Integer.parseInt(PublicData.BBVPseason.get(PublicData.belong
								.get(PublicData.musicID))) * 8 + fixnum) + "/icon.kg"));
		secreticon = new BitmapTextureAtlas(512, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		secretTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromSource(secreticon, sicon, 0, 0);

		// Offsets below pack the images without overlap: panel at the top, buttons at y=251,
		// titles at y=314 and y=367, and grade badges in one row at y=422, each 127 px apart, from
		// x=0 to x=889.
		minformation = new BitmapTextureAtlas(1024, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		informationTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(minformation, this,
						"gameoverinformation.png", 0, 0);
		backTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(minformation, this, "back.png", 0, 251);
		retryTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(minformation, this, "retry.png", 249, 251);
		congratulationTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(minformation, this,
						"congratulation.png", 0, 314);
		gameoverTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(minformation, this, "gameover.png", 0, 367);
		SSTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(minformation, this, "evaluateSS.png", 0,
						422);
		STextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(minformation, this, "evaluateS.png", 127,
						422);
		ATextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(minformation, this, "evaluateA.png", 254,
						422);
		BTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(minformation, this, "evaluateB.png", 381,
						422);
		CTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(minformation, this, "evaluateC.png", 508,
						422);
		DTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(minformation, this, "evaluateD.png", 635,
						422);
		ETextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(minformation, this, "evaluateE.png", 762,
						422);
		FTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(minformation, this, "evaluateF.png", 889,
						422);
		// Tile images sit in one row at y=160, 43 px apart; i10 alone is placed at (430, 80).
		msecret = new BitmapTextureAtlas(512, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		i0TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(msecret, this, "secret/i0.png", 0, 160);
		// Order of these add calls defines list indexes 0..10, which secretnum relies on.
		secretTextures2.add(i0TextureRegion);
		i1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(msecret, this, "secret/i1.png", 43, 160);
		secretTextures2.add(i1TextureRegion);
		i2TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(msecret, this, "secret/i2.png", 86, 160);
		secretTextures2.add(i2TextureRegion);
		i3TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(msecret, this, "secret/i3.png", 129, 160);
		secretTextures2.add(i3TextureRegion);
		i4TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(msecret, this, "secret/i4.png", 172, 160);
		secretTextures2.add(i4TextureRegion);
		i5TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(msecret, this, "secret/i5.png", 215, 160);
		secretTextures2.add(i5TextureRegion);
		i6TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(msecret, this, "secret/i6.png", 258, 160);
		secretTextures2.add(i6TextureRegion);
		i7TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(msecret, this, "secret/i7.png", 301, 160);
		secretTextures2.add(i7TextureRegion);
		i8TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(msecret, this, "secret/i8.png", 344, 160);
		secretTextures2.add(i8TextureRegion);
		i9TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(msecret, this, "secret/i9.png", 387, 160);
		secretTextures2.add(i9TextureRegion);
		i10TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(msecret, this, "secret/i10.png", 430, 80);
		secretTextures2.add(i10TextureRegion);

		// RGBA_4444 halves memory for this 2048x1024 atlas at the cost of colour depth.
		mmikucon = new BitmapTextureAtlas(2048, 1024,
				BitmapTexture.BitmapTextureFormat.RGBA_4444,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final IBitmapTextureAtlasSource onmikucon = new AssetBitmapTextureAtlasSource(
				this, "gfx/mikucon.png");
		final IBitmapTextureAtlasSource onmikuover = new AssetBitmapTextureAtlasSource(
				this, "gfx/mikuover.png");

		// A full-size source is placed at (0,0) before the two tiled images are drawn over it.
		BitmapTextureAtlasTextureRegionFactory.createFromSource(mmikucon,
				new TransparentBitmapTextureAtlasSource(2048, 1024), 0, 0);

		// Both animations are cut into 3 columns by 2 rows; the second starts at y=574 in the same
		// atlas, below the first.
		this.mikuconTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromSource(mmikucon, onmikucon, 0, 0, 3, 2);
		this.mikuoverTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromSource(mmikucon, onmikuover, 0, 574, 3, 2);

		// Both sounds share one try block, so a failure on the first leaves the second unloaded
		// too; the error is only logged.
		try {
			this.miku[0] = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "e.mp3");
			this.miku[1] = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "laugh.mp3");
		} catch (final IOException e) {
			Debug.e(e);
		}
		// Each font gets its own 256x256 atlas, prepared the same way as mmikucon, before the Font
		// is built on it.
		smallBitmap = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(
				smallBitmap, new TransparentBitmapTextureAtlasSource(256,
						256), 0, 0);
		smallfont = new Font(smallBitmap,
				Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL),
				20, true, Color.WHITE);

		newBitmap = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(newBitmap,
				new TransparentBitmapTextureAtlasSource(256, 256), 0, 0);
		newfont = new Font(newBitmap,
				Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL),
				15, true, Color.WHITE);

		bigBitmap = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(bigBitmap,
				new TransparentBitmapTextureAtlasSource(256, 256), 0, 0);
		bigfont = new Font(bigBitmap,
				Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL),
				30, true, Color.WHITE);
		// Regions are only usable after their atlases are loaded here; a new atlas must be added
		// to this call or its sprites draw without pixels.
		this.mEngine.getTextureManager().loadTextures(
				minformation, mmikucon, smallBitmap,bigBitmap, mbackground,
				newBitmap, msecret,secreticon);
		// Fonts are registered with the font manager after their atlases are loaded.
		this.mEngine.getFontManager().loadFonts(smallfont,
				bigfont, newfont);

	}

	/**
	 * Builds the results scene from PublicData. It reads the old best score, adds the background
	 * and the two HUD buttons, and animates a grade or game-over title. It then slides in the
	 * statistics panel, saves a new best score, and prepares the hidden tile grid.
	 */
	@Override
	public Scene onLoadScene() {
		// Logs frame rate through the engine's update loop for as long as this scene runs.
		this.mEngine.registerUpdateHandler(new FPSLogger());

		this._scene = new Scene();
		_scene.setBackground(new ColorBackground(0, 0, 0));
		// Buttons and panels go on the HUD, so they stay fixed to the camera and take touches
		// before the scene below.
		this.hud = new HUD();
		// Front-to-back traversal gives the topmost touch area the first chance to take a touch.
		hud.setOnAreaTouchTraversalFrontToBack();
		// With binding on, a touch that starts on a button keeps going to it until release, so
		// ACTION_UP reaches the same sprite that saw ACTION_DOWN.
		hud.setTouchAreaBindingEnabled(true);
		this.mBoundChaseCamera.setHUD(this.hud);

		// The preferences object and editor are captured by both button handlers, so they are
		// final locals.
		final SharedPreferences mapsinformation = this
				.getSharedPreferences("BBVP", MODE_PRIVATE);
		final SharedPreferences.Editor editor = mapsinformation.edit();

		// musicID 0 uses a fixed key with "chapter-1music0"; other charts use chapter and the slot
		// musicID % 8, so musicID 9 and 17 in the same season and chapter share slot 1.
		if (PublicData.musicID == 0) {
			highscore = mapsinformation.getInt("season"
					+ PublicData.BBVPseason
							.get(PublicData.belong
									.get(PublicData.musicID))
					+ "chapter-1music0" + PublicData.mode + "score",
					0);
		} else {
			highscore = mapsinformation.getInt("season"
					+ PublicData.BBVPseason
							.get(PublicData.belong
									.get(PublicData.musicID))
					+ "chapter" + PublicData.chapter + "music"
					+ String.valueOf(PublicData.musicID % 8)
					+ PublicData.mode + "score", 0);
		}

		// The chart background fills the camera, and a 70%-opaque black rectangle dims it so the
		// results stay readable.
		Sprite background = new Sprite(0, 0, CAMERA_WIDTH,
				CAMERA_HEIGHT, backgroundTextureRegion);
		background.setZIndex(0);
		this._scene.attachChild(background);

		Rectangle black = new Rectangle(0, 0, CAMERA_WIDTH,
				CAMERA_HEIGHT);
		black.setColor(0f, 0f, 0f, 0.7f);
		black.setZIndex(0);
		this._scene.attachChild(black);

		// Placed at the bottom-right corner with a 10 px margin, computed from the button image
		// size.
		Sprite back = new Sprite(CAMERA_WIDTH
				- backTextureRegion.getWidth() - 10, CAMERA_HEIGHT
				- backTextureRegion.getHeight() - 10, backTextureRegion) {
			// Back button: scales to 0.9 while held and back to 1 on release, where the shared
			// reveal-or-leave rule runs.
			@Override
			public boolean onAreaTouched(
					final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setScale(0.9f);
					break;
				case TouchEvent.ACTION_UP:
					this.setScale(1f);
					// Reveal branch runs only after a clear (not gameover), for a chart in slots
					// 1..7, whose clear flag for this mode is still unset; once the flag is
					// written below, the next press takes the else branch and leaves.
					if (!PublicData.gameover && PublicData.musicID != 0
							&& PublicData.musicID % 8 != 0
							&& !mapsinformation.getBoolean("season"
									+ PublicData.BBVPseason
											.get(PublicData.belong
													.get(PublicData.musicID))
									+ "chapter" + PublicData.chapter + "music"
									+ String.valueOf(PublicData.musicID % 8)
									+ PublicData.mode, false)) {

						// Reward picture is centred on the 800x480 camera, and the tile grid below
						// is laid out from its top-left corner.
						sicon = new Sprite(CAMERA_WIDTH/2
								- secretTextureRegion.getWidth() / 2,
								CAMERA_HEIGHT/2
										- secretTextureRegion
												.getHeight() / 2,
								secretTextureRegion);
						secret.attachChild(sicon);
						// Cover the picture with a tile for every chart not cleared yet
						for (int i = 0; i < 21; i++) {
							// Row i / 7 picks the mode (0 easy, 1 normal, 2 hard) and column i % 7
							// picks slot 1..7; a tile is skipped when that chart is already
							// cleared, so the picture shows through there.
							if (i / 7 == 0
									&& mapsinformation.getBoolean("season"
											+ PublicData.BBVPseason.get(PublicData.belong
													.get(PublicData.musicID))
											+ "chapter"
											+ PublicData.chapter
											+ "music"
											+ String.valueOf(i % 7 + 1)
											+ "easy",
											false)) {
								continue;
							}
							if (i / 7 == 1
									&& mapsinformation.getBoolean("season"
											+ PublicData.BBVPseason.get(PublicData.belong
													.get(PublicData.musicID))
											+ "chapter"
											+ PublicData.chapter
											+ "music"
											+ String.valueOf(i % 7 + 1)
											+ "normal",
											false)) {
								continue;
							}
							if (i / 7 == 2
									&& mapsinformation.getBoolean("season"
											+ PublicData.BBVPseason.get(PublicData.belong
													.get(PublicData.musicID))
											+ "chapter"
											+ PublicData.chapter
											+ "music"
											+ String.valueOf(i % 7 + 1)
											+ "hard",
											false)) {
								continue;
							}
							// Cells are 42.857 px wide, so seven span about 300 px, and rows are
							// 60 px apart: cell 9 (row 1, column 2) sits at (85.7, 60) from the
							// picture's corner.
							Sprite si = new Sprite(
									i % 7 * 42.857f + sicon.getX(),
									i / 7 * 60 + sicon.getY(),
									secretTextures2
											.get(secretnum[i]));
							si.setZIndex(3);
							secretArr.add(si);
							secret.attachChild(si);

							// Cell for the chart just cleared is still drawn, because its flag is
							// written only after this loop; it is then faded from full colour to
							// black and from opaque to transparent over one second, uncovering its
							// part of the picture.
							if (PublicData.mode == "easy"
									&& i / 7 == 0
									&& PublicData.musicID % 8 == i % 7 + 1) {
								si.registerEntityModifier(new SequenceEntityModifier(
										new ParallelEntityModifier(
												new ColorModifier(
														1, 1, 0,
														1, 0, 1, 0),
												new AlphaModifier(
														1, 1, 0))));
							} else if (PublicData.mode == "normal"
									&& i / 7 == 1
									&& PublicData.musicID % 8 == i % 7 + 1) {
								si.registerEntityModifier(new SequenceEntityModifier(
										new ParallelEntityModifier(
												new ColorModifier(
														1, 1, 0,
														1, 0, 1, 0),
												new AlphaModifier(
														1, 1, 0))));
							} else if (PublicData.mode == "hard"
									&& i / 7 == 2
									&& PublicData.musicID % 8 == i % 7 + 1) {
								si.registerEntityModifier(new SequenceEntityModifier(
										new ParallelEntityModifier(
												new ColorModifier(
														1, 1, 0,
														1, 0, 1, 0),
												new AlphaModifier(
														1, 1, 0))));
							}

						}
						// Records this chart and mode as cleared; the commit must happen before
						// the unlock check below so that check sees the new flag.
						editor.putBoolean("season"
								+ PublicData.BBVPseason
										.get(PublicData.belong
												.get(PublicData.musicID))
								+ "chapter" + PublicData.chapter
								+ "music"
								+ String.valueOf(PublicData.musicID % 8)
								+ PublicData.mode, true);
						editor.commit();

						// Reads all 21 clear flags, slots 1..7 in easy, normal and hard; any unset
						// one clears seasonunlock, so the unlock key is written only when every
						// chart in the chapter is cleared in every mode.
						for (int i = 1; i < 8; i++) {
							if (!mapsinformation.getBoolean("season"
									+ PublicData.BBVPseason
											.get(PublicData.belong
													.get(PublicData.musicID))
									+ "chapter"
									+ PublicData.chapter
									+ "music"
									+ String.valueOf(i)
									+ "easy", false))
								seasonunlock = false;
							if (!mapsinformation.getBoolean("season"
									+ PublicData.BBVPseason
											.get(PublicData.belong
													.get(PublicData.musicID))
									+ "chapter"
									+ PublicData.chapter
									+ "music"
									+ String.valueOf(i)
									+ "normal", false))
								seasonunlock = false;
							if (!mapsinformation.getBoolean("season"
									+ PublicData.BBVPseason
											.get(PublicData.belong
													.get(PublicData.musicID))
									+ "chapter"
									+ PublicData.chapter
									+ "music"
									+ String.valueOf(i)
									+ "hard", false))
								seasonunlock = false;
						}
						if (seasonunlock) {
							editor.putBoolean(
									"season"
											+ PublicData.BBVPseason.get(PublicData.belong
													.get(PublicData.musicID))
											+ "chapter"
											+ PublicData.chapter
											+ "unlock", true);
							editor.commit();
						}
						// Shows the grid; the button stays on screen, so a second press leaves the
						// screen through the else branch.
						GameOver.this.secret.setVisible(true);
					} else {
						// When not signed in, or in easy mode, it leaves without submitting.
						// Otherwise a score above the old best is submitted first while the
						// client is connected, with the leaderboard id looked up by "music" +
						// musicID + mode.
						if (!PublicData.signin || PublicData.mode == "easy") {
							// In the easy-mode or signed-out case no score is submitted at all.
							over();
						} else {
							// A score is submitted only when it beats the previous best read in
							// onLoadScene, and only if the games client is connected at that
							// moment; the screen is left either way.
							if (PublicData.score > highscore) {

								if (getGamesClient().isConnected()) {
									// Leaderboard id is looked up by "music" + musicID + mode, so
									// musicID 9 in hard mode uses the key "music9hard".
									getGamesClient().submitScore(
											PublicData.googleid
													.get("music"
															+ PublicData.musicID
															+ PublicData.mode),
											PublicData.score);
								}
								over();

							} else
								over();
						}
					}
					break;
				}
				return true;
			}
		};
		// A sprite reacts to touches only after it is both attached to the HUD and registered as a
		// touch area.
		hud.attachChild(back);
		hud.registerTouchArea(back);

		// Retry sits directly left of the back button, overlapping it by 20 px, at the same
		// height.
		Sprite retry = new Sprite(back.getX()
				- retryTextureRegion.getWidth() + 20, back.getY(),
				retryTextureRegion) {
			@Override
			public boolean onAreaTouched(
					final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setScale(0.9f);
					break;
				case TouchEvent.ACTION_UP:
					this.setScale(1f);
					// Same reveal-or-leave rule as the back button, except the leaving path calls
					// retry() to replay instead of over().
					if (!PublicData.gameover && PublicData.musicID != 0
							&& PublicData.musicID % 8 != 0
							&& !mapsinformation.getBoolean("season"
									+ PublicData.BBVPseason
											.get(PublicData.belong
													.get(PublicData.musicID))
									+ "chapter" + PublicData.chapter + "music"
									+ String.valueOf(PublicData.musicID % 8)
									+ PublicData.mode, false)) {

						// Builds the same reward picture and tile grid as the back button does.
						sicon = new Sprite(CAMERA_WIDTH/2
								- secretTextureRegion.getWidth() / 2,
								CAMERA_HEIGHT/2
										- secretTextureRegion
												.getHeight() / 2,
								secretTextureRegion);
						secret.attachChild(sicon);
						// Same 3x7 grid walk: already-cleared charts are skipped, and the
						// just-cleared cell fades out.
						for (int i = 0; i < 21; i++) {
							if (i / 7 == 0
									&& mapsinformation.getBoolean("season"
											+ PublicData.BBVPseason.get(PublicData.belong
													.get(PublicData.musicID))
											+ "chapter"
											+ PublicData.chapter
											+ "music"
											+ String.valueOf(i % 7 + 1)
											+ "easy",
											false)) {
								continue;
							}
							if (i / 7 == 1
									&& mapsinformation.getBoolean("season"
											+ PublicData.BBVPseason.get(PublicData.belong
													.get(PublicData.musicID))
											+ "chapter"
											+ PublicData.chapter
											+ "music"
											+ String.valueOf(i % 7 + 1)
											+ "normal",
											false)) {
								continue;
							}
							if (i / 7 == 2
									&& mapsinformation.getBoolean("season"
											+ PublicData.BBVPseason.get(PublicData.belong
													.get(PublicData.musicID))
											+ "chapter"
											+ PublicData.chapter
											+ "music"
											+ String.valueOf(i % 7 + 1)
											+ "hard",
											false)) {
								continue;
							}
							Sprite si = new Sprite(
									i % 7 * 42.857f + sicon.getX(),
									i / 7 * 60 + sicon.getY(),
									secretTextures2
											.get(secretnum[i]));
							si.setZIndex(3);
							secretArr.add(si);
							secret.attachChild(si);

							if (PublicData.mode == "easy"
									&& i / 7 == 0
									&& PublicData.musicID % 8 == i % 7 + 1) {
								si.registerEntityModifier(new SequenceEntityModifier(
										new ParallelEntityModifier(
												new ColorModifier(
														1, 1, 0,
														1, 0, 1, 0),
												new AlphaModifier(
														1, 1, 0))));
							} else if (PublicData.mode == "normal"
									&& i / 7 == 1
									&& PublicData.musicID % 8 == i % 7 + 1) {
								si.registerEntityModifier(new SequenceEntityModifier(
										new ParallelEntityModifier(
												new ColorModifier(
														1, 1, 0,
														1, 0, 1, 0),
												new AlphaModifier(
														1, 1, 0))));
							} else if (PublicData.mode == "hard"
									&& i / 7 == 2
									&& PublicData.musicID % 8 == i % 7 + 1) {
								si.registerEntityModifier(new SequenceEntityModifier(
										new ParallelEntityModifier(
												new ColorModifier(
														1, 1, 0,
														1, 0, 1, 0),
												new AlphaModifier(
														1, 1, 0))));
							}

						}
						// Same clear-flag write and chapter unlock check as the back button.
						editor.putBoolean("season"
								+ PublicData.BBVPseason
										.get(PublicData.belong
												.get(PublicData.musicID))
								+ "chapter" + PublicData.chapter
								+ "music"
								+ String.valueOf(PublicData.musicID % 8)
								+ PublicData.mode, true);
						editor.commit();

						for (int i = 1; i < 8; i++) {
							if (!mapsinformation.getBoolean("season"
									+ PublicData.BBVPseason
											.get(PublicData.belong
													.get(PublicData.musicID))
									+ "chapter"
									+ PublicData.chapter
									+ "music"
									+ String.valueOf(i)
									+ "easy", false))
								seasonunlock = false;
							if (!mapsinformation.getBoolean("season"
									+ PublicData.BBVPseason
											.get(PublicData.belong
													.get(PublicData.musicID))
									+ "chapter"
									+ PublicData.chapter
									+ "music"
									+ String.valueOf(i)
									+ "normal", false))
								seasonunlock = false;
							if (!mapsinformation.getBoolean("season"
									+ PublicData.BBVPseason
											.get(PublicData.belong
													.get(PublicData.musicID))
									+ "chapter"
									+ PublicData.chapter
									+ "music"
									+ String.valueOf(i)
									+ "hard", false))
								seasonunlock = false;
						}
						if (seasonunlock) {
							editor.putBoolean(
									"season"
											+ PublicData.BBVPseason.get(PublicData.belong
													.get(PublicData.musicID))
											+ "chapter"
											+ PublicData.chapter
											+ "unlock", true);
							editor.commit();
						}
						GameOver.this.secret.setVisible(true);
					} else {
						// No score is submitted when signed out or in easy mode.
						if (!PublicData.signin || PublicData.mode == "easy") {
							retry();
						} else {
							// A score higher than the old best is submitted only if connected,
							// then the chart is replayed.
							if (PublicData.score > highscore) {

								if (getGamesClient().isConnected()) {
									getGamesClient().submitScore(
											PublicData.googleid
													.get("music"
															+ PublicData.musicID
															+ PublicData.mode),
											PublicData.score);
								}
								retry();

							} else
								retry();
						}
					}
					break;
				}
				return true;
			}
		};
		hud.attachChild(retry);
		hud.registerTouchArea(retry);
		// Clear path: grade badge, animated sprite and title. Game-over path (else): a different
		// animation and title, and no grade.
		if (!PublicData.gameover) {
			// show is one eighth of all judged notes, rounded down; each time miss+bad or
			// great+good holds another full eighth, the grade drops one step.
			int show = (PublicData.perfect + PublicData.great
					+ PublicData.good + PublicData.bad + PublicData.miss) / 8;
			int RsA = PublicData.miss + PublicData.bad;
			int SsA = PublicData.great + PublicData.good;
			// Any miss or bad at all caps the grade at S (6).
			if (RsA != 0)
				evaluate--;
			// Iteration count is fixed from evaluate's value on entry, and each pass can lower
			// evaluate by up to 2. Example: 80 notes, show 10, with great+good 15 and miss+bad 5.
			// Step one gives 6, then one pass takes 10 from 15, giving 5 and grade A. If show is 0
			// (fewer than 8 notes) every test passes, evaluate falls below 0, and no badge is
			// attached.
			for (int i = evaluate; i > 0; i--) {
				if (RsA >= show) {
					evaluate--;
					RsA -= show;
				}
				if (SsA >= show) {
					evaluate--;
					SsA -= show;
				}
			}
			// Every badge starts just off the left edge at y=115, waits one second, then slides to
			// x=0 over half a second.
			if (evaluate == 7) {
				final Sprite eva = new Sprite(0 - SSTextureRegion.getWidth(),
						115, SSTextureRegion);
				eva.setZIndex(1);
				// TimerHandler fires once after 1 s; the slide is started from inside it so all
				// result elements enter together.
				eva.registerUpdateHandler(new TimerHandler(
						1f, new ITimerCallback() {
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								eva.registerEntityModifier(new MoveXModifier(
										0.5f, eva.getX(),
										0));
							}
						}));
				this._scene.attachChild(eva);
			} else if (evaluate == 6) {
				final Sprite eva = new Sprite(0 - STextureRegion.getWidth(),
						115, STextureRegion);
				eva.setZIndex(1);
				eva.registerUpdateHandler(new TimerHandler(
						1f, new ITimerCallback() {
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								eva.registerEntityModifier(new MoveXModifier(
										0.5f, eva.getX(),
										0));
							}
						}));
				this._scene.attachChild(eva);
			} else if (evaluate == 5) {
				final Sprite eva = new Sprite(0 - ATextureRegion.getWidth(),
						115, ATextureRegion);
				eva.setZIndex(1);
				eva.registerUpdateHandler(new TimerHandler(
						1f, new ITimerCallback() {
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								eva.registerEntityModifier(new MoveXModifier(
										0.5f, eva.getX(),
										0));
							}
						}));
				this._scene.attachChild(eva);
			} else if (evaluate == 4) {
				final Sprite eva = new Sprite(0 - BTextureRegion.getWidth(),
						115, BTextureRegion);
				eva.setZIndex(1);
				eva.registerUpdateHandler(new TimerHandler(
						1f, new ITimerCallback() {
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								eva.registerEntityModifier(new MoveXModifier(
										0.5f, eva.getX(),
										0));
							}
						}));
				this._scene.attachChild(eva);
			} else if (evaluate == 3) {
				final Sprite eva = new Sprite(0 - CTextureRegion.getWidth(),
						115, CTextureRegion);
				eva.setZIndex(1);
				eva.registerUpdateHandler(new TimerHandler(
						1f, new ITimerCallback() {
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								eva.registerEntityModifier(new MoveXModifier(
										0.5f, eva.getX(),
										0));
							}
						}));
				this._scene.attachChild(eva);
			} else if (evaluate == 2) {
				final Sprite eva = new Sprite(0 - DTextureRegion.getWidth(),
						115, DTextureRegion);
				eva.setZIndex(1);
				eva.registerUpdateHandler(new TimerHandler(
						1f, new ITimerCallback() {
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								eva.registerEntityModifier(new MoveXModifier(
										0.5f, eva.getX(),
										0));
							}
						}));
				this._scene.attachChild(eva);
			} else if (evaluate == 1) {
				final Sprite eva = new Sprite(0 - ETextureRegion.getWidth(),
						115, ETextureRegion);
				eva.setZIndex(1);
				eva.registerUpdateHandler(new TimerHandler(
						1f, new ITimerCallback() {
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								eva.registerEntityModifier(new MoveXModifier(
										0.5f, eva.getX(),
										0));
							}
						}));
				this._scene.attachChild(eva);
			} else if (evaluate == 0) {
				final Sprite eva = new Sprite(0 - FTextureRegion.getWidth(),
						115, FTextureRegion);
				eva.setZIndex(1);
				eva.registerUpdateHandler(new TimerHandler(
						1f, new ITimerCallback() {
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								eva.registerEntityModifier(new MoveXModifier(
										0.5f, eva.getX(),
										0));
							}
						}));
				this._scene.attachChild(eva);
			}
			// Starts one pixel below the bottom edge, out of view, and animates at 100 ms per
			// frame before it rises.
			final AnimatedSprite mikucon = new AnimatedSprite(0, CAMERA_HEIGHT + 1,
					this.mikuconTextureRegion);
			mikucon.animate(100);
			mikucon.setZIndex(1);
			this._scene.attachChild(mikucon);

			// Title starts above the screen at y=-100.
			final Sprite con = new Sprite(CAMERA_WIDTH/2
					- congratulationTextureRegion.getWidth() / 2, -100,
					congratulationTextureRegion);
			con.setZIndex(1);
			// After one second the animation rises by its own height, the title drops to y=30, and
			// the clear sound plays.
			con.registerUpdateHandler(new TimerHandler(
					1f, new ITimerCallback() {
						public void onTimePassed(
								final TimerHandler pTimerHandler) {
							mikucon.registerEntityModifier(new MoveYModifier(
									0.5f, mikucon.getY(), mikucon.getY()
											- mikucon.getHeight()));
							con.registerEntityModifier(new MoveYModifier(
									0.5f, -100, 30));
							// miku[1] is null if its asset failed to load in onLoadResources.
							GameOver.this.miku[1].play();
						}
					}));
			this._scene.attachChild(con);
		} else {
			// Game-over variant: same one-second delayed entrance, using the game-over animation,
			// title and miku[0].
			final AnimatedSprite mikugameover = new AnimatedSprite(0, CAMERA_HEIGHT,
					this.mikuoverTextureRegion);
			mikugameover.animate(100);
			mikugameover.setZIndex(1);
			this._scene.attachChild(mikugameover);

			final Sprite gameover = new Sprite(CAMERA_WIDTH/2
					- gameoverTextureRegion.getWidth() / 2, -100,
					gameoverTextureRegion);
			gameover.setZIndex(1);
			gameover.registerUpdateHandler(new TimerHandler(
					1f, new ITimerCallback() {
						public void onTimePassed(
								final TimerHandler pTimerHandler) {
							mikugameover
									.registerEntityModifier(new MoveYModifier(
											0.5f, mikugameover.getY(),
											mikugameover.getY()
													- mikugameover.getHeight()));
							gameover.registerEntityModifier(new MoveYModifier(
									0.5f, -100, 30));
							GameOver.this.miku[0].play();
						}
					}));
			this._scene.attachChild(gameover);
		}
		// Panel is placed 40 px from the right edge and centred vertically; its children are
		// positioned from its coordinates before the container moves.
		Sprite information = new Sprite(CAMERA_WIDTH
				- informationTextureRegion.getWidth() - 40, CAMERA_HEIGHT/2 - informationTextureRegion.getHeight() / 2,
				informationTextureRegion);
		information.setZIndex(0);
		this.entity.attachChild(information);

		// Each count is created first so its width is known, then right-aligned 40 px inside the
		// panel's right edge; the fixed y offsets line the numbers up with the rows printed on the
		// panel image.
		Text perfect = new Text(information.getX(), information.getY(),
				this.smallfont, String.valueOf(PublicData.perfect));
		perfect.setPosition(
				information.getX() + information.getWidth()
						- perfect.getWidth() - 40,
				information.getY() + 24);
		perfect.setZIndex(1);
		this.entity.attachChild(perfect);

		Text great = new Text(information.getX(), information.getY(),
				this.smallfont, String.valueOf(PublicData.great));
		great.setPosition(
				information.getX() + information.getWidth()
						- great.getWidth() - 40, information.getY()
						+ 50);
		great.setZIndex(1);
		this.entity.attachChild(great);

		Text good = new Text(information.getX(), information.getY(),
				this.smallfont, String.valueOf(PublicData.good));
		good.setPosition(
				information.getX() + information.getWidth()
						- good.getWidth() - 40, information.getY() + 75);
		good.setZIndex(1);
		this.entity.attachChild(good);

		Text bad = new Text(information.getX(), information.getY(),
				this.smallfont, String.valueOf(PublicData.bad));
		bad.setPosition(
				information.getX() + information.getWidth()
						- bad.getWidth() - 40, information.getY() + 102);
		bad.setZIndex(1);
		this.entity.attachChild(bad);

		Text miss = new Text(information.getX(), information.getY(),
				this.smallfont, String.valueOf(PublicData.miss));
		miss.setPosition(
				information.getX() + information.getWidth()
						- miss.getWidth() - 40, information.getY() + 127);
		miss.setZIndex(1);
		this.entity.attachChild(miss);

		Text combo = new Text(information.getX(), information.getY(),
				this.smallfont, String.valueOf(PublicData.maxcombo));
		combo.setPosition(
				information.getX() + information.getWidth()
						- combo.getWidth() - 40, information.getY()
						+ 156);
		combo.setZIndex(1);
		this.entity.attachChild(combo);

		// Score uses the larger font and sits lowest, at y+197.
		Text score = new Text(information.getX(), information.getY(),
				this.bigfont, String.valueOf(PublicData.score));
		score.setPosition(
				information.getX() + information.getWidth()
						- score.getWidth() - 40, information.getY()
						+ 197);
		score.setZIndex(1);
		this.entity.attachChild(score);

		// Strictly greater, so tying the old best neither shows NEW nor overwrites it.
		if (PublicData.score > highscore) {
			// NEW sits 5 px left of the score, with its bottom 4 px above the score's bottom.
			Text newtext = new Text(score.getX(), score.getY(), this.newfont,
					"NEW");
			newtext.setPosition(score.getX() - newtext.getWidth() - 5,
					score.getY() + score.getHeight()
							- newtext.getHeight() - 4);
			newtext.setColor(1.0f, 0.7f, 0f);
			newtext.setZIndex(1);
			this.entity.attachChild(newtext);
			// Same key scheme used to read highscore, so the next visit compares against this
			// value.
			if (PublicData.musicID != 0) {
				editor.putInt("season"
						+ PublicData.BBVPseason
								.get(PublicData.belong.get(PublicData.musicID))
						+ "chapter" + PublicData.chapter + "music"
						+ String.valueOf(PublicData.musicID % 8)
						+ PublicData.mode + "score", PublicData.score);
			} else {
				editor.putInt("season"
						+ PublicData.BBVPseason
								.get(PublicData.belong.get(PublicData.musicID))
						+ "chapter-1music0" + PublicData.mode + "score",
						PublicData.score);
			}
			// Printed key follows the musicID != 0 form even when musicID is 0.
			System.out.println("season"
					+ PublicData.BBVPseason.get(PublicData.belong
							.get(PublicData.musicID))
					+ "chapter" + PublicData.chapter + "music"
					+ String.valueOf(PublicData.musicID % 8)
					+ PublicData.mode + "score");
			editor.commit();
		}

		// Panel container starts one camera width to the right, off screen, and after one second
		// slides to x=0 over half a second.
		entity.setPosition(CAMERA_WIDTH, 0);
		entity.setZIndex(5);
		entity.registerUpdateHandler(new TimerHandler(1,
				new ITimerCallback() {
					public void onTimePassed(
							final TimerHandler pTimerHandler) {
						entity.registerEntityModifier(new MoveXModifier(
								0.5f, CAMERA_WIDTH, 0));
					}
				}));
		this.hud.attachChild(this.entity);

		// Grid layer is attached hidden with z-index 6, above the panel's 5, so a later reveal
		// covers the results.
		this.secret.setZIndex(6);
		this.secret.setVisible(false);
		this.hud.attachChild(secret);

		// Z-indices only take effect after sortChildren, so each parent is sorted once all its
		// children are attached.
		this.hud.sortChildren();
		this.entity.sortChildren();
		this._scene.sortChildren();

		return this._scene;
	}

	/**
	 * Back key follows the back button's rule, and also marks slot-0 charts (musicID a multiple of
	 * 8) as cleared without a reveal; other keys and repeats go to the base class.
	 */
	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		// Repeat count 0 means a held key runs this only once.
		if (pKeyCode == KeyEvent.KEYCODE_BACK
				&& pEvent.getRepeatCount() == 0) {

			final SharedPreferences mapsinformation = this
					.getSharedPreferences("BBVP", MODE_PRIVATE);
			final SharedPreferences.Editor editor = mapsinformation.edit();
			// Same reveal condition as the buttons; a first Back press after a new clear shows the
			// grid, and a second press leaves.
			if (!PublicData.gameover && PublicData.musicID != 0
					&& PublicData.musicID % 8 != 0
					&& !mapsinformation.getBoolean("season"
							+ PublicData.BBVPseason
									.get(PublicData.belong
											.get(PublicData.musicID))
							+ "chapter" + PublicData.chapter + "music"
							+ String.valueOf(PublicData.musicID % 8)
							+ PublicData.mode, false)) {

				// Reward picture and tiles are built exactly as in the button handlers.
				sicon = new Sprite(CAMERA_WIDTH/2
						- secretTextureRegion.getWidth() / 2,
						CAMERA_HEIGHT/2 - secretTextureRegion.getHeight() / 2,
						secretTextureRegion);
				secret.attachChild(sicon);

				// Same 3x7 walk: cleared charts are skipped and the just-cleared cell fades out.
				for (int i = 0; i < 21; i++) {
					if (i / 7 == 0
							&& mapsinformation.getBoolean("season"
									+ PublicData.BBVPseason.get(PublicData.belong
											.get(PublicData.musicID))
									+ "chapter"
									+ PublicData.chapter
									+ "music"
									+ String.valueOf(i % 7 + 1)
									+ "easy", false)) {
						continue;
					}
					if (i / 7 == 1
							&& mapsinformation.getBoolean("season"
									+ PublicData.BBVPseason.get(PublicData.belong
											.get(PublicData.musicID))
									+ "chapter"
									+ PublicData.chapter
									+ "music"
									+ String.valueOf(i % 7 + 1)
									+ "normal", false)) {
						continue;
					}
					if (i / 7 == 2
							&& mapsinformation.getBoolean("season"
									+ PublicData.BBVPseason.get(PublicData.belong
											.get(PublicData.musicID))
									+ "chapter"
									+ PublicData.chapter
									+ "music"
									+ String.valueOf(i % 7 + 1)
									+ "hard", false)) {
						continue;
					}
					Sprite si = new Sprite(
							i % 7 * 42.857f + sicon.getX(),
							i / 7 * 60 + sicon.getY(),
							secretTextures2.get(secretnum[i]));
					si.setZIndex(3);
					secretArr.add(si);
					secret.attachChild(si);

					if (PublicData.mode == "easy" && i / 7 == 0
							&& PublicData.musicID % 8 == i % 7 + 1) {
						si.registerEntityModifier(new SequenceEntityModifier(
								new ParallelEntityModifier(
										new ColorModifier(1, 1, 0,
												1, 0, 1, 0),
										new AlphaModifier(1, 1, 0))));
					} else if (PublicData.mode == "normal"
							&& i / 7 == 1
							&& PublicData.musicID % 8 == i % 7 + 1) {
						si.registerEntityModifier(new SequenceEntityModifier(
								new ParallelEntityModifier(
										new ColorModifier(1, 1, 0,
												1, 0, 1, 0),
										new AlphaModifier(1, 1, 0))));
					} else if (PublicData.mode == "hard"
							&& i / 7 == 2
							&& PublicData.musicID % 8 == i % 7 + 1) {
						si.registerEntityModifier(new SequenceEntityModifier(
								new ParallelEntityModifier(
										new ColorModifier(1, 1, 0,
												1, 0, 1, 0),
										new AlphaModifier(1, 1, 0))));
					}

				}
				// Flag is committed before the unlock scan so the scan counts this chart.
				editor.putBoolean("season"
						+ PublicData.BBVPseason
								.get(PublicData.belong
										.get(PublicData.musicID))
						+ "chapter" + PublicData.chapter + "music"
						+ String.valueOf(PublicData.musicID % 8)
						+ PublicData.mode, true);
				editor.commit();

				// Unlock key is set only if all 21 slot-and-mode flags are now true.
				for (int i = 1; i < 8; i++) {
					if (!mapsinformation.getBoolean("season"
							+ PublicData.BBVPseason
									.get(PublicData.belong
											.get(PublicData.musicID))
							+ "chapter" + PublicData.chapter + "music"
							+ String.valueOf(i) + "easy", false))
						seasonunlock = false;
					if (!mapsinformation.getBoolean("season"
							+ PublicData.BBVPseason
									.get(PublicData.belong
											.get(PublicData.musicID))
							+ "chapter" + PublicData.chapter + "music"
							+ String.valueOf(i) + "normal", false))
						seasonunlock = false;
					if (!mapsinformation.getBoolean("season"
							+ PublicData.BBVPseason
									.get(PublicData.belong
											.get(PublicData.musicID))
							+ "chapter" + PublicData.chapter + "music"
							+ String.valueOf(i) + "hard", false))
						seasonunlock = false;
				}
				if (seasonunlock) {
					editor.putBoolean("season"
							+ PublicData.BBVPseason
									.get(PublicData.belong
											.get(PublicData.musicID))
							+ "chapter" + PublicData.chapter
							+ "unlock", true);
					editor.commit();
				}
				this.secret.setVisible(true);
			} else {
				// Slot-0 charts never show the grid; their clear is stored under the key ending
				// "music0" + mode, and that key is read by none of the 21-flag scans.
				if (!PublicData.gameover && PublicData.musicID != 0
						&& PublicData.musicID % 8 == 0
						&& !mapsinformation.getBoolean("season"
								+ PublicData.BBVPseason
										.get(PublicData.belong
												.get(PublicData.musicID))
								+ "chapter" + PublicData.chapter + "music0"
								+ PublicData.mode, false)) {
					editor.putBoolean("season"
							+ PublicData.BBVPseason
									.get(PublicData.belong
											.get(PublicData.musicID))
							+ "chapter" + PublicData.chapter + "music0"
							+ PublicData.mode, true);
					editor.commit();
				}
				// The score is then submitted under the same rule as the back button before
				// over().
				if (!PublicData.signin || PublicData.mode == "easy") {
					over();
				} else {
					if (PublicData.score > this.highscore) {

						if (getGamesClient().isConnected()) {
							getGamesClient().submitScore(
									PublicData.googleid
											.get("music"
													+ PublicData.musicID + PublicData.mode),
									PublicData.score);
						}
						over();
					} else
						over();
				}
			}
			// Returning true consumes Back, so the activity leaves only through over().
			return true;
		} else {
			return super.onKeyDown(pKeyCode, pEvent);
		}
	}

	/**
	 * Leaves to SelectRoom after tearing down this screen's entities on the engine update thread.
	 */
	private void over() {
		// Detaching entities must happen on the update thread, not the UI thread that delivered
		// the touch or key, so it is not done in the middle of an engine update.
		this.mEngine.runOnUpdateThread(new Runnable() {
			public void run() {

				// Reward sprite exists only after a reveal.
				if (GameOver.this.sicon != null) {
					GameOver.this.sicon.setIgnoreUpdate(true);
					GameOver.this.sicon.detachChildren();
					BufferObjectManager.getActiveInstance()
							.unloadBufferObject(
									GameOver.this.sicon.getVertexBuffer());
					GameOver.this.sicon = null;
				}
				// Tile sprites' vertex buffers are unloaded so their GPU buffers can be released.
				if (GameOver.this.secretArr.size() > 0) {
					for (Sprite s : GameOver.this.secretArr) {
						s.setIgnoreUpdate(true);
						s.detachChildren();
						BufferObjectManager.getActiveInstance()
								.unloadBufferObject(s.getVertexBuffer());
					}
				}

				// i is reset to 0 after each pass, so the loop always takes the first child,
				// clears its modifiers and handlers, detaches it, and ends only when none are
				// left.
				for (int i = 0; GameOver.this.entity.getChildCount() > 0; i = 0) {
					GameOver.this.entity.getChild(i).clearEntityModifiers();
					GameOver.this.entity.getChild(i).clearUpdateHandlers();
					GameOver.this.entity.detachChild(GameOver.this.entity
							.getChild(i));
				}
				// Same first-child loop empties the scene of background, dim layer, badges and
				// animations.
				for (int i = 0; GameOver.this._scene.getChildCount() > 0; i = 0) {
					GameOver.this._scene.getChild(i).clearEntityModifiers();
					GameOver.this._scene.getChild(i).clearUpdateHandlers();
					GameOver.this._scene.detachChild(GameOver.this._scene
							.getChild(i));
				}

				// Container is detached from the HUD and dropped, so no pending timer or modifier
				// keeps running on it.
				if (GameOver.this.entity != null) {
					GameOver.this.entity.setIgnoreUpdate(true);
					GameOver.this.entity.clearEntityModifiers();
					GameOver.this.entity.clearUpdateHandlers();
					GameOver.this.entity.detachSelf();
					GameOver.this.entity = null;
				}
				// Clearing touch areas and handlers before detaching stops the scene from handling
				// input or updates during shutdown.
				if (GameOver.this._scene != null) {
					GameOver.this._scene.setIgnoreUpdate(true);
					GameOver.this._scene.clearEntityModifiers();
					GameOver.this._scene.clearTouchAreas();
					GameOver.this._scene.clearUpdateHandlers();
					GameOver.this._scene.detachSelf();
					GameOver.this._scene = null;
				}
				// Next activity is started before this one finishes, so there is no gap between
				// screens.
				Intent intent = new Intent();
				intent.setClass(GameOver.this, SelectRoom.class);
				GameOver.this.startActivity(intent);
				// Matches the add call in onLoadResources.
				ActivityStackControlUtil.remove(GameOver.this);
				// Clears every tracked buffer object of the active BufferObjectManager.
				BufferObjectManager.getActiveInstance().clear();
				GameOver.this.finish();
				System.gc();
			}
		});
	}

	/**
	 * Same teardown as over(), but starts GamePlay instead of SelectRoom.
	 */
	private void retry() {
		// Runs on the calling thread before the teardown is queued, so GamePlay starts after it
		// has completed.
		PublicData.retry();
		this.mEngine.runOnUpdateThread(new Runnable() {
			public void run() {

				if (GameOver.this.sicon != null) {
					GameOver.this.sicon.setIgnoreUpdate(true);
					GameOver.this.sicon.detachChildren();
					BufferObjectManager.getActiveInstance()
							.unloadBufferObject(
									GameOver.this.sicon.getVertexBuffer());
					GameOver.this.sicon = null;
				}
				if (GameOver.this.secretArr.size() > 0) {
					for (Sprite s : GameOver.this.secretArr) {
						s.setIgnoreUpdate(true);
						s.detachChildren();
						BufferObjectManager.getActiveInstance()
								.unloadBufferObject(s.getVertexBuffer());
					}
				}

				for (int i = 0; GameOver.this.entity.getChildCount() > 0; i = 0) {
					GameOver.this.entity.getChild(i).clearEntityModifiers();
					GameOver.this.entity.getChild(i).clearUpdateHandlers();
					GameOver.this.entity.detachChild(GameOver.this.entity
							.getChild(i));
				}
				for (int i = 0; GameOver.this._scene.getChildCount() > 0; i = 0) {
					GameOver.this._scene.getChild(i).clearEntityModifiers();
					GameOver.this._scene.getChild(i).clearUpdateHandlers();
					GameOver.this._scene.detachChild(GameOver.this._scene
							.getChild(i));
				}

				if (GameOver.this.entity != null) {
					GameOver.this.entity.setIgnoreUpdate(true);
					GameOver.this.entity.clearEntityModifiers();
					GameOver.this.entity.clearUpdateHandlers();
					GameOver.this.entity.detachSelf();
					GameOver.this.entity = null;
				}
				if (GameOver.this._scene != null) {
					GameOver.this._scene.setIgnoreUpdate(true);
					GameOver.this._scene.clearEntityModifiers();
					GameOver.this._scene.clearTouchAreas();
					GameOver.this._scene.clearUpdateHandlers();
					GameOver.this._scene.detachSelf();
					GameOver.this._scene = null;
				}
				Intent intent = new Intent();
				intent.setClass(GameOver.this, GamePlay.class);
				GameOver.this.startActivity(intent);
				ActivityStackControlUtil.remove(GameOver.this);
				BufferObjectManager.getActiveInstance().clear();
				GameOver.this.finish();
				System.gc();
			}
		});
	}

	/**
	 * Sign-in callbacks from the base class keep PublicData.signin current; every leaving path
	 * checks it before submitting a score.
	 */
	@Override
	public void onSignInFailed() {
		PublicData.signin = false;
	}

	@Override
	public void onSignInSucceeded() {
		PublicData.signin = true;
	}

}
