package com.CYVITIX.BBVP;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.TextView;

import com.CYVITIX.BBVP.iap.IabHelper;
import com.android.vending.billing.IInAppBillingService;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.apache.http.client.HttpClient;

/**
 * Implementing Thread.UncaughtExceptionHandler lets this activity be installed as a thread's crash
 * handler. The separate mDefaultHandler field has the same type, so a previous handler can be kept
 * alongside it.
 */
public class SelectRoom extends BBVPBaseGameActivity implements Thread.UncaughtExceptionHandler{
	private BitmapTextureAtlas mstart;
	private TiledTextureRegion startTextureRegion;
	private BitmapTextureAtlas mcheck;
	private TiledTextureRegion checkTextureRegion;
	private BitmapTextureAtlas mscene;
	private TextureRegion sceneTextureRegion,easyTextureRegion,normalTextureRegion,hardTextureRegion;
	private BitmapTextureAtlas nameBitmap;
	private BitmapTextureAtlas mSPFont;
	private TextureRegion selectTextureRegion,randomTextureRegion,mnew;
	Sprite button_skin,icon,hadnew;
	AnimatedSprite startbutton;
	private Sprite buttonbackground,guang,confrom,downloadbar,skintext;
	private TextureRegion rightTextureRegion,skinbutton,buttonselect;
	private TextureRegion skin;
	private TextureRegion starTextureRegion;
	Sprite rightarrow,leftarrow,background;
	private Scene.IOnSceneTouchListener sceneTouchListener;
	Scene _scene;
	private Sprite buttonok0,buttonok1,buttonok2,buttonok3,buttonok4;
	private Sprite little0,little1,little2,little3,little4;
	private TextureRegion i0TextureRegion,i1TextureRegion,i2TextureRegion,i3TextureRegion,i4TextureRegion;
	private TextureRegion i5TextureRegion,i6TextureRegion,i7TextureRegion,i8TextureRegion,i9TextureRegion,i10TextureRegion;
	private TextureRegion b0TextureRegion,b1TextureRegion,b2TextureRegion,b3TextureRegion,b4TextureRegion;
	private TextureRegion b5TextureRegion,b6TextureRegion,b7TextureRegion,b8TextureRegion,b9TextureRegion,b10TextureRegion;
	private TextureRegion mnews;
	private BitmapTextureAtlas msecret;
	private BitmapTextureAtlas mDFont;
	private Rectangle buttonskinR0,buttonskinR1,buttonskinR2,buttonskinR3,buttonskinR4;
	ChangeableText name;
	ChangeableText easyscore,normalscore,hardscore;
	ChangeableText seasontext;
	private TextureRegion little_glass,little_whiteware,little_gold,little_metal,little_wood;
	/**
	 * Both fields are final with no initializer, so every constructor must assign each exactly
	 * once. The compiler rejects any path that leaves one unset.
	 */
	private final int CAMERA_WIDTH,CAMERA_HEIGHT;
	private Camera mBoundChaseCamera;
	Sprite easybutton,normalbutton,hardbutton,autobutton,activate,randombutton;
	private TextureRegion activateTextureRegion,autoplayTextureRegion,arrowTextureRegion;
	private HttpClient client,client_test;
	private InputStream is;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// handler
	@SuppressLint("HandlerLeak")
	private Handler handler;
	private BitmapTextureAtlas seasonBitmap;
	private BitmapTextureAtlas mFont;
	private Font mscoreFont;
	MediaPlayer mMP;
	boolean scoll;
	int plus;
	ArrayList<Integer> easy,normal,hard;
	ArrayList<TextureRegion> siconTextures,sbackgroundTextures,spiconTextures,spbackgroundTextures;
	private ArrayList<TextureRegion> spunlockicon;
	private Font namefont;
	private Font seasonfont,mdownloadFont,munlockandnextFont;
	ArrayList<Boolean> season;
	private long downLoadFileSize,fileSize;
	private float percent;
	int level;
	private TextureRegion mguang,mlock;
	private float starcolor[][];
	private Text next;
	// iap
	private boolean iap_is_ok;
    // google play 公开key
    private String base64EncodedPublicKey;
    private String sku;
    private IabHelper mHelper;
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

	private ArrayList<TextureRegion> secretTextures;
	private ArrayList<TextureRegion> secretTextures2;
	ArrayList<Sprite> secretbackground,secreticon;
	ArrayList<Sprite> star;
	// 密技数
	private final int[] secretnum;
	static Context mContext;
	ArrayList<Sprite> iconla;
	TextView text;
	/**
	 * This field is final and uninitialised here, so it must be set in every constructor.
	 */
	private final String TAG;
	private int REQUEST_LEADERBOARD;
	IInAppBillingService mService;
	private ArrayList<String> freehost,payhost,host;
	private int hostnumber;
	private boolean canback;
	private boolean stop;
	private Thread downloadthread;
	private float x;

	private String downloadcode;
	private Sprite downloadbarbackground;
	private TextureRegion downloadbarTextureRegion,downloadbarbackgroundTextureRegion;
	private LoopEntityModifier newsiconmodifier;
	boolean instart;
	private ChangeableText downloadtext;
	private ArrayList<Sprite> lockiconlist;
	private int chapter;
	private ArrayList<Integer> spArray;
	private ArrayList<Sprite> spicon;
	private Entity SPentity;
	private Entity check;
	private Entity skinentity;
	Entity entity;
	/**
	 * Lint warns that a non-static Handler can keep this activity alive while messages are still
	 * queued. The warning is silenced here, as it is for handler.
	 */
	@SuppressLint("HandlerLeak")
	Handler iapHandler;
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	/**
	 * Lint's SparseArray suggestion is suppressed, so each Integer key and Boolean value is stored
	 * boxed.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> googlehashmap;

}
