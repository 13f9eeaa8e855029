/*
 * Runs one round of a tap-and-slide game timed to a video shown under a translucent engine
 * surface. A repeating timer walks chart rows read from a .btm file and, as the video reaches each
 * row, lights cells of a 6 by 4 grid or spawns a slide between two neighbouring cells. Taps are
 * graded by the cell's animation frame and slides by a 110 px drag made in time; each result
 * changes score, combo and hp in PublicData, which a 20-segment bar redraws on every tick.
 * contectnum holds busy cells: spawners skip them and result handlers free them. gameover, goback
 * and exit tear down on the update thread, then open the next screen.
 */
package com.CYVITIX.BBVP;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.FixedStepEngine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.extension.input.touch.controller.MultiTouch;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.buffer.BufferObjectManager;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.StrokeFont;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.bitmap.BitmapTexture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.LayoutGameActivity;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseQuartIn;

public class GamePlay extends LayoutGameActivity implements MediaPlayer.OnCompletionListener {

	/**
	 * The grid is 6 columns by 4 rows, and cell index i sits at row i / 6, column i % 6. The
	 * neighbour checks below use the literal 23 as the last index and offsets of 1 and 6 for
	 * horizontal and vertical steps, so they assume exactly these sizes.
	 */
	private int COLUMN_COUNT = 6;
	private int ROW_COUNT = 4;
	/**
	 * Instance fields are initialised in text order, so HOLE_COUNT reads COLUMN_COUNT and
	 * ROW_COUNT after they are set and becomes 24. qishi further down relies on it in the same
	 * way.
	 */
	private int HOLE_COUNT = this.COLUMN_COUNT * this.ROW_COUNT;

	private Sprite continuebutton;
	private Sprite banner0;
	private Sprite exit;
	private Sprite point;

	/**
	 * Twenty RGB triples, one per health segment, indexed by the segment's position in barlist.
	 * loadbar builds exactly 20 segments and the bar loop indexes this array with the same i, so
	 * the two lengths must stay equal.
	 */
	private float[][] bloodcolor = { { 1, 0, 0 }, { 1, 0.2f, 0 },
			{ 1, 0.4f, 0 }, { 1, 0.6f, 0 }, { 1, 0.8f, 0 }, { 1, 1, 0 },
			{ 0.8f, 1, 0 }, { 0.6f, 1, 0 }, { 0.4f, 1, 0 }, { 0.2f, 1, 0 },
			{ 0, 1, 0 }, { 0, 1, 0.2f }, { 0, 1, 0.4f }, { 0, 1, 0.6f },
			{ 0, 1, 0.8f }, { 0, 0.8f, 1 }, { 0, 0.6f, 1 }, { 0, 0.4f, 1 },
			{ 0, 0.2f, 1 }, { 0, 0, 1 }, };

	/**
	 * Holds up to 9 characters, enough for the score cap of 999999999. It is re-positioned after
	 * every setText so that its right edge stays 10 px from the screen edge.
	 */
	private ChangeableText scoretext;
	private final Random random = new Random();
	/**
	 * Set by onPauseGame and by the back key, and cleared only by the continue button.
	 * onLoadComplete reads it so that a round paused during loading does not start its video
	 * behind the menu.
	 */
	private boolean paus = false;
	private boolean isintent = false;
	/**
	 * hpmin and hpmax are taken from PublicData.hp once onLoadScene has reset it to 400. Each
	 * health segment is worth hpmin: hpmin = 40, hpmax = 800, and 400 health lights segments 0 to 9.
	 */
	private int hpmin;
	private int hpmax;
	private boolean canshowmenu = false;
	private Scene _scene;
	protected Scene mMenuScene;
	private Camera mBoundChaseCamera;
	protected static final int MENU_RESET = 0;
	protected static final int MENU_QUIT = MENU_RESET + 1;
	/**
	 * Index of the cell most recently chosen by buttoncontectcheck. The next cell it picks is
	 * searched around this one, and it starts at a random cell in 0 to 23.
	 */
	private int qishi = random.nextInt(HOLE_COUNT);
	/**
	 * Chart rows in play order, indexed by the main timer's beat counter. It stays null if the
	 * chart could not be read.
	 */
	private List<ButtonContact> buttoncontacts;
	/**
	 * Scratch list of candidate cells for buttoncontectcheck. It is cleared after every pick, so
	 * it is empty on each entry.
	 */
	private ArrayList<Integer> qishiarr = new ArrayList<Integer>();
	/**
	 * Cells currently in use, as Integer indexes; a slide adds two entries. Removals use
	 * Integer.valueOf so that List.remove deletes by value rather than by position.
	 */
	private ArrayList<Integer> contectnum = new ArrayList<Integer>();
	/**
	 * Filled only when PublicData.buttoncheck is set, and printed by onCompletion.
	 */
	private ArrayList<Integer> buillianxian = new ArrayList<Integer>(); // 原始数据时记录连线位置
	private ArrayList<Integer> buillianxiantime = new ArrayList<Integer>(); // 原始数据时记录

	/**
	 * One sprite per health segment in left-to-right order, built by loadbar.
	 */
	private ArrayList<Sprite> barlist = new ArrayList<Sprite>();
	/**
	 * The 24 grid cells, indexed as described for COLUMN_COUNT. Every spawner and grader addresses
	 * cells through this list.
	 */
	private ArrayList<AnimatedSprite> buttonlist = new ArrayList<AnimatedSprite>();
	private Font mstrokeFont;
	private BitmapTextureAtlas mautoFont;
	private StrokeFont autoFont;
	private Text autotext;
	private BitmapTextureAtlas mcomboFont;
	private StrokeFont comboFont;
	private BitmapTextureAtlas mhitFont;
	private StrokeFont hitFont;
	private BitmapTextureAtlas mFont;
	private BitmapTextureAtlas mbad;
	private BitmapTextureAtlas mbar;
	private BitmapTextureAtlas mhide;
	private BitmapTextureAtlas mlianxian;
	private BitmapTextureAtlas mflash;
	private BitmapTextureAtlas mlightflash;
	private BitmapTextureAtlas mperfect;
	private BitmapTextureAtlas mgood;
	private BitmapTextureAtlas mgreat;

	private TiledTextureRegion goodTextureRegion;
	private TiledTextureRegion greatTextureRegion;
	private TiledTextureRegion buttonTextureRegion;
	private TiledTextureRegion missTextureRegion;
	private TiledTextureRegion perfectTextureRegion;
	private TiledTextureRegion badTextureRegion;
	private TiledTextureRegion lianxian0TextureRegion;
	private TiledTextureRegion lianxian1TextureRegion;
	private TextureRegion bloodTextureRegion;
	private TextureRegion pointTextureRegion;
	private TextureRegion continueTextureRegion;
	private TextureRegion exitTextureRegion;
	private TextureRegion bannerTextureRegion;
	private TextureRegion banner0TextureRegion;
	private TextureRegion lianxianTextureRegion;
	private TextureRegion slashTextureRegion; // 滑动线的划痕
	private TextureRegion moveTextureRegion;
	private TiledTextureRegion hideTextureRegion;
	/**
	 * Carrier entities attached to the HUD so that their timers run. Each one holds at most one
	 * pending delayed spawn for the second, third or fourth slot of a chart row; the timer clears
	 * a carrier before registering again, so a newer row replaces any spawn that has not fired
	 * yet.
	 */
	private Entity update2 = new Entity();
	private Entity update3 = new Entity();
	private Entity update4 = new Entity();
	/**
	 * Set when the chart runs out while canshowmenu is true. When the video ends, onCompletion
	 * shows the result screen if this is set and otherwise treats the round as broken.
	 */
	private boolean normalfinish = false;
	private VideoView videoView;
	private HUD hud;

	@Override
	protected void onSetContentView() {
		// The static slide-pair queues are emptied before the chart is read, so that pairs left
		// over from an earlier round cannot be consumed by this one.
		PublicData.lianxian.clear();
		PublicData.lianxiannum.clear();
		this.setContentView(R.layout.video);
		videoView = (VideoView) this.findViewById(R.id.videoView);
		// The video and the chart are looked up per song under external storage by
		// PublicData.musicID; the chart file name is taken from PublicData.mode.
		videoView.setVideoURI(Uri.parse(Environment.getExternalStorageDirectory()
				.getPath() + "/KGS/BBVP/mv" + PublicData.musicID +"/mv.km"));// 设置视频路径
		// The video's end drives the end of the round through onCompletion.
		videoView.setOnCompletionListener(this);
		File xml = new File(Environment.getExternalStorageDirectory()
				+ "/KGS/BBVP/mv"+PublicData.musicID+"/" + PublicData.mode + ".btm");
		// A chart that can't be read or parsed is deleted, to be downloaded again, and the round
		// goes back to the selection screen before it starts.
		try {
			FileInputStream inStream = new FileInputStream(xml);
			buttoncontacts = SaxBMPService.readXML(inStream);
		} catch (Exception e) {
			Toast.makeText(this, "Data error,Please re-check and re-download the data.", Toast.LENGTH_LONG).show();
			xml.delete();
			goback();
		}

		this.mRenderSurfaceView = (RenderSurfaceView) this
				.findViewById(R.id.xmllayoutexample_rendersurfaceview);
		/* Turn the alpha-channel on, be able to overlap the sceen. */
		this.mRenderSurfaceView.setZOrderOnTop(true);
		// RGBA 8888 with a 16-bit depth buffer and no stencil. Together with the translucent
		// holder format and the scene's zero-alpha background, this lets the video show through
		// wherever nothing is drawn.
		this.mRenderSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.mRenderSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// Uses the engine that onLoadEngine has already produced, so this method depends on
		// running after it.
		this.mRenderSurfaceView.setRenderer(mEngine);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.video;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.xmllayoutexample_rendersurfaceview;
	}

	@Override
	public void onLoadComplete() {
		// A one-shot timer 10 ms after loading completes. It unregisters itself on its first tick
		// and starts the video only when no pause happened in the meantime.
		this.mEngine.registerUpdateHandler(new TimerHandler(0.01f,
				new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						GamePlay.this.mEngine
								.unregisterUpdateHandler(pTimerHandler);
						if (paus == false) {
							videoView.start();
						}
					}
				}));
	}

	@Override
	public Engine onLoadEngine() {
		// The camera is a fixed 800 by 480 landscape view, and RatioResolutionPolicy scales it to
		// the screen while keeping that aspect ratio. Every coordinate in this class is in these
		// camera units.
		this.mBoundChaseCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		final Engine engine = new Engine(new EngineOptions(true,
				EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(
						CAMERA_WIDTH, CAMERA_HEIGHT), mBoundChaseCamera)
				.setNeedsMusic(true).setNeedsSound(true));

		try {
			// Multi-touch lets several cells and slides be handled at once. When it is missing, a
			// toast is shown and the engine keeps its default single-touch controller.
			if (MultiTouch.isSupported(this)) {
				engine.setTouchController(new MultiTouchController());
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
		return engine;
	}

	private static final int CAMERA_WIDTH = 800;
	private static final int CAMERA_HEIGHT = 480;

	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		return new FixedStepEngine(pEngineOptions, 20);
	}

	@Override
	public void onLoadResources() {
		ActivityStackControlUtil.add(this);
		// Every path given below is relative to the gfx/ asset folder, except the sources that are
		// built with an explicit "gfx/" prefix.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		MusicFactory.setAssetBasePath("mfx/");
		SoundFactory.setAssetBasePath("mfx/");
		// Each atlas below follows the same pattern: it is covered first by a transparent source
		// of the atlas's size at 0,0, and the image is then placed over it at 0,0. The button
		// sheet is cut into 10 by 5 = 50 tiles: tiles 0-18 and 19-37 are the two flip-in
		// animations, 38-49 the countdown, and 49 the idle frame.
		this.mflash = new BitmapTextureAtlas(2048, 1024,
				BitmapTexture.BitmapTextureFormat.RGBA_4444,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		IBitmapTextureAtlasSource onbutton = new AssetBitmapTextureAtlasSource(
				this, "gfx/button_" + PublicData.button + ".png");
		BitmapTextureAtlasTextureRegionFactory
				.createFromSource(
						this.mflash,
						new TransparentBitmapTextureAtlasSource(2048, 1024),
						0, 0);
		// The button sheet is chosen by PublicData.button, as are the broken and move images, so
		// each theme needs all three assets.
		this.buttonTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromSource(this.mflash, onbutton, 0, 0, 10, 5);

		this.mlightflash = new BitmapTextureAtlas(2048, 2048,
				BitmapTexture.BitmapTextureFormat.RGBA_4444,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		IBitmapTextureAtlasSource onmiss = new AssetBitmapTextureAtlasSource(
				this, "gfx/broken_" + PublicData.button + ".png");
		BitmapTextureAtlasTextureRegionFactory.createFromSource(
				this.mlightflash, new TransparentBitmapTextureAtlasSource(2048,
						2048), 0, 0);
		// Ten tiles in one row, played as frames 0-9 for every miss effect.
		this.missTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromSource(this.mlightflash, onmiss, 0, 0, 10, 1);
		this.mperfect = new BitmapTextureAtlas(2048, 2048,
				BitmapTexture.BitmapTextureFormat.RGBA_4444,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		IBitmapTextureAtlasSource onperfect = new AssetBitmapTextureAtlasSource(
				this, "gfx/perfect.png");
		BitmapTextureAtlasTextureRegionFactory.createFromSource(
				this.mperfect, new TransparentBitmapTextureAtlasSource(2048,
						2048), 0, 0);
		// The perfect, bad, good and great sheets are each played once, frame by frame, by
		// animate(50, false), so their tile counts set the length of each effect.
		this.perfectTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromSource(this.mperfect, onperfect, 0, 0, 6, 5);

		this.mbad = new BitmapTextureAtlas(2048, 1024,
				BitmapTexture.BitmapTextureFormat.RGBA_4444,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		IBitmapTextureAtlasSource onbed = new AssetBitmapTextureAtlasSource(
				this, "gfx/bad.png");
		BitmapTextureAtlasTextureRegionFactory.createFromSource(
				this.mbad, new TransparentBitmapTextureAtlasSource(2048, 1024),
				0, 0);
		this.badTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromSource(this.mbad, onbed, 0, 0, 6, 5);

		this.mgood = new BitmapTextureAtlas(2048, 2048,
				BitmapTexture.BitmapTextureFormat.RGBA_4444,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		IBitmapTextureAtlasSource ongood = new AssetBitmapTextureAtlasSource(
				this, "gfx/good.png");
		BitmapTextureAtlasTextureRegionFactory.createFromSource(
				this.mgood, new TransparentBitmapTextureAtlasSource(1024, 1024),
				0, 0);
		this.goodTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromSource(this.mgood, ongood, 0, 0, 5, 5);

		this.mgreat = new BitmapTextureAtlas(2048, 2048,
				BitmapTexture.BitmapTextureFormat.RGBA_4444,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		IBitmapTextureAtlasSource ongreat = new AssetBitmapTextureAtlasSource(
				this, "gfx/great.png");
		BitmapTextureAtlasTextureRegionFactory.createFromSource(
				this.mgreat, new TransparentBitmapTextureAtlasSource(1024, 1024),
				0, 0);
		this.greatTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromSource(this.mgreat, ongreat, 0, 0, 6, 5);

		this.mlianxian = new BitmapTextureAtlas(2048, 2048,
				BitmapTexture.BitmapTextureFormat.RGBA_4444,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		IBitmapTextureAtlasSource onlianxian0 = new AssetBitmapTextureAtlasSource(
				this, "gfx/lianxian0.png");
		IBitmapTextureAtlasSource onlianxian1 = new AssetBitmapTextureAtlasSource(
				this, "gfx/lianxian1.png");
		BitmapTextureAtlasTextureRegionFactory.createFromSource(
				this.mlianxian, new TransparentBitmapTextureAtlasSource(2048,
						2048), 0, 0);
		this.lianxian0TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromSource(this.mlianxian, onlianxian0, 0, 0, 5, 2);
		// The second slide-burst sheet is placed at y 238 in the same atlas, below the first, and
		// the two regions must not overlap.
		this.lianxian1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromSource(this.mlianxian, onlianxian1, 0, 238, 5,
						4);
		this.mhide = new BitmapTextureAtlas(256, 128,
				BitmapTexture.BitmapTextureFormat.RGBA_4444,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		IBitmapTextureAtlasSource onhide = new AssetBitmapTextureAtlasSource(
				this, "gfx/hidebutton.png");
		BitmapTextureAtlasTextureRegionFactory.createFromSource(
				this.mhide,
				new TransparentBitmapTextureAtlasSource(256, 128), 0, 0);
		// Two tiles: tile 1 is drawn while the HUD is shown and tile 0 while it is hidden.
		this.hideTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromSource(this.mhide, onhide, 0, 0, 2, 1);

		// Small images packed at fixed pixel offsets in one atlas. An image that grows may need
		// its neighbours' offsets moved.
		this.mbar = new BitmapTextureAtlas(2048, 2048,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.bannerTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mbar, this, "banner.png", 0, 0);
		this.banner0TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mbar, this, "banner0.png", 0, 26);
		this.bloodTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mbar, this, "blood.png", 47, 52);
		this.pointTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mbar, this, "point.png", 67, 52);
		this.continueTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mbar, this, "continue.png", 73, 52);
		this.exitTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mbar, this, "exit.png", 230, 52);
		this.lianxianTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mbar, this, "lianxian.png", 387, 52);
		this.slashTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mbar, this, "slash.png", 606, 52);
		this.moveTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mbar, this,
						"move_" + PublicData.button + ".png", 708, 52);
		
		// A 20 px bold white font used for the score and the song name; onLoadScene prepares the
		// digit glyphs in advance.
		this.mFont = new BitmapTextureAtlas(512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(this.mFont,
				new TransparentBitmapTextureAtlasSource(512, 512), 0, 0);
		this.mstrokeFont = new Font(this.mFont,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 20, true,
				Color.WHITE);

		this.mcomboFont = new BitmapTextureAtlas(512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(
				this.mcomboFont, new TransparentBitmapTextureAtlasSource(512,
						512), 0, 0);
		// Outlined fonts: 30 px for combo counts, 40 px for hit grades, and 200 px for the
		// autoplay watermark.
		this.comboFont = new StrokeFont(this.mcomboFont,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 30, true,
				Color.WHITE, 1.5f, Color.BLACK);

		this.mhitFont = new BitmapTextureAtlas(512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(this.mhitFont,
				new TransparentBitmapTextureAtlasSource(512, 512), 0, 0);
		this.hitFont = new StrokeFont(this.mhitFont, Typeface.create(
				Typeface.DEFAULT, Typeface.BOLD), 40, true, Color.WHITE, 2.0f,
				Color.BLACK);

		this.mautoFont = new BitmapTextureAtlas(512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(this.mautoFont,
				new TransparentBitmapTextureAtlasSource(512, 512), 0, 0);
		this.autoFont = new StrokeFont(this.mautoFont, Typeface.create(
				Typeface.DEFAULT, Typeface.BOLD), 200, true, Color.WHITE, 2.0f,
				Color.BLACK);
		// Only the atlases and fonts listed here are sent to the GPU, so a new atlas must be added
		// to this call as well.
		this.mEngine.getTextureManager().loadTextures(this.mflash, this.mbar,
				this.mFont, this.mlightflash, this.mperfect, this.mbad,
				this.mgood, this.mgreat, this.mcomboFont, this.mhitFont,
				this.mlianxian, this.mautoFont, this.mhide);
		this.mEngine.getFontManager().loadFonts(this.mstrokeFont,
				this.comboFont, this.hitFont, this.autoFont);
	}

	/**
	 * Interval of the main timer in seconds: 10 ms normally and 1 ms in timecheck mode, where the
	 * timer also steps beats itself by adding this value.
	 */
	private float timecheck = 0.01f;

	@Override
	public Scene onLoadScene() {
		this.mEngine.registerUpdateHandler(new FPSLogger());
		// Preparing the digits now means later score updates draw glyphs that are already in the
		// font texture.
		mstrokeFont.prepareLetters("1234567890".toCharArray());
		// The per-round counters are reset and hp is set to 400, which hpmin and hpmax follow.
		PublicData.combo = 0;
		PublicData.perfect = 0;
		PublicData.great = 0;
		PublicData.good = 0;
		PublicData.bad = 0;
		PublicData.miss = 0;
		PublicData.score = 0;
		PublicData.maxcombo = 0;
		PublicData.hp = 400;
		hpmin = PublicData.hp / 10;
		hpmax = PublicData.hp * 2;
		// A fully transparent background, so the video stays visible behind the game layer.
		_scene = new Scene();
		_scene.setBackground(new ColorBackground(0, 0, 0, 0.0f));
		// An opaque black pause menu, shown as a child scene of the HUD by the back key, the menu
		// key and onResumeGame.
		mMenuScene = new MenuScene(mBoundChaseCamera);
		mMenuScene.setBackground(new ColorBackground(0, 0, 0, 1f));
		this.createMenuScene();
		// With touch-area binding, the move and up events of a touch keep going to the area that
		// received the down event even after the finger leaves it, which the slide knobs depend
		// on.
		_scene.setOnAreaTouchTraversalFrontToBack();
		_scene.setTouchAreaBindingEnabled(true);
		// Cells, bars, slides and text all go on this HUD rather than on _scene; _scene holds only
		// the autoplay hide button. The HUD must exist before loadcube and loadbar attach to it.
		hud = new HUD();
		hud.setOnAreaTouchTraversalFrontToBack();
		hud.setTouchAreaBindingEnabled(true);
		mBoundChaseCamera.setHUD(hud);
		// loadbar divides by hpmin, so this call must come after hpmin is set above.
		this.loadcube();
		this.loadbar();
		// In timecheck mode beats are spaced by a fixed interval instead of by each row's delay,
		// and the video position is printed at every beat.
		if (PublicData.timecheck) {
			timecheck = 0.001f;
		} else {
			timecheck = 0.01f;
		}
		// A single modifier that fades banner0 from white at full alpha to black at zero alpha
		// over 0.2 s. It is reset and reused on every beat.
		final SequenceEntityModifier bannermodifier = new SequenceEntityModifier(
				new ParallelEntityModifier(new ColorModifier(0.2f, 1f, 0f, 1f,
						0f, 1f, 0f), new AlphaModifier(0.2f, 1f, 0f)));
		// The main loop. On every tick it redraws the health bar, fires the chart row at the
		// current beat once the video reaches it, and detects the end of the chart.
		this.mEngine.registerUpdateHandler(new TimerHandler(timecheck, true,
				new ITimerCallback() {
					// BPM is 60 / PublicData.beat minus 2 ms, and xiaojie is a quarter of it, used
					// as the delay step for a row's second to fourth slots. For 60 / beat = 0.5:
					// BPM = 0.498 and xiaojie = 0.1245 s, so those slots fire 0.1245, 0.249 and
					// 0.3735 s after the row.
					float timecontrel = 60 / PublicData.beat;
					int beat = 0;
					final float BPM = 60 / PublicData.beat - 0.002f;
					final float xiaojie = BPM / 4.0f;

					@Override
					public void onTimePassed(TimerHandler arg0) {
						// hp / hpmin - 1 is the index of the highest lit health segment, so this
						// fires when at most three segments remain. With hpmin 40, that means hp
						// below 160. The "warning" tag on bar 0 keeps the blink loops from being
						// registered again on every tick. Nothing clears that tag, so the
						// loops are set up at most once per session.
						if (PublicData.hp / hpmin - 1 <= 2
								&& barlist.get(0).getUserData() == null) {
							// Each of the three lowest segments loops forever through a 0.2 s fade
							// to black and transparent, then a 0.2 s return to its own colour,
							// which gives a 0.4 s blink.
							barlist.get(0).setUserData("warning");
							barlist.get(0).registerEntityModifier(
									new LoopEntityModifier(
											new SequenceEntityModifier(
													new ParallelEntityModifier(
															new ColorModifier(
																	0.2f,
																	bloodcolor[0][0],
																	0,
																	bloodcolor[0][1],
																	0,
																	bloodcolor[0][2],
																	0),
															new AlphaModifier(
																	0.2f, 1, 0)),
													new ParallelEntityModifier(
															new ColorModifier(
																	0.2f, 0,
																	bloodcolor[0][0],
																	0,
																	bloodcolor[0][1],
																	0,
																	bloodcolor[0][2]),
															new AlphaModifier(
																	0.2f, 0, 1)))));
							barlist.get(1).setUserData("warning");
							barlist.get(1).registerEntityModifier(
									new LoopEntityModifier(
											new SequenceEntityModifier(
													new ParallelEntityModifier(
															new ColorModifier(
																	0.2f,
																	bloodcolor[1][0],
																	0,
																	bloodcolor[1][1],
																	0,
																	bloodcolor[1][2],
																	0),
															new AlphaModifier(
																	0.2f, 1, 0)),
													new ParallelEntityModifier(
															new ColorModifier(
																	0.2f, 0,
																	bloodcolor[1][0],
																	0,
																	bloodcolor[1][1],
																	0,
																	bloodcolor[1][2]),
															new AlphaModifier(
																	0.2f, 0, 1)))));
							barlist.get(2).setUserData("warning");
							barlist.get(2).registerEntityModifier(
									new LoopEntityModifier(
											new SequenceEntityModifier(
													new ParallelEntityModifier(
															new ColorModifier(
																	0.2f,
																	bloodcolor[2][0],
																	0,
																	bloodcolor[2][1],
																	0,
																	bloodcolor[2][2],
																	0),
															new AlphaModifier(
																	0.2f, 1, 0)),
													new ParallelEntityModifier(
															new ColorModifier(
																	0.2f, 0,
																	bloodcolor[2][0],
																	0,
																	bloodcolor[2][1],
																	0,
																	bloodcolor[2][2]),
															new AlphaModifier(
																	0.2f, 0, 1)))));
						}
						// Segment i is shown when i <= hp / hpmin - 1. For hp 400 and hpmin 40,
						// segments 0-9 show; for hp 130, 130 / 40 - 1 = 2, so segments 0-2 show
						// and blink; at hpmax 800 all 20 show. Above three segments, blink
						// modifiers are removed and base colours restored on every tick.
						for (int i = 0; i < barlist.size(); i++) {
							if (i <= PublicData.hp / hpmin - 1) {
								if (PublicData.hp / hpmin - 1 > 2) {
									barlist.get(i).clearEntityModifiers();
									barlist.get(i).setColor(bloodcolor[i][0],
											bloodcolor[i][1], bloodcolor[i][2],
											1);
								}
								barlist.get(i).setVisible(true);
							} else {
								if (PublicData.hp / hpmin - 1 > 2) {
									barlist.get(i).clearEntityModifiers();
									barlist.get(i).setColor(bloodcolor[i][0],
											bloodcolor[i][1], bloodcolor[i][2],
											1);
								}
								barlist.get(i).setVisible(false);
							}
						}
						// Chart rows advance only while the video plays, so pausing the video also
						// freezes spawning.
						if (videoView.isPlaying()) {
							if (beat <= PublicData.ttb) {
								// Normal mode fires a row when the video position in milliseconds
								// reaches the row's delay plus PublicData.delay. Timecheck mode
								// fires when timecontrel has built up to BPM and the video is past
								// PublicData.start minus 900 ms.
								if ((!PublicData.timecheck && videoView
										.getCurrentPosition() >= buttoncontacts
										.get(beat).getdelay()
										+ PublicData.delay)
										|| (PublicData.timecheck
												&& timecontrel >= BPM && videoView
												.getCurrentPosition() >= PublicData.start - 900)) {
									if (PublicData.timecheck) {
										System.out.println(videoView
												.getCurrentPosition());
									}
									// Unregistering and resetting the modifier before registering
									// it again restarts the banner flash from its first frame on
									// every beat.
									banner0.unregisterEntityModifier(bannermodifier);
									bannermodifier.reset();
									banner0.registerEntityModifier(bannermodifier);
									// Slot 1 of the row. A matter value of -1 spawns nothing. An
									// id of 0 means a single cell: matter 99 lets
									// buttoncontectcheck choose it, and any other value names the
									// cell. A nonzero id means a slide. randommode replaces chart
									// cells with random ones.
									if (buttoncontacts.size() > 0
											&& buttoncontacts.get(beat)
													.getmatter1() != -1) {
										if (buttoncontacts.get(beat).getid0() == 0) {
											if (!PublicData.randommode) {
												if (buttoncontacts.get(beat)
														.getmatter1() != 99) {
													buttoncontect(buttoncontacts
															.get(beat)
															.getmatter1());
												} else {
													buttoncontectcheck();
												}
											} else {
												if (PublicData.buttoncheck) {
													buttoncontectcheck();
												} else {
													buttoncontectrandom();
												}
											}
										} else {
											// Slide path. Queued pairs are matched to this beat
											// through lianxiannum, whose entries are compared with
											// beat + 4.
											if (PublicData.buttoncheck) {
												buillianxiantime.add(beat + 4);
											}
											if (PublicData.lianxiannum.size() != 0) {
												while (PublicData.lianxiannum
														.size() != 0
														&& beat + 4 != PublicData.lianxiannum
																.get(0)) {
													// Pairs whose beat does not match are dropped from
													// the front, two indexes at a time, removing index 1
													// before 0 so that the second index is still valid.
													// Example: lianxiannum [3, 7], lianxian [a, b, c, d]
													// and beat 3 give beat + 4 = 7; 3 is dropped,
													// leaving [7] and [c, d].
													PublicData.lianxiannum
															.remove(0);
													PublicData.lianxian
															.remove(1);
													PublicData.lianxian
															.remove(0);
												}
											}
											if (PublicData.randommode) {
												randomlianxian();
											} else {
												if (buttoncontacts.get(beat)
														.getmatter1() != 99) {
													// The front pair runs from lianxian[0] to
													// lianxian[1]. Both cells are marked busy, and then
													// the pair and its beat entry are consumed.
													if (PublicData.lianxian
															.size() != 0) {
														loadlianxian(
																buttonlist.get(PublicData.lianxian
																		.get(0)),
																PublicData.lianxian
																		.get(0),
																PublicData.lianxian
																		.get(1));
														contectnum
																.add(PublicData.lianxian
																		.get(1));
														contectnum
																.add(PublicData.lianxian
																		.get(0));
														PublicData.lianxian
																.remove(1);
														PublicData.lianxian
																.remove(0);
														PublicData.lianxiannum
																.remove(0);
													} else {
														// An empty queue when the chart asks for a slide is
														// handled like an unreadable chart. The toast runs
														// on a new thread that prepares its own Looper,
														// because this callback runs on the engine's update
														// thread.
														new Thread() {
															public void run() {
																Looper.prepare();

																Toast toast = Toast
																		.makeText(
																				GamePlay.this,
																				"Data error,Please re-check and re-download the data.",
																				Toast.LENGTH_LONG);
																toast.setGravity(
																		Gravity.CENTER,
																		0, 0);
																toast.show();
																Looper.loop();
															}

														}.start();
														// The chart is deleted so that it has to be
														// downloaded again, and goback leaves the round.
														File f = new File(
																Environment
																		.getExternalStorageDirectory()
																		.getPath()
																		+ "/KGS/BBVP/mv"
																		+ PublicData.musicID
																		+ "/"
																		+ PublicData.mode
																		+ ".btm");
														f.delete();
														goback();
													}
												} else {
													randomlianxian();
												}
											}
										}
									}
									if (buttoncontacts.size() > 0
											&& buttoncontacts.get(beat)
													.getmatter2() != -1) {
										// Slot 2 is delayed by one xiaojie through update2. Its
										// matter value is copied to a final local so that the
										// timer callback keeps this row's value after beat has
										// moved on.
										update2.clearUpdateHandlers();
										final int matterCopy = buttoncontacts
												.get(beat).getmatter2();
										if (buttoncontacts.get(beat).getid1() == 0) {
											update2.registerUpdateHandler(new TimerHandler(
													xiaojie,
													new ITimerCallback() {
														@Override
														public void onTimePassed(
																TimerHandler arg0) {
															if (!PublicData.randommode) {
																if (matterCopy != 99) {
																	buttoncontect(matterCopy);
																} else {
																	buttoncontectcheck();
																}
															} else {
																if (PublicData.buttoncheck) {
																	buttoncontectcheck();
																} else {
																	buttoncontectrandom();
																}
															}
														}
													}));
										} else {
											// Pair trimming happens now, at the row's time, but
											// the pair is consumed only when the delayed timer
											// fires.
											if (PublicData.buttoncheck) {
												buillianxiantime.add(beat + 4);
											}
											if (PublicData.lianxiannum.size() != 0) {
												while (PublicData.lianxiannum
														.size() != 0
														&& beat + 4 != PublicData.lianxiannum
																.get(0)) {
													PublicData.lianxiannum
															.remove(0);
													PublicData.lianxian
															.remove(1);
													PublicData.lianxian
															.remove(0);
												}
											}
											update2.registerUpdateHandler(new TimerHandler(
													xiaojie,
													new ITimerCallback() {
														@Override
														public void onTimePassed(
																TimerHandler arg0) {
															if (PublicData.randommode) {
																randomlianxian();
															} else {
																if (matterCopy != 99) {
																	if (PublicData.lianxian
																			.size() != 0) {
																		loadlianxian(
																				buttonlist
																						.get(PublicData.lianxian
																								.get(0)),
																				PublicData.lianxian
																						.get(0),
																				PublicData.lianxian
																						.get(1));
																		contectnum
																				.add(PublicData.lianxian
																						.get(1));
																		contectnum
																				.add(PublicData.lianxian
																						.get(0));
																		PublicData.lianxian
																				.remove(1);
																		PublicData.lianxian
																				.remove(0);
																		PublicData.lianxiannum
																				.remove(0);
																	} else {
																		new Thread() {
																			public void run() {
																				Looper.prepare();
																				Toast toast = Toast
																						.makeText(
																								GamePlay.this,
																								"Data error,Please re-check and re-download the data.",
																								Toast.LENGTH_LONG);
																				toast.setGravity(
																						Gravity.CENTER,
																						0,
																						0);
																				toast.show();
																				Looper.loop();
																			}

																		}.start();
																		File f = new File(
																				Environment
																						.getExternalStorageDirectory()
																						.getPath()
																						+ "/KGS/BBVP/mv"
																						+ PublicData.musicID
																						+ "/"
																						+ PublicData.mode
																						+ ".btm");
																		f.delete();
																		goback();
																	}
																} else {
																	randomlianxian();
																}
															}
														}
													}));
										}
									}
									if (buttoncontacts.size() > 0
											&& buttoncontacts.get(beat)
													.getmatter3() != -1) {
										// Slot 3 works the same way as slot 2, but through update3
										// and with a delay of two xiaojie.
										update3.clearUpdateHandlers();
										final int matterCopy = buttoncontacts
												.get(beat).getmatter3();
										if (buttoncontacts.get(beat).getid2() == 0) {
											update3.registerUpdateHandler(new TimerHandler(
													xiaojie * 2,
													new ITimerCallback() {
														@Override
														public void onTimePassed(
																TimerHandler arg0) {
															if (!PublicData.randommode) {
																if (matterCopy != 99) {
																	buttoncontect(matterCopy);
																} else {
																	buttoncontectcheck();
																}
															} else {
																if (PublicData.buttoncheck) {
																	buttoncontectcheck();
																} else {
																	buttoncontectrandom();
																}
															}
														}
													}));
										} else {
											if (PublicData.buttoncheck) {
												buillianxiantime.add(beat + 4);
											}
											if (PublicData.lianxiannum.size() != 0) {
												while (PublicData.lianxiannum
														.size() != 0
														&& beat + 4 != PublicData.lianxiannum
																.get(0)) {
													PublicData.lianxiannum
															.remove(0);
													PublicData.lianxian
															.remove(1);
													PublicData.lianxian
															.remove(0);
												}
											}
											update3.registerUpdateHandler(new TimerHandler(
													xiaojie * 2,
													new ITimerCallback() {
														@Override
														public void onTimePassed(
																TimerHandler arg0) {
															if (PublicData.randommode) {
																randomlianxian();
															} else {
																if (matterCopy != 99) {
																	if (PublicData.lianxian
																			.size() != 0) {
																		loadlianxian(
																				buttonlist
																						.get(PublicData.lianxian
																								.get(0)),
																				PublicData.lianxian
																						.get(0),
																				PublicData.lianxian
																						.get(1));
																		contectnum
																				.add(PublicData.lianxian
																						.get(1));
																		contectnum
																				.add(PublicData.lianxian
																						.get(0));
																		PublicData.lianxian
																				.remove(1);
																		PublicData.lianxian
																				.remove(0);
																		PublicData.lianxiannum
																				.remove(0);
																	} else {
																		new Thread() {
																			public void run() {
																				Looper.prepare();
																				Toast toast = Toast
																						.makeText(
																								GamePlay.this,
																								"Data error,Please re-check and re-download the data.",
																								Toast.LENGTH_LONG);
																				toast.setGravity(
																						Gravity.CENTER,
																						0,
																						0);
																				toast.show();
																				Looper.loop();
																			}

																		}.start();
																		File f = new File(
																				Environment
																						.getExternalStorageDirectory()
																						.getPath()
																						+ "/KGS/BBVP/mv"
																						+ PublicData.musicID
																						+ "/"
																						+ PublicData.mode
																						+ ".btm");
																		f.delete();
																		goback();
																	}
																} else {
																	randomlianxian();
																}
															}
														}
													}));
										}
									}
									if (buttoncontacts.size() > 0
											&& buttoncontacts.get(beat)
													.getmatter4() != -1) {
										// Slot 4 works the same way as slot 2, but through update4
										// and with a delay of three xiaojie.
										update4.clearUpdateHandlers();
										final int matterCopy = buttoncontacts
												.get(beat).getmatter4();
										if (buttoncontacts.get(beat).getid3() == 0) {
											update4.registerUpdateHandler(new TimerHandler(
													xiaojie * 3,
													new ITimerCallback() {
														@Override
														public void onTimePassed(
																TimerHandler arg0) {
															if (!PublicData.randommode) {
																if (matterCopy != 99) {
																	buttoncontect(matterCopy);
																} else {
																	buttoncontectcheck();
																}
															} else {
																if (PublicData.buttoncheck) {
																	buttoncontectcheck();
																} else {
																	buttoncontectrandom();
																}
															}
														}
													}));
										} else {
											if (PublicData.buttoncheck) {
												buillianxiantime.add(beat + 4);
											}
											if (PublicData.lianxiannum.size() != 0) {
												while (PublicData.lianxiannum
														.size() != 0
														&& beat + 4 != PublicData.lianxiannum
																.get(0)) {
													PublicData.lianxiannum
															.remove(0);
													PublicData.lianxian
															.remove(1);
													PublicData.lianxian
															.remove(0);
												}
											}
											update4.registerUpdateHandler(new TimerHandler(
													xiaojie * 3,
													new ITimerCallback() {
														@Override
														public void onTimePassed(
																TimerHandler arg0) {
															if (PublicData.randommode) {
																randomlianxian();
															} else {
																if (matterCopy != 99) {
																	if (PublicData.lianxian
																			.size() != 0) {
																		loadlianxian(
																				buttonlist
																						.get(PublicData.lianxian
																								.get(0)),
																				PublicData.lianxian
																						.get(0),
																				PublicData.lianxian
																						.get(1));
																		contectnum
																				.add(PublicData.lianxian
																						.get(1));
																		contectnum
																				.add(PublicData.lianxian
																						.get(0));
																		PublicData.lianxian
																				.remove(1);
																		PublicData.lianxian
																				.remove(0);
																		PublicData.lianxiannum
																				.remove(0);
																	} else {
																		new Thread() {
																			public void run() {
																				Looper.prepare();
																				Toast toast = Toast
																						.makeText(
																								GamePlay.this,
																								"Data error,Please re-check and re-download the data.",
																								Toast.LENGTH_LONG);
																				toast.setGravity(
																						Gravity.CENTER,
																						0,
																						0);
																				toast.show();
																				Looper.loop();
																			}

																		}.start();
																		File f = new File(
																				Environment
																						.getExternalStorageDirectory()
																						.getPath()
																						+ "/KGS/BBVP/mv"
																						+ PublicData.musicID
																						+ "/"
																						+ PublicData.mode
																						+ ".btm");
																		f.delete();
																		goback();
																	}
																} else {
																	randomlianxian();
																}
															}
														}
													}));
										}
									}
									// Restarting the timecheck accumulator and moving to the next
									// row ensure that each row fires exactly once.
									timecontrel = 0;
									beat++;

								} else if (PublicData.timecheck) {
									timecontrel += timecheck;
								}
							}
						}
						// The chart is over when beat reaches PublicData.ttb or a row's delay is
						// at least 799999. The short-circuit evaluates get(beat) only while beat
						// is below ttb. Clearing canshowmenu here makes the flag flip only once
						// and also stops the back key from opening the menu.
						if (beat >= PublicData.ttb
								|| buttoncontacts.get(beat).getdelay() >= 799999) {
							if (canshowmenu) {
								canshowmenu = false;
								normalfinish = true;
							}
						}
					}
				}));
		// The carriers must be attached to the HUD, or the delayed slot timers registered on them
		// would never tick.
		hud.attachChild(update2);
		hud.attachChild(update3);
		hud.attachChild(update4);
		// In autoplay a corner button toggles the whole HUD. It starts on tile 1 with the HUD
		// shown, and each release swaps the tile and the visibility together.
		if (PublicData.autoplay) {
			hide = new AnimatedSprite(0, CAMERA_HEIGHT
					- hideTextureRegion.getHeight(), this.hideTextureRegion) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						this.setScale(0.9f);
						break;
					case TouchEvent.ACTION_UP:
						this.setScale(1);
						if (hide.getCurrentTileIndex() == 1) {
							hide.setCurrentTileIndex(0);
							hud.setVisible(false);
						} else if (hide.getCurrentTileIndex() == 0) {
							hide.setCurrentTileIndex(1);
							hud.setVisible(true);
						}
						break;
					default:
						break;
					}
					return true;
				}
			};
			hide.setCurrentTileIndex(1);
			_scene.attachChild(hide);
			_scene.registerTouchArea(hide);
		}
		return _scene;
	}

	private AnimatedSprite hide;

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// When the video ends before the chart has finished, the video file is deleted and the
		// round goes back to the selection screen. Otherwise the result screen opens with
		// PublicData.gameover false, which separates it from the hp-zero path that sets gameover
		// true.
		if (PublicData.autoplay == false) {
			if (!normalfinish) {
				File f = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/KGS/BBVP/mv" + PublicData.musicID + "/mv.km");
				f.delete();
				this.goback();
			} else {
				PublicData.gameover = false;
				canshowmenu = false;
				this.gameover();
			}
		} else {
			this.goback();
		}
		// Debug output of the slide pairs and their beats recorded while PublicData.buttoncheck
		// was set.
		if (PublicData.buttoncheck) {
			System.out.println("滑动");
			for (int i : buillianxian) {
				System.out.println(i);
			}
			System.out.println("时间点");
			for (int p : buillianxiantime) {
				System.out.println(p);
			}
		}
	}

	/**
	 * Builds the 24 cells and their touch areas. Cells start hidden on idle tile 49 and are only
	 * revealed by loadupdate.
	 */
	private void loadcube() {
		for (int i = 0; i < HOLE_COUNT; ++i) {
			int y = i / COLUMN_COUNT;
			int x = i % COLUMN_COUNT;

			// Cells sit on a 110 px pitch from (55, 15). For example, i = 8 gives row 1, column 2,
			// so the cell is at (275, 125).
			final AnimatedSprite cube = new AnimatedSprite(x * 110 + 55,
					y * 110 + 15, this.buttonTextureRegion.deepCopy());

			// Rotation and scale are centred so that the flip animations turn the cell in place.
			cube.setRotationCenter(cube.getWidth() / 2, cube.getHeight() / 2);
			cube.setScaleCenter(cube.getWidth() / 2, cube.getHeight() / 2);
			cube.setCurrentTileIndex(49);
			cube.setZIndex(1);
			cube.setVisible(false);
			final int num = i;
			buttonlist.add(cube);
			hud.attachChild(cube);
			// A 110 by 110 touch area offset 16 px into the cell. It is registered on the HUD but
			// never attached, so it only catches touches.
			final Rectangle cuber = new Rectangle(cube.getX() + 16,
					cube.getY() + 16, 110, 110) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						// A tap is graded only while the cell's animation runs, in manual play.
						// Tiles 42-44 count as perfect, 41 or 45 as great, and 40 or 46 as good;
						// any other tile, including the flip-in frames, counts as bad. At 100 ms
						// per countdown frame the perfect window is 300 ms.
						if (!PublicData.autoplay && isVisible()
								&& cube.isAnimationRunning()) {
							if (cube.getCurrentTileIndex() >= 42
									&& cube.getCurrentTileIndex() <= 44) {

								perfect(cube, num);
								// Stopping the animation keeps the countdown listener from
								// running, so a graded cell is never also counted as a miss. The
								// flips are reset and the cell is hidden for its next use.
								cube.stopAnimation();
								cube.setFlippedHorizontal(false);
								cube.setFlippedVertical(false);
								cube.clearUpdateHandlers();
								cube.setVisible(false);
							} else if (cube.getCurrentTileIndex() == 41
									|| cube.getCurrentTileIndex() == 45) {
								great(cube, num);
								cube.stopAnimation();
								cube.setFlippedHorizontal(false);
								cube.setFlippedVertical(false);
								cube.clearUpdateHandlers();
								cube.setVisible(false);
							} else if (cube.getCurrentTileIndex() == 40
									|| cube.getCurrentTileIndex() == 46) {
								good(cube, num);
								cube.stopAnimation();
								cube.setFlippedHorizontal(false);
								cube.setFlippedVertical(false);
								cube.clearUpdateHandlers();
								cube.setVisible(false);
							} else {
								bad(cube, num);
								cube.stopAnimation();
								cube.setFlippedHorizontal(false);
								cube.setFlippedVertical(false);
								cube.clearUpdateHandlers();
								cube.setVisible(false);
							}
						}
						break;
					case TouchEvent.ACTION_UP:
						break;
					default:
						break;
					}
					return true;
				}
			};
			// The touch area is registered on the HUD, where touches for the cells arrive.
			hud.registerTouchArea(cuber);
		}
		// Sorting applies the z-indexes that were just set.
		hud.sortChildren();
	}

	/**
	 * Builds the HUD chrome: the health bar, score, song title, banners, progress marker and, in
	 * autoplay, the watermark. canshowmenu is set at the end so that the back key can open the
	 * menu.
	 */
	private void loadbar() {
		float x = 5;
		// Segments start at x 5 and step 8.7 px, so the last one sits at 5 + 19 × 8.7 = 170.3.
		for (int i = 0; i < 20; i++) {
			Sprite blood = new Sprite(x, 2.8f, this.bloodTextureRegion
					.deepCopy());
			blood.setZIndex(2);
			blood.setColor(bloodcolor[i][0], bloodcolor[i][1], bloodcolor[i][2]);
			barlist.add(blood);
			// The same rule as in the bar loop: at hp 400 and hpmin 40, segments 10-19 start
			// hidden.
			if (i > PublicData.hp / hpmin - 1) {
				blood.setVisible(false);
			}
			hud.attachChild(blood);
			x += 8.7;
		}
		this.scoretext = new ChangeableText(0, 0, this.mstrokeFont,
				String.valueOf(PublicData.score), HorizontalAlign.CENTER, 9);
		// Right-aligned with a 10 px margin, then repeated after every score change.
		this.scoretext.setPosition(CAMERA_WIDTH - this.scoretext.getWidth()
				- 10, -3);
		this.scoretext.setZIndex(5);
		hud.attachChild(scoretext);
		ChangeableText name = new ChangeableText(0, 0, this.mstrokeFont,
				PublicData.musicname.get(PublicData.musicID),
				HorizontalAlign.CENTER, 50);
		name.setPosition(CAMERA_WIDTH / 2 - name.getWidth() / 2, -3);
		name.setScaleCenter(name.getWidth() / 2, name.getHeight() / 2);
		// Long titles are scaled about their centre to fit 205 px; a 410 px title gets scale 0.5.
		if (name.getWidth() > 205) {
			name.setScale(205f / name.getWidth());
		} else {
			name.setScale(1f);
		}
		name.setZIndex(5);
		hud.attachChild(name);
		Sprite banner = new Sprite(0, 0, bannerTextureRegion);
		banner.setZIndex(4);
		hud.attachChild(banner);
		banner0 = new Sprite(0, 0, banner0TextureRegion);
		banner0.setZIndex(4);
		// Starts fully transparent, so it is seen only while bannermodifier flashes it on a beat.
		banner0.setColor(0, 0, 0, 0);
		hud.attachChild(banner0);

		point = new Sprite(295, 18, pointTextureRegion);
		point.setZIndex(5);
		hud.attachChild(point);
		// Every 100 ms the marker moves to 295 + 205 × position / duration. Halfway through the
		// video it sits at 397.5.
		point.registerUpdateHandler(new TimerHandler(0.1f, true,
				new ITimerCallback() {
					float jiacheng = 0;
					float postion = 205f * jiacheng;

					@Override
					public void onTimePassed(TimerHandler arg0) {
						if (videoView.isPlaying()) {
							jiacheng = (float) videoView
									.getCurrentPosition()
									/ (float) videoView.getDuration();
							postion = 205f * jiacheng;
							point.setPosition(295 + postion,
									point.getY());
						}
					}
				}));

		canshowmenu = true;

		if (PublicData.autoplay) {
			this.autotext = new Text(0, 0, this.autoFont, "AUTO\nPLAY");
			autotext.setZIndex(0);
			autotext.setColor(0.3f, 0.3f, 0.3f, 0.3f);
			autotext.setPosition(
					CAMERA_WIDTH / 2 - this.autotext.getWidth() / 2,
					CAMERA_HEIGHT / 2 - this.autotext.getHeight() / 2);
			hud.attachChild(autotext);
		}
		hud.sortChildren();
	}

	/**
	 * Index into qishiarr of the last pick, kept between calls.
	 */
	private int buttoncontrel;

	/**
	 * Picks the next single cell near qishi, marks it busy and reveals it. It tries free
	 * neighbours at offsets ±1, ±5, ±6 and ±7 whose sprites overlap the current cell; then free
	 * cells at ±2, ±4, ±8 and ±12 without that check; then any free cell. For qishi 7 the first
	 * set is 8, 12, 13, 14, 6, 2, 1 and 0.
	 */
	private void buttoncontectcheck() {
		if (qishiarr.size() == 0) {
			// Bounds checks keep each index inside 0-23, and collidesWith drops indexes that only
			// wrap around a row end, such as 5 and 6, whose sprites sit at opposite sides of
			// different rows.
			if (qishi + 1 <= 23 && !contectnum.contains(qishi + 1)
					&& buttonlist.get(qishi).collidesWith(
							buttonlist.get(qishi + 1))) {
				qishiarr.add(qishi + 1);
			}
			if (qishi + 5 <= 23 && !contectnum.contains(qishi + 5)
					&& buttonlist.get(qishi).collidesWith(
							buttonlist.get(qishi + 5))) {
				qishiarr.add(qishi + 5);
			}
			if (qishi + 6 <= 23 && !contectnum.contains(qishi + 6)
					&& buttonlist.get(qishi).collidesWith(
							buttonlist.get(qishi + 6))) {
				qishiarr.add(qishi + 6);
			}
			if (qishi + 7 <= 23 && !contectnum.contains(qishi + 7)
					&& buttonlist.get(qishi).collidesWith(
							buttonlist.get(qishi + 7))) {
				qishiarr.add(qishi + 7);
			}
			if (qishi - 1 >= 0 && !contectnum.contains(qishi - 1)
					&& buttonlist.get(qishi).collidesWith(
							buttonlist.get(qishi - 1))) {
				qishiarr.add(qishi - 1);
			}
			if (qishi - 5 >= 0 && !contectnum.contains(qishi - 5)
					&& buttonlist.get(qishi).collidesWith(
							buttonlist.get(qishi - 5))) {
				qishiarr.add(qishi - 5);
			}
			if (qishi - 6 >= 0 && !contectnum.contains(qishi - 6)
					&& buttonlist.get(qishi).collidesWith(
							buttonlist.get(qishi - 6))) {
				qishiarr.add(qishi - 6);
			}
			if (qishi - 7 >= 0 && !contectnum.contains(qishi - 7)
					&& buttonlist.get(qishi).collidesWith(
							buttonlist.get(qishi - 7))) {
				qishiarr.add(qishi - 7);
			}
			// This fallback runs only when no overlapping neighbour is free.
			if (qishiarr.size() == 0) {
				if (qishi + 2 <= 23 && !contectnum.contains(qishi + 2)) {
					qishiarr.add(qishi + 2);
				}
				if (qishi + 4 <= 23 && !contectnum.contains(qishi + 4)) {
					qishiarr.add(qishi + 4);
				}
				if (qishi + 8 <= 23 && !contectnum.contains(qishi + 8)) {
					qishiarr.add(qishi + 8);
				}
				if (qishi + 12 <= 23 && !contectnum.contains(qishi + 12)) {
					qishiarr.add(qishi + 12);
				}
				if (qishi - 2 >= 0 && !contectnum.contains(qishi - 2)) {
					qishiarr.add(qishi - 2);
				}
				if (qishi - 4 >= 0 && !contectnum.contains(qishi - 4)) {
					qishiarr.add(qishi - 4);
				}
				if (qishi - 8 >= 0 && !contectnum.contains(qishi - 8)) {
					qishiarr.add(qishi - 8);
				}
				if (qishi - 12 >= 0 && !contectnum.contains(qishi - 12)) {
					qishiarr.add(qishi - 12);
				}
				// The last fallback considers every free cell, so a candidate is missing only when
				// all cells are busy.
				if (qishiarr.size() == 0) {
					for (int i = 0; i < buttonlist.size(); i++) {
						if (!contectnum.contains(i)) {
							qishiarr.add(i);
						}
					}
				}
			}
		}
		// The chosen cell becomes the new centre for the next search.
		if (qishiarr.size() != 0) {
			buttoncontrel = random.nextInt(qishiarr.size());
			int q = qishiarr.get(buttoncontrel);
			qishi = q;
			contectnum.add(q);
			loadupdate(q);
			qishiarr.clear();
		} else if (contectnum.size() < buttonlist.size()) {
			// The retry runs only while at least one cell is free. When all 24 are busy, the call
			// spawns nothing.
			buttoncontectcheck();
		}
	}

	/**
	 * Draws random indexes until one is neither busy nor holding user data, then marks it busy and
	 * reveals it.
	 */
	private void buttoncontectrandom() {
		int buttoncontrel = random.nextInt(buttonlist.size());
		if (!contectnum.contains(buttoncontrel)
				&& buttonlist.get(buttoncontrel).getUserData() == null) {
			contectnum.add(buttoncontrel);
			loadupdate(buttoncontrel);
		} else {
			buttoncontectrandom();
		}
	}

	/**
	 * Reveals the cell the chart names, without checking contectnum.
	 */
	private void buttoncontect(int pint) {
		contectnum.add(pint);
		loadupdate(pint);
	}

	/**
	 * Chooses a random slide. Direction 0 goes right (+1), 1 left (-1), 2 down (+6) and 3 up (-6).
	 * Both cells must be free and their sprites must overlap, which rejects pairs that wrap around
	 * a row end; otherwise it draws again.
	 */
	private void randomlianxian() {
		int arrow = random.nextInt(4);
		int lianxian1 = random.nextInt(buttonlist.size());
		if (arrow == 0 && lianxian1 + 1 <= 23
				&& !contectnum.contains(lianxian1)
				&& !contectnum.contains(lianxian1 + 1)
				&& buttonlist.get(lianxian1).collidesWith(
						buttonlist.get(lianxian1 + 1))) {
			contectnum.add(lianxian1);
			contectnum.add(lianxian1 + 1);
			loadlianxian(buttonlist.get(lianxian1), lianxian1, lianxian1 + 1);
		} else if (arrow == 1 && lianxian1 - 1 >= 0
				&& !contectnum.contains(lianxian1)
				&& !contectnum.contains(lianxian1 - 1)
				&& buttonlist.get(lianxian1).collidesWith(
						buttonlist.get(lianxian1 - 1))) {
			contectnum.add(lianxian1);
			contectnum.add(lianxian1 - 1);
			loadlianxian(buttonlist.get(lianxian1), lianxian1, lianxian1 - 1);
		} else if (arrow == 2 && lianxian1 + 6 <= 23
				&& !contectnum.contains(lianxian1)
				&& !contectnum.contains(lianxian1 + 6)
				&& buttonlist.get(lianxian1).collidesWith(
						buttonlist.get(lianxian1 + 6))) {
			contectnum.add(lianxian1);
			contectnum.add(lianxian1 + 6);
			loadlianxian(buttonlist.get(lianxian1), lianxian1, lianxian1 + 6);
		} else if (arrow == 3 && lianxian1 - 6 >= 0
				&& !contectnum.contains(lianxian1)
				&& !contectnum.contains(lianxian1 - 6)
				&& buttonlist.get(lianxian1).collidesWith(
						buttonlist.get(lianxian1 - 6))) {
			contectnum.add(lianxian1);
			contectnum.add(lianxian1 - 6);
			loadlianxian(buttonlist.get(lianxian1), lianxian1, lianxian1 - 6);
		} else {
			randomlianxian();
		}
	}

	/**
	 * Reveals cell pint and runs its animations. A 19-frame flip-in at 25 ms each (475 ms), on a
	 * random axis and direction, is followed by the countdown. Each frame-duration array must hold
	 * one entry per frame from first to last: 19 for 0-18 and 19-37, 12 for 38-49, 6 for 38-43.
	 */
	private void loadupdate(final int pint) {
		final int axis = random.nextInt(2);// 旋转轴X轴或Y轴 0为X 1为Y
		final int flip = random.nextInt(2);// 旋转轴的方向
		if (PublicData.buttoncheck) {
			System.out.println(pint);
		}
		// Rotation and visibility are reset, because a cell is reused after earlier hits and
		// misses.
		buttonlist.get(pint).setRotation(0);
		buttonlist.get(pint).setVisible(true);
		if (axis == 0) {
			if (flip == 0) {
				buttonlist.get(pint).setFlippedHorizontal(false);
			} else {
				buttonlist.get(pint).setFlippedHorizontal(true);
			}
			buttonlist.get(pint).animate(
					new long[] { 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25,
							25, 25, 25, 25, 25, 25, 25, 25 },
					0,
					18,
					0,
					new AnimatedSprite.IAnimationListener() {
						@Override
						public void onAnimationEnd(
								AnimatedSprite pAnimatedSprite) {
							buttonlist.get(pint).setFlippedHorizontal(false);
							buttonlist.get(pint).setFlippedVertical(false);
							// In manual play the countdown runs tiles 38-49 at 100 ms each, 1.2 s
							// in all. It finishes only if no tap stopped it, and that counts as a
							// miss.
							if (!PublicData.autoplay) {
								buttonlist.get(pint).animate(
										new long[] { 100, 100, 100, 100, 100,
												100, 100, 100, 100, 100, 100,
												100 }, 38, 49, 0,
										new AnimatedSprite.IAnimationListener() {
											@Override
											public void onAnimationEnd(
													AnimatedSprite pAnimatedSprite) {
												// A miss costs PublicData.missblood hp and resets
												// the combo. At zero hp the round ends unless
												// PublicData.debug is set; for example, hp 30 and
												// missblood 40 leave hp at 0.
												if (buttonlist.get(pint)
														.getUserData() == null) {
													buttonlist.get(pint)
															.setVisible(false);
													if (PublicData.hp
															- PublicData.missblood > 0) {
														PublicData.hp = PublicData.hp
																- PublicData.missblood;
													} else {
														PublicData.hp = 0;
														if (!PublicData.debug) {
															PublicData.gameover = true;
															canshowmenu = false;
															gameover();
														}
													}
													PublicData.combo = 0;
													PublicData.miss++;
													final AnimatedSprite glass = new AnimatedSprite(
															0,
															0,
															missTextureRegion
																	.deepCopy());
													// The broken-glass effect is centred on the cell,
													// shifted 3 px right and 11 px down. It fades to
													// black and transparent over 1 s while its 10 frames
													// play, also 1 s.
													float x = buttonlist.get(
															pint).getX();
													float glassX = 3 + x
															- glass.getWidth()
															/ 2
															+ buttonlist
																	.get(pint)
																	.getWidth()
															/ 2;
													float y = buttonlist
															.get(pint).getY();
													float glassY = buttonlist
															.get(pint)
															.getHeight()
															/ 2
															+ 11
															+ y
															- glass.getHeight()
															/ 2;
													glass.setPosition(glassX,
															glassY);
													glass.animate(
															new long[] { 100,
																	100, 100,
																	100, 100,
																	100, 100,
																	100, 100,
																	100 },
															0,
															9,
															0,
															new AnimatedSprite.IAnimationListener() {
																@Override
																public void onAnimationEnd(
																		AnimatedSprite pAnimatedSprite) {
																	// Freeing the cell and detaching the glass are
																	// deferred to the update thread, because this
																	// listener runs inside the glass's own update. The
																	// cell becomes available again only after the effect
																	// ends.
																	GamePlay.this.mEngine
																			.runOnUpdateThread(new Runnable() {
																				@Override
																				public void run() {
																					contectnum
																							.remove(Integer
																									.valueOf(pint));
																					if (glass != null) {
																						glass.detachSelf();
																						glass.setIgnoreUpdate(true);
																					}
																				}
																			});
																}
															});
													glass.registerEntityModifier(new ParallelEntityModifier(
															new ColorModifier(
																	1f, 1f, 0f,
																	1f, 0f, 1f,
																	0f,
																	EaseQuartIn
																			.getInstance()),
															new AlphaModifier(
																	1f, 1f, 0f,
																	EaseQuartIn
																			.getInstance())));
													glass.setZIndex(2);
													hud.attachChild(glass);
												}
												hud.sortChildren();
											}
										});
							} else {
								// In autoplay the countdown stops at tile 43, inside the perfect
								// band, and perfect is awarded directly, so autoplay never misses
								// a single cell.
								buttonlist.get(pint).animate(
										new long[] { 100, 100, 100, 100, 100,
												100 }, 38, 43, 0,
										new AnimatedSprite.IAnimationListener() {
											@Override
											public void onAnimationEnd(
													AnimatedSprite pAnimatedSprite) {
												if (buttonlist.get(pint)
														.getUserData() == null) {
													buttonlist.get(pint)
															.setVisible(false);
													buttonlist.get(pint)
															.setCurrentTileIndex(
																	49);
													buttonlist.get(pint)
															.clearUpdateHandlers();
													perfect(buttonlist.get(pint),
															pint);
												}
												hud.sortChildren();
											}
										});
							}
						}
					});
		} else {
			// The vertical flip-in uses tiles 19-37; the rest of this branch repeats the
			// horizontal one.
			if (flip == 0) {
				buttonlist.get(pint).setFlippedVertical(false);
			} else {
				buttonlist.get(pint).setFlippedVertical(true);
			}
			buttonlist.get(pint).animate(
					new long[] { 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25,
							25, 25, 25, 25, 25, 25, 25, 25 },
					19,
					37,
					0,
					new AnimatedSprite.IAnimationListener() {
						@Override
						public void onAnimationEnd(
								AnimatedSprite pAnimatedSprite) {
							buttonlist.get(pint).setFlippedHorizontal(false);
							buttonlist.get(pint).setFlippedVertical(false);
							if (!PublicData.autoplay) {
								buttonlist
										.get(pint)
										.animate(
												new long[] { 100, 100, 100,
														100, 100, 100, 100,
														100, 100, 100, 100,
														100 },
												38,
												49,
												0,
												new AnimatedSprite.IAnimationListener() {
													@Override
													public void onAnimationEnd(
															AnimatedSprite pAnimatedSprite) {
														if (buttonlist
																.get(pint)
																.getUserData() == null) {
															buttonlist.get(pint)
																	.setVisible(
																			false);
															if (PublicData.hp
																	- PublicData.missblood > 0) {
																PublicData.hp = PublicData.hp
																		- PublicData.missblood;
															} else {
																PublicData.hp = 0;
																if (!PublicData.debug) {
																	PublicData.gameover = true;
																	canshowmenu = false;
																	gameover();
																}
															}
															PublicData.combo = 0;
															PublicData.miss++;
															final AnimatedSprite glass = new AnimatedSprite(
																	0,
																	0,
																	missTextureRegion
																			.deepCopy());
															float x = buttonlist
																	.get(pint)
																	.getX();
															float glassX = 3
																	+ x
																	- glass.getWidth()
																	/ 2
																	+ buttonlist
																			.get(pint)
																			.getWidth()
																	/ 2;
															float y = buttonlist
																	.get(pint)
																	.getY();
															float glassY = buttonlist
																	.get(pint)
																	.getHeight()
																	/ 2
																	+ 11
																	+ y
																	- glass.getHeight()
																	/ 2;
															glass.setPosition(
																	glassX,
																	glassY);
															glass.animate(
																	new long[] {
																			100,
																			100,
																			100,
																			100,
																			100,
																			100,
																			100,
																			100,
																			100,
																			100 },
																	0,
																	9,
																	0,
																	new AnimatedSprite.IAnimationListener() {
																		@Override
																		public void onAnimationEnd(
																				AnimatedSprite pAnimatedSprite) {
																			GamePlay.this.mEngine
																					.runOnUpdateThread(new Runnable() {
																						@Override
																						public void run() {
																							contectnum
																									.remove(Integer
																											.valueOf(pint));
																							if (glass != null) {
																								glass.detachSelf();
																								glass.setIgnoreUpdate(true);
																							}
																						}
																					});
																		}
																	});
															glass.registerEntityModifier(new ParallelEntityModifier(
																	new ColorModifier(
																			1f,
																			1f,
																			0f,
																			1f,
																			0f,
																			1f,
																			0f,
																			EaseQuartIn
																					.getInstance()),
																	new AlphaModifier(
																			1f,
																			1f,
																			0f,
																			EaseQuartIn
																					.getInstance())));
															glass.setZIndex(2);
															hud.attachChild(glass);
														}
														hud.sortChildren();
													}
												});
							} else {
								buttonlist.get(pint).animate(
										new long[] { 100, 100, 100, 100, 100,
												100 }, 38, 43, 0,
										new AnimatedSprite.IAnimationListener() {
											@Override
											public void onAnimationEnd(
													AnimatedSprite pAnimatedSprite) {
												if (buttonlist.get(pint)
														.getUserData() == null) {
													buttonlist.get(pint)
															.setVisible(false);
													buttonlist.get(pint)
															.setCurrentTileIndex(
																	49);
													buttonlist.get(pint)
															.clearUpdateHandlers();
													perfect(buttonlist.get(pint),
															pint);
												}
												hud.sortChildren();
											}
										});
							}
						}
					});

		}
	}

	/**
	 * Builds a slide from cell pint1 to its neighbour pint2, which must differ by 1 or 6. The
	 * parts are a draggable knob, a touch area that follows the finger, a track sprite and a
	 * sweeping slash. Dragging the knob 110 px toward pint2 before the slash finishes gives a
	 * perfect; otherwise the slide is a miss.
	 */
	private void loadlianxian(final AnimatedSprite cube, final int pint1,
			final int pint2) {
		// Records each slide for the debug dump in onCompletion.
		if (PublicData.buttoncheck) {
			System.out.println(pint1);
			buillianxian.add(pint1);
			buillianxian.add(pint2);
		}
		// x and y are the knob's start position, and the track handlers test against them for the
		// 110 px finish line.
		float x = cube.getX();
		float y = cube.getY();
		// The knob starts on the first cell and is drawn above both the track and the cells.
		final Sprite movebutton = new Sprite(cube.getX(), cube.getY(),
				this.moveTextureRegion.deepCopy());
		movebutton.setZIndex(4);
		hud.attachChild(movebutton);
		// An invisible touch area the size of the knob. It stays registered, and on each move it
		// is re-centred on the finger so that later events keep landing on it.
		final Rectangle rec = new Rectangle(movebutton.getX(), movebutton.getY(),
				movebutton.getWidth(), movebutton.getHeight()) {
			// xx and yy hold the scene position where the drag began; x and y fix the knob's home
			// position for clamping.
			float xx;
			float yy;
			boolean canmove = false;
			final float x = movebutton.getX();
			final float y = movebutton.getY();

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// A drag is armed only once per press and never in autoplay.
					if (!canmove && !PublicData.autoplay) {
						canmove = true;
						xx = pSceneTouchEvent.getX();
						yy = pSceneTouchEvent.getY();
					}
					break;
				case TouchEvent.ACTION_UP:
					if (canmove && !PublicData.autoplay) {
						canmove = false;
						// On release the knob snaps to the far end if the finger travelled at
						// least 110 px in the slide's direction, and otherwise back home. Reaching
						// the far end is what the track's update handler detects.
						this.setPosition(movebutton.getX(), movebutton.getY());
						// The direction tags are compared by reference; this works because they
						// are set from the same string literals below.
						if (movebutton.getUserData() == "heng1"
								&& pSceneTouchEvent.getX() - xx >= 110) {
							movebutton.setPosition(this.x + 110, this.y);
						} else if (movebutton.getUserData() == "heng2"
								&& pSceneTouchEvent.getX() - xx <= -110) {
							movebutton.setPosition(this.x - 110, this.y);
						} else if (movebutton.getUserData() == "shu1"
								&& pSceneTouchEvent.getY() - yy >= 110) {
							movebutton.setPosition(this.x, this.y + 110);
						} else if (movebutton.getUserData() == "shu2"
								&& pSceneTouchEvent.getY() - yy <= -110) {
							movebutton.setPosition(this.x, this.y - 110);
						} else {
							movebutton.setPosition(this.x, this.y);
						}
					}
					break;
				case TouchEvent.ACTION_MOVE:
					// While dragging, the knob follows the finger centred on it, clamped to its
					// home position and to home plus 110 along the slide's axis.
					if (movebutton.isVisible()
							&& movebutton.getUserData() == "heng1" && canmove
							&& !PublicData.autoplay) {
						if (movebutton.getX() <= this.x
								&& pSceneTouchEvent.getX() - xx <= 0) {
							movebutton.setPosition(this.x, this.y);
						} else if (movebutton.getX() >= this.x + 110
								&& pSceneTouchEvent.getX() - xx >= 110) {
							movebutton.setPosition(this.x + 110, this.y);
						} else {
							movebutton.setPosition(pSceneTouchEvent.getX()
									- movebutton.getWidth() / 2,
									movebutton.getY());
						}
					} else if (movebutton.isVisible()
							&& movebutton.getUserData() == "heng2" && canmove) {
						if (movebutton.getX() >= this.x
								&& pSceneTouchEvent.getX() - xx >= 0) {
							movebutton.setPosition(this.x, this.y);
						} else if (movebutton.getX() <= this.x - 110
								&& pSceneTouchEvent.getX() - xx <= -110) {
							movebutton.setPosition(this.x - 110, this.y);
						} else {
							movebutton.setPosition(pSceneTouchEvent.getX()
									- movebutton.getWidth() / 2,
									movebutton.getY());
						}
					} else if (movebutton.isVisible()
							&& movebutton.getUserData() == "shu1" && canmove) {
						if (movebutton.getY() <= this.y
								&& pSceneTouchEvent.getY() - yy <= 0) {
							movebutton.setPosition(this.x, this.y);
						} else if (movebutton.getY() >= this.y + 110
								&& pSceneTouchEvent.getY() - yy >= 110) {
							movebutton.setPosition(this.x, this.y + 110);
						} else {
							movebutton.setPosition(movebutton.getX(),
									pSceneTouchEvent.getY()
											- movebutton.getHeight() / 2);
						}
					} else if (movebutton.isVisible()
							&& movebutton.getUserData() == "shu2" && canmove) {
						if (movebutton.getY() >= this.y
								&& pSceneTouchEvent.getY() - yy >= 0) {
							movebutton.setPosition(this.x, this.y);
						} else if (movebutton.getY() <= this.y - 110
								&& pSceneTouchEvent.getY() - yy <= -110) {
							movebutton.setPosition(this.x, this.y - 110);
						} else {
							movebutton.setPosition(movebutton.getX(),
									pSceneTouchEvent.getY()
											- movebutton.getHeight() / 2);
						}
					}
					this.setPosition(pSceneTouchEvent.getX() - this.getWidth()
							/ 2, pSceneTouchEvent.getY() - this.getHeight() / 2);
					break;
				default:
					break;
				}

				return true;
			}
		};
		// The touch area goes onto the HUD, whose binding keeps a drag tied to it.
		hud.registerTouchArea(rec);
		// Rightward slide. The track starts 18 px inside the first cell, and the slash starts at
		// the track's left end.
		if (pint2 - pint1 == 1) {
			movebutton.setUserData("heng1");
			float kuangX = 18 + buttonlist.get(pint1).getX();
			float kuangY = buttonlist.get(pint1).getY() + 18;
			TextureRegion kuangRegion = this.lianxianTextureRegion.deepCopy();
			final Sprite kuang1 = new Sprite(kuangX, kuangY, kuangRegion);
			kuang1.setZIndex(3);
			hud.attachChild(kuang1);
			float slashX = kuang1.getX();
			float slashY = kuang1.getY() + 3;
			TextureRegion slashRegion = this.slashTextureRegion.deepCopy();
			final Sprite slash = new Sprite(slashX, slashY, slashRegion);
			// Track and slash are tinted by button theme; an unknown theme keeps the texture
			// colours.
			if (PublicData.button.equals("wood")) {
				kuang1.setColor(0.56f, 0.26f, 0.03f);
			} else if (PublicData.button.equals("whiteware")) {
				kuang1.setColor(0.5f, 0.5f, 0.5f);
				slash.setColor(0.5f, 0.5f, 0.5f);
			} else if (PublicData.button.equals("metal")) {
				kuang1.setColor(0.5f, 0.5f, 0.5f);
			} else if (PublicData.button.equals("gold")) {
				kuang1.setColor(1f, 0.83f, 0.33f);
				slash.setColor(1f, 0.83f, 0.33f);
			}
			// The slash starts with zero width, scaled about its left edge, so it grows from the
			// left.
			slash.setScaleCenterX(0);
			slash.setScaleX(0);
			// The slash runs in three stages. It grows for 0.4 s, slides along the track for 0.7
			// s, then shrinks from the other side for 0.4 s, which gives the player 1.5 s. In
			// autoplay the knob is moved 110 px over 0.2 s starting 0.9 s into the slash, so it
			// arrives at 1.1 s.
			IEntityModifier.IEntityModifierListener slashListener = new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem) {
					slash.setVisible(true);
					if (PublicData.autoplay) {
						movebutton.registerUpdateHandler(new TimerHandler(0.9f,
								new ITimerCallback() {
									@Override
									public void onTimePassed(
											TimerHandler pTimerHandler) {
										movebutton
												.registerEntityModifier(new MoveXModifier(
														0.2f, movebutton.getX(),
														movebutton.getX() + 110));
									}
								}));
					}
				}

				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier, IEntity pItem) {
					// Moving the scale centre to the right edge makes the shrink collapse toward
					// the track's far end.
					slash.setScaleCenterX(slash.getWidth());
					slash.registerEntityModifier(new SequenceEntityModifier(
							new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
								}

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									// The shrink finished without the knob reaching the end, so
									// this is a miss. A glass effect plays at the knob, hp and
									// combo are penalised as for a missed cell, and both cells are
									// freed after the 1 s effect.
									final AnimatedSprite glass = new AnimatedSprite(
											0, 0, missTextureRegion.deepCopy());
									float glassX = movebutton.getX()
											+ movebutton.getWidth()
											/ 2
											- glass.getWidth()
											/ 2 + 4;
									float glassY = movebutton.getY()
											+ movebutton.getHeight() / 2
											- glass.getHeight() / 2 + 11;
									glass.setPosition(glassX, glassY);
									glass.animate(
											new long[] { 100, 100, 100, 100,
													100, 100, 100, 100, 100,
													100 }, 0, 9, 0,
											new AnimatedSprite.IAnimationListener() {
												@Override
												public void onAnimationEnd(
														AnimatedSprite pAnimatedSprite) {
													GamePlay.this.mEngine
															.runOnUpdateThread(new Runnable() {
																@Override
																public void run() {
																	contectnum
																			.remove(Integer
																					.valueOf(pint1));
																	contectnum
																			.remove(Integer
																					.valueOf(pint2));
																	if (glass != null) {
																		glass.detachSelf();
																		glass.setIgnoreUpdate(true);
																	}
																}
															});
												}
											});
									glass.registerEntityModifier(new ParallelEntityModifier(
											new ColorModifier(1f, 1f, 0f, 1f,
													0f, 1f, 0f, EaseQuartIn
															.getInstance()),
											new AlphaModifier(1f, 1f, 0f,
													EaseQuartIn.getInstance())));
									glass.setZIndex(2);
									hud.attachChild(glass);

									if (PublicData.hp - PublicData.missblood > 0) {
										PublicData.hp = PublicData.hp
												- PublicData.missblood;
									} else {
										PublicData.hp = 0;
										if (!PublicData.debug) {
											PublicData.gameover = true;
											canshowmenu = false;
											gameover();
										}
									}
									PublicData.combo = 0;
									PublicData.miss++;
									// The track's update handler is removed at once, so a late
									// drag cannot also score a perfect. The sprites are detached
									// on the update thread.
									kuang1.clearUpdateHandlers();
									GamePlay.this.mEngine
											.runOnUpdateThread(new Runnable() {
												@Override
												public void run() {
													if (kuang1 != null) {
														kuang1.detachSelf();
														kuang1.setIgnoreUpdate(true);
													}
													if (slash != null) {
														slash.detachSelf();
														slash.setIgnoreUpdate(true);
													}
													if (movebutton != null) {
														movebutton.detachSelf();
														movebutton
																.setIgnoreUpdate(true);
													}
													rec.setIgnoreUpdate(true);
													hud.unregisterTouchArea(rec);
												}
											});
									slash.setVisible(false);
									slash.setScaleCenterX(0);
									slash.setPosition(kuang1.getX(),
											kuang1.getY() + 3);
								}
							}, new ScaleModifier(0.4f, 1, 0, 1, 1)));
				}
			};
			// The slide ends 3 px short of the track's right end.
			slash.registerEntityModifier(new SequenceEntityModifier(
					slashListener, new ScaleModifier(0.4f, 0, 1, 1, 1),
					new MoveXModifier(0.7f, slash.getX(), kuang1.getX()
							+ kuang1.getWidth() - slash.getWidth() - 3)));
			// Runs every frame. When the visible knob reaches home + 110, the touch area is
			// dropped, the knob is clamped to the end and a perfect is scored. Detaching the slash
			// stops its modifiers, so the miss path never runs. The track itself is removed by
			// lianxianperfect.
			kuang1.registerUpdateHandler(new IUpdateHandler() {
				@Override
				public void reset() {
				}

				@Override
				public void onUpdate(float pSecondsElapsed) {
					if (movebutton.getX() >= x + 110 && movebutton.isVisible()) {
						hud.unregisterTouchArea(rec);
						movebutton.setPosition(x + 110, movebutton.getY());
						lianxianperfect(movebutton, kuang1, pint1, pint2, 0);
						kuang1.clearUpdateHandlers();
						GamePlay.this.mEngine
								.runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										if (slash != null) {
											slash.detachSelf();
											slash.setIgnoreUpdate(true);
										}
										if (movebutton != null) {
											movebutton.detachSelf();
											movebutton.setIgnoreUpdate(true);
										}
										rec.setIgnoreUpdate(true);
										hud.unregisterTouchArea(rec);
									}
								});
					}
				}
			});
			hud.attachChild(slash);
		} else if (pint1 - pint2 == 1) {
			movebutton.setUserData("heng2");
			// Leftward slide. The track is placed from the left cell, pint2; the slash is flipped
			// and starts 110 px to the right, scaled about its right edge, so it grows toward the
			// left.
			float kuangX = 16 + buttonlist.get(pint2).getX();
			float kuangY = buttonlist.get(pint2).getY() + 18;
			TextureRegion kuangRegion = this.lianxianTextureRegion.deepCopy();
			final Sprite kuang1 = new Sprite(kuangX, kuangY, kuangRegion);
			kuang1.setZIndex(3);
			hud.attachChild(kuang1);

			float slashX = kuang1.getX() + 110;
			float slashY = kuang1.getY() + 3;
			TextureRegion slashRegion = this.slashTextureRegion.deepCopy();
			final Sprite slash = new Sprite(slashX, slashY, slashRegion);

			if (PublicData.button.equals("wood")) {
				kuang1.setColor(0.56f, 0.26f, 0.03f);
			} else if (PublicData.button.equals("whiteware")) {
				kuang1.setColor(0.5f, 0.5f, 0.5f);
				slash.setColor(0.5f, 0.5f, 0.5f);
			} else if (PublicData.button.equals("metal")) {
				kuang1.setColor(0.5f, 0.5f, 0.5f);
			} else if (PublicData.button.equals("gold")) {
				kuang1.setColor(1f, 0.83f, 0.33f);
				slash.setColor(1f, 0.83f, 0.33f);
			}
			slash.setScaleCenterX(slash.getWidth());
			slash.setFlippedHorizontal(true);
			slash.setScaleX(0);
			IEntityModifier.IEntityModifierListener slashListener = new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem) {
					slash.setVisible(true);
					if (PublicData.autoplay) {
						movebutton.registerUpdateHandler(new TimerHandler(0.9f,
								new ITimerCallback() {
									@Override
									public void onTimePassed(
											TimerHandler pTimerHandler) {
										movebutton
												.registerEntityModifier(new MoveXModifier(
														0.2f, movebutton.getX(),
														movebutton.getX() - 110));
									}
								}));
					}
				}

				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier, IEntity pItem) {
					// Moving the scale centre to the left edge makes the shrink collapse toward
					// the track's left end.
					slash.setScaleCenterX(0);
					slash.registerEntityModifier(new SequenceEntityModifier(
							new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
								}

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									final AnimatedSprite glass = new AnimatedSprite(
											0, 0, missTextureRegion.deepCopy());
									float glassX = movebutton.getX()
											+ movebutton.getWidth()
											/ 2
											- glass.getWidth()
											/ 2 + 4;
									float glassY = movebutton.getY()
											+ movebutton.getHeight() / 2
											- glass.getHeight() / 2 + 11;
									glass.setPosition(glassX, glassY);
									glass.animate(
											new long[] { 100, 100, 100, 100,
													100, 100, 100, 100, 100,
													100 }, 0, 9, 0,
											new AnimatedSprite.IAnimationListener() {
												@Override
												public void onAnimationEnd(
														AnimatedSprite pAnimatedSprite) {
													GamePlay.this.mEngine
															.runOnUpdateThread(new Runnable() {
																@Override
																public void run() {
																	contectnum
																			.remove(Integer
																					.valueOf(pint1));
																	contectnum
																			.remove(Integer
																					.valueOf(pint2));
																	if (glass != null) {
																		glass.detachSelf();
																		glass.setIgnoreUpdate(true);
																	}
																}
															});
												}
											});
									glass.registerEntityModifier(new ParallelEntityModifier(
											new ColorModifier(1f, 1f, 0f, 1f,
													0f, 1f, 0f, EaseQuartIn
															.getInstance()),
											new AlphaModifier(1f, 1f, 0f,
													EaseQuartIn.getInstance())));
									glass.setZIndex(2);
									hud.attachChild(glass);

									if (PublicData.hp - PublicData.missblood > 0) {
										PublicData.hp = PublicData.hp
												- PublicData.missblood;
									} else {
										PublicData.hp = 0;
										if (!PublicData.debug) {
											PublicData.gameover = true;
											canshowmenu = false;
											gameover();
										}
									}
									PublicData.combo = 0;
									PublicData.miss++;
									kuang1.clearUpdateHandlers();
									GamePlay.this.mEngine
											.runOnUpdateThread(new Runnable() {
												@Override
												public void run() {
													if (kuang1 != null) {
														kuang1.detachSelf();
														kuang1.setIgnoreUpdate(true);
													}
													if (slash != null) {
														slash.detachSelf();
														slash.setIgnoreUpdate(true);
													}
													if (movebutton != null) {
														movebutton.detachSelf();
														movebutton
																.setIgnoreUpdate(true);
													}
													rec.setIgnoreUpdate(true);
													hud.unregisterTouchArea(rec);
												}
											});
									slash.setVisible(false);
									slash.setScaleCenterX(slash.getWidth());
									slash.setPosition(kuang1.getX() + 110,
											kuang1.getY() + 3);
								}
							}, new ScaleModifier(0.4f, 1, 0, 1, 1)));
				}
			};
			slash.registerEntityModifier(new SequenceEntityModifier(
					slashListener, new ScaleModifier(0.4f, 0, 1, 1, 1),
					new MoveXModifier(0.7f, slash.getX(),
							kuang1.getX() + 3)));
			kuang1.registerUpdateHandler(new IUpdateHandler() {
				@Override
				public void reset() {
				}

				@Override
				public void onUpdate(float pSecondsElapsed) {
					// Success is the mirror image of the rightward test: the knob at or past home
					// - 110.
					if (movebutton.getX() <= x - 110 && movebutton.isVisible()) {
						hud.unregisterTouchArea(rec);
						movebutton.setPosition(x - 110, movebutton.getY());
						lianxianperfect(movebutton, kuang1, pint1, pint2, 1);
						kuang1.clearUpdateHandlers();
						GamePlay.this.mEngine
								.runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										if (slash != null) {
											slash.detachSelf();
											slash.setIgnoreUpdate(true);
										}
										if (movebutton != null) {
											movebutton.detachSelf();
											movebutton.setIgnoreUpdate(true);
										}
										rec.setIgnoreUpdate(true);
										hud.unregisterTouchArea(rec);
									}
								});
					}
				}
			});
			hud.attachChild(slash);
		} else if (pint2 - pint1 == 6) {
			// Downward slide. The track is rotated 90 degrees about its top-left corner and placed
			// at the first cell's right edge minus 17 px. The slash is rotated 90 degrees about
			// its centre and offset 104 px left so that it lines up with the rotated track.
			movebutton.setUserData("shu1");
			float cubeX = buttonlist.get(pint1).getX();
			float kuangX = cubeX + buttonlist.get(pint1).getWidth() - 17;
			float kuangY = buttonlist.get(pint1).getY() + 18;
			TextureRegion kuangRegion = this.lianxianTextureRegion.deepCopy();
			final Sprite kuang1 = new Sprite(kuangX, kuangY, kuangRegion);
			kuang1.setRotationCenter(0, 0);
			kuang1.setRotation(90);
			kuang1.setZIndex(3);
			float slashX = kuang1.getX() - 104;
			float slashY = kuang1.getY() + 3;
			TextureRegion slashRegion = this.slashTextureRegion.deepCopy();
			final Sprite slash = new Sprite(slashX, slashY, slashRegion);

			if (PublicData.button.equals("wood")) {
				kuang1.setColor(0.56f, 0.26f, 0.03f);
			} else if (PublicData.button.equals("whiteware")) {
				kuang1.setColor(0.5f, 0.5f, 0.5f);
				slash.setColor(0.5f, 0.5f, 0.5f);
			} else if (PublicData.button.equals("metal")) {
				kuang1.setColor(0.5f, 0.5f, 0.5f);
			} else if (PublicData.button.equals("gold")) {
				kuang1.setColor(1f, 0.83f, 0.33f);
				slash.setColor(1f, 0.83f, 0.33f);
			}

			slash.setScaleCenterX(0);
			slash.setRotationCenter(slash.getWidth() / 2, slash.getHeight() / 2);
			slash.setRotation(90);
			slash.setScaleX(0);
			IEntityModifier.IEntityModifierListener slashListener = new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem) {
					slash.setVisible(true);
					if (PublicData.autoplay) {
						movebutton.registerUpdateHandler(new TimerHandler(0.9f,
								new ITimerCallback() {
									@Override
									public void onTimePassed(
											TimerHandler pTimerHandler) {
										movebutton
												.registerEntityModifier(new MoveYModifier(
														0.2f, movebutton.getY(),
														movebutton.getY() + 110));
									}
								}));
					}
				}

				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier, IEntity pItem) {
					slash.setScaleCenterX(slash.getWidth());
					slash.registerEntityModifier(new SequenceEntityModifier(
							new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
								}

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									final AnimatedSprite glass = new AnimatedSprite(
											0, 0, missTextureRegion.deepCopy());
									float glassX = movebutton.getX()
											+ movebutton.getWidth()
											/ 2
											- glass.getWidth()
											/ 2 + 4;
									float glassY = movebutton.getY()
											+ movebutton.getHeight() / 2
											- glass.getHeight() / 2 + 11;
									glass.setPosition(glassX, glassY);
									glass.animate(
											new long[] { 100, 100, 100, 100,
													100, 100, 100, 100, 100,
													100 }, 0, 9, 0,
											new AnimatedSprite.IAnimationListener() {
												@Override
												public void onAnimationEnd(
														AnimatedSprite pAnimatedSprite) {
													GamePlay.this.mEngine
															.runOnUpdateThread(new Runnable() {
																@Override
																public void run() {
																	contectnum
																			.remove(Integer
																					.valueOf(pint1));
																	contectnum
																			.remove(Integer
																					.valueOf(pint2));
																	if (glass != null) {
																		glass.detachSelf();
																		glass.setIgnoreUpdate(true);
																	}
																}
															});
												}
											});
									glass.registerEntityModifier(new ParallelEntityModifier(
											new ColorModifier(1f, 1f, 0f, 1f,
													0f, 1f, 0f, EaseQuartIn
															.getInstance()),
											new AlphaModifier(1f, 1f, 0f,
													EaseQuartIn.getInstance())));
									glass.setZIndex(2);
									hud.attachChild(glass);

									if (PublicData.hp - PublicData.missblood > 0) {
										PublicData.hp = PublicData.hp
												- PublicData.missblood;
									} else {
										PublicData.hp = 0;
										if (!PublicData.debug) {
											PublicData.gameover = true;
											canshowmenu = false;
											gameover();
										}
									}
									PublicData.combo = 0;
									PublicData.miss++;
									kuang1.clearUpdateHandlers();
									GamePlay.this.mEngine
											.runOnUpdateThread(new Runnable() {
												@Override
												public void run() {
													if (kuang1 != null) {
														kuang1.detachSelf();
														kuang1.setIgnoreUpdate(true);
													}
													if (slash != null) {
														slash.detachSelf();
														slash.setIgnoreUpdate(true);
													}
													if (movebutton != null) {
														movebutton.detachSelf();
														movebutton
																.setIgnoreUpdate(true);
													}
													rec.setIgnoreUpdate(true);
													hud.unregisterTouchArea(rec);
												}
											});
									slash.setVisible(false);
									slash.setScaleCenterX(0);
									slash.setPosition(kuang1.getX() - 104,
											kuang1.getY() + 3);
								}
							}, new ScaleModifier(0.4f, 1, 0, 1, 1)));
				}
			};
			// The vertical slash moves 113 px down in place of the horizontal move.
			slash.registerEntityModifier(new SequenceEntityModifier(
					slashListener, new ScaleModifier(0.4f, 0, 1, 1, 1),
					new MoveYModifier(0.7f, slash.getY(), slash.getY() + 113)));

			kuang1.registerUpdateHandler(new IUpdateHandler() {
				@Override
				public void reset() {
				}

				@Override
				public void onUpdate(float pSecondsElapsed) {
					// Success when the knob reaches home + 110 in y; the track and slash are
					// attached only after their handlers are set.
					if (movebutton.getY() >= y + 110 && movebutton.isVisible()) {
						hud.unregisterTouchArea(rec);
						movebutton.setPosition(movebutton.getX(), y + 110);

						lianxianperfect(movebutton, kuang1, pint1, pint2, 2);
						kuang1.clearUpdateHandlers();
						GamePlay.this.mEngine
								.runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										if (slash != null) {
											slash.detachSelf();
											slash.setIgnoreUpdate(true);
										}
										if (movebutton != null) {
											movebutton.detachSelf();
											movebutton.setIgnoreUpdate(true);
										}
										rec.setIgnoreUpdate(true);
										hud.unregisterTouchArea(rec);
									}
								});
					}
				}
			});
			hud.attachChild(slash);
			hud.attachChild(kuang1);
		} else if (pint1 - pint2 == 6) {
			// Upward slide. The track is placed from the upper cell, pint2, 16 px down, and the
			// slash starts 113 px lower, rotated -90 degrees, then moves 110 px up.
			movebutton.setUserData("shu2");
			float cubeX = buttonlist.get(pint2).getX();
			float kuangX = cubeX + buttonlist.get(pint2).getWidth() - 17;
			float kuangY = buttonlist.get(pint2).getY() + 16;
			TextureRegion kuangRegion = this.lianxianTextureRegion.deepCopy();
			final Sprite kuang1 = new Sprite(kuangX, kuangY, kuangRegion);
			kuang1.setRotationCenter(0, 0);
			kuang1.setRotation(90);
			kuang1.setZIndex(3);
			float slashX = kuang1.getX() - 104;
			float slashY = kuang1.getY() + 113;
			TextureRegion slashRegion = this.slashTextureRegion.deepCopy();
			final Sprite slash = new Sprite(slashX, slashY, slashRegion);

			if (PublicData.button.equals("wood")) {
				kuang1.setColor(0.56f, 0.26f, 0.03f);
			} else if (PublicData.button.equals("whiteware")) {
				kuang1.setColor(0.5f, 0.5f, 0.5f);
				slash.setColor(0.5f, 0.5f, 0.5f);
			} else if (PublicData.button.equals("metal")) {
				kuang1.setColor(0.5f, 0.5f, 0.5f);
			} else if (PublicData.button.equals("gold")) {
				kuang1.setColor(1f, 0.83f, 0.33f);
				slash.setColor(1f, 0.83f, 0.33f);
			}

			slash.setScaleCenterX(0);
			slash.setRotationCenter(slash.getWidth() / 2, slash.getHeight() / 2);
			slash.setRotation(-90);
			slash.setScaleX(0);
			IEntityModifier.IEntityModifierListener slashListener = new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem) {
					slash.setVisible(true);
					if (PublicData.autoplay) {
						movebutton.registerUpdateHandler(new TimerHandler(0.9f,
								new ITimerCallback() {
									@Override
									public void onTimePassed(
											TimerHandler pTimerHandler) {
										movebutton
												.registerEntityModifier(new MoveYModifier(
														0.2f, movebutton.getY(),
														movebutton.getY() - 110));
									}
								}));
					}
				}

				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier, IEntity pItem) {
					slash.setScaleCenterX(slash.getWidth());
					slash.registerEntityModifier(new SequenceEntityModifier(
							new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
								}

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									final AnimatedSprite glass = new AnimatedSprite(
											0, 0, missTextureRegion.deepCopy());
									float glassX = movebutton.getX()
											+ movebutton.getWidth()
											/ 2
											- glass.getWidth()
											/ 2 + 4;
									float glassY = movebutton.getY()
											+ movebutton.getHeight() / 2
											- glass.getHeight() / 2 + 11;
									glass.setPosition(glassX, glassY);
									glass.animate(
											new long[] { 100, 100, 100, 100,
													100, 100, 100, 100, 100,
													100 }, 0, 9, 0,
											new AnimatedSprite.IAnimationListener() {
												@Override
												public void onAnimationEnd(
														AnimatedSprite pAnimatedSprite) {
													GamePlay.this.mEngine
															.runOnUpdateThread(new Runnable() {
																@Override
																public void run() {
																	contectnum
																			.remove(Integer
																					.valueOf(pint1));
																	contectnum
																			.remove(Integer
																					.valueOf(pint2));
																	if (glass != null) {
																		glass.detachSelf();
																		glass.setIgnoreUpdate(true);
																	}
																}
															});
												}
											});
									glass.registerEntityModifier(new ParallelEntityModifier(
											new ColorModifier(1f, 1f, 0f, 1f,
													0f, 1f, 0f, EaseQuartIn
															.getInstance()),
											new AlphaModifier(1f, 1f, 0f,
													EaseQuartIn.getInstance())));
									glass.setZIndex(2);
									hud.attachChild(glass);

									if (PublicData.hp - PublicData.missblood > 0) {
										PublicData.hp = PublicData.hp
												- PublicData.missblood;
									} else {
										PublicData.hp = 0;
										if (!PublicData.debug) {
											PublicData.gameover = true;
											canshowmenu = false;
											gameover();
										}
									}
									PublicData.combo = 0;
									PublicData.miss++;
									kuang1.clearUpdateHandlers();
									GamePlay.this.mEngine
											.runOnUpdateThread(new Runnable() {
												@Override
												public void run() {
													if (kuang1 != null) {
														kuang1.detachSelf();
														kuang1.setIgnoreUpdate(true);
													}
													if (slash != null) {
														slash.detachSelf();
														slash.setIgnoreUpdate(true);
													}
													if (movebutton != null) {
														movebutton.detachSelf();
														movebutton
																.setIgnoreUpdate(true);
													}
													rec.setIgnoreUpdate(true);
													hud.unregisterTouchArea(rec);
												}
											});
									slash.setVisible(false);
									slash.setScaleCenterX(0);
									slash.setPosition(kuang1.getX() - 104,
											kuang1.getY() + 113);
								}
							}, new ScaleModifier(0.4f, 1, 0, 1, 1)));
				}
			};
			slash.registerEntityModifier(new SequenceEntityModifier(
					slashListener, new ScaleModifier(0.4f, 0, 1, 1, 1),
					new MoveYModifier(0.7f, slash.getY(),
							slash.getY() - 110)));
			kuang1.registerUpdateHandler(new IUpdateHandler() {
				@Override
				public void reset() {
				}

				@Override
				public void onUpdate(float pSecondsElapsed) {
					// Success when the knob reaches home - 110 in y.
					if (movebutton.getY() <= y - 110 && movebutton.isVisible()) {
						hud.unregisterTouchArea(rec);
						movebutton.setPosition(movebutton.getX(), y - 110);

						lianxianperfect(movebutton, kuang1, pint1, pint2, 3);
						kuang1.clearUpdateHandlers();
						GamePlay.this.mEngine
								.runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										if (slash != null) {
											slash.detachSelf();
											slash.setIgnoreUpdate(true);
										}
										if (movebutton != null) {
											movebutton.detachSelf();
											movebutton.setIgnoreUpdate(true);
										}
										rec.setIgnoreUpdate(true);
										hud.unregisterTouchArea(rec);
									}
								});
					}
				}
			});
			hud.attachChild(slash);
			hud.attachChild(kuang1);
		}
		hud.sortChildren();
	}

	/**
	 * Scores a finished slide. The combo grows by one and the score by combo × 200, so a third
	 * consecutive hit adds 600. A two-stage burst follows: frames 0-2 on the track, a second burst
	 * at the knob, then frames 3-9. Finally the track and burst are detached. Once the score
	 * reaches 999999999 it is held there.
	 */
	private void lianxianperfect(final Sprite glass, final Sprite kuang,
			final int num1, final int num2, int potion) {
		PublicData.combo++;
		if (PublicData.score >= 999999999) {
			PublicData.score = 999999999;
		} else {
			PublicData.score = PublicData.score + PublicData.combo * 200;
		}
		if (PublicData.combo > PublicData.maxcombo) {
			PublicData.maxcombo = PublicData.combo;
		}
		this.scoretext.setText(String.valueOf(PublicData.score));
		this.scoretext.setPosition(CAMERA_WIDTH - this.scoretext.getWidth()
				- 10, -3);
		final AnimatedSprite lianxian0 = new AnimatedSprite(kuang.getX()
				+ kuang.getWidth() / 2, kuang.getY() + kuang.getHeight(),
				lianxian0TextureRegion.deepCopy());
		// potion gives the slide's direction: 0 right, 1 left (mirrored), 2 down and 3 up (rotated
		// 90 degrees and lowered 10 px, with up mirrored).
		if (potion == 0) {
			lianxian0.setPosition(kuang.getX() + kuang.getWidth() / 2
					- lianxian0.getWidth() / 2,
					kuang.getY() + kuang.getHeight() / 2
							- lianxian0.getHeight() / 2);
			lianxian0.setFlippedHorizontal(false);
		} else if (potion == 1) {
			lianxian0.setPosition(kuang.getX() + kuang.getWidth() / 2
					- lianxian0.getWidth() / 2,
					kuang.getY() + kuang.getHeight() / 2
							- lianxian0.getHeight() / 2);
			lianxian0.setFlippedHorizontal(true);
		} else if (potion == 2) {
			lianxian0.setPosition(
					kuang.getX() + kuang.getWidth() / 2 - lianxian0.getWidth()
							/ 2,
					kuang.getY() + kuang.getHeight() / 2
							- lianxian0.getHeight() / 2 + 10);
			lianxian0.setFlippedHorizontal(false);
			lianxian0.setRotationCenter(0, 0);
			lianxian0.setRotation(90);
		} else if (potion == 3) {
			lianxian0.setPosition(
					kuang.getX() + kuang.getWidth() / 2 - lianxian0.getWidth()
							/ 2,
					kuang.getY() + kuang.getHeight() / 2
							- lianxian0.getHeight() / 2 + 10);
			lianxian0.setFlippedHorizontal(true);
			lianxian0.setRotationCenter(0, 0);
			lianxian0.setRotation(90);
		}
		lianxian0.animate(new long[] { 50, 50, 50 }, 0, 2, 0,
				new AnimatedSprite.IAnimationListener() {
					@Override
					public void onAnimationEnd(AnimatedSprite pAnimatedSprite) {
						// The second burst is centred on the knob's final position and removed
						// once its single run ends.
						final AnimatedSprite lianxian1 = new AnimatedSprite(0,
								0, lianxian1TextureRegion.deepCopy());
						float lianxian1X = glass.getX() + glass.getWidth() / 2
								- lianxian1.getWidth() / 2;
						float lianxian1Y = glass.getY() + glass.getHeight() / 2
								- lianxian1.getHeight() / 2;
						lianxian1.setPosition(lianxian1X, lianxian1Y);
						lianxian1.animate(50, false,
								new AnimatedSprite.IAnimationListener() {
									@Override
									public void onAnimationEnd(
											AnimatedSprite pAnimatedSprite) {
										GamePlay.this.mEngine
												.runOnUpdateThread(new Runnable() {
													@Override
													public void run() {
														if (lianxian1 != null) {
															lianxian1
																	.detachSelf();
															lianxian1
																	.setIgnoreUpdate(true);
														}

													}
												});
									}
								});
						lianxian1.setZIndex(2);
						hud.attachChild(lianxian1);
						hud.sortChildren();
						lianxian0.animate(new long[] { 50, 50, 50, 50, 50, 50,
								50 }, 3, 9, 0,
								new AnimatedSprite.IAnimationListener() {
									@Override
									public void onAnimationEnd(
											AnimatedSprite pAnimatedSprite) {
										GamePlay.this.mEngine
												.runOnUpdateThread(new Runnable() {
													@Override
													public void run() {
														if (kuang != null) {
															kuang.detachSelf();
															kuang.setIgnoreUpdate(true);
														}
														if (lianxian0 != null) {
															lianxian0
																	.detachSelf();
															lianxian0
																	.setIgnoreUpdate(true);
														}

													}
												});
									}
								});
					}
				});
		lianxian0.setZIndex(2);
		hud.attachChild(lianxian0);

		// The grade text scales in from zero over 0.5 s, then fades out over 0.5 s. Only after
		// that are both cells freed and the text detached, so the cells stay blocked for about 1
		// s.
		final Text hittext = new Text(glass.getX(), glass.getY(), hitFont,
				"PERFECT");
		hittext.setColor(0, 0, 0, 0);
		hittext.setPosition(glass.getX() + glass.getWidth() / 2
				- hittext.getWidth() / 2, glass.getY() + glass.getHeight() / 2
				- hittext.getHeight() / 2);
		hittext.setZIndex(3);
		hittext.setScaleCenter(hittext.getWidth() / 2, hittext.getHeight() / 2);
		hittext.registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						if (contectnum.size() != 0
								&& contectnum.contains(num1)) {
							contectnum.remove(Integer.valueOf(num1));
						}
						if (contectnum.size() != 0
								&& contectnum.contains(num2)) {
							contectnum.remove(Integer.valueOf(num2));
						}
						GamePlay.this.mEngine
								.runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										if (hittext != null) {
											hittext.detachSelf();
											hittext.setIgnoreUpdate(true);
										}
									}
								});
					}
				}, new ParallelEntityModifier(new ColorModifier(0.5f, 0, 0, 0,
						1, 0, 1), new AlphaModifier(0.5f, 0, 1),
						new ScaleModifier(0.5f, 0, 1)),
				new ParallelEntityModifier(new ColorModifier(0.5f, 0, 0, 1, 0,
						1, 0), new AlphaModifier(0.5f, 1, 0))));
		hud.attachChild(hittext);

		// From the second consecutive hit on, a combo label rises 20 px while fading in over 0.25
		// s, holds for 0.5 s, then rises 20 px more while fading out.
		if (PublicData.combo >= 2) {
			final Text combotext = new Text(glass.getX(), glass.getY(),
					comboFont, "COMBO " + String.valueOf(PublicData.combo));
			combotext.setColor(0, 0, 0, 0);
			combotext.setPosition(hittext.getX() + hittext.getWidth() / 2
					- combotext.getWidth() / 2, hittext.getY() - 10);
			combotext.setZIndex(3);
			combotext.setScaleCenter(combotext.getWidth() / 2,
					combotext.getHeight() / 2);
			combotext.registerEntityModifier(new SequenceEntityModifier(
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							GamePlay.this.mEngine
									.runOnUpdateThread(new Runnable() {
										@Override
										public void run() {
											if (combotext != null) {
												combotext.detachSelf();
												combotext.setIgnoreUpdate(true);
											}
										}
									});
						}
					}, new ParallelEntityModifier(new ColorModifier(0.25f, 0,
							1, 0, 0.3f, 0, 0), new AlphaModifier(0.25f, 0, 1),
							new MoveYModifier(0.25f, combotext.getY(),
									combotext.getY() - 20)), new AlphaModifier(
							0.5f, 1, 1), new ParallelEntityModifier(
							new ColorModifier(0.25f, 1, 0, 0.3f, 0, 0, 0),
							new AlphaModifier(0.25f, 1, 0), new MoveYModifier(
									0.25f, combotext.getY() - 20, combotext
											.getY() - 40))));
			hud.attachChild(combotext);
		}

		// Healing is capped at hpmax, which is twice the starting hp.
		if (PublicData.hp + PublicData.perfectblood <= hpmax) {
			PublicData.hp = PublicData.hp + PublicData.perfectblood;
		} else {
			PublicData.hp = hpmax;
		}
		// Slides count toward the same perfect tally as cells.
		PublicData.perfect++;
	}

	/**
	 * Grades a cell tap as perfect. It adds combo × 50 points, heals by PublicData.perfectblood up
	 * to hpmax, and shows a burst plus grade and combo text. The cell is freed when the grade text
	 * ends.
	 */
	private void perfect(final AnimatedSprite glass, final int num) {
		PublicData.combo++;
		if (PublicData.score >= 999999999) {
			PublicData.score = 999999999;
		} else {
			PublicData.score = PublicData.score + PublicData.combo * 50;
		}
		if (PublicData.combo > PublicData.maxcombo) {
			PublicData.maxcombo = PublicData.combo;
		}
		this.scoretext.setText(String.valueOf(PublicData.score));
		this.scoretext.setPosition(CAMERA_WIDTH - this.scoretext.getWidth()
				- 10, -3);
		// The burst is centred on the cell at 0.8 scale and plays every tile once at 50 ms per
		// tile.
		final AnimatedSprite perfect = new AnimatedSprite(glass.getX(),
				glass.getY(), perfectTextureRegion.deepCopy());
		perfect.setPosition(glass.getX() + glass.getWidth() / 2
				- perfect.getWidth() / 2, glass.getY() + glass.getHeight() / 2
				- perfect.getHeight() / 2);
		perfect.setScaleCenter(perfect.getWidth() / 2, perfect.getHeight() / 2);
		perfect.setScale(0.8f);
		perfect.animate(50, false, new AnimatedSprite.IAnimationListener() {
			@Override
			public void onAnimationEnd(AnimatedSprite pAnimatedSprite) {
				GamePlay.this.mEngine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						// The cell's user data is cleared when the burst ends, on the update
						// thread, which leaves it free for buttoncontectrandom.
						glass.setUserData(null);
						if (perfect != null) {
							perfect.detachSelf();
							perfect.setIgnoreUpdate(true);
						}
					}
				});
			}
		});
		perfect.setZIndex(2);
		hud.attachChild(perfect);

		final Text hittext = new Text(glass.getX(), glass.getY(), hitFont,
				"PERFECT");
		hittext.setColor(0, 0, 0, 0);
		hittext.setPosition(glass.getX() + glass.getWidth() / 2
				- hittext.getWidth() / 2, glass.getY() + glass.getHeight() / 2
				- hittext.getHeight() / 2);
		hittext.setZIndex(2);
		hittext.setScaleCenter(hittext.getWidth() / 2, hittext.getHeight() / 2);
		hittext.registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						if (contectnum.size() != 0
								&& contectnum.contains(num)) {
							contectnum.remove(Integer.valueOf(num));
						}
						GamePlay.this.mEngine
								.runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										if (hittext != null) {
											hittext.detachSelf();
											hittext.setIgnoreUpdate(true);
										}
									}
								});
					}
				}, new ParallelEntityModifier(new ColorModifier(0.5f, 0, 0.6f,
						0, 0, 0, 1), new AlphaModifier(0.5f, 0, 1),
						new ScaleModifier(0.5f, 0, 1)),
				new ParallelEntityModifier(new ColorModifier(0.5f, 0.6f, 0, 0,
						0, 1, 0), new AlphaModifier(0.5f, 1, 0))));
		hud.attachChild(hittext);

		if (PublicData.combo >= 2) {
			final Text combotext = new Text(glass.getX(), glass.getY(),
					comboFont, "COMBO " + String.valueOf(PublicData.combo));
			combotext.setColor(0, 0, 0, 0);
			combotext.setPosition(hittext.getX() + hittext.getWidth() / 2
					- combotext.getWidth() / 2, hittext.getY() - 10);
			combotext.setZIndex(2);
			combotext.setScaleCenter(combotext.getWidth() / 2,
					combotext.getHeight() / 2);
			combotext.registerEntityModifier(new SequenceEntityModifier(
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							GamePlay.this.mEngine
									.runOnUpdateThread(new Runnable() {
										@Override
										public void run() {
											if (combotext != null) {
												combotext.detachSelf();
												combotext.setIgnoreUpdate(true);
											}
										}
									});
						}
					}, new ParallelEntityModifier(new ColorModifier(0.25f, 0,
							1, 0, 0.3f, 0, 0), new AlphaModifier(0.25f, 0, 1),
							new MoveYModifier(0.25f, combotext.getY(),
									combotext.getY() - 20)), new AlphaModifier(
							0.5f, 1, 1), new ParallelEntityModifier(
							new ColorModifier(0.25f, 1, 0, 0.3f, 0, 0, 0),
							new AlphaModifier(0.25f, 1, 0), new MoveYModifier(
									0.25f, combotext.getY() - 20, combotext
											.getY() - 40))));
			hud.attachChild(combotext);
		}

		// Healing is capped at hpmax in the same way as for slides.
		if (PublicData.hp + PublicData.perfectblood <= hpmax) {
			PublicData.hp = PublicData.hp + PublicData.perfectblood;
		} else {
			PublicData.hp = hpmax;
		}
		PublicData.perfect++;
	}

	/**
	 * A great hit: the same flow as perfect, with combo × 40 points and PublicData.greatblood
	 * healing.
	 */
	private void great(final AnimatedSprite glass, final int num) {
		PublicData.combo++;
		if (PublicData.score >= 999999999) {
			PublicData.score = 999999999;
		} else {
			PublicData.score = PublicData.score + PublicData.combo * 40;
		}
		if (PublicData.combo > PublicData.maxcombo) {
			PublicData.maxcombo = PublicData.combo;
		}
		this.scoretext.setText(String.valueOf(PublicData.score));
		this.scoretext.setPosition(CAMERA_WIDTH - this.scoretext.getWidth()
				- 10, -3);
		final AnimatedSprite perfect = new AnimatedSprite(glass.getX(),
				glass.getY(), greatTextureRegion.deepCopy());
		perfect.setPosition(glass.getX() + glass.getWidth() / 2
				- perfect.getWidth() / 2, glass.getY() + glass.getHeight() / 2
				- perfect.getHeight() / 2);
		perfect.setScaleCenter(perfect.getWidth() / 2, perfect.getHeight() / 2);
		perfect.setScale(0.8f);
		perfect.animate(50, false, new AnimatedSprite.IAnimationListener() {
			@Override
			public void onAnimationEnd(AnimatedSprite pAnimatedSprite) {
				GamePlay.this.mEngine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						glass.setUserData(null);
						if (perfect != null) {
							perfect.detachSelf();
							perfect.setIgnoreUpdate(true);
						}
					}
				});
			}
		});
		perfect.setZIndex(2);
		hud.attachChild(perfect);

		final Text hittext = new Text(glass.getX(), glass.getY(), hitFont,
				"GREAT");
		hittext.setColor(0, 0, 0, 0);
		// The GREAT text sits a full text height above the cell's centre, not half, so it is
		// higher than the other grade labels.
		hittext.setPosition(glass.getX() + glass.getWidth() / 2
				- hittext.getWidth() / 2, glass.getY() + glass.getHeight() / 2
				- hittext.getHeight());
		hittext.setZIndex(2);
		hittext.setScaleCenter(hittext.getWidth() / 2, hittext.getHeight() / 2);
		hittext.registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							final IModifier<IEntity> pModifier, IEntity pItem) {
						if (contectnum.size() != 0
								&& contectnum.contains(num)) {
							contectnum.remove(Integer.valueOf(num));
						}
						GamePlay.this.mEngine
								.runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										if (hittext != null) {
											hittext.detachSelf();
											hittext.setIgnoreUpdate(true);
										}
									}
								});
					}
				}, new ParallelEntityModifier(new ColorModifier(0.5f, 0, 1, 0,
						0.6f, 0, 0), new AlphaModifier(0.5f, 0, 1),
						new ScaleModifier(0.5f, 0, 1)),
				new ParallelEntityModifier(new ColorModifier(0.5f, 1, 0, 0.6f,
						0, 0, 0), new AlphaModifier(0.5f, 1, 0))));
		hud.attachChild(hittext);

		if (PublicData.combo >= 2) {
			final Text combotext = new Text(glass.getX(), glass.getY(),
					comboFont, "COMBO " + String.valueOf(PublicData.combo));
			combotext.setColor(0, 0, 0, 0);
			combotext.setPosition(hittext.getX() + hittext.getWidth() / 2
					- combotext.getWidth() / 2, hittext.getY() - 10);
			combotext.setZIndex(2);
			combotext.setScaleCenter(combotext.getWidth() / 2,
					combotext.getHeight() / 2);
			combotext.registerEntityModifier(new SequenceEntityModifier(
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							GamePlay.this.mEngine
									.runOnUpdateThread(new Runnable() {
										@Override
										public void run() {
											if (combotext != null) {
												combotext.detachSelf();
												combotext.setIgnoreUpdate(true);
											}
										}
									});
						}
					}, new ParallelEntityModifier(new ColorModifier(0.25f, 0,
							1, 0, 0.3f, 0, 0), new AlphaModifier(0.25f, 0, 1),
							new MoveYModifier(0.25f, combotext.getY(),
									combotext.getY() - 20)), new AlphaModifier(
							0.5f, 1, 1), new ParallelEntityModifier(
							new ColorModifier(0.25f, 1, 0, 0.3f, 0, 0, 0),
							new AlphaModifier(0.25f, 1, 0), new MoveYModifier(
									0.25f, combotext.getY() - 20, combotext
											.getY() - 40))));
			hud.attachChild(combotext);
		}

		if (PublicData.hp + PublicData.greatblood <= hpmax) {
			PublicData.hp = PublicData.hp + PublicData.greatblood;
		} else {
			PublicData.hp = hpmax;
		}
		PublicData.great++;
	}

	/**
	 * A good hit: the same flow as perfect, with combo × 30 points and PublicData.goodblood
	 * healing.
	 */
	private void good(final AnimatedSprite glass, final int num) {
		PublicData.combo++;
		if (PublicData.score >= 999999999) {
			PublicData.score = 999999999;
		} else {
			PublicData.score = PublicData.score + PublicData.combo * 30;
		}
		if (PublicData.combo > PublicData.maxcombo) {
			PublicData.maxcombo = PublicData.combo;
		}
		this.scoretext.setText(String.valueOf(PublicData.score));
		this.scoretext.setPosition(CAMERA_WIDTH - this.scoretext.getWidth()
				- 10, -3);
		final AnimatedSprite perfect = new AnimatedSprite(glass.getX(),
				glass.getY(), goodTextureRegion.deepCopy());
		perfect.setPosition(glass.getX() + glass.getWidth() / 2
				- perfect.getWidth() / 2, glass.getY() + glass.getHeight() / 2
				- perfect.getHeight() / 2);
		perfect.setScaleCenter(perfect.getWidth() / 2, perfect.getHeight() / 2);
		perfect.setScale(0.8f);
		perfect.animate(50, false, new AnimatedSprite.IAnimationListener() {
			@Override
			public void onAnimationEnd(AnimatedSprite pAnimatedSprite) {
				GamePlay.this.mEngine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						glass.setUserData(null);
						if (perfect != null) {
							perfect.detachSelf();
							perfect.setIgnoreUpdate(true);
						}
					}
				});
			}
		});
		perfect.setZIndex(2);
		hud.attachChild(perfect);

		final Text hittext = new Text(glass.getX(), glass.getY(), hitFont,
				"GOOD");
		hittext.setColor(0, 0, 0, 0);
		hittext.setPosition(glass.getX() + glass.getWidth() / 2
				- hittext.getWidth() / 2, glass.getY() + glass.getHeight() / 2
				- hittext.getHeight() / 2);
		hittext.setZIndex(2);
		hittext.setScaleCenter(hittext.getWidth() / 2, hittext.getHeight() / 2);
		hittext.registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							final IModifier<IEntity> pModifier, IEntity pItem) {
						if (contectnum.size() != 0
								&& contectnum.contains(num)) {
							contectnum.remove(Integer.valueOf(num));
						}
						GamePlay.this.mEngine
								.runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										if (hittext != null) {
											hittext.detachSelf();
											hittext.setIgnoreUpdate(true);
										}
									}
								});
					}
				}, new ParallelEntityModifier(new ColorModifier(0.5f, 0, 0, 0,
						0.6f, 0, 1), new AlphaModifier(0.5f, 0, 1),
						new ScaleModifier(0.5f, 0, 1)),
				new ParallelEntityModifier(new ColorModifier(0.5f, 0, 0, 0.6f,
						0, 1, 0), new AlphaModifier(0.5f, 1, 0))));
		hud.attachChild(hittext);

		if (PublicData.combo >= 2) {
			final Text combotext = new Text(glass.getX(), glass.getY(),
					comboFont, "COMBO " + String.valueOf(PublicData.combo));
			combotext.setColor(0, 0, 0, 0);
			combotext.setPosition(hittext.getX() + hittext.getWidth() / 2
					- combotext.getWidth() / 2, hittext.getY() - 10);
			combotext.setZIndex(2);
			combotext.setScaleCenter(combotext.getWidth() / 2,
					combotext.getHeight() / 2);
			combotext.registerEntityModifier(new SequenceEntityModifier(
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							GamePlay.this.mEngine
									.runOnUpdateThread(new Runnable() {
										@Override
										public void run() {
											if (combotext != null) {
												combotext.detachSelf();
												combotext.setIgnoreUpdate(true);
											}
										}
									});
						}
					}, new ParallelEntityModifier(new ColorModifier(0.25f, 0,
							1, 0, 0.3f, 0, 0), new AlphaModifier(0.25f, 0, 1),
							new MoveYModifier(0.25f, combotext.getY(),
									combotext.getY() - 20)), new AlphaModifier(
							0.5f, 1, 1), new ParallelEntityModifier(
							new ColorModifier(0.25f, 1, 0, 0.3f, 0, 0, 0),
							new AlphaModifier(0.25f, 1, 0), new MoveYModifier(
									0.25f, combotext.getY() - 20, combotext
											.getY() - 40))));
			hud.attachChild(combotext);
		}

		if (PublicData.hp + PublicData.goodblood <= hpmax) {
			PublicData.hp = PublicData.hp + PublicData.goodblood;
		} else {
			PublicData.hp = hpmax;
		}
		PublicData.good++;
	}

	/**
	 * A bad hit. It adds no score, resets the combo, counts a bad and costs PublicData.badblood
	 * hp; reaching zero ends the round as a miss does.
	 */
	private void bad(final AnimatedSprite glass, final int num) {
		final AnimatedSprite perfect = new AnimatedSprite(glass.getX(),
				glass.getY(), badTextureRegion.deepCopy());
		perfect.setPosition(glass.getX() + glass.getWidth() / 2
				- perfect.getWidth() / 2, glass.getY() + glass.getHeight() / 2
				- perfect.getHeight() / 2);
		// The burst plays at full scale, unlike the 0.8 used by the other grades.
		perfect.animate(50, false, new AnimatedSprite.IAnimationListener() {
			@Override
			public void onAnimationEnd(AnimatedSprite pAnimatedSprite) {
				GamePlay.this.mEngine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						glass.setUserData(null);
						if (perfect != null) {
							perfect.detachSelf();
							perfect.setIgnoreUpdate(true);
						}
					}
				});
			}
		});
		perfect.setZIndex(2);
		hud.attachChild(perfect);

		final Text hittext = new Text(glass.getX(), glass.getY(), hitFont, "BAD");
		hittext.setColor(0, 0, 0, 0);
		hittext.setPosition(glass.getX() + glass.getWidth() / 2
				- hittext.getWidth() / 2, glass.getY() + glass.getHeight() / 2
				- hittext.getHeight() / 2);
		hittext.setZIndex(2);
		hittext.setScaleCenter(hittext.getWidth() / 2, hittext.getHeight() / 2);
		hittext.registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						if (contectnum.size() != 0
								&& contectnum.contains(num)) {
							contectnum.remove(Integer.valueOf(num));
						}
						GamePlay.this.mEngine
								.runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										if (hittext != null) {
											hittext.detachSelf();
											hittext.setIgnoreUpdate(true);
										}
									}
								});
					}
				}, new ParallelEntityModifier(new ColorModifier(0.5f, 0, 1, 0,
						0, 0, 0), new AlphaModifier(0.5f, 0, 1),
						new ScaleModifier(0.5f, 0, 1)),
				new ParallelEntityModifier(new ColorModifier(0.5f, 1, 0, 0, 0,
						0, 0), new AlphaModifier(0.5f, 1, 0))));
		hud.attachChild(hittext);

		if (PublicData.hp - PublicData.badblood > 0) {
			PublicData.hp = PublicData.hp - PublicData.badblood;
		} else {
			PublicData.hp = 0;
			if (!PublicData.debug) {
				PublicData.gameover = true;
				canshowmenu = false;
				this.gameover();
			}
		}
		PublicData.combo = 0;
		PublicData.bad++;
	}

	@Override
	public void onPauseGame() {
		// During teardown (isintent set) the video is left alone, since the teardown is already
		// stopping it.
		if (!isintent) {
			if (videoView != null) {
				if (videoView.isPlaying()) {
					videoView.pause();
				}
			}
		}
		paus = true;
	}

	/**
	 * Coming back from a pause leaves the video paused and opens the pause menu, so play continues
	 * only through the continue button. In autoplay the HUD is forced visible and the hide button
	 * is disabled while the menu is up.
	 */
	@Override
	public void onResumeGame() {
		if (!isintent) {
			if (paus) {
				videoView.pause();
				if (PublicData.autoplay) {
					hud.setVisible(true);
					_scene.unregisterTouchArea(hide);
				}
				// A modal update and touch child scene: HUD cells, slides and the slot timers
				// freeze and take no touches. The engine-level main timer keeps running, but it
				// spawns nothing because the video is paused.
				hud.setChildScene(mMenuScene, false, true, true);
			}
		}
	}

	protected void createMenuScene() {
		// Continue sits 30 px left of the screen centre and exit 30 px right of it, both centred
		// vertically.
		this.continuebutton = new Sprite(400 - continueTextureRegion.getWidth()
				- 30, 240 - continueTextureRegion.getHeight() / 2,
				continueTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setScale(0.9f);
					break;
				case TouchEvent.ACTION_UP:
					this.setScale(1);
					// Restarts the video, removes the menu and re-enables the hide button. A
					// hidden HUD (tile 0) is hidden again.
					videoView.start();
					hud.back();
					paus = false;
					if (PublicData.autoplay) {
						_scene.registerTouchArea(hide);
						if (hide.getCurrentTileIndex() == 0) {
							hud.setVisible(false);
						}
					}
					break;
				default:
					break;
				}
				return true;
			}
		};
		this.mMenuScene.attachChild(this.continuebutton);
		this.mMenuScene.registerTouchArea(this.continuebutton);
		this.exit = new Sprite(430, 240 - exitTextureRegion.getHeight() / 2,
				exitTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setScale(0.9f);
					break;
				case TouchEvent.ACTION_UP:
					this.setScale(1);
					// Exit runs the same teardown as goback, but without the isintent guard, and
					// then opens the selection screen. The teardown is queued on the update
					// thread, so it runs after finish() is called here.
					GamePlay.this.mEngine.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							// Handlers are cleared first so that no timer touches sprites that are
							// about to be unloaded.
							GamePlay.this.mEngine.clearUpdateHandlers();
							GamePlay.this._scene.clearUpdateHandlers();
							GamePlay.this.update2.clearUpdateHandlers();
							GamePlay.this.update3.clearUpdateHandlers();
							GamePlay.this.update4.clearUpdateHandlers();
							GamePlay.this.point.clearUpdateHandlers();
							videoView.stopPlayback();
							videoView = null;
							/** Unload Sprites */
							for (final Sprite barSprite : GamePlay.this.barlist) {
								barSprite.setIgnoreUpdate(true);
								barSprite.detachChildren();
								BufferObjectManager.getActiveInstance().unloadBufferObject(barSprite.getVertexBuffer());
							}
							for (final AnimatedSprite buttonSprite : GamePlay.this.buttonlist) {
								buttonSprite.setIgnoreUpdate(true);
								buttonSprite.detachChildren();
								BufferObjectManager.getActiveInstance().unloadBufferObject(buttonSprite.getVertexBuffer());
							}
							/** Unload Changeable Text */
							if (GamePlay.this.scoretext != null) {
								GamePlay.this.scoretext.setIgnoreUpdate(true);
								GamePlay.this.scoretext.detachChildren();
								BufferObjectManager.getActiveInstance().unloadBufferObject(scoretext.getVertexBuffer());
								scoretext = null;
							}
							/** Unload main Sprites */
							if (GamePlay.this.exit != null) {
								GamePlay.this.exit.setIgnoreUpdate(true);
								GamePlay.this.exit.detachChildren();
								BufferObjectManager.getActiveInstance().unloadBufferObject(exit.getVertexBuffer());
								exit = null;
							}
							if (GamePlay.this.continuebutton != null) {
								GamePlay.this.continuebutton.setIgnoreUpdate(true);
								GamePlay.this.continuebutton.detachChildren();
								BufferObjectManager.getActiveInstance().unloadBufferObject(continuebutton.getVertexBuffer());
								continuebutton = null;
							}
							if (GamePlay.this.point != null) {
								GamePlay.this.point.setIgnoreUpdate(true);
								GamePlay.this.point.detachChildren();
								BufferObjectManager.getActiveInstance().unloadBufferObject(point.getVertexBuffer());
								point = null;
							}
							if (GamePlay.this.banner0 != null) {
								GamePlay.this.banner0.setIgnoreUpdate(true);
								GamePlay.this.banner0.detachChildren();
								BufferObjectManager.getActiveInstance().unloadBufferObject(banner0.getVertexBuffer());
								banner0 = null;
							}
							if (GamePlay.this.autotext != null) {
								GamePlay.this.autotext.setIgnoreUpdate(true);
								GamePlay.this.autotext.detachChildren();
								BufferObjectManager.getActiveInstance().unloadBufferObject(autotext.getVertexBuffer());
								autotext = null;
							}
							/** Release Entities */
							int i = 0;
							// Child 0 is removed repeatedly until none remain, so the index never
							// has to move.
							while(mMenuScene.getChildCount() > 0){
								mMenuScene.getChild(i).clearEntityModifiers();
								mMenuScene.getChild(i).clearUpdateHandlers();
								mMenuScene.detachChild(mMenuScene.getChild(i));
							}
							i = 0;
							while(_scene.getChildCount() > 0){
								_scene.getChild(i).clearEntityModifiers();
								_scene.getChild(i).clearUpdateHandlers();
								_scene.detachChild(_scene.getChild(i));
							}
							/** Release Scenes  */
							if(mMenuScene != null){
								mMenuScene.setIgnoreUpdate(true);
								mMenuScene.clearEntityModifiers();
								mMenuScene.clearUpdateHandlers();
								mMenuScene.detachSelf();
								mMenuScene = null;
							}
							if(_scene != null){
								_scene.setIgnoreUpdate(true);
								_scene.clearEntityModifiers();
								_scene.clearUpdateHandlers();
								_scene.detachSelf();
								_scene = null;
							}
						}
					});
					Intent intent = new Intent();
					intent.setClass(GamePlay.this, SelectRoom.class);
					startActivity(intent);
					ActivityStackControlUtil.remove(GamePlay.this);
					// Buffer objects are cleared at once on this thread, while the queued block
					// unloads individual buffers later.
					BufferObjectManager.getActiveInstance().clear();
					finish();
					System.gc();
					break;
				default:
					break;
				}
				return true;
			}
		};
		this.mMenuScene.attachChild(this.exit);
		this.mMenuScene.registerTouchArea(this.exit);
	}

	/**
	 * isintent ensures the teardown is queued and the next screen opened only once, even when
	 * several misses or the video end arrive close together. It also makes onPauseGame and
	 * onResumeGame leave the video and menu alone afterward.
	 */
	private void gameover() {
		if (!isintent) {
			isintent = true;
			// Teardown order: stop every timer, stop the video, unload bar, cell, text and button
			// buffers, detach all scene children, then release both scenes. Scenes and sprites are
			// set to null so the activity holds no references to them after finish().
			this.mEngine.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					GamePlay.this.mEngine.clearUpdateHandlers();
					GamePlay.this._scene.clearUpdateHandlers();
					GamePlay.this.update2.clearUpdateHandlers();
					GamePlay.this.update3.clearUpdateHandlers();
					GamePlay.this.update4.clearUpdateHandlers();
					GamePlay.this.point.clearUpdateHandlers();
					videoView.stopPlayback();
					videoView = null;
					/** Unload Sprites */
					if(GamePlay.this.barlist.size() > 0){
						for (final Sprite barSprite : GamePlay.this.barlist) {
							barSprite.setIgnoreUpdate(true);
							barSprite.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(barSprite.getVertexBuffer());
						}
					}
					if(GamePlay.this.buttonlist.size() > 0){
						for (final AnimatedSprite buttonSprite : GamePlay.this.buttonlist) {
							buttonSprite.setIgnoreUpdate(true);
							buttonSprite.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(buttonSprite.getVertexBuffer());
						}
					}
					/** Unload Changeable Text */
					if (GamePlay.this.scoretext != null) {
						GamePlay.this.scoretext.setIgnoreUpdate(true);
						GamePlay.this.scoretext.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(scoretext.getVertexBuffer());
						scoretext = null;
					}
					/** Unload main Sprites */
					if (GamePlay.this.exit != null) {
						GamePlay.this.exit.setIgnoreUpdate(true);
						GamePlay.this.exit.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(exit.getVertexBuffer());
						exit = null;
					}
					if (GamePlay.this.continuebutton != null) {
						GamePlay.this.continuebutton.setIgnoreUpdate(true);
						GamePlay.this.continuebutton.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(continuebutton.getVertexBuffer());
						continuebutton = null;
					}
					if (GamePlay.this.point != null) {
						GamePlay.this.point.setIgnoreUpdate(true);
						GamePlay.this.point.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(point.getVertexBuffer());
						point = null;
					}
					if (GamePlay.this.banner0 != null) {
						GamePlay.this.banner0.setIgnoreUpdate(true);
						GamePlay.this.banner0.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(banner0.getVertexBuffer());
						banner0 = null;
					}
					if (GamePlay.this.autotext != null) {
						GamePlay.this.autotext.setIgnoreUpdate(true);
						GamePlay.this.autotext.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(autotext.getVertexBuffer());
						autotext = null;
					}
					/** Release Entities */
					int i = 0;
					while(mMenuScene.getChildCount() > 0){
						mMenuScene.getChild(i).clearEntityModifiers();
						mMenuScene.getChild(i).clearUpdateHandlers();
						mMenuScene.detachChild(mMenuScene.getChild(i));
					}
					i = 0;
					while(_scene.getChildCount() > 0){
						_scene.getChild(i).clearEntityModifiers();
						_scene.getChild(i).clearUpdateHandlers();
						_scene.detachChild(_scene.getChild(i));
					}
					/** Release Scenes  */
					if(mMenuScene != null){
						mMenuScene.setIgnoreUpdate(true);
						mMenuScene.clearEntityModifiers();
						mMenuScene.clearTouchAreas();
						mMenuScene.clearUpdateHandlers();
						mMenuScene.detachSelf();
						mMenuScene = null;
					}
					if(_scene != null){
						_scene.setIgnoreUpdate(true);
						_scene.clearEntityModifiers();
						_scene.clearTouchAreas();
						_scene.clearUpdateHandlers();
						_scene.detachSelf();
						_scene = null;
					}
				}
			});
			// The result screen is opened right away, and the activity is removed from the stack
			// and finished; the queued teardown runs on the engine's next update.
			Intent intent = new Intent();
			intent.setClass(GamePlay.this, GameOver.class);
			startActivity(intent);
			ActivityStackControlUtil.remove(GamePlay.this);
			BufferObjectManager.getActiveInstance().clear();
			finish();
			System.gc();
		}

	}

	/**
	 * The same teardown as gameover, without unloading the autoplay text, followed by a return to
	 * the selection screen. It is reached from an unreadable or broken chart, a video that ended
	 * early, and the end of an autoplay round.
	 */
	private void goback() {
		if (!isintent) {
			isintent = true;
			this.mEngine.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					GamePlay.this.mEngine.clearUpdateHandlers();
					GamePlay.this._scene.clearUpdateHandlers();
					GamePlay.this.update2.clearUpdateHandlers();
					GamePlay.this.update3.clearUpdateHandlers();
					GamePlay.this.update4.clearUpdateHandlers();
					GamePlay.this.point.clearUpdateHandlers();
					videoView.stopPlayback();
					videoView = null;
					/** Unload Sprites */
					if(GamePlay.this.barlist.size() > 0){
						for (final Sprite barSprite : GamePlay.this.barlist) {
							barSprite.setIgnoreUpdate(true);
							barSprite.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(barSprite.getVertexBuffer());
						}
					}
					if(GamePlay.this.buttonlist.size() > 0){
						for (final AnimatedSprite buttonSprite : GamePlay.this.buttonlist) {
							buttonSprite.setIgnoreUpdate(true);
							buttonSprite.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(buttonSprite.getVertexBuffer());
						}
					}
					/** Unload Changeable Text */
					if (GamePlay.this.scoretext != null) {
						GamePlay.this.scoretext.setIgnoreUpdate(true);
						GamePlay.this.scoretext.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(scoretext.getVertexBuffer());
						scoretext = null;
					}
					/** Unload main Sprites */
					if (GamePlay.this.exit != null) {
						GamePlay.this.exit.setIgnoreUpdate(true);
						GamePlay.this.exit.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(exit.getVertexBuffer());
						exit = null;
					}
					if (GamePlay.this.continuebutton != null) {
						GamePlay.this.continuebutton.setIgnoreUpdate(true);
						GamePlay.this.continuebutton.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(continuebutton.getVertexBuffer());
						continuebutton = null;
					}
					if (GamePlay.this.point != null) {
						GamePlay.this.point.setIgnoreUpdate(true);
						GamePlay.this.point.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(point.getVertexBuffer());
						point = null;
					}
					if (GamePlay.this.banner0 != null) {
						GamePlay.this.banner0.setIgnoreUpdate(true);
						GamePlay.this.banner0.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(banner0.getVertexBuffer());
						banner0 = null;
					}
					/** Release Entities */
					int i = 0;
					while(mMenuScene.getChildCount() > 0){
						mMenuScene.getChild(i).clearEntityModifiers();
						mMenuScene.getChild(i).clearUpdateHandlers();
						mMenuScene.detachChild(mMenuScene.getChild(i));
					}
					i = 0;
					while(_scene.getChildCount() > 0){
						_scene.getChild(i).clearEntityModifiers();
						_scene.getChild(i).clearUpdateHandlers();
						_scene.detachChild(_scene.getChild(i));
					}
					/** Release Scenes  */
					if(mMenuScene != null){
						mMenuScene.setIgnoreUpdate(true);
						mMenuScene.clearEntityModifiers();
						mMenuScene.clearTouchAreas();
						mMenuScene.clearUpdateHandlers();
						mMenuScene.detachSelf();
						mMenuScene = null;
					}
					if(_scene != null){
						_scene.setIgnoreUpdate(true);
						_scene.clearEntityModifiers();
						_scene.clearTouchAreas();
						_scene.clearUpdateHandlers();
						_scene.detachSelf();
						_scene = null;
					}
				}
			});
			Intent intent = new Intent();
			intent.setClass(GamePlay.this, SelectRoom.class);
			startActivity(intent);
			ActivityStackControlUtil.remove(GamePlay.this);
			BufferObjectManager.getActiveInstance().clear();
			finish();
			System.gc();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDone = true;
		// Back opens the pause menu only once the HUD is built and the chart has not finished, and
		// only if the menu is not already showing. Later repeats of a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (canshowmenu) {
				if (!this.hud.hasChildScene()) {
					paus = true;
					videoView.pause();
					if (PublicData.autoplay) {
						hud.setVisible(true);
						_scene.unregisterTouchArea(hide);
					}
					this.hud.setChildScene(this.mMenuScene, false, true, true);
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			// Home and search are reported as handled and do nothing else.
			isDone = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The menu key pauses the video and opens the same menu, without checking canshowmenu
			// or setting paus.
			if (!this.hud.hasChildScene()) {
				videoView.pause();
				this.hud.setChildScene(this.mMenuScene, false, true, true);
			}
		} else {
			// Every other key gets the activity's default handling.
			isDone = super.onKeyDown(keyCode, event);
		}
		return isDone;
	}
}
