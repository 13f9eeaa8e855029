package com.CYVITIX.BBVP;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.extension.input.touch.controller.MultiTouch;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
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

/**
 * Song-selection screen. It builds an 800x480 landscape engine and loads every texture and font
 * the screen draws. After init runs, it is also the process-wide default uncaught exception
 * handler.
 */
public class SelectRoom extends BBVPBaseGameActivity implements Thread.UncaughtExceptionHandler {
	
	private BitmapTextureAtlas mscene;
	private BitmapTextureAtlas mcheck;
	private BitmapTextureAtlas mstart;
	private TextureRegion sceneTextureRegion;
	private TextureRegion hardTextureRegion;
	private TextureRegion normalTextureRegion;
	private TextureRegion easyTextureRegion;
	private TextureRegion randomTextureRegion;
	private TextureRegion arrowTextureRegion;
	private TextureRegion starTextureRegion;
	private TextureRegion activateTextureRegion;
	private TextureRegion selectTextureRegion;
	private TextureRegion rightTextureRegion;
	private TextureRegion autoplayTextureRegion;
	private TextureRegion skinbutton;
	private TextureRegion skin;
	private TextureRegion buttonselect;
	private TextureRegion mguang;
	private TextureRegion mlock;
	private TextureRegion mnews;
	private TextureRegion mnew;
	private TextureRegion little_glass;
	private TextureRegion little_wood;
	private TextureRegion little_metal;
	private TextureRegion little_whiteware;
	private TextureRegion little_gold;
	private TextureRegion downloadbarbackgroundTextureRegion;
	private TextureRegion downloadbarTextureRegion;

	private org.anddev.andengine.opengl.texture.region.TextureRegion b0TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion b1TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion b2TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion b3TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion b4TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion b5TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion b6TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion b7TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion b8TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion b9TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion b10TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion i0TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion i1TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion i2TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion i3TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion i4TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion i5TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion i6TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion i7TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion i8TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion i9TextureRegion;
	private org.anddev.andengine.opengl.texture.region.TextureRegion i10TextureRegion;

	private BitmapTextureAtlas nameBitmap;
	private org.anddev.andengine.opengl.font.Font namefont;
	private BitmapTextureAtlas seasonBitmap;
	private org.anddev.andengine.opengl.font.Font seasonfont;
	private BitmapTextureAtlas msecret;
	private BitmapTextureAtlas mFont;
	private Font mscoreFont;
	private BitmapTextureAtlas mDFont;
	private Font mdownloadFont;
	private TiledTextureRegion startTextureRegion;
	private TiledTextureRegion checkTextureRegion;
	ArrayList<TextureRegion> sbackgroundTextures;
	ArrayList<TextureRegion> siconTextures;
	ArrayList<TextureRegion> spbackgroundTextures;
	ArrayList<TextureRegion> spiconTextures;
	private ArrayList<TextureRegion> secretTextures;
	private ArrayList<TextureRegion> secretTextures2;
	
	private BitmapTextureAtlas mSPFont;
	private Font munlockandnextFont;

	private org.anddev.andengine.engine.camera.Camera mBoundChaseCamera;
	Sprite icon;
	TextView text;
	
	static Context mContext;
	
	private Thread.UncaughtExceptionHandler mDefaultHandler;// 系统默认的UncaughtException处理类 
	
	@Override
	public void onLoadComplete() {

	}

	public void init(Context mContext) {
		// mContext is static, so this write is shared by every instance and the last call to init
		// wins.
		this.mContext = mContext;
		// Read the current default handler before replacing it. After the next line the getter
		// returns this object, and the earlier handler would be lost.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	protected void onSetContentView() {
		DisplayMetrics metric = new DisplayMetrics(); 
		this.getWindowManager().getDefaultDisplay().getMetrics(metric); 
		
		// The layout must be set before findViewById, or the lookups below find nothing.
		this.setContentView(R.layout.text);
		mRenderSurfaceView = (RenderSurfaceView) this.findViewById(R.id.selectroomview);
		mRenderSurfaceView.setRenderer(mEngine);
		
		text = (TextView) findViewById(R.id.textView);
		// PublicData.musicID is used as the index into musicinformation, so it must be valid for
		// that collection when this screen opens.
		text.setText(PublicData.musicinformation.get(PublicData.musicID)); 
		// The song text starts fully transparent.
		text.setAlpha(0);
	}
	
	@Override
	public Engine onLoadEngine() {
		
		// The camera and the resolution policy both use 800x480. Scene coordinates stay in that
		// space, and the view is scaled to keep the 5:3 ratio on any screen.
		this.mBoundChaseCamera = new org.anddev.andengine.engine.camera.Camera(0, 0, 800, 480);
	    // This local shadows the mEngine field. The engine reaches the caller only through the
	    // return value.
	    Engine mEngine = new Engine(
				new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE,
						new RatioResolutionPolicy(800, 480),
						this.mBoundChaseCamera).setNeedsMusic(true)
						.setNeedsSound(true));
	    try {
			// Without multitouch support, the engine keeps its default touch controller and the
			// user only gets a toast.
			if (MultiTouch.isSupported(this)) {
				mEngine.setTouchController(new MultiTouchController());
				@SuppressWarnings("unused")
				boolean isMultiTouchDistinct = MultiTouch
						.isSupportedDistinct(this);
			} else {
				Toast.makeText(
						this,
						"Sorry your device does NOT support MultiTouch!\n\n(Falling back to SingleTouch.)\n\nControls are placed at different vertical locations.",
						Toast.LENGTH_LONG).show();
			}
		} catch (final MultiTouchException e) {
			// MultiTouchException means the platform version lacks the multitouch API. The
			// fallback is the same single-touch path as above.
			Toast.makeText(
					this,
					"Sorry your Android Version does NOT support MultiTouch!\n\n(Falling back to SingleTouch.)\n\nControls are placed at different vertical locations.",
					Toast.LENGTH_LONG).show();
		}
		return mEngine;
	}

	@Override
	public void onLoadResources() {
		ActivityStackControlUtil.add(this);
		// Every createFromAsset name below is resolved under gfx/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		MusicFactory.setAssetBasePath("mfx/");
		SoundFactory.setAssetBasePath("mfx/");
		FileBitmapTextureAtlasSource background,icon;
		BitmapTextureAtlas texture;
		TextureRegion textureregion;
		// The song textures and the SP textures are loaded only when at least one song name
		// exists. With an empty list, all four of these lists stay empty.
		if (PublicData.musicname.size() != 0) {
			// Index i ties sbackgroundTextures and siconTextures to PublicData.musicname. Entry i
			// in each list comes from directory mv<i> on external storage.
			for (int i=0;i<PublicData.musicname.size(); i++) {
				background = new FileBitmapTextureAtlasSource(new File(Environment.getExternalStorageDirectory().getPath()+"/KGS/BBVP/mv"+i+"/background.kg"));
				// Each image gets its own 512x256 atlas and must fit inside it.
				texture = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				textureregion = BitmapTextureAtlasTextureRegionFactory.createFromSource(texture, background, 0, 0);
				sbackgroundTextures.add(textureregion);
				mEngine.getTextureManager().loadTexture(texture);
				
				icon = new FileBitmapTextureAtlasSource(new File(Environment.getExternalStorageDirectory().getPath()+"/KGS/BBVP/mv"+i+"/icon.kg"));
				texture = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				textureregion = BitmapTextureAtlasTextureRegionFactory.createFromSource(texture, icon, 0, 0);
				siconTextures.add(textureregion);
				mEngine.getTextureManager().loadTexture(texture);
			}
			// Seven entries, SP1 to SP7. List index 0 holds SP1.
			for (int i=1;i<8; i++) {
				// The background at x 0 and the icon at x 402 share one 1024x256 atlas, so each
				// SP<i>B.png must be at most 402 pixels wide.
				BitmapTextureAtlas BitmapTextureAtlas = new BitmapTextureAtlas(1024, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				TextureRegion textureregion1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(BitmapTextureAtlas, SelectRoom.this, "SP"+i+"B.png", 0, 0);
				spbackgroundTextures.add(textureregion1);
				TextureRegion textureregion2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(BitmapTextureAtlas, SelectRoom.this, "SP"+i+".png", 402, 0);
				spiconTextures.add(textureregion2);
				mEngine.getTextureManager().loadTexture(BitmapTextureAtlas);
			}
		}
		
		// Regions in this 2048x2048 atlas are packed by hand in rows starting at y 0, 482, 575 and
		// 770. Each x offset is where the previous image ends. For example, hard.png at x 0 and
		// normal.png at x 71 means hard.png can be at most 71 pixels wide. If an image grows, the
		// ones after it on the same row must shift, or they overlap.
		mscene = new BitmapTextureAtlas(2048, 2048, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		sceneTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "basebackground.png", 0, 0);
		hardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "hard.png", 0, 482);
		normalTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "normal.png", 71, 482);
		easyTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "easy.png", 142, 482);
		randomTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "ranking.png", 213, 482);
		starTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "star.png", 380, 482);
		arrowTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "arrow.png", 411, 482);
		activateTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "activate.png", 468, 482);
		
		selectTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "selectmode.png", 1031, 482);
		rightTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "confrom.png", 1109, 482);
		autoplayTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "autobutton.png", 1142, 482);
		
		skinbutton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "skinbutton.png", 1273, 482);
		skin = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "skin.png", 1344, 482);
		
		downloadbarbackgroundTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "downloadbarbackground.png", 0, 575);
		downloadbarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "downloadbar.png", 120, 575);
		buttonselect = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "buttonselect.png", 232, 575);
		
		little_glass = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "little_glass.png", 867, 575);
		little_wood = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "little_wood.png", 938, 575);
		little_metal = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "little_metal.png", 1009, 575);
		little_whiteware = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "little_whiteware.png", 1080, 575);
		little_gold = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "little_gold.png", 1151, 575);
		
		mlock = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "lock.png", 1222, 575);
		mnews = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "news.png", 1277, 575);
		mnew = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "new.png", 1497, 575);
		mguang = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mscene,
				this, "guang.png", 0, 770);
		
		// The b images use a 58-pixel column step, with b0 to b7 on the row at y 0 and b8 to b10
		// at y 80. The i images i0 to i9 use a 43-pixel step at y 160. The order of the add calls
		// sets the list index, so index n holds bn in secretTextures and in in secretTextures2.
		msecret = new BitmapTextureAtlas(512, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		b0TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/b0.png", 0, 0);
		secretTextures.add(b0TextureRegion);
		b1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/b1.png", 58, 0);
		secretTextures.add(b1TextureRegion);
		b2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/b2.png", 116, 0);
		secretTextures.add(b2TextureRegion);
		b3TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/b3.png", 174, 0);
		secretTextures.add(b3TextureRegion);
		b4TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/b4.png", 232, 0);
		secretTextures.add(b4TextureRegion);
		b5TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/b5.png", 290, 0);
		secretTextures.add(b5TextureRegion);
		b6TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/b6.png", 348, 0);
		secretTextures.add(b6TextureRegion);
		b7TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/b7.png", 406, 0);
		secretTextures.add(b7TextureRegion);
		b8TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/b8.png", 0, 80);
		secretTextures.add(b8TextureRegion);
		b9TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/b9.png", 58, 80);
		secretTextures.add(b9TextureRegion);
		b10TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/b10.png", 116, 80);
		secretTextures.add(b10TextureRegion);
		
		i0TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/i0.png", 0, 160);
		secretTextures2.add(i0TextureRegion);
		i1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/i1.png", 43, 160);
		secretTextures2.add(i1TextureRegion);
		i2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/i2.png", 86, 160);
		secretTextures2.add(i2TextureRegion);
		i3TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/i3.png", 129, 160);
		secretTextures2.add(i3TextureRegion);
		i4TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/i4.png", 172, 160);
		secretTextures2.add(i4TextureRegion);
		i5TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/i5.png", 215, 160);
		secretTextures2.add(i5TextureRegion);
		i6TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/i6.png", 258, 160);
		secretTextures2.add(i6TextureRegion);
		i7TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/i7.png", 301, 160);
		secretTextures2.add(i7TextureRegion);
		i8TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/i8.png", 344, 160);
		secretTextures2.add(i8TextureRegion);
		i9TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/i9.png", 387, 160);
		secretTextures2.add(i9TextureRegion);
		i10TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(msecret,
				this, "secret/i10.png", 430, 80);
		secretTextures2.add(i10TextureRegion);
		
		mstart = new BitmapTextureAtlas(256, 128, BitmapTexture.BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// AssetBitmapTextureAtlasSource does not use the factory's asset base path, so the gfx/
		// prefix is written out here.
		IBitmapTextureAtlasSource onstart = new AssetBitmapTextureAtlasSource(this, "gfx/selectbutton.png");
		final TransparentBitmapTextureAtlasSource startTextureAtlasSourceDecorator = new TransparentBitmapTextureAtlasSource(256, 128);
		// The returned region is discarded. This call only places a full-size 256x128 source in
		// the atlas, at the same origin as the button image.
		BitmapTextureAtlasTextureRegionFactory.createFromSource(mstart, startTextureAtlasSourceDecorator, 0, 0);
        // One column by two rows: selectbutton.png is split into two vertically stacked tiles.
        startTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(mstart, onstart, 0, 0, 1, 2);
        
        // RGBA_4444 uses 2 bytes per pixel, so this atlas takes 1024*256*2 = 512 KiB instead of
        // the 1 MiB it would need with RGBA_8888, at the cost of color depth.
        mcheck = new BitmapTextureAtlas(1024, 256, BitmapTexture.BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		IBitmapTextureAtlasSource onbutton = new AssetBitmapTextureAtlasSource(this, "gfx/download.png");
		final TransparentBitmapTextureAtlasSource checkTextureAtlasSourceDecorator = new TransparentBitmapTextureAtlasSource(1024, 256);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(mcheck, checkTextureAtlasSourceDecorator, 0, 0);
        // Four columns by one row: download.png is split into four side-by-side tiles.
        checkTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(mcheck, onbutton, 0, 0, 4, 1);
		
		// A font draws each glyph into its atlas the first time it is needed, so atlas size limits
		// how many distinct characters the font can hold. The name font gets 1024x1024, the others
		// 256x256.
		nameBitmap = new BitmapTextureAtlas(1024, 1024,
                TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TransparentBitmapTextureAtlasSource namefontTextureAtlasSourceDecorator = new TransparentBitmapTextureAtlasSource(1024, 1024);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(nameBitmap, namefontTextureAtlasSourceDecorator, 0, 0);
		// 30 px, antialiased, opaque white (ARGB 0xFFFFFFFF).
		namefont = new Font(nameBitmap, Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL), 30, true, 0xFFFFFFFF);
		
		seasonBitmap = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TransparentBitmapTextureAtlasSource seasonfontTextureAtlasSourceDecorator = new TransparentBitmapTextureAtlasSource(256, 256);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(seasonBitmap, seasonfontTextureAtlasSourceDecorator, 0, 0);
		seasonfont = new Font(seasonBitmap, Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL), 30, true, 0xFFFFFFFF);
		
		mFont = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TransparentBitmapTextureAtlasSource mFontTextureAtlasSourceDecorator = new TransparentBitmapTextureAtlasSource(256, 256);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(mFont, mFontTextureAtlasSourceDecorator, 0, 0);
		mscoreFont = new Font(mFont, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 21, true, 0xFFFFFFFF);
		
		mDFont = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TransparentBitmapTextureAtlasSource mDFontTextureAtlasSourceDecorator = new TransparentBitmapTextureAtlasSource(256, 256);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(mDFont, mDFontTextureAtlasSourceDecorator, 0, 0);
		mdownloadFont = new Font(mDFont, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 11, true, 0xFFFFFFFF);
		
		mSPFont = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TransparentBitmapTextureAtlasSource mSPFontTextureAtlasSourceDecorator = new TransparentBitmapTextureAtlasSource(256, 256);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(mSPFont, mSPFontTextureAtlasSourceDecorator, 0, 0);
		munlockandnextFont = new Font(mSPFont, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 50, true, 0xFFFFFFFF);
		
		// Only the atlases passed here, plus those loaded inside the loops above, are sent to the
		// texture manager. A new atlas left out of this call is never loaded. Font atlases belong
		// in this list as well as in loadFonts below.
		mEngine.getTextureManager().loadTextures(mscene, nameBitmap, mFont,mcheck,seasonBitmap,msecret,mDFont,mstart,mSPFont);
		mEngine.getFontManager().loadFonts(namefont,mscoreFont,seasonfont,mdownloadFont,munlockandnextFont);
	}

}
