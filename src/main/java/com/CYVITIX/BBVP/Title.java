/*
 * Runs the title screen: it shows an animated scene with looping music, and when the start button
 * is released it fetches a version document, then a detail document, then every listed song file
 * before switching to SelectRoom. Work is split between background threads, which do the HTTP and
 * file work, and a Handler on the activity's thread, which turns integer codes sent by sendMsg
 * into toasts, retries or the next step. The main chain is button, getVersionMap, code 99 to
 * checkdata, down_detail, code 5 to getMap and downloaddata, then down_file once per file.
 * Progress and retry state live in instance fields and in the shared PublicData lists. reset
 * undoes the download state and re-arms the button.
 */
package com.CYVITIX.BBVP;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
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
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.bitmap.BitmapTexture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.modifier.IModifier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for the end of the title track, so the music loop and the sliding miku layer can be
 * restarted.
 */
public class Title extends BaseGameActivity implements MediaPlayer.OnCompletionListener {
	/**
	 * The fixed 800x480 landscape space in which every position in this class is computed.
	 */
	private static final int CAMERA_WIDTH = 800;
	private static final int CAMERA_HEIGHT = 480;

	private Camera mBoundChaseCamera;

	// ===========================================================
	// Textrueregion
	// ===========================================================
	private BitmapTextureAtlas mSprite, mbackground, mcheck, mDFont, mHTP;

	// 圖片
	private TextureRegion backgroundTextureRegion, blackTextureRegion,
			cubeTextureRegion, titleTextureRegion, titlebuttonTextureRegion;

	// 操作說明
	private TextureRegion HTP0TextureRegion, HTP1TextureRegion,
			HTP2TextureRegion, HTP3TextureRegion, HTP4TextureRegion,
			HTP5TextureRegion, HTP6TextureRegion, HTP7TextureRegion;

	// 動畫
	private AnimatedSprite mikubody;
	/**
	 * Tiled regions for the body blink frames (3 columns), the mouth frames (6 columns) and the
	 * waiting spinner (4 columns).
	 */
	private TiledTextureRegion mikubodyTextureRegion, mikumouthTextureRegion,
			checkTextureRegion;

	// 下載
	private TextureRegion downloadbarbackgroundTextureRegion,
			downloadbarTextureRegion;

	// ===========================================================
	// Entity and Sprite
	// ===========================================================

	private Entity entity = new Entity();
	/**
	 * Holds both miku sprites, so one MoveYModifier slides the whole figure on or off screen.
	 */
	private Entity miku = new Entity();

	/**
	 * Shared by the blink and mouth timers and by the cube spawner in backgroundupdate.
	 */
	private Random random = new Random();

	private Sprite background, button, downloadbar, downloadbarbackground;

	/**
	 * Translucent overlay shown while the miku layer is on screen and hidden again when the track
	 * ends.
	 */
	private Rectangle black;

	private Scene _scene;

	private Font mdownloadFont;
	private ChangeableText downloadtext;
	/**
	 * version is the data version saved in preferences, where 0 means nothing was ever stored;
	 * downloadnum indexes the parallel PublicData url, folder and data_md5 lists; folder numbers
	 * the mv folders while getMap parses.
	 */
	private int version = 0, downloadnum = 0, folder = 0;
	/**
	 * Fraction of finished files, from 0 to 1, applied as the progress bar's X scale.
	 */
	private float downloadbarfloat = 0;
	private HUD hud;
	/**
	 * Primary and backup addresses of the version document, filled in onLoadScene.
	 */
	private String versionurl = "", versionurlbackup = "";

	/**
	 * Created while the activity is being built, so handleMessage runs on the main thread and can
	 * touch toasts and sprites that the worker threads must not.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			// 主线程(UI线程，线程未中断)
			if (!Thread.currentThread().isInterrupted()) {
				// Codes 0, 2, 3, 4 and 6 to 9 each show a toast with its own number and call
				// reset; 1, 5, 10 and 99 move the download on.
				switch (msg.what) {
				case 0:
					Toast.makeText(Title.this,
							"Cannot read or write to SDCARD!(5001)",
							Toast.LENGTH_LONG).show();
					reset();
					break;
				case 1: // 文件Download failed
					// A file failed on the current mirror. While mirrors remain, hostnumber moves
					// to the next one and the same file is fetched again. Example with 2 mirrors:
					// a failure on mirror 0 retries on 1; a failure on 1 raises hostnumber to 2,
					// and downloaddata then sends code 6.
					if (hostnumber >= host.size()) {
						Toast.makeText(
								Title.this,
								"Download failed. Please try again later!(9001)",
								Toast.LENGTH_LONG).show();
						reset();
					} else {
						hostnumber++;
						downloaddata(downloadnum);
					}

					break;
				case 2: // 没网路
					Toast.makeText(
							Title.this,
							"No networking, Please connection Internet and try again(6001)",
							Toast.LENGTH_LONG).show();
					reset();
					break;
				case 3:
					Toast.makeText(
							Title.this,
							"Check data is failed, Please try again later!(8000)",
							Toast.LENGTH_LONG).show();
					reset();
					break;
				case 4:
					Toast.makeText(
							Title.this,
							"Download failed. Please try again later!!(9000)",
							Toast.LENGTH_LONG).show();
					reset();

					break;
				// The detail file is now on the SD card: it is read through a read-only mapping,
				// decoded as UTF-8, parsed into PublicData by getMap, and then the progress bar is
				// shown and the file chain starts at downloadnum.
				case 5:
					try {
						File yourFile = new File(Environment
								.getExternalStorageDirectory().getPath(),
								"/KGS/BBVP/detail.json");
						FileInputStream stream = new FileInputStream(yourFile);
						String jsonStr = null;
						try {
							FileChannel fc = stream.getChannel();
							MappedByteBuffer bb = fc.map(
									FileChannel.MapMode.READ_ONLY, 0, fc
											.size());
							jsonStr = Charset.forName("UTF-8").decode(bb)
									.toString();
							getMap(jsonStr);
							downloadbarbackground.setVisible(true);
							downloadbar.setVisible(true);
							downloadtext.setVisible(true);
							downloaddata(downloadnum);
						} finally {
							stream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any read or parse error ends here as "check data failed" (code 9).
						sendMsg(9);
					}
					break;
				case 6:
					Toast.makeText(
							Title.this,
							"Download failed. Please try again later!!(9003)",
							Toast.LENGTH_LONG).show();
					reset();
					break;
				case 7:
					Toast.makeText(
							Title.this,
							"Download failed. Please try again later!!(9004)",
							Toast.LENGTH_LONG).show();
					reset();
					break;
				case 8:
					Toast.makeText(
							Title.this,
							"Download failed. Please try again later!!(9005)",
							Toast.LENGTH_LONG).show();
					reset();
					break;
				case 9:
					Toast.makeText(
							Title.this,
							"Check data is failed, Please try again later!(8004)",
							Toast.LENGTH_LONG).show();
					reset();
					break;
				// The primary version fetch failed on a first run, so it is fetched again from the
				// backup address; downloadcode 2 makes the next failure end with code 3.
				case 10:
					new Thread() {
						@Override
						public void run() {
							downloadcode = 2;
							String result = DetailLoading
									.handleGet(versionurlbackup);
							getVersionMap(result);
						}
					}.start();
					break;
				// Sent after the version document parsed; checkdata runs here so the scene work it
				// does stays on this thread.
				case 99:
					checkdata();
					break;
				default:
					break;
				}
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * isplaying stays false from the end of the track until the 5-second restart timer fires, and
	 * the pause and resume handlers test it.
	 */
	private MediaPlayer mMP;
	private boolean isplaying = false;
	/**
	 * Mirror base addresses, read from preferences at start and replaced by the server list in
	 * checkdata; each file address is mirror + folder + file name.
	 */
	private ArrayList<String> host = new ArrayList<String>();
	/**
	 * Index of the mirror in use; set back to 0 after each verified file, so every file starts on
	 * the first mirror again.
	 */
	private int hostnumber = 0;
	/**
	 * Becomes true one second after the scene loads; until then the back key is consumed and does
	 * nothing.
	 */
	private boolean canback = false;
	/**
	 * Set by the back key during a download: down_file stops writing, closes the stream and sends
	 * no failure code.
	 */
	private boolean stop = false;
	/**
	 * 1 while the primary version address is being fetched, 2 for the backup; getVersionMap uses
	 * it to choose between retrying and giving up.
	 */
	private int downloadcode = 0;

	@Override
	public Engine onLoadEngine() {
		// The camera matches the fixed layout, so the ratio policy letterboxes the 800x480 view on
		// other screens.
		mBoundChaseCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		final Engine engine = new Engine(new EngineOptions(true,
				EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(
						CAMERA_WIDTH, CAMERA_HEIGHT), mBoundChaseCamera)
				.setNeedsMusic(true).setNeedsSound(true));

		try {
			// A multi-touch controller is set only when the device reports support; otherwise the
			// engine keeps its default controller and a toast is shown.
			if (MultiTouch.isSupported(this)) {

				engine.setTouchController(new MultiTouchController());
				MultiTouch.isSupportedDistinct(this);
			} else {
				Toast
						.makeText(
								this,
								"Sorry your device does NOT support MultiTouch!\n\n(Falling back to SingleTouch.)\n\nControls are placed at different vertical locations.",
								Toast.LENGTH_LONG).show();
			}
		} catch (final MultiTouchException e) {
			Toast
					.makeText(
							this,
							"Sorry your Android Version does NOT support MultiTouch!\n\n(Falling back to SingleTouch.)\n\nControls are placed at different vertical locations.",
							Toast.LENGTH_LONG).show();
		}

		return engine;
	}

	/**
	 * Packs every bitmap into five atlases at fixed offsets, then loads the atlases and the
	 * progress font. The offsets must not overlap: for example, the 802 and 1604 columns in
	 * mSprite leave room for images up to 802 pixels wide.
	 */
	@Override
	public void onLoadResources() {
		// Bitmap文件路径
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// Music,Sound文件路径
		MusicFactory.setAssetBasePath("mfx/");
		SoundFactory.setAssetBasePath("mfx/");

		// mSprite: 背景及button图片
		mSprite = new BitmapTextureAtlas(2048, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		this.backgroundTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mSprite, this, "titlebackground.png", 0,
						0);

		this.blackTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mSprite, this, "background.png", 802, 0);

		this.cubeTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mSprite, this, "cube.png", 1604, 0);

		this.titleTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mSprite, this, "title.png", 0, 610);

		this.titlebuttonTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mSprite, this, "startbutton.png", 802,
						610);

		// 下载bar
		this.downloadbarbackgroundTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mSprite, this, "downloadbarbackground.png",
						0, 752);
		this.downloadbarTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mSprite, this, "downloadbar.png",
						120, 752);

		// The eight help images are stacked 170 pixels apart, HTP0 at y 0 through HTP7 at y 1190,
		// in a 1024x2048 atlas.
		this.mHTP = new BitmapTextureAtlas(1024, 2048,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.HTP0TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mHTP, this, "HTP0.png", 0, 0);
		this.HTP1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mHTP, this, "HTP1.png", 0, 170);
		this.HTP2TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mHTP, this, "HTP2.png", 0, 340);
		this.HTP3TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mHTP, this, "HTP3.png", 0, 510);
		this.HTP4TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mHTP, this, "HTP4.png", 0, 680);
		this.HTP5TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mHTP, this, "HTP5.png", 0, 850);
		this.HTP6TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mHTP, this, "HTP6.png", 0, 1020);
		this.HTP7TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mHTP, this, "HTP7.png", 0, 1190);

		// ---------------動畫----------------------------
		this.mbackground = new BitmapTextureAtlas(2048, 512,
				BitmapTexture.BitmapTextureFormat.RGBA_4444,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// These sources carry their own "gfx/" prefix, because they are read directly and not
		// through the factory's asset base path.
		final IBitmapTextureAtlasSource onmikubody = new AssetBitmapTextureAtlasSource(
				this, "gfx/mikubody.png");
		final IBitmapTextureAtlasSource onmikumouth = new AssetBitmapTextureAtlasSource(
				this, "gfx/mikumouth.png");

		// 透明背景
		BitmapTextureAtlasTextureRegionFactory.createFromSource(mbackground,
				new TransparentBitmapTextureAtlasSource(2048, 512), 0, 0);

		mikubodyTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromSource(this.mbackground, onmikubody, 0, 0, 3, 1);
		mikumouthTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromSource(this.mbackground, onmikumouth, 1490, 0,
						6, 1);

		// The spinner atlas uses 16-bit RGBA_4444 like the miku atlas.
		this.mcheck = new BitmapTextureAtlas(1024, 256,
				BitmapTexture.BitmapTextureFormat.RGBA_4444,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final IBitmapTextureAtlasSource onbutton = new AssetBitmapTextureAtlasSource(
				this, "gfx/check.png");

		// 透明背景
		BitmapTextureAtlasTextureRegionFactory.createFromSource(mcheck,
				new TransparentBitmapTextureAtlasSource(1024, 256), 0, 0);

		checkTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromSource(this.mcheck, onbutton, 0, 0, 4, 1);

		this.mDFont = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// 透明背景
		BitmapTextureAtlasTextureRegionFactory.createFromSource(mDFont,
				new TransparentBitmapTextureAtlasSource(256, 256), 0, 0);
		// An 11-point bold white font on its own 256x256 atlas, used only for the percentage
		// label.
		mdownloadFont = new Font(this.mDFont, Typeface.create(Typeface.DEFAULT,
				Typeface.BOLD), 11, true, Color.WHITE);

		// Textures and fonts must be loaded here, before onLoadScene builds sprites from their
		// regions.
		mEngine.getTextureManager().loadTextures(this.mSprite, this.mcheck,
				this.mbackground, this.mDFont, this.mHTP);

		mEngine.getFontManager().loadFonts(this.mdownloadFont);
	}

	/**
	 * Builds the scene and the HUD. The scene holds the black base, the sliding background, the
	 * spawned cubes, the overlay and the miku layer; the HUD holds the title, the start button and
	 * the hidden download panel (entity). It also reads the stored version and mirrors and starts
	 * the title music.
	 */
	@Override
	public Scene onLoadScene() {
		ActivityStackControlUtil.add(this);
		// Both branches set the same addresses, so the debug flag changes nothing here.
		if (PublicData.debug == true) {
			versionurlbackup = "http://backup.example/versionbackup.json";
			versionurl = "http://files.example/versiontest.json";
		} else {
			versionurlbackup = "http://backup.example/versionbackup.json";
			versionurl = "http://files.example/versiontest.json";
		}

		mEngine.registerUpdateHandler(new FPSLogger());

		// 场景整体
		this._scene = new Scene();
		this._scene.setBackground(new ColorBackground(0.0f, 0.0f, 0.0f));

		// HUD
		this.hud = new HUD();
		// HUD touches are tested front to back and bound to the area that took the down event.
		this.hud.setOnAreaTouchTraversalFrontToBack();
		this.hud.setTouchAreaBindingEnabled(true);
		mBoundChaseCamera.setHUD(hud);

		// 读取下载资料
		SharedPreferences mapsinformation = getSharedPreferences("BBVP", MODE_PRIVATE);
		version = mapsinformation.getInt("version", 0);
		// Mirrors are stored under keys host0 to host99; at most 100 are read back.
		for (int i = 0; i < 100; i++) {
			String h = mapsinformation.getString("host" + String.valueOf(i), "");
			if (h != "") {
				host.add(h);
			}
		}

		// 音乐
		this.mMP = MediaPlayer.create(this, R.raw.melt);
		this.mMP.start();
		isplaying = true;
		this.mMP.setOnCompletionListener(this);

		// 背景
		Sprite blackbackground = new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT,
				blackTextureRegion);
		this._scene.attachChild(blackbackground);

		// The background starts just below the screen, centred horizontally; after one second it
		// rises in 0.5 s until its bottom edge meets the bottom of the screen (y = 480 - height).
		this.background = new Sprite(0, 0, backgroundTextureRegion);
		background.setPosition(CAMERA_WIDTH / 2f - (background.getWidth()) / 2,
				CAMERA_HEIGHT);
		background.setRotationCenter(background.getWidth() / 2f, background
				.getHeight() / 2f);
		background.setScaleCenter(background.getWidth() / 2f, background
				.getHeight() / 2f);
		background.registerUpdateHandler(new TimerHandler(1f,
				new ITimerCallback() {

					@Override
					public void onTimePassed(TimerHandler arg0) {
						background.registerEntityModifier(new SequenceEntityModifier(new MoveYModifier(0.5f, CAMERA_HEIGHT,CAMERA_HEIGHT - background.getHeight())));

					}

				}));
		background.setZIndex(1);
		this._scene.attachChild(background);
		// Starts the endless cube spawner.
		backgroundupdate();

		// 结束部份
		black = new Rectangle(0f, 0f, CAMERA_WIDTH, CAMERA_HEIGHT);
		black.setColor(0f, 0f, 0f, 0.7f);
		black.setZIndex(1);
		black.setVisible(false);
		this._scene.attachChild(black);

		// 动画
		mikubody = new AnimatedSprite(0, CAMERA_HEIGHT
				- mikubodyTextureRegion.getHeight(), mikubodyTextureRegion);
		mikubody.setZIndex(1);
		mikubody.setCurrentTileIndex(0);
		miku.attachChild(mikubody);
		// Once a second there is a 3 in 10 chance (nextInt(10) of 0, 1 or 2) to play body frames 0
		// to 2 once, 200 ms each, then the body rests on its last frame.
		mikubody.registerUpdateHandler(new TimerHandler(1f, true,
				new ITimerCallback() {
					int a = 0;

					@Override
					public void onTimePassed(TimerHandler arg0) {
						a = random.nextInt(10);
						if (a <= 2) {
							mikubody.animate(new long[] { 200, 200, 200 }, 0,
									2, false);
						}
					}
				}));

		final AnimatedSprite mikumouth = new AnimatedSprite(193, 235,
				mikumouthTextureRegion);
		mikumouth.setZIndex(1);
		mikumouth.setCurrentTileIndex(0);
		miku.attachChild(mikumouth);
		// Every half second the mouth jumps to a random frame among its 6 tiles.
		mikumouth.registerUpdateHandler(new TimerHandler(0.5f, true,
				new ITimerCallback() {
					int a = 0;

					@Override
					public void onTimePassed(TimerHandler arg0) {
						a = random.nextInt(6);
						mikumouth.setCurrentTileIndex(a);
					}
				}));

		// The miku layer waits below the screen; 12 s after load it slides up to y 0 in 0.5 s and
		// the dark overlay appears.
		miku.registerUpdateHandler(new TimerHandler(12f, new ITimerCallback() {

			@Override
			public void onTimePassed(TimerHandler arg0) {
				black.setVisible(true);
				miku.registerEntityModifier(new MoveYModifier(0.5f,
						CAMERA_HEIGHT, 0));
			}
		}));

		// 标题
		final Sprite title = new Sprite((CAMERA_WIDTH / 2)
				- (titleTextureRegion.getWidth() / 2), 0, titleTextureRegion);
		title.setZIndex(2);
		title.setColor(0.3f, 0.3f, 0.3f);
		title.registerUpdateHandler(new TimerHandler(1f, new ITimerCallback() {

			@Override
			public void onTimePassed(TimerHandler arg0) {
				title.registerEntityModifier(new SequenceEntityModifier(
						new ColorModifier(0.1f, 0.3f, 1f, 0.3f, 1f, 0.3f, 1f),
						new ColorModifier(0.1f, 1f, 0.3f, 1f, 0.3f, 1f, 0.3f),
						new ColorModifier(0.1f, 0.3f, 1f, 0.3f, 1f, 0.3f, 1f),
						new ColorModifier(0.1f, 1f, 0.3f, 1f, 0.3f, 1f, 0.3f),
						new ColorModifier(0.1f, 0.3f, 1f, 0.3f, 1f, 0.3f, 1f)));
			}
		}));
		hud.attachChild(title);
		// 按钮
		this.button = new Sprite(CAMERA_WIDTH - titlebuttonTextureRegion.getWidth()- 20, CAMERA_HEIGHT
				- titlebuttonTextureRegion.getHeight()- 20, titlebuttonTextureRegion) {

			boolean touch = false;

			@SuppressLint("HandlerLeak")
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN: {
					if (touch == false) {
						this.setScale(0.9f);
						touch = true;
					}
				}
					break;
				// On release the button returns to full size, PublicData's download state is
				// cleared, the version document is fetched on a worker thread, and the button is
				// taken out of the touch areas so no second chain starts; reset puts it back.
				case TouchEvent.ACTION_UP: {
					if (touch == true) {
						this.setScale(1f);
						PublicData.newsoundcode.clear();
						PublicData.redownload();
						stop = false;
						new Thread() {
							@Override
							public void run() {
								downloadcode = 1;
								String result = DetailLoading
										.handleGet(versionurl);
								getVersionMap(result);
							}
						}.start();

						hud.unregisterTouchArea(this);
						// 开始显示下载
						entity.setVisible(true);
						HTPupdate();
						touch = false;
					}
				}
					break;
				}
				return true;
			}
		};
		button.setZIndex(2);
		this.hud.attachChild(button);
		this.hud.registerTouchArea(button);

		// 下载介面
		Rectangle checkbackground = new Rectangle(0f, 0f, CAMERA_WIDTH,
				CAMERA_HEIGHT);
		checkbackground.setColor(0f, 0f, 0f, 0.9f);
		checkbackground.setZIndex(0);
		entity.attachChild(checkbackground);

		// 等待动画
		final AnimatedSprite check = new AnimatedSprite(0, 0,
				checkTextureRegion);
		check.setPosition((CAMERA_WIDTH / 2) - (check.getWidth() / 2),
				(CAMERA_HEIGHT / 2 - (check.getHeight() / 2)) + 110);
		check.setZIndex(1);
		check.animate(200);
		entity.attachChild(check);

		// 須知動畫
		Sprite htp0 = new Sprite((CAMERA_WIDTH / 2)
				- (HTP0TextureRegion.getWidth() / 2), 60, HTP0TextureRegion);
		htp0.setZIndex(1);
		HTPA.add(htp0);
		entity.attachChild(htp0);

		Sprite htp1 = new Sprite(htp0.getX(), htp0.getY(), HTP1TextureRegion);
		htp1.setZIndex(1);
		htp1.setVisible(false);
		HTPA.add(htp1);
		entity.attachChild(htp1);

		Sprite htp2 = new Sprite(htp0.getX(), htp0.getY(), HTP2TextureRegion);
		htp2.setZIndex(1);
		htp2.setVisible(false);
		HTPA.add(htp2);
		entity.attachChild(htp2);

		Sprite htp3 = new Sprite(htp0.getX(), htp0.getY(), HTP3TextureRegion);
		htp3.setZIndex(1);
		htp3.setVisible(false);
		HTPA.add(htp3);
		entity.attachChild(htp3);

		Sprite htp4 = new Sprite(htp0.getX(), htp0.getY(), HTP4TextureRegion);
		htp4.setZIndex(1);
		htp4.setVisible(false);
		HTPA.add(htp4);
		entity.attachChild(htp4);

		Sprite htp5 = new Sprite(htp0.getX(), htp0.getY(), HTP5TextureRegion);
		htp5.setZIndex(1);
		htp5.setVisible(false);
		HTPA.add(htp5);
		entity.attachChild(htp5);

		Sprite htp6 = new Sprite(htp0.getX(), htp0.getY(), HTP6TextureRegion);
		htp6.setZIndex(1);
		htp6.setVisible(false);
		HTPA.add(htp6);
		entity.attachChild(htp6);

		Sprite htp7 = new Sprite(htp0.getX(), htp0.getY(), HTP7TextureRegion);
		htp7.setZIndex(1);
		htp7.setVisible(false);
		HTPA.add(htp7);
		entity.attachChild(htp7);

		// The bar frame is centred on the spinner and sits 45 pixels below the spinner's centre.
		downloadbarbackground = new Sprite((check.getX()
				+ (check.getWidth() / 2) - (downloadbarbackgroundTextureRegion
				.getWidth() / 2)), (check.getY() + check.getHeight() / 2 + 45),
				downloadbarbackgroundTextureRegion);
		downloadbarbackground.setZIndex(1);
		downloadbarbackground.setVisible(false);
		entity.attachChild(downloadbarbackground);

		downloadbar = new Sprite((downloadbarbackground.getX()
				+ (downloadbarbackground.getWidth() / 2) - (downloadbarTextureRegion
				.getWidth() / 2)), (downloadbarbackground.getY()
				+ (downloadbarbackground.getHeight() / 2) - (downloadbarTextureRegion
				.getHeight()/2)), downloadbarTextureRegion);
		downloadbar.setZIndex(2);
		// Scaling from the left edge, so setScaleX grows the bar rightward from 0.
		downloadbar.setScaleCenter(0,downloadbar.getHeight()/2f);
		downloadbar.setScaleX(downloadbarfloat);
		downloadbar.setVisible(false);
		entity.attachChild(downloadbar);

		// Room for four characters, enough for "100%".
		downloadtext = new ChangeableText(downloadbarbackground.getX()
				+ (downloadbarbackground.getWidth() / 2),
				downloadbarbackground.getY(), mdownloadFont, "0%", 4);
		downloadtext.setPosition(downloadbarbackground.getX()
				+ (downloadbarbackground.getWidth() / 2)
				- (downloadtext.getWidth() / 2), downloadbarbackground.getY()
				+ (downloadbarbackground.getHeight() / 2)
				- (downloadtext.getHeight() / 2));
		downloadtext.setZIndex(2);
		downloadtext.setVisible(false);
		entity.attachChild(downloadtext);

		// The download panel stays hidden until a download starts; downloaddata only proceeds
		// while it is visible.
		entity.setVisible(false);
		entity.setZIndex(5);
		entity.sortChildren();
		hud.attachChild(entity);
		miku.setZIndex(1);
		hud.sortChildren();

		miku.setPosition(miku.getX(), CAMERA_HEIGHT);
		this._scene.attachChild(miku);
		this._scene.sortChildren();

		this._scene.registerUpdateHandler(new TimerHandler(1f, new ITimerCallback() {

					@Override
					public void onTimePassed(TimerHandler arg0) {
						canback = true;
					}
				}));

		return this._scene;
	}
private ArrayList<Sprite> HTPA = new ArrayList<Sprite>();
	/**
	 * Shows the first help image, then every 10 s shows only the next one, wrapping after the
	 * last. With 8 images, num goes 1 to 7 and then back to 0. reset removes the timer by clearing
	 * entity's update handlers.
	 */
	private void HTPupdate() {

		for(Sprite htp: HTPA){
			htp.setVisible(false);
		}
		HTPA.get(0).setVisible(true);
		entity.registerUpdateHandler(new TimerHandler(10f, true,
				new ITimerCallback() {
					int num = 0;

					@Override
					public void onTimePassed(TimerHandler arg0) {
						if (num >= HTPA.size() - 1) {
							num = 0;
						} else {
							num++;
						}
						
						for (int i = 0; i < HTPA.size(); i++) {
							if (i == num) {
								HTPA.get(i).setVisible(true);
							} else {
								HTPA.get(i).setVisible(false);
							}
						}
					}
				}));

	}

	/**
	 * Every 0.02 s (about 50 per second) a cube appears at a random spot with a random rotation
	 * and a peak scale between 0.5 and 1.5. Over 0.5 s it grows, fades in and turns from black to
	 * white, then over 0.5 s reverses, so each cube lives about one second.
	 */
	private void backgroundupdate() {
		this._scene.registerUpdateHandler(new TimerHandler(0.02f, true,
				new ITimerCallback() {

					@Override
					public void onTimePassed(TimerHandler arg0) {

						final float scale = random.nextFloat() + 0.5f;
						final Sprite cube = new Sprite(random.nextInt(CAMERA_WIDTH) - 17, random.nextInt(CAMERA_HEIGHT) - 17,
								cubeTextureRegion.deepCopy());
						cube.setRotationCenter(cube.getWidth() / 2f, cube
								.getHeight() / 2f);
						cube.setScaleCenter(cube.getWidth() / 2f, cube
								.getHeight() / 2f);
						cube.setRotation(random.nextInt(360));
						cube.setZIndex(0);
						cube
								.registerEntityModifier(new SequenceEntityModifier(
												new IEntityModifier.IEntityModifierListener() {

													@Override
													public void onModifierStarted(
															IModifier<IEntity> arg0,
															IEntity arg1) {

													}

													@Override
													public void onModifierFinished(
															IModifier<IEntity> arg0,
															IEntity arg1) {
														// The cube is removed through runOnUpdateThread, so
														// the scene's child list is not changed while the
														// engine is walking it.
														mEngine
																.runOnUpdateThread(new Runnable() {

																	@Override
																	public void run() {
																		cube
																				.setIgnoreUpdate(true);
																		_scene
																				.detachChild(cube);
																	}
																});
													}
												},

												new ParallelEntityModifier(
														new ScaleModifier(
																0.5f,
																0f,
																scale),
														new AlphaModifier(0.5f,
																0f, 1f),
														new ColorModifier(0.5f,
																0f, 1f, 0f,
																1f, 0f, 1f)),
												new ParallelEntityModifier(
														new ScaleModifier(0.5f,
																scale, 0f),
														new AlphaModifier(0.5f,
																1f, 0f),
														new ColorModifier(0.5f,
																1f, 0f, 1f, 0f,
																1f, 0f))));

						_scene.attachChild(cube);
						_scene.sortChildren();

					}
				}));
	}

	/**
	 * Runs after the version document was handled, on the handler's thread or on a worker thread
	 * after a parse failure. The first branch applies a newer server version: it saves the mirror
	 * lists and the version, then fetches the detail file. With no stored version it can only
	 * report. Otherwise it resumes from the local detail file or fetches it again.
	 */
	private void checkdata() {
		if (PublicData.version > version && checkNetWorkStatus()) {
			SharedPreferences score = getSharedPreferences("BBVP", MODE_PRIVATE);
			// 取得编辑对象
			SharedPreferences.Editor editor = score.edit();
			if (PublicData.newseason == true) {
				PublicData.hasnews = true;
			}
			// Server mirrors overwrite the local list by index and extra ones are appended; each
			// is saved under host0, host1 and so on. Example: 2 local and 3 server mirrors leave
			// all 3 server entries.
			if (PublicData.host.size() != 0) {
				downloadnum = 0;
				for (int i = 0; i < PublicData.host.size(); i++) {
					if (i < host.size()) {
						host.set(i, PublicData.host.get(i));
					} else {
						host.add(PublicData.host.get(i));
					}
					editor.putString("host" + String.valueOf(i),
							PublicData.host.get(i));
				}
			}

			if (PublicData.freehost.size() != 0) {
				for (int i = 0; i < PublicData.freehost.size(); i++) {
					editor.putString("freehost" + String.valueOf(i),
							PublicData.freehost.get(i));
				}
			}
			if (PublicData.payhost.size() != 0) {
				for (int i = 0; i < PublicData.payhost.size(); i++) {
					editor.putString("payhost" + String.valueOf(i),
							PublicData.payhost.get(i));
				}
			}
			// From data version 16 on, mv folders are shifted 8 slots up. Going from 88 down to
			// 33, a missing mvN takes mv(N-8) when it exists. The descending order lets a whole
			// block move: mv40 becomes mv48 before mv32 becomes the new mv40.
			if (PublicData.version >= 16) {
				for (int i = 88; i > 0; i--) {
					File file = new File(
							Environment.getExternalStorageDirectory()
									+ "/KGS/BBVP/mv" + String.valueOf(i));
					if (file.exists() == false && i - 32 > 0) {
						File file2 = new File(Environment
								.getExternalStorageDirectory()
								+ "/KGS/BBVP/mv"
								+ String.valueOf(i - 8));
						if (file2.exists() == true) {
							file2.renameTo(file);
						}
					}
				}
			}
			version = PublicData.version;
			editor.putInt("version", version);
			// The new version is committed before the download, so the next start takes the local
			// detail file branch if the file is complete.
			editor.commit();
			entity.setVisible(true);
			HTPupdate();
			// The detail file goes to /KGS/BBVP/detail.json; when it is written, down_detail sends
			// code 5, and the handler parses it and starts the file chain.
			new Thread() {
				@Override
				public void run() {
					try {
						down_detail(PublicData.gamedetail,
								Environment.getExternalStorageDirectory()
										+ "/KGS/BBVP/", "detail.json");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			System.out.println(PublicData.version);
		} else if (version == 0) {
			if (checkNetWorkStatus()) {
				sendMsg(4);
			} else {
				System.out.println("version=0没网络");
				sendMsg(2);
			}
		} else {
			try {
				File yourFile = new File(Environment
						.getExternalStorageDirectory().getPath(),
						"/KGS/BBVP/detail.json");
				// A local detail file over 2000 bytes counts as complete: it is parsed and the
				// file chain restarts, which skips files whose checksum already matches. The
				// mirror lists are then saved again.
				if (yourFile.exists() == true && yourFile.length() > 2000) {
					FileInputStream stream = new FileInputStream(yourFile);
					String jsonStr = null;
					try {
						FileChannel fc = stream.getChannel();
						MappedByteBuffer bb = fc.map(
								FileChannel.MapMode.READ_ONLY, 0, fc.size());
						jsonStr = Charset.forName("UTF-8").decode(bb)
								.toString();
						getMap(jsonStr);
						downloadbarbackground.setVisible(true);
						downloadbar.setVisible(true);
						downloadtext.setVisible(true);
						downloaddata(downloadnum);
						SharedPreferences score = getSharedPreferences("BBVP",
								MODE_PRIVATE);
						// 取得编辑对象
						SharedPreferences.Editor editor = score.edit();
						if (PublicData.host.size() != 0) {
							for (int i = 0; i < PublicData.host.size(); i++) {
								if (i < host.size()) {
									host.set(i, PublicData.host.get(i));
								} else {
									host.add(PublicData.host.get(i));
								}
								editor.putString("host" + String.valueOf(i),
										PublicData.host.get(i));
								editor.commit();
							}
						}

						if (PublicData.freehost.size() != 0) {
							for (int i = 0; i < PublicData.freehost.size(); i++) {
								editor.putString("freehost" + String.valueOf(i),
										PublicData.freehost.get(i));
								editor.commit();
							}
						}
						if (PublicData.payhost.size() != 0) {
							for (int i = 0; i < PublicData.payhost.size(); i++) {
								editor.putString("payhost" + String.valueOf(i),
										PublicData.payhost.get(i));
								editor.commit();
							}
						}
						System.out.println("没有更新");
					} finally {
						stream.close();
					}
				} else if (checkNetWorkStatus()) {
					if (PublicData.host.size() != 0&&PublicData.freehost.size()!=0&&PublicData.payhost.size()!=0) {
						SharedPreferences score = getSharedPreferences("BBVP",
								MODE_PRIVATE);
						// 取得编辑对象
						SharedPreferences.Editor editor = score.edit();
						for (int i = 0; i < PublicData.host.size(); i++) {
							if (i < host.size()) {
								host.set(i, PublicData.host.get(i));
							} else {
								host.add(PublicData.host.get(i));
							}
							editor.putString("host" + String.valueOf(i),
									PublicData.host.get(i));
							editor.commit();
						}

						for (int i = 0; i < PublicData.freehost.size(); i++) {
							editor.putString("freehost" + String.valueOf(i),
									PublicData.freehost.get(i));
							editor.commit();
						}

						for (int i = 0; i < PublicData.payhost.size(); i++) {
							editor.putString("payhost" + String.valueOf(i),
									PublicData.payhost.get(i));
							editor.commit();
						}
					}
					new Thread() {
						@Override
						public void run() {
							try {
								down_detail(PublicData.gamedetail,
										Environment
												.getExternalStorageDirectory()
												+ "/KGS/BBVP/", "detail.json");
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else {
					System.out.println("detal不存在或者detal小于2000");
					sendMsg(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Parses the version document's "data" object into PublicData: the version number, the
	 * new-season flag, the detail file address and the host, freehost and payhost arrays, which
	 * are appended to the existing lists. Success sends 99. On a null body or bad JSON, a stored
	 * version goes straight to checkdata, while a first run retries the backup (code 10) or gives
	 * up (code 3). It always returns null.
	 */
	private Map<String, Object> getVersionMap(String jsonString) {

		if (jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONObject userObj = jsonObject.getJSONObject("data");
				// The version arrives as a string and is parsed as an int, so a non-numeric value
				// throws a NumberFormatException, which the JSONException handler does not catch.
				PublicData.version = Integer.parseInt(userObj
						.optString("version"));
				PublicData.newseason = Boolean.parseBoolean(userObj
						.optString("newseason"));
				PublicData.gamedetail = userObj.optString("detail");
				JSONArray hostarray = userObj.getJSONArray("host");
				if (hostarray != null && hostarray.length() > 0) {
					for (int i = 0; i < hostarray.length(); i++) {
						PublicData.host.add(hostarray.getString(i));
					}
				}

				hostarray = userObj.getJSONArray("freehost");
				if (hostarray != null && hostarray.length() > 0) {
					for (int i = 0; i < hostarray.length(); i++) {
						PublicData.freehost.add(hostarray.getString(i));
					}
				}

				hostarray = userObj.getJSONArray("payhost");
				if (hostarray != null && hostarray.length() > 0) {
					for (int i = 0; i < hostarray.length(); i++) {
						PublicData.payhost.add(hostarray.getString(i));
					}
				}
				sendMsg(99);
			} catch (JSONException e) {
				if (version != 0) {
					checkdata();
				} else {
					if (downloadcode == 1) {
						sendMsg(10);
					} else if (downloadcode == 2) {
						sendMsg(3);
					}
				}
				e.printStackTrace();
			}
		} else {
			if (version != 0) {
				checkdata();
			} else {
				if (downloadcode == 1) {
					sendMsg(10);
				} else if (downloadcode == 2) {
					sendMsg(3);
				}
			}
		}
		return null;
	}

	/**
	 * Moves the download chain to entry pint. While entries remain, it updates the bar and label
	 * and fetches that entry on a new thread. Past the last entry, it leaves for SelectRoom when
	 * every per-song list is filled, or sends code 9 when one is empty. Nothing happens once the
	 * panel is hidden, which is how reset stops the chain.
	 */
	private void downloaddata(int pint) {
		if (PublicData.url.size() != 0 && pint <= PublicData.url.size() - 1
				&& entity.isVisible()) {
			// Progress counts finished entries. Example: 9 entries and pint 4 give 4/9 = 0.444, so
			// the bar is at 44% scale and the label reads "44%".
			downloadbarfloat = (float) pint / PublicData.url.size();
			// 定义缩放比例
			downloadbar.setScaleX(downloadbarfloat);
			downloadtext.setText(String
					.valueOf((int) (downloadbarfloat * 100))
					+ "%");
			downloadtext.setPosition(downloadbarbackground.getX()
					+ (downloadbarbackground.getWidth() / 2)
					- (downloadtext.getWidth() / 2), downloadbarbackground
					.getY()
					+ (downloadbarbackground.getHeight() / 2)
					- (downloadtext.getHeight() / 2));

			// Once hostnumber has run past the last mirror, no thread starts and code 6 reports
			// the failure.
			if (hostnumber < host.size()) {
				new Thread() {
					@Override
					public void run() {
						try {
							// The address is mirror + folder + name, for example base + "mv0/" +
							// "icon.kg", and the target folder is /KGS/BBVP/mv0/. The thread reads
							// downloadnum, which all callers keep equal to pint.
							down_file(
									host.get(hostnumber)
											+ PublicData.folder
													.get(downloadnum)
											+ PublicData.url.get(downloadnum),
									Environment.getExternalStorageDirectory()
											+ "/KGS/BBVP/"
											+ PublicData.folder
													.get(downloadnum),
									PublicData.url.get(downloadnum));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				System.out.println(hostnumber + "|" + host.size());
				sendMsg(6);
			}
		} else if (PublicData.url.size() != 0
				&& pint >= PublicData.url.size() && entity.isVisible()
				&& PublicData.musicname.size() != 0
				&& PublicData.musicinformation.size() != 0
				&& PublicData.mv_md5.size() != 0
				&& PublicData.easy_xml_md5.size() != 0
				&& PublicData.normal_xml_md5.size() != 0
				&& PublicData.hard_xml_md5.size() != 0) {
			// 下载完了
			downloadbar.setScaleX(1f);
			downloadtext.setText("100%");
			downloadtext.setPosition(downloadbarbackground.getX()
					+ (downloadbarbackground.getWidth() / 2)
					- (downloadtext.getWidth() / 2), downloadbarbackground
					.getY()
					+ (downloadbarbackground.getHeight() / 2)
					- (downloadtext.getHeight() / 2));

			// On the update thread, every child of the panel, the miku layer and the scene stops
			// updating and loses its children, modifiers and timers before the activity is
			// finished.
			mEngine.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					if (_scene != null) {
						mEngine.getScene().unregisterUpdateHandler(_scene);
						for(int i = 0;i<entity.getChildCount();i++){
							entity.getChild(i).setIgnoreUpdate(true);
							entity.getChild(i).detachChildren();
							entity.getChild(i).clearEntityModifiers();
							entity.getChild(i).clearUpdateHandlers();
						}
						for(int i = 0;i<miku.getChildCount();i++){
							miku.getChild(i).setIgnoreUpdate(true);
							miku.getChild(i).detachChildren();
							miku.getChild(i).clearEntityModifiers();
							miku.getChild(i).clearUpdateHandlers();
						}
						for(int i = 0;i<_scene.getChildCount();i++){
							_scene.getChild(i).setIgnoreUpdate(true);
							_scene.getChild(i).detachChildren();
							_scene.getChild(i).clearEntityModifiers();
							_scene.getChild(i).clearUpdateHandlers();
						}
					}
				}
			});

			Intent intent = new Intent();
			intent.setClass(Title.this, SelectRoom.class);
			startActivity(intent);
			ActivityStackControlUtil.remove(Title.this);
			// Clears the shared buffer object manager before this activity ends and SelectRoom
			// takes over.
			BufferObjectManager.getActiveInstance().clear();

			finish();
			System.gc();
		} else if (pint >= PublicData.url.size() && entity.isVisible()
				&& (PublicData.musicname.size() == 0
						|| PublicData.musicinformation.size() == 0
						|| PublicData.mv_md5.size() == 0
						|| PublicData.easy_xml_md5.size() == 0
						|| PublicData.normal_xml_md5.size() == 0 || PublicData.hard_xml_md5
						.size() == 0)) {
			sendMsg(9);
		}
	}

	/**
	 * Stream of the current HTTP response, shared by down_detail and down_file.
	 */
	private InputStream is;

	/**
	 * Fetches the detail document into path, using the last part of the URL as the file name; the
	 * filename argument is not used. A body of 2000 bytes or less sends code 7, any exception
	 * sends code 8, no network sends code 2, and a finished file sends code 5.
	 */
	private void down_detail(String url, String path, String filename)
			throws IOException {
		try {
			if (!Environment.getExternalStorageState().equals("mounted")) {
				sendMsg(5);
				return;
			}
			System.out.println(url);
		} catch (Exception e) {
		}
		if (checkNetWorkStatus()) {
			try {
				String s1 = url.substring(url.lastIndexOf("/") + 1);
				URL myURL = new URL(url);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				is = conn.getInputStream();
				int fileSize = conn.getContentLength();
				// The length comes from the response header; when the server sends none it is -1,
				// which also fails this check.
				if (fileSize > 2000) {
					try {
						File file1 = new File(path);
						file1.mkdirs();
					} catch (Exception e) {
					}
					if (is == null) {
						throw new RuntimeException("stream is null");
					}
					FileOutputStream fos = new FileOutputStream(path + s1);
					byte buf[] = new byte[1024];

					while (true) {
						int numread = is.read(buf);
						if (numread == -1) {
							break;
						}

						fos.write(buf, 0, numread);
					}
					fos.close();
					try {
						is.close();
					} catch (Exception ex) {
						Log.e("tag", "error: " + ex.getMessage(), ex);
					}
					sendMsg(5);
				} else {
					System.out.println("大小问题:" + fileSize);
					sendMsg(7);
				}
			} catch (Exception e) {
				sendMsg(8);
			}
		} else if (!checkNetWorkStatus()) {
			System.out.println("下载时没网络");
			sendMsg(2);
		}

	}

	/**
	 * Fetches one entry of the chain, or skips it when the local file's upper-cased MD5 matches
	 * PublicData.data_md5 at downloadnum. A match, before or after the fetch, resets the mirror
	 * index, advances downloadnum and calls downloaddata from this same worker thread, so each
	 * file runs on a new thread. A checksum mismatch, a short body or an exception sends code 1 to
	 * try the next mirror.
	 */
	private void down_file(String url, String path, String filename)
			throws IOException {
		// Keep-alive is turned off for the whole process, so each file uses a fresh connection.
		System.setProperty("http.keepAlive", "false");
		if (!Environment.getExternalStorageState().equals("mounted")) {
			sendMsg(0);
		} else {
			System.out.println(url);
			File f = new File(path + filename);
			String md5 = null;

			try {
				md5 = MD5Util.getFileMD5String(f).toUpperCase();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// When icon.kg is skipped it adds false to newsoundcode; a freshly fetched icon.kg
			// adds true, one entry per song.
			if (f.exists() && md5.equals(PublicData.data_md5.get(downloadnum))) {
				hostnumber = 0;
				downloadnum++;
				if (filename == "icon.kg") {
					PublicData.newsoundcode.add(false);
				}
				downloaddata(downloadnum);
			} else {
				try {
					String s1 = url.substring(url.lastIndexOf("/") + 1);
					URL myURL = new URL(url);
					URLConnection conn = myURL.openConnection();
					HttpURLConnection httpUrlConnection = (HttpURLConnection) conn;
					httpUrlConnection.setRequestProperty("Content-type",
							"application/x-java-serialized-object");
					// 10 s limits on connecting and on each read, so a stalled mirror ends in the
					// catch block and moves on to the next one.
					httpUrlConnection.setConnectTimeout(10000);// 设置连接超时时间
					httpUrlConnection.setReadTimeout(10000);// 设置读取超时时间
					httpUrlConnection.connect();
					is = httpUrlConnection.getInputStream();
					int fileSize = conn.getContentLength();
					System.out.println("文件MD5:" + md5 + " | 固定MD5："
							+ PublicData.data_md5.get(downloadnum));
					if (fileSize > 2000) {
						try {
							File file1 = new File(path);
							file1.mkdirs();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (is == null) {
							throw new RuntimeException("stream is null");
						}
						// The name is the last part of the URL, which is always the entry name
						// from PublicData.url, so this writes the same file that f checks.
						FileOutputStream fos = new FileOutputStream(path + s1);
						byte buf[] = new byte[4096];
						System.out.println("开始下载:" + fileSize);

						while (true) {
							int numread = is.read(buf);
							if (numread == -1) {
								break;
							} else {
								// The back key sets stop; the loop then closes the stream and
								// leaves, keeping the partial file, and the checksum test below
								// sends no failure because stop is set.
								if (stop == false) {
									fos.write(buf, 0, numread);
								} else {
									if (is != null) {
										try {
											is.close();
											is = null;
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									break;
								}
							}
						}
						fos.close();
						try {
							is.close();
						} catch (Exception ex) {
							Log
									.e("tag", "自己打印的error: " + ex.getMessage(),
											ex);
						}

						try {
							md5 = MD5Util.getFileMD5String(f).toUpperCase();
							if (md5 != null
									&& md5.equals(PublicData.data_md5
											.get(downloadnum))) {
								hostnumber = 0;
								downloadnum++;
								if (s1.equals("icon.kg")) {
									PublicData.newsoundcode.add(true);
								}
								System.out.println(PublicData.newsoundcode
										.size());
								downloaddata(downloadnum);
							} else {
								if (stop == false) {
									sendMsg(1);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// No failure is reported once PublicData.folder is empty.
						if (!PublicData.folder.isEmpty()) {
							System.out.println("大小问题:" + fileSize);
							sendMsg(1);
						}
					}
				} catch (Exception e) {
					System.out.println("报错问题:" + e.toString());
					if (!PublicData.folder.isEmpty() && stop == false) {
						// A file that threw during the fetch is deleted, so the retry does not
						// start from a partial copy.
						if (f.exists()) {
							f.delete();
						}
						sendMsg(1);
					}
				}
			}
		}
	}

	/**
	 * Lets worker threads hand a code to the handler, so the UI work for it runs on the main
	 * thread.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Parses the detail document into PublicData's parallel lists: one season index per season
	 * and, for each song, its season, name, text, three level values, two IDs and four checksums.
	 * Each song also adds three download entries in its own mvN/ folder. On a JSONException it
	 * stops where it is and keeps what was added, and it always returns null.
	 */
	public Map<String, Object> getMap(String jsonString) {
		System.out.println("存入数据");
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject userObj = jsonObject.getJSONObject("data");
			JSONArray array = userObj.getJSONArray("season");

			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					PublicData.BBVPseason.add(String.valueOf(i));
					for (int p = 0; p < array.getJSONObject(i).getJSONArray(
							"music").length(); p++) {
						// season0num counts only the songs of the first season.
						if (i == 0) {
							PublicData.season0num += 1;
						}
						PublicData.belong.add(i);
						PublicData.musicname.add(array.getJSONObject(i)
								.getJSONArray("music").getJSONObject(p)
								.getString("name"));
						PublicData.musicinformation.add(array.getJSONObject(i)
								.getJSONArray("music").getJSONObject(p)
								.getString("information"));
						PublicData.easy.add(Integer.parseInt(array
								.getJSONObject(i).getJSONArray("music")
								.getJSONObject(p).getString("easy")));
						PublicData.normal.add(Integer.parseInt(array
								.getJSONObject(i).getJSONArray("music")
								.getJSONObject(p).getString("normal")));
						PublicData.hard.add(Integer.parseInt(array
								.getJSONObject(i).getJSONArray("music")
								.getJSONObject(p).getString("hard")));
						// 写入按钮GoogleID
						PublicData.googleid.put("music" + String.valueOf(folder)
								+ "normal", array.getJSONObject(i)
								.getJSONArray("music").getJSONObject(p)
								.getString("normal_id"));
						PublicData.googleid.put("music" + String.valueOf(folder)
								+ "hard", array.getJSONObject(i).getJSONArray(
								"music").getJSONObject(p).getString("hard_id"));
						// md5记录
						PublicData.easy_xml_md5.add(array.getJSONObject(i)
								.getJSONArray("music").getJSONObject(p)
								.getString("easy_xml_md5"));
						PublicData.normal_xml_md5.add(array.getJSONObject(i)
								.getJSONArray("music").getJSONObject(p)
								.getString("normal_xml_md5"));
						PublicData.hard_xml_md5.add(array.getJSONObject(i)
								.getJSONArray("music").getJSONObject(p)
								.getString("hard_xml_md5"));
						PublicData.mv_md5
								.add(array.getJSONObject(i)
										.getJSONArray("music").getJSONObject(p)
										.getString("mv_md5"));

						// Each song adds three entries with the same folder: icon.kg,
						// background.kg and sample.ks, each with its checksum. Example: seasons
						// with 2 and 1 songs give folders mv0, mv1 and mv2 and 9 entries, because
						// folder counts across all seasons.
						PublicData.url.add("icon.kg");
						PublicData.folder.add("mv" + String.valueOf(folder)
								+ "/");
						PublicData.data_md5.add(array.getJSONObject(i)
								.getJSONArray("music").getJSONObject(p)
								.getString("icon_md5"));

						PublicData.url.add("background.kg");
						PublicData.folder.add("mv" + String.valueOf(folder)
								+ "/");
						PublicData.data_md5.add(array.getJSONObject(i)
								.getJSONArray("music").getJSONObject(p)
								.getString("background_md5"));

						PublicData.url.add("sample.ks");
						PublicData.folder.add("mv" + String.valueOf(folder)
								+ "/");
						PublicData.data_md5.add(array.getJSONObject(i)
								.getJSONArray("music").getJSONObject(p)
								.getString("sample_md5"));
						folder++;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onLoadComplete() {

	}

	/**
	 * A playing track is paused. When the track has already ended, the HUD timers are cleared,
	 * which removes the pending 5-second restart.
	 */
	@Override
	public void onPauseGame() {
		if (mMP != null && mMP.isPlaying()) {
			mMP.pause();
		} else {
			hud.clearUpdateHandlers();
		}
	}

	@Override
	public void onResumeGame() {

		// A track paused while playing resumes. A track that had ended gets a new 5-second
		// restart, which mirrors onCompletion, because onPauseGame removed the old one.
		if (mMP != null && mMP.isPlaying() == false && isplaying) {
			mMP.start();
		} else if (isplaying == false) {
			hud.registerUpdateHandler(new TimerHandler(5f, new ITimerCallback() {

				@Override
				public void onTimePassed(TimerHandler arg0) {
					mMP.start();
					isplaying = true;
					miku.registerUpdateHandler(new TimerHandler(12f,
							new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler arg0) {
									black.setVisible(true);
									miku.registerEntityModifier(new MoveYModifier(
											0.5f, CAMERA_HEIGHT, 0));
								}
							}));
				}
			}));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMP != null) {
			mMP.release();
		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		isplaying = false;
		black.setVisible(false);
		miku.registerEntityModifier(new MoveYModifier(0.5f, 0, CAMERA_HEIGHT));
		hud.registerUpdateHandler(new TimerHandler(5f, new ITimerCallback() {

			@Override
			public void onTimePassed(TimerHandler arg0) {
				mMP.start();
				isplaying = true;
				miku.registerUpdateHandler(new TimerHandler(12f,
						new ITimerCallback() {

							@Override
							public void onTimePassed(TimerHandler arg0) {
								black.setVisible(true);
								miku.registerEntityModifier(new MoveYModifier(
										0.5f, CAMERA_HEIGHT, 0));
							}
						}));
			}
		}));
	}

	/**
	 * Returns true only when there is an active network and it reports itself available.
	 */
	private boolean checkNetWorkStatus() {
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		cwjManager.getActiveNetworkInfo();
		if (cwjManager.getActiveNetworkInfo() != null) {
			netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
		}

		return netSataus;
	}

	/**
	 * Puts the screen back to its idle state: PublicData's download state is cleared, the panel
	 * and its bar hide, the help timer is removed, the folder, progress and mirror counters go
	 * back to 0, and the start button takes touches again.
	 */
	private void reset() {
		PublicData.redownload();
		entity.setVisible(false);
		entity.clearUpdateHandlers();
		downloadbarbackground.setVisible(false);
		downloadbar.setVisible(false);
		downloadtext.setVisible(false);
		folder = 0;
		downloadbarfloat = 0;
		hostnumber = 0;
		hud.registerTouchArea(button);
	}

	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		boolean handled = false;
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first press of a held back key is handled; repeats go to the superclass.
			if (pEvent.getRepeatCount() == 0) {
				if (canback == true) {
					// During a download, back sets stop, so the worker stops writing, and resets
					// the screen. On the idle title screen it closes the tracked activities and
					// kills the process.
					if (entity.isVisible()) {
						stop = true;
						reset();
					} else {
						ActivityStackControlUtil.finishProgram();
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				}
				handled = true;
			} else {
				handled = super.onKeyDown(pKeyCode, pEvent);
			}
			break;
		default:
			handled = super.onKeyDown(pKeyCode, pEvent);
			break;
		}
		return handled;
	}
}
