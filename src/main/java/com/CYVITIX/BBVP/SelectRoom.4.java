package com.CYVITIX.BBVP;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.CYVITIX.BBVP.iap.IabHelper;
import com.CYVITIX.BBVP.iap.IabResult;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

/**
 * Song-selection room. Changing song never rebuilds the scene in place: the arrows and the drag
 * release store the new PublicData.musicID, start a fresh SelectRoom and finish this one. Every
 * layout value below is therefore computed from musicID once per instance.
 */
public class SelectRoom extends BBVPBaseGameActivity implements
		Thread.UncaughtExceptionHandler {
	static Context mContext;
	Scene _scene;
	Sprite activate;
	private TextureRegion activateTextureRegion;
	private TextureRegion arrowTextureRegion;
	Sprite autobutton;
	private TextureRegion autoplayTextureRegion;
	Sprite background;
	Sprite button_skin;
	private Sprite buttonbackground;
	private Sprite buttonok0;
	private Sprite buttonok1;
	private Sprite buttonok2;
	private Sprite buttonok3;
	private Sprite buttonok4;
	private TextureRegion buttonselect;
	private Rectangle buttonskinR0;
	private Rectangle buttonskinR1;
	private Rectangle buttonskinR2;
	private Rectangle buttonskinR3;
	private Rectangle buttonskinR4;
	private TiledTextureRegion checkTextureRegion;
	private Sprite confrom;
	private Sprite downloadbar;
	private TextureRegion downloadbarTextureRegion;
	private Sprite downloadbarbackground;
	private TextureRegion downloadbarbackgroundTextureRegion;
	private ChangeableText downloadtext;
	private TextureRegion easyTextureRegion;
	Sprite easybutton;
	ChangeableText easyscore;
	private Sprite guang;
	Sprite hadnew;
	private TextureRegion hardTextureRegion;
	Sprite hardbutton;
	ChangeableText hardscore;
	Sprite icon;
	Sprite leftarrow;
	private Sprite little0;
	private Sprite little1;
	private Sprite little2;
	private Sprite little3;
	private Sprite little4;
	private TextureRegion little_glass;
	private TextureRegion little_gold;
	private TextureRegion little_metal;
	private TextureRegion little_whiteware;
	private TextureRegion little_wood;
	private IabHelper mHelper;
	private Font mdownloadFont;
	private TextureRegion mguang;
	private TextureRegion mlock;
	private TextureRegion mnew;
	private TextureRegion mnews;
	private Font mscoreFont;
	private Font munlockandnextFont;
	ChangeableText name;
	private Font namefont;
	private LoopEntityModifier newsiconmodifier;
	private Text next;
	private TextureRegion normalTextureRegion;
	Sprite normalbutton;
	ChangeableText normalscore;
	private TextureRegion randomTextureRegion;
	Sprite randombutton;
	private TextureRegion rightTextureRegion;
	Sprite rightarrow;
	private TextureRegion sceneTextureRegion;
	private Scene.IOnSceneTouchListener sceneTouchListener;
	private Font seasonfont;
	ChangeableText seasontext;
	private TextureRegion selectTextureRegion;
	private TextureRegion skin;
	private TextureRegion skinbutton;
	private Sprite skintext;
	private TextureRegion starTextureRegion;
	private TiledTextureRegion startTextureRegion;
	AnimatedSprite startbutton;
	TextView text;
	Entity entity;
	private Entity check;
	private Entity skinentity;
	private Entity SPentity;
	MediaPlayer mMP;
	boolean scoll;
	ArrayList<Integer> easy;
	ArrayList<Integer> normal;
	ArrayList<Integer> hard;
	ArrayList<Boolean> season;
	private long downLoadFileSize;
	int level;
	private float[][] starcolor;
	private String base64EncodedPublicKey;
	private boolean iap_is_ok;
	ArrayList<TextureRegion> sbackgroundTextures;
	ArrayList<TextureRegion> siconTextures;
	private ArrayList<TextureRegion> secretTextures;
	private ArrayList<TextureRegion> secretTextures2;
	ArrayList<TextureRegion> spiconTextures;
	ArrayList<Sprite> iconla;
	ArrayList<Sprite> secretbackground;
	ArrayList<Sprite> secreticon;
	ArrayList<Sprite> star;
	private final int[] secretnum;
	private int REQUEST_LEADERBOARD;
	private ArrayList<String> host;
	private ArrayList<String> freehost;
	private ArrayList<String> payhost;
	private int hostnumber;
	private boolean canback;
	private boolean stop;
	private ArrayList<Sprite> lockiconlist;
	private float x;
	private int chapter;
	int plus;
	private String downloadcode;
	boolean instart;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> googlehashmap;
	private ArrayList<Integer> spArray;
	private ArrayList<Sprite> spicon;
	private ArrayList<TextureRegion> spunlockicon;
	@SuppressLint("HandlerLeak")
	Handler iapHandler;
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener;


	/**
	 * Builds the whole room in order: it moves saved progress to chapter keys, loads scores, lays
	 * out the icon strip and the mode, skin, autoplay and leaderboard buttons, and adds hidden
	 * overlays for skin choice, file check and special unlock. It then starts billing setup and a
	 * 5 s timer. Opening an overlay swaps the registered touch areas, since z-order alone does not
	 * block input.
	 */
	@Override
	public Scene onLoadScene() {
		// Seasons 0 and 8 are marked in this map before anything is read.
		googlehashmap.put(0, true);
		googlehashmap.put(8, true);
		// Glyphs for the download percentage label are prepared up front; the label only ever
		// shows digits and "%".
		mdownloadFont.prepareLetters("1234567890%".toCharArray());

		this.init(getApplicationContext());
		PublicData.reset();
		mContext = this;
		this.mEngine.registerUpdateHandler(new FPSLogger());
		_scene = new Scene();
		newsiconmodifier = new LoopEntityModifier(new SequenceEntityModifier(
				new ColorModifier(0.5f, 1.000f, 1.000f, 1.000f, 0.5f, 1.000f,
						0.0f), new ColorModifier(0.5f, 1.000f, 1.000f, 0.5f,
						1.000f, 0.0f, 1.000f)));
		// One preference file holds the skin, season unlocks, host lists, scores and unlock flags.
		// The editor is shared with the skin rectangles below, which commit through it later.
		SharedPreferences mapsinformation = getSharedPreferences("BBVP", 1);
		final SharedPreferences.Editor editor = mapsinformation.edit();
		PublicData.button = mapsinformation.getString("buttonskin", "glass");

		// Reads 100 season slots, "season0" to "season99", so an index into season matches the
		// season numbers used in PublicData.belong.
		for (int i = 0; i < 100; i++) {
			season.add(mapsinformation.getBoolean("season" + String.valueOf(i), false));
			String h=mapsinformation.getString("host" + String.valueOf(i), "");
			// Host entries left at the empty default are skipped. Each host list therefore holds
			// only stored entries, packed in index order, and a gap in the numbering shifts later
			// hosts down.
			if(h!=""){host.add(h);}
			String f=mapsinformation.getString("freehost" + String.valueOf(i), "");
			if(f!=""){freehost.add(f);}
			String p=mapsinformation.getString("payhost" + String.valueOf(i), "");
			if(p!=""){payhost.add(p);}
		}
		

		// move scores and unlock flags saved without a chapter to the chapter keys
		for (int s = 0; s < PublicData.belong.size(); s++) {
			// Legacy keys have no chapter part, so every song with the same season and the same s
			// % 8 reads the same key. Once a value is moved, its old key is removed and committed,
			// so only the first such song gets it. Later songs read the default and write nothing.
			int se = mapsinformation.getInt("season"
					+ PublicData.BBVPseason.get(PublicData.belong.get(s))
					+ "music" + String.valueOf(s % 8) + "easyscore", 0);
			int sn = mapsinformation.getInt("season"
					+ PublicData.BBVPseason.get(PublicData.belong.get(s))
					+ "music" + String.valueOf(s % 8) + "normalscore", 0);
			int sh = mapsinformation.getInt("season"
					+ PublicData.BBVPseason.get(PublicData.belong.get(s))
					+ "music" + String.valueOf(s % 8) + "hardscore", 0);
			boolean unlock = mapsinformation.getBoolean("season"
					+ PublicData.BBVPseason.get(PublicData.belong.get(s))
					+ "unlock", false);
			boolean easyunlock = mapsinformation.getBoolean("season"
					+ PublicData.BBVPseason.get(PublicData.belong.get(s))
					+ "music" + String.valueOf(s % 8) + "easy", false);
			boolean normalunlock = mapsinformation.getBoolean("season"
					+ PublicData.BBVPseason.get(PublicData.belong.get(s))
					+ "music" + String.valueOf(s % 8) + "normal", false);
			boolean hardunlock = mapsinformation.getBoolean("season"
					+ PublicData.BBVPseason.get(PublicData.belong.get(s))
					+ "music" + String.valueOf(s % 8) + "hard", false);
			int chapter;
			// Season-0 songs go eight to a chapter, with the first song on its own. Truncating s /
			// 8 - 0.025 gives s = 0 → 0, s = 8 → 0 (0.975), s = 9 → 1 (1.1), s = 16 → 1, s = 17 →
			// 2. Other seasons always use chapter 0.
			if (PublicData.belong.get(s) == 0) {
				chapter = (int) ((double) s / (double) 8 - 0.025);
			} else {
				chapter = 0;
			}
			// Only non-zero scores and true flags are moved. A zero or false value writes nothing,
			// so running this again finds nothing left to move.
			if (se != 0) {
				editor.putInt("season" + PublicData.BBVPseason.get(PublicData.belong.get(s))
						+ "chapter" + String.valueOf(chapter) + "music"
						+ String.valueOf(s % 8) + "easyscore", se);
				editor.remove("season"+ PublicData.BBVPseason.get(PublicData.belong
						.get(s))+"music"+String.valueOf(s%8)+"easyscore");
			}
			if (sn != 0) {
				editor.putInt("season" + PublicData.BBVPseason.get(PublicData.belong.get(s))
						+ "chapter" + String.valueOf(chapter) + "music"
						+ String.valueOf(s % 8) + "normalscore", sn);
				editor.remove("season"+PublicData.BBVPseason.get(PublicData.belong
						.get(s))+"music"+String.valueOf(s%8)+"normalscore");
			}
			if (sh != 0) {
				editor.putInt("season" + PublicData.BBVPseason.get(PublicData.belong.get(s))
						+ "chapter" + String.valueOf(chapter) + "music"
						+ String.valueOf(s % 8) + "hardscore", sh);
				editor.remove("season"+PublicData.BBVPseason.get(PublicData.belong
						.get(s))+"music"+String.valueOf(s%8)+"hardscore");
				
			}
			if (unlock != false) {
				editor.putBoolean("season" + PublicData.BBVPseason.get(PublicData.belong.get(s))
						+ "chapter" + String.valueOf(chapter) + "unlock",
						unlock);
				editor.remove("season"+PublicData.BBVPseason.get(PublicData.belong
						.get(s))+"unlock");
			}
			if (easyunlock != false) {
				editor.putBoolean("season" + PublicData.BBVPseason.get(PublicData.belong.get(s))
						+ "chapter" + String.valueOf(chapter) + "music" + String.valueOf(s % 8) + "easy",
						easyunlock);
				editor.remove("season"+PublicData.BBVPseason.get(PublicData.belong
						.get(s))+"music"+String.valueOf(s%8)+"easy");
			}
			if (normalunlock != false) {
				editor.putBoolean("season" + PublicData.BBVPseason.get(PublicData.belong.get(s))
						+ "chapter" + String.valueOf(chapter) + "music" + String.valueOf(s % 8) + "normal",
						normalunlock);
				editor.remove("season"+PublicData.BBVPseason.get(PublicData.belong
						.get(s))+"music"+String.valueOf(s%8)+"normal");
			}
			if (hardunlock != false) {
				editor.putBoolean("season" + PublicData.BBVPseason.get(PublicData.belong.get(s))
						+ "chapter" + String.valueOf(chapter) + "music" + String.valueOf(s % 8) + "hard",
						hardunlock);
				editor.remove("season"+PublicData.BBVPseason.get(PublicData.belong
						.get(s))+"music"+String.valueOf(s%8)+"hard");
			}
			
			// Committing inside the loop makes each removal visible to the reads of the next
			// iteration.
			editor.commit();
		}
		// Season 0 is always unlocked, in memory and on disk.
		if (season.get(0) != true) {
			season.set(0, true);
			editor.putBoolean("season0", true);
			editor.commit();
		}
		// Season 8 counts as unlocked whenever the last song belongs to it.
		if(PublicData.belong.get(PublicData.belong.size()-1)==8){
			season.set(8, true);
			editor.putBoolean("season8", true);
			editor.commit();
		}

		// Anchored so the region's bottom edge meets the bottom of the 800x480 scene.
		Sprite scene = new Sprite(0, 480
				- this.sceneTextureRegion.getHeight(), this.sceneTextureRegion);
		scene.setZIndex(3);
		_scene.attachChild(scene);
		// If mode matches none of the three names, level keeps its previous value, and the star
		// row below shows that many stars.
		if (PublicData.mode.equals("easy")) {
			this.level = PublicData.easy.get(PublicData.musicID);
		} else if (PublicData.mode.equals("normal")) {
			this.level = PublicData.normal.get(PublicData.musicID);
		} else if (PublicData.mode.equals("hard")) {
			this.level = PublicData.hard.get(PublicData.musicID);
		}

		this.background = new Sprite(0, 0, 800, 480, this.sbackgroundTextures
				.get(PublicData.musicID));
		this.background.setZIndex(0);
		this._scene.attachChild(background);

		icon = new Sprite(110, 100, siconTextures.get(PublicData.musicID));
		this.icon.setZIndex(4);
		_scene.attachChild(icon);

		for (int i = 0; i < PublicData.musicname.size(); i++) {
			// Same chapter rule as the migration loop. The result goes into the chapter field,
			// which after the loop holds the last song's chapter.
			if (PublicData.belong.get(i) == 0) {
				chapter = (int) ((double) i / (double) 8 - 0.025);
			} else {
				chapter = 0;
			}
			// Song 0 reads its scores from the "chapter-1" keys, not from the chapter-0 keys the
			// migration writes. easy, normal and hard stay parallel to musicname, one entry per
			// song.
			if (i == 0) {
				easy.add(mapsinformation.getInt(
						"season"
								+ PublicData.BBVPseason.get(PublicData.belong
										.get(i)) + "chapter-1music0easyscore",
						0));
				normal.add(mapsinformation.getInt(
						"season"
								+ PublicData.BBVPseason.get(PublicData.belong
										.get(i)) + "chapter-1music0normalscore",
						0));
				hard.add(mapsinformation.getInt(
						"season"
								+ PublicData.BBVPseason.get(PublicData.belong
										.get(i)) + "chapter-1music0hardscore", 0));
			} else {
				easy.add(mapsinformation.getInt(
						"season"
								+ PublicData.BBVPseason.get(PublicData.belong
										.get(i)) + "chapter" + chapter
								+ "music" + String.valueOf(i % 8) + "easyscore",
						0));
				normal.add(mapsinformation.getInt("season"
						+ PublicData.BBVPseason.get(PublicData.belong.get(i))
						+ "chapter" + chapter + "music" + String.valueOf(i % 8)
						+ "normalscore", 0));
				hard.add(mapsinformation.getInt("season"
						+ PublicData.BBVPseason.get(PublicData.belong.get(i))
						+ "chapter" + chapter + "music" + String.valueOf(i % 8)
						+ "hardscore", 0));
			}

			// Each strip icon is scaled to 0.35 around its bottom centre, so its centre stays on x
			// and its bottom stays 3 px above the scene bottom. Icon i is centred at the starting
			// x plus 110 × i.
			Sprite icon = new Sprite(800, 480, siconTextures.get(i));
			icon.setZIndex(2);
			icon.setScaleCenter(icon.getWidth() / 2, icon.getHeight());

			icon.setScale(0.35f);
			icon.setPosition(x - icon.getWidth() / 2, 480
					- icon.getHeight() - 3);
			iconla.add(icon);
			entity.attachChild(icon);

			x += 110;

			// At every song index that is a multiple of 8, except 0, a 7 × 3 grid of small tiles
			// is drawn over that icon. plus counts the season-0 songs passed this way.
			if (i != 0 && i % 8 == 0) {
				if (PublicData.belong.get(i) == 0) {
					plus++;
				}
				// p runs 0..20. Column sx = p % 7 picks music sx + 1 (music 0 has no tile), and
				// row sy = p / 7 picks easy, normal or hard. A tile is drawn only while that
				// song's flag for that mode is false; for example p = 9 gives sx 2, sy 1, checked
				// against "music3normal".
				for (int p = 0; p < 21; p++) {
					int sx = p % 7;
					int sy = p / 7;
					if ((sy != 0 || mapsinformation.getBoolean("season"
							+ PublicData.BBVPseason.get(PublicData.belong
									.get(i)) + "chapter" + chapter
							+ "music" + String.valueOf(sx + 1) + "easy",
							false) == false)
							&& (sy != 1 || mapsinformation.getBoolean(
									"season"
											+ PublicData.BBVPseason
													.get(PublicData.belong
															.get(i))
											+ "chapter" + chapter + "music"
											+ String.valueOf(sx + 1)
											+ "normal", false) == false)
							&& (sy != 2 || mapsinformation.getBoolean(
									"season"
											+ PublicData.BBVPseason
													.get(PublicData.belong
															.get(i))
											+ "chapter" + chapter + "music"
											+ String.valueOf(sx + 1)
											+ "hard", false) == false)) {
						// Places the grid at the visible top-left of the scaled icon. The icon
						// shrinks about its bottom centre, so its visible left is x + w/2 −
						// 0.35·w/2 and its visible top is y + h − 0.35·h. Tiles step 14.999949
						// across and 21 down before their own 0.35 scale.
						Sprite si = new Sprite(
								icon.getX()
										+ (icon.getWidth() / 2 - icon
												.getWidth() / 2 * 0.35f)
										+ sx * 14.999949f,
								icon.getY()
										+ (icon.getHeight() - icon
												.getHeight() * 0.35f)
										+ sy * 21, secretTextures2
										.get(secretnum[p]));
						si.setScaleCenter(0, 0);
						si.setScale(0.35f);
						si.setZIndex(2);
						entity.attachChild(si);
					}

				}
			}

			// Songs of seasons other than 0 and 8 get a padlock tagged with the season name. It
			// starts hidden once that season is unlocked.
			if (PublicData.belong.get(i) > 0 && PublicData.belong.get(i) != 8) {
				Sprite lockicon = new Sprite(icon.getX() + icon.getWidth()
						/ 2 - mlock.getWidth() / 2, icon.getY()
						+ icon.getHeight() - mlock.getHeight() - 3, mlock);
				lockicon.setZIndex(3);
				lockicon.setUserData(PublicData.BBVPseason
						.get(PublicData.belong.get(i)));
				lockiconlist.add(lockicon);
				if(season.get(PublicData.belong.get(i))==true){
					lockicon.setVisible(false);
				}
				entity.attachChild(lockicon);
			} else if (PublicData.belong.get(i) == 8 && i % 8 != 0) {
				Sprite sp = new Sprite(icon.getX(), icon.getY(),
						spiconTextures.get(i % 8 - 1));
				sp.setZIndex(2);
				sp.setScaleCenter(sp.getWidth() / 2, sp.getHeight());
				sp.setScale(0.35f);
				sp.setPosition(icon.getX(), icon.getY());
				if (mapsinformation.getBoolean("season" + i % 8 + "sp",
						false) == true) {
					sp.setVisible(false);
				}
				spicon.add(sp);
				spunlockicon.add(siconTextures.get(i));
				entity.attachChild(sp);
			}
			// newsoundcode may be shorter than the song list; songs past its end get no badge.
			if(PublicData.newsoundcode.size()!=0){
				if (i < PublicData.newsoundcode.size()) {
					if (PublicData.newsoundcode.get(i) == true) {
						Sprite newicon = new Sprite(icon.getX() + icon.getWidth()
								/ 2 - mnew.getWidth() - 13, icon.getY()
								+ icon.getHeight() - 60, mnew);
						newicon.setZIndex(3);
						// Each badge gets its own copy of the loop, because one modifier instance
						// tracks a single progress and cannot drive several entities.
						newicon.registerEntityModifier(this.newsiconmodifier
								.deepCopy());
						entity.attachChild(newicon);
					}
				}
			}
		}
		Sprite sb;
		Sprite si;
		// Full-screen secret grid: 7 columns 114.285 ≈ 800 / 7 apart and 3 rows 160 = 480 / 3
		// apart, each tile doubled from its top-left corner. The matching small icons sit over the
		// main icon at (110, 100), 42.857 ≈ 300 / 7 apart across and 60 apart down. All start
		// hidden and skip updates.
		for (int i = 0; i < 21; i++) {
			int sx = i % 7;
			int sy = i / 7;
			sb = new Sprite(114.285f * sx, sy * 160,
					this.secretTextures.get(secretnum[i]));
			sb.setScaleCenter(0, 0);
			sb.setScale(2f);
			sb.setZIndex(1);
			sb.setVisible(false);
			sb.setIgnoreUpdate(true);
			secretbackground.add(sb);
			_scene.attachChild(sb);
			si = new Sprite(110f + sx * 42.857f, (float) (100 + sy * 60),
					this.secretTextures2.get(secretnum[i]));
			si.setZIndex(5);
			si.setVisible(false);
			si.setIgnoreUpdate(true);
			secreticon.add(si);
			_scene.attachChild(si);
		}
		
		
		leftarrow = new Sprite(0, 240 - this.arrowTextureRegion.getHeight() / 2
				- 20, this.arrowTextureRegion.deepCopy()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				final int action = pSceneTouchEvent.getAction();
				switch (action) {
				case TouchEvent.ACTION_DOWN:
					// Arrow presses count only while instart is true; this arrow also ignores a
					// press during a drag.
					if (instart == true) {
						if (scoll == false) {
							this.setScale(0.9f);
						}
					}
					break;
				case TouchEvent.ACTION_MOVE:
					break;
				case TouchEvent.ACTION_UP:
					if (instart == true) {
						this.setScale(1.0f);

						// Acts only when a previous song exists and the arrow carries the "ok" tag
						// set further down.
						if (PublicData.musicID > 0
								& this.getUserData() == "ok"
								& scoll == false) {
							// Both tags are cleared first, so a second release before the activity
							// finishes cannot move the index again.
							leftarrow.setUserData(null);
							rightarrow.setUserData(null);
							this.setVisible(false);
							text.setAlpha(0.05f);
							background.setVisible(false);
							icon.setVisible(false);

							// musicID lives in PublicData, so the instance started next builds its
							// room around the decremented value.
							PublicData.musicID--;
							// reopen the room on the previous song
							SelectRoom.this.startActivity(new Intent(
									SelectRoom.this, SelectRoom.class));
							SelectRoom.this.finish();
						}
					}
					break;
				}

				return true;
			}
		};
		leftarrow.setFlippedHorizontal(true);
		leftarrow.setZIndex(3);
		leftarrow.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new ParallelEntityModifier(
						new ColorModifier(0.5f, 1.000f, 0.0f, 1.000f, 0.0f,
								1.000f, 0.0f), new AlphaModifier(0.5f, 1, 0)),
						new ParallelEntityModifier(new ColorModifier(0.5f,
								0.000f, 1.000f, 0.0f, 1.000f, 0.0f, 1.000f),
								new AlphaModifier(0.5f, 0, 1)))));
		_scene.attachChild(leftarrow);
		_scene.registerTouchArea(leftarrow);

		rightarrow = new Sprite(800
				- this.arrowTextureRegion.getWidth(), 240
				- this.arrowTextureRegion.getHeight() / 2 - 20,
				this.arrowTextureRegion.deepCopy()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				final int action = pSceneTouchEvent.getAction();
				switch (action) {
				case TouchEvent.ACTION_DOWN:
					if (instart == true) {
						this.setScale(0.9f);
					}
					break;
				case TouchEvent.ACTION_MOVE:
					break;
				case TouchEvent.ACTION_UP:
					if (instart == true) {
						this.setScale(1.0f);

						// The bound is iconla, which holds one icon per song.
						if (PublicData.musicID + 1 < iconla.size()
								& this.getUserData() == "ok"
								& scoll == false) {
							rightarrow.setUserData(null);
							leftarrow.setUserData(null);
							this.setVisible(false);
							text.setAlpha(0.05f);
							background.setVisible(false);
							icon.setVisible(false);
							PublicData.musicID++;
							// reopen the room on the next song
							SelectRoom.this.startActivity(new Intent(
									SelectRoom.this, SelectRoom.class));
							SelectRoom.this.finish();
						}
					}
					break;
				}

				return true;
			}
		};
		rightarrow.setZIndex(3);
		rightarrow.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new ParallelEntityModifier(
						new ColorModifier(0.5f, 1.000f, 0.0f, 1.000f, 0.0f,
								1.000f, 0.0f), new AlphaModifier(0.5f, 1, 0)),
						new ParallelEntityModifier(new ColorModifier(0.5f,
								0.000f, 1.000f, 0.0f, 1.000f, 0.0f, 1.000f),
								new AlphaModifier(0.5f, 0, 1)))));
		_scene.attachChild(rightarrow);
		_scene.registerTouchArea(rightarrow);

		// Hides and disarms any arrow that would step past either end. With a single song the
		// first branch wins and the right arrow stays armed, but its own bounds check still blocks
		// it.
		if (PublicData.musicID == 0) {
			leftarrow.setUserData(null);
			leftarrow.setVisible(false);
			rightarrow.setUserData("ok");
			rightarrow.setVisible(true);
		} else if (PublicData.musicID == iconla.size() - 1) {
			rightarrow.setUserData(null);
			rightarrow.setVisible(false);
			leftarrow.setUserData("ok");
			leftarrow.setVisible(true);
		} else {
			leftarrow.setUserData("ok");
			leftarrow.setVisible(true);
			rightarrow.setUserData("ok");
			rightarrow.setVisible(true);
		}

		// marks the selection slot in the middle of the icon strip
		final Rectangle point = new Rectangle(400, 450, 4.98f, 4.98f);
		point.setVisible(false);
		_scene.attachChild(point);

		// Start button. On release it either sends a locked season to purchase, or checks the
		// unlock rules and starts the file check.
		startbutton = new AnimatedSprite(470, 310,
				this.startTextureRegion) {
			@Override
			@SuppressLint("NewApi")
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				final int action = pSceneTouchEvent.getAction();
				switch (action) {
				case TouchEvent.ACTION_DOWN:
					if (instart == true) {
						if (scoll == false) {
							this.setScale(0.9f);
						}
					}
					break;
				case TouchEvent.ACTION_MOVE:
					break;
				case TouchEvent.ACTION_UP:
					if (instart == true) {
						if(scoll==false){
						this.setScale(1.0f);
						
							// A locked season with paid mode on goes to the purchase flow. Touch
							// areas are cleared and registered again from scratch, so only the
							// mode button currently visible is touchable.
							if (season.get(PublicData.belong
									.get(PublicData.musicID)) == false && PublicData.pay) {
								_scene.clearTouchAreas();
								text.setAlpha(1.0f);
								if (hardbutton.isVisible()) {
									_scene.registerTouchArea(hardbutton);
								} else if (normalbutton.isVisible()) {
									_scene.registerTouchArea(normalbutton);
								} else if (easybutton.isVisible()) {
									_scene.registerTouchArea(easybutton);
								}
								_scene.registerTouchArea(startbutton);
								_scene.registerTouchArea(leftarrow);
								_scene.registerTouchArea(rightarrow);
								_scene.registerTouchArea(button_skin);
								_scene.registerTouchArea(autobutton);
								_scene.registerTouchArea(randombutton);
								_scene.setOnSceneTouchListener(sceneTouchListener);
								
								// Without a network no purchase starts and sendMsg(8) is sent
								// instead; in debug mode message 1 replaces 0.
								if(checkNetWorkStatus()){
									if(!PublicData.debug){
										iapHandler.sendEmptyMessage(0);
									}else{
										iapHandler.sendEmptyMessage(1);
									}
								}else{
									sendMsg(8);
								}
							} else {
								int seasonInt = PublicData.belong
										.get(PublicData.musicID);
								SharedPreferences mapsinformation = getSharedPreferences(
										"BBVP", 1);
								// The first song of a chapter outside season 0 needs that
								// chapter's unlock flag. The special songs of season 8 need
								// "season<id % 8>sp". Debug mode bypasses both checks; a failed
								// check only shows a toast (duration 1 is Toast.LENGTH_LONG).
								if (seasonInt != 0
										&& PublicData.musicID % 8 == 0
										&& mapsinformation.getBoolean("season"
												+ PublicData.BBVPseason
														.get(PublicData.belong
																.get(PublicData.musicID))
												+ "chapter" + PublicData.chapter
												+ "unlock", false) == false&&!PublicData.debug) {
									Toast.makeText(SelectRoom.this, "Did not achieve the unlock condition", 1).show();
								} else if (seasonInt != 0
										&& PublicData.musicID % 8 != 0&&PublicData.belong.get(PublicData.musicID)==8
										&& mapsinformation.getBoolean("season"
												+ PublicData.musicID % 8 + "sp",
												false) == false&&!PublicData.debug) {
									Toast.makeText(SelectRoom.this, "You did not meet the conditions required to unlock",
											1).show();
								} else {
									mMP.reset();
									mMP.stop();
									// The check overlay is shown and all input removed before the
									// download thread starts, so nothing in the room reacts while
									// files are checked.
									check.setVisible(true);
									text.setAlpha(0.05f);
									_scene.setOnSceneTouchListener(null);
									_scene.clearTouchAreas();
									// Download state is reset on every start: byte count 0, first
									// host, not stopped, and the "easy" chart checked first.
									downLoadFileSize = 0;
									hostnumber=0;
									stop=false;
									downloadcode="easy";
									// Checkfile does network and file work, so it runs off the
									// engine and UI threads. The target folder is <external
									// storage>/KGS/BBVP/mv<id>/, and the expected digest comes
									// from easy_xml_md5 at the same index. An IOException is only
									// printed.
									new Thread(){
										@Override
										public void run() {
											try {
												Checkfile(host.get(hostnumber)+ "mv"+ PublicData.musicID
														+ "/easy.btm",Environment.getExternalStorageDirectory() + 
												"/KGS/BBVP/mv" + PublicData.musicID+ "/","easy.btm",
												PublicData.easy_xml_md5.get(PublicData.musicID),downloadcode);
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}.start();
								}
							}
						
						}
					}
					break;
				}

				return true;
			}
		};
		startbutton.setZIndex(4);
		startbutton.setCurrentTileIndex(0);
		_scene.attachChild(startbutton);
		_scene.registerTouchArea(startbutton);

		// The three mode buttons share position (35, 5) and only one is visible at a time. Each
		// release moves to the next mode, hard → normal → easy → hard, and shifts the touch area
		// to the newly visible button.
		hardbutton = new Sprite(35, 5, this.hardTextureRegion){
		
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				final int action = pSceneTouchEvent.getAction();
				switch (action) {
				case TouchEvent.ACTION_DOWN:
					if (instart == true) {
						if(isVisible()&&scoll==false){
						this.setScale(0.9f);
						}
					}
					break;
				case TouchEvent.ACTION_MOVE:
					break;
				case TouchEvent.ACTION_UP:
					if (instart == true) {
						if(isVisible()&&scoll==false){
						this.setScale(1.0f);
						this.setVisible(false);
						normalbutton.setVisible(true);
						PublicData.mode="normal";
						_scene.unregisterTouchArea(this);
						_scene.registerTouchArea(normalbutton);
						// level is the star count for the new mode. Stars with index ≥ level are
						// hidden; the rest are shown and tinted with starcolor row 0, 1 or 2 for
						// easy, normal or hard.
						level = PublicData.normal.get(PublicData.musicID);
						for (int i = 0; i < star.size(); i++) {
							Sprite s = star.get(i);
							if (i >= level) {
								s.setVisible(false);
								s.setIgnoreUpdate(true);
							} else {
								s.setVisible(true);
							
							}
							if(PublicData.mode.equals("easy")){
								s.setColor(starcolor[0][0], starcolor[0][1],
										starcolor[0][2]);
							}else if(PublicData.mode.equals("normal")){
								s.setColor(starcolor[1][0], starcolor[1][1],
										starcolor[1][2]);
							}else if(PublicData.mode.equals("hard")){
								s.setColor(starcolor[2][0], starcolor[2][1],
										starcolor[2][2]);
							}
						}
					}
					}
					break;
				}

				return true;
			}
		};
		hardbutton.setZIndex(4);
		_scene.attachChild(hardbutton);
		normalbutton= new Sprite(35, 5, this.normalTextureRegion){
			
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				final int action = pSceneTouchEvent.getAction();
				switch (action) {
				case TouchEvent.ACTION_DOWN:
					if (instart == true) {
						if(isVisible()&&scoll==false){
						this.setScale(0.9f);
						}
					}
					break;
				case TouchEvent.ACTION_MOVE:
					break;
				case TouchEvent.ACTION_UP:
					if (instart == true) {
					if(isVisible()&&scoll==false){
						this.setScale(1.0f);
						this.setVisible(false);
						easybutton.setVisible(true);
						PublicData.mode="easy";
						// The leaderboard button exists only in normal and hard. Going from normal
						// to easy hides and unregisters it, and going from easy to hard brings it
						// back.
						randombutton.setVisible(false);
						_scene.unregisterTouchArea(randombutton);
						_scene.unregisterTouchArea(this);
						_scene.registerTouchArea(easybutton);
						level = PublicData.easy.get(PublicData.musicID);
						for (int i = 0; i < star.size(); i++) {
							Sprite s = star.get(i);
							if (i >= level) {
								s.setVisible(false);
								s.setIgnoreUpdate(true);
							} else {
								s.setVisible(true);
							
							}
							if(PublicData.mode.equals("easy")){
								s.setColor(starcolor[0][0], starcolor[0][1],
										starcolor[0][2]);
							}else if(PublicData.mode.equals("normal")){
								s.setColor(starcolor[1][0], starcolor[1][1],
										starcolor[1][2]);
							}else if(PublicData.mode.equals("hard")){
								s.setColor(starcolor[2][0], starcolor[2][1],
										starcolor[2][2]);
							}
						}
					}
					}
					break;
				}

				return true;
			}
		};
		
		normalbutton.setZIndex(4);
		_scene.attachChild(normalbutton);
		easybutton= new Sprite(35, 5, this.easyTextureRegion){
	
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				final int action = pSceneTouchEvent.getAction();
				switch (action) {
				case TouchEvent.ACTION_DOWN:
					if (instart == true) {
						if(isVisible()&&scoll==false){
						this.setScale(0.9f);
						}
					}
					break;
				case TouchEvent.ACTION_MOVE:
					break;
				case TouchEvent.ACTION_UP:
					if (instart == true) {
					if(isVisible()&&scoll==false){
						this.setScale(1.0f);
						this.setVisible(false);
						hardbutton.setVisible(true);
						PublicData.mode="hard";
						randombutton.setVisible(true);
						_scene.registerTouchArea(randombutton);
						_scene.registerTouchArea(hardbutton);
						_scene.unregisterTouchArea(this);
						level =PublicData.hard.get(PublicData.musicID);
	
						for (int i = 0; i < star.size(); i++) {
							Sprite s = star.get(i);
							if (i >= level) {
								s.setVisible(false);
								s.setIgnoreUpdate(true);
							} else {
								s.setVisible(true);
							
							}
							if(PublicData.mode.equals("easy")){
								s.setColor(starcolor[0][0], starcolor[0][1],
										starcolor[0][2]);
							}else if(PublicData.mode.equals("normal")){
								s.setColor(starcolor[1][0], starcolor[1][1],
										starcolor[1][2]);
							}else if(PublicData.mode.equals("hard")){
								s.setColor(starcolor[2][0], starcolor[2][1],
										starcolor[2][2]);
							}
						}
						}
					}
					break;
				}

				return true;
			}
		};
		
		easybutton.setZIndex(4);
		_scene.attachChild(easybutton);
		
		
		button_skin=new Sprite(698, 5, this.skinbutton){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				final int action = pSceneTouchEvent.getAction();
				switch (action) {
				case TouchEvent.ACTION_DOWN:
					if (instart == true&&scoll==false) {
							this.setScale(0.9f);
					}
					break;
				case TouchEvent.ACTION_MOVE:
					break;
				case TouchEvent.ACTION_UP:
					if (instart == true&&scoll==false) {
						this.setScale(1.0f);
						text.setAlpha(0.05f);
						// Opening the skin picker removes every touch area and the scene listener,
						// so only the five skin rectangles respond while the overlay is up.
						_scene.clearTouchAreas();
						_scene.setOnSceneTouchListener(null);
						skinentity.setVisible(true);
						_scene.registerTouchArea(buttonskinR0);
						_scene.registerTouchArea(buttonskinR1);
						_scene.registerTouchArea(buttonskinR2);
						_scene.registerTouchArea(buttonskinR3);
						_scene.registerTouchArea(buttonskinR4);
					}
					break;
				}
				return true;
			}
		};
		
		button_skin.setZIndex(4);
		_scene.attachChild(button_skin);
		_scene.registerTouchArea(button_skin);
		
		// The five small skin icons are stacked on the skin button. The block after the check
		// marks leaves only the one matching PublicData.button visible; an unknown skin name
		// leaves all five visible.
		little0 = new Sprite(this.button_skin.getX(), this.button_skin.getY(),this.little_glass);
		little0.setZIndex(4);
		_scene.attachChild(little0);
		
		little1 = new Sprite(this.button_skin.getX(), this.button_skin.getY(),this.little_wood);
		little1.setZIndex(4);
		_scene.attachChild(little1);
		
		little2 = new Sprite(this.button_skin.getX(), this.button_skin.getY(),this.little_metal);
		little2.setZIndex(4);
		_scene.attachChild(little2);
		
		little3 = new Sprite(this.button_skin.getX(), this.button_skin.getY(),this.little_whiteware);
		little3.setZIndex(4);
		_scene.attachChild(little3);
		
		little4 = new Sprite(this.button_skin.getX(), this.button_skin.getY(),this.little_gold);
		little4.setZIndex(4);
		_scene.attachChild(little4);
		
		
		skintext=new Sprite(this.button_skin.getX()+this.button_skin.getWidth()/2-this.skin.getWidth()/2,
				this.button_skin.getY()+this.button_skin.getHeight()-5,this.skin);
		skintext.setZIndex(4);
		_scene.attachChild(skintext);
		
		// Only the visible mode button is registered; the other two stay attached but cannot be
		// touched.
		if (PublicData.mode.equals("easy")) {
			hardbutton.setVisible(false);
			normalbutton.setVisible(false);
			_scene.registerTouchArea(easybutton);
		} else if (PublicData.mode.equals("normal")) {
			easybutton.setVisible(false);
			hardbutton.setVisible(false);
			_scene.registerTouchArea(normalbutton);
		} else if (PublicData.mode.equals("hard")) {
			easybutton.setVisible(false);
			normalbutton.setVisible(false);
			_scene.registerTouchArea(hardbutton);
		}
		
		Sprite selectmode = new Sprite(normalbutton.getX() + normalbutton.getWidth() / 2
				- selectTextureRegion.getWidth() / 2, normalbutton.getY() + normalbutton.getHeight() - 5,
				selectTextureRegion);
		selectmode.setZIndex(4);
		_scene.attachChild(selectmode);

		Entity entity = this.entity;
		// Shifts the strip so the current song's icon centre lands at x = 400, where the selection
		// marker sits. For example, an icon centred at 730 moves the strip to −330.
		entity.setPosition(0 - (iconla.get(PublicData.musicID).getX()+ iconla.get(PublicData.musicID).getWidth() / 2 - 400),this.entity.getY());
		sceneTouchListener = new Scene.IOnSceneTouchListener() {
			private float downX;

			@Override
			public boolean onSceneTouchEvent(Scene pScene,
					TouchEvent pSceneTouchEvent) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if (instart == true) {
						// Records where the touch started; nothing moves until the finger is 60 px
						// away.
						downX = pSceneTouchEvent.getX();
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (instart == true) {
						float move = pSceneTouchEvent.getX() - downX;
						// The 60 px threshold separates a drag from a tap. Once scoll is set,
						// every button ignores its release.
						if (move >= 60 || move <= -60) {
							scoll = true;
						}
						// drag the icon strip once the finger moved far enough
						if (scoll == true) {
							SelectRoom.this.entity.setPosition(SelectRoom.this.entity.getX() + move,
									SelectRoom.this.entity.getY());
							// downX is reset after each step, so every move adds only the change
							// since the last event.
							downX = pSceneTouchEvent.getX();
						}
					}
					break;
				case TouchEvent.ACTION_UP:
					if (scoll == true) {
						int selected = PublicData.musicID;
						// On release, the first icon touching the marker becomes the selection. If
						// none touches it, selected keeps the current song and the strip snaps
						// back.
						for (int i = 0; i < iconla.size(); i++) {
							if (point.collidesWith(iconla.get(i))) {
								selected = i;
								break;
							}
						}
						// This ACTION_UP branch does not check instart, so a drag that has started
						// is always finished.
						scoll = false;
						if (selected != PublicData.musicID) {
							PublicData.musicID = selected;
							// reopen the room on the song under the marker
							SelectRoom.this.startActivity(new Intent(
									SelectRoom.this, SelectRoom.class));
							SelectRoom.this.finish();
						} else {
							SelectRoom.this.entity.setPosition(0 - (iconla.get(selected).getX()
									+ iconla.get(selected).getWidth() / 2 - 400),
									SelectRoom.this.entity.getY());
						}
					}
					break;
				}
				return true;
			}
		};
		_scene.setOnSceneTouchListener(sceneTouchListener);

		this.name = new ChangeableText(0, 0, this.namefont,PublicData.musicname.get(PublicData.musicID),50);
		this.name.setPosition(icon.getX() + icon.getWidth() / 2 - name.getWidth() / 2, 50);
		this.name.setScaleCenter(this.name.getWidth() / 2,this.name.getHeight() / 2);
		// Names wider than 300 px shrink about their centre to fit, e.g. 450 px → scale 0.667;
		// narrower names keep scale 1.
		if(this.name.getWidth()>300){
			this.name.setScale(300 / this.name.getWidth());
		}else{this.name.setScale(1f);}
		
		this.name.setZIndex(4);
		_scene.attachChild(name);

		float right = 87;
		
		// Scores are right-aligned 87 px from the right edge. Each text has room for 9 characters,
		// so longer values do not fit.
		easyscore = new ChangeableText(0, 0, this.mscoreFont,
				String.valueOf(easy.get(PublicData.musicID)), 9);
		easyscore.setPosition(800 - easyscore.getWidth() - right,
				85);
		easyscore.setZIndex(4);
		_scene.attachChild(easyscore);

		normalscore = new ChangeableText(0, 0, this.mscoreFont,
				String.valueOf(normal.get(PublicData.musicID)), 9);
		normalscore.setPosition(800 - normalscore.getWidth()
				- right, 135);
		normalscore.setZIndex(4);
		_scene.attachChild(normalscore);

		hardscore = new ChangeableText(0, 0, this.mscoreFont,
				String.valueOf(hard.get(PublicData.musicID)), 9);
		hardscore.setPosition(800 - hardscore.getWidth() - right,
				185);
		hardscore.setZIndex(4);
		_scene.attachChild(hardscore);

		randombutton = new Sprite(603, 225,this.randomTextureRegion){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				final int action = pSceneTouchEvent.getAction();
				switch (action) {
				case TouchEvent.ACTION_DOWN:
					if (instart == true) {
						this.setScale(0.9f);
					}

					break;
				case TouchEvent.ACTION_MOVE:
					break;
				case TouchEvent.ACTION_UP:
					if (instart == true) {
						this.setScale(1.0f);
						if(this.isVisible()&&scoll==false){
						// The leaderboard id is looked up as "music" + id + mode, e.g.
						// "music12hard". Without a connection or the sign-in flag, sign-in starts
						// instead. Either way the TextView is hidden.
						if (getGamesClient().isConnected()&&PublicData.signin) {
							startActivityForResult(
									getGamesClient().getLeaderboardIntent(
											PublicData.googleid.get(String
													.valueOf("music"
															+ PublicData.musicID+
															PublicData.mode))),
									REQUEST_LEADERBOARD);
							text.setVisibility(View.INVISIBLE);
						} else {
							gameServicesSignIn();
							text.setVisibility(View.INVISIBLE);
						}
						}
					}
					break;
				}

				return true;
			}
		};
		randombutton.setZIndex(4);
		_scene.attachChild(randombutton);
		// Easy has no leaderboard button, matching the mode-button handlers.
		if(!PublicData.mode.equals("easy")){
			randombutton.setVisible(true);
			_scene.registerTouchArea(randombutton);
		}else{randombutton.setVisible(false);}
		autobutton = new Sprite(469,226,autoplayTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				final int action = pSceneTouchEvent.getAction();
				switch (action) {
				case TouchEvent.ACTION_DOWN:
					break;
				case TouchEvent.ACTION_MOVE:
					break;
				case TouchEvent.ACTION_UP:
					if (instart == true) {
						if (isVisible()&&scoll==false) {
							// Autoplay toggles on every release, and the check mark follows
							// PublicData.autoplay.
							if (PublicData.autoplay == false) {
								PublicData.autoplay = true;
								confrom.setVisible(true);

							} else {
								PublicData.autoplay = false;

								confrom.setVisible(false);

							}
						}
					}
					break;
				}

				return true;
			}
		};
		autobutton.setZIndex(4);
		_scene.attachChild(autobutton);
		_scene.registerTouchArea(autobutton);
		// Created after autobutton so it can sit at that button's bottom-right corner, 5 px past
		// its right edge and 2 px above its bottom.
		confrom = new Sprite(autobutton.getX()+autobutton.getWidth()-this.rightTextureRegion.getWidth()+5, 
				autobutton.getY()+autobutton.getHeight()-this.rightTextureRegion.getHeight()-2,
				this.rightTextureRegion);

		confrom.setZIndex(4);

		// Initial visibility follows the autoplay state carried over from earlier rooms.
		if (PublicData.autoplay == false) {
			confrom.setVisible(false);
		}
		_scene.attachChild(confrom);
		
		Rectangle checkbackground=new Rectangle(0,0,800,480);
		checkbackground.setColor(0,0,0,0.9f);
		checkbackground.setZIndex(0);
		check.attachChild(checkbackground);
		
		AnimatedSprite check_load = new AnimatedSprite(0f, 0f, this.checkTextureRegion);
		// The spinner is centred on the scene centre (400, 240); the bar background sits 45 px
		// below the spinner's middle.
		check_load.setPosition(400f-check_load.getWidth()/2,240f-check_load.getHeight()/2f);
		check_load.setZIndex(1);
		check_load.animate(200);
		check.attachChild(check_load);
		downloadbarbackground=new Sprite(check_load.getX()+check_load.getWidth()/2-downloadbarbackgroundTextureRegion.getWidth()/2, check_load.getY()+check_load.getHeight()/2+45, downloadbarbackgroundTextureRegion);
		downloadbarbackground.setZIndex(1);
		downloadbarbackground.setVisible(false);
		check.attachChild(downloadbarbackground);
		downloadbar=new Sprite(downloadbarbackground.getX()+downloadbarbackground.getWidth()/2-downloadbarTextureRegion.getWidth()/2, 
				downloadbarbackground.getY()+downloadbarbackground.getHeight()/2-downloadbarTextureRegion.getHeight()/2, downloadbarTextureRegion);
		downloadbar.setZIndex(2);
		// The bar starts at zero width and is scaled from its left edge, so a growing scaleX fills
		// it to the right.
		downloadbar.setScaleCenter(0, downloadbar.getHeight()/2);
		downloadbar.setScaleX(0);
		downloadbar.setVisible(false);
		check.attachChild(downloadbar);
		// Four characters are enough for "100%".
		downloadtext = new ChangeableText(downloadbarbackground.getX()+downloadbarbackground.getWidth()/2, 
				downloadbarbackground.getY(), this.mdownloadFont,"0%",4);
		downloadtext.setPosition(downloadbarbackground.getX()+downloadbarbackground.getWidth()/2-downloadtext.getWidth()/2,
				downloadbarbackground.getY()+downloadbarbackground.getHeight()/2-downloadtext.getHeight()/2);
		downloadtext.setZIndex(2);
		downloadtext.setVisible(false);
		check.attachChild(downloadtext);

		float sx = 125, sy = 290;
		
		// Eight stars from x = 125, 33.3 apart (the last at 358.1); only the first level of them
		// are shown.
		for (int i = 0; i < 8; i++) {
			Sprite s = new Sprite(sx, sy, this.starTextureRegion.deepCopy());
			s.setZIndex(4);
			

			if (i >= this.level) {
				s.setVisible(false);
				s.setIgnoreUpdate(true);
			}
			if(PublicData.mode.equals("easy")){
				s.setColor(starcolor[0][0], starcolor[0][1],
						starcolor[0][2]);
			}else if(PublicData.mode.equals("normal")){
				s.setColor(starcolor[1][0], starcolor[1][1],
						starcolor[1][2]);
			}else if(PublicData.mode.equals("hard")){
				s.setColor(starcolor[2][0], starcolor[2][1],
						starcolor[2][2]);
			}
			star.add(s);
			sx += 33.3;
			_scene.attachChild(s);
		}

		activate = new Sprite(icon.getX() + icon.getWidth() / 2
				- activateTextureRegion.getWidth() / 2, icon.getY()
				+ icon.getHeight() / 2 - activateTextureRegion.getHeight() / 2,
				this.activateTextureRegion);
		activate.setZIndex(6);
		activate.setVisible(false);
		_scene.attachChild(activate);
		// Room for 10 characters, of which "SEASON " uses 7.
		seasontext = new ChangeableText(activate.getX() + 20,
				activate.getY() + 5, this.seasonfont,
				"SEASON " + PublicData.BBVPseason.get(0), 10);
		seasontext.setZIndex(6);
		seasontext.setVisible(false);
		_scene.attachChild(seasontext);

		if (PublicData.hasnews) {
			// The badge starts just off the right edge. After 4.5 s it slides to 5 px inside with
			// a back-out ease, then wiggles 5 px left and back every 0.4 s.
			hadnew = new Sprite(800, 480
					- this.mnews.getHeight() - 73, this.mnews);
			hadnew.setZIndex(6);
			_scene.attachChild(hadnew);
			// slide the news badge in, then keep it wiggling
			_scene.registerUpdateHandler(new TimerHandler(4.5f, new ITimerCallback() {
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					hadnew.registerEntityModifier(new SequenceEntityModifier(
							new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier,
										IEntity pItem) {
								}

								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier,
										IEntity pItem) {
									// Positions are read when the slide finishes, so the wiggle is
									// centred on the resting place, not on the start.
									hadnew.registerEntityModifier(new LoopEntityModifier(
											new SequenceEntityModifier(
													new MoveXModifier(0.2f,
															hadnew.getX(),
															hadnew.getX() - 5),
													new MoveXModifier(0.2f,
															hadnew.getX() - 5,
															hadnew.getX()))));
								}
							}, new MoveXModifier(0.5f, hadnew.getX(),
									800 - hadnew.getWidth() - 5,
									EaseBackOut.getInstance())));
				}
			}));
		}

		Rectangle skinbackground = new Rectangle(0, 0, 800, 480);
		skinbackground.setColor(0, 0, 0, 0.8f);
		skinbackground.setZIndex(0);
		skinentity.attachChild(skinbackground);
		buttonbackground = new Sprite(400 - buttonselect.getWidth() / 2,
				240 - buttonselect.getHeight() / 2, buttonselect);
		buttonbackground.setZIndex(1);
		skinentity.attachChild(buttonbackground);

		// Skin rectangles are 102 px wide with 14.5 px gaps: x = 119, 235.5, 352, 468.5, 585, all
		// at y = 180.
		buttonskinR0 = new Rectangle(119, 180, 102, 102) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_UP:
					PublicData.button = "glass";
					// The choice is committed at once, so the next room reads it from
					// "buttonskin".
					editor.putString("buttonskin", "glass");
					editor.commit();
					_scene.clearTouchAreas();
					buttonok0.setVisible(true);
					buttonok1.setVisible(false);
					buttonok2.setVisible(false);
					buttonok3.setVisible(false);
					buttonok4.setVisible(false);
					little0.setVisible(true);
					little1.setVisible(false);
					little2.setVisible(false);
					little3.setVisible(false);
					little4.setVisible(false);
					// Restores the main touch areas as they were before the picker opened: the
					// visible mode button, the leaderboard button except in easy, then the fixed
					// buttons and the drag listener.
					if (hardbutton.isVisible()) {
						_scene.registerTouchArea(hardbutton);
						_scene.registerTouchArea(randombutton);
					} else if (normalbutton.isVisible()) {
						_scene.registerTouchArea(normalbutton);
						_scene.registerTouchArea(randombutton);
					} else if (easybutton.isVisible()) {
						_scene.registerTouchArea(easybutton);
					}
					_scene.registerTouchArea(autobutton);
					_scene.registerTouchArea(rightarrow);
					_scene.registerTouchArea(leftarrow);
					_scene.registerTouchArea(startbutton);
					_scene.registerTouchArea(button_skin);
					_scene.setOnSceneTouchListener(sceneTouchListener);
					skinentity.setVisible(false);
					text.setAlpha(1.0f);
					break;
				}
				return true;
			}
		};
		buttonskinR1 = new Rectangle(14.5f + (buttonskinR0.getX() + buttonskinR0.getWidth()),
				buttonskinR0.getY(), 102, 102) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_UP:
					PublicData.button = "wood";
					editor.putString("buttonskin", "wood");
					editor.commit();
					_scene.clearTouchAreas();
					buttonok1.setVisible(true);
					buttonok0.setVisible(false);
					buttonok2.setVisible(false);
					buttonok3.setVisible(false);
					buttonok4.setVisible(false);
					little1.setVisible(true);
					little0.setVisible(false);
					little2.setVisible(false);
					little3.setVisible(false);
					little4.setVisible(false);
					if (hardbutton.isVisible()) {
						_scene.registerTouchArea(hardbutton);
						_scene.registerTouchArea(randombutton);
					} else if (normalbutton.isVisible()) {
						_scene.registerTouchArea(normalbutton);
						_scene.registerTouchArea(randombutton);
					} else if (easybutton.isVisible()) {
						_scene.registerTouchArea(easybutton);
					}
					_scene.registerTouchArea(autobutton);
					_scene.registerTouchArea(rightarrow);
					_scene.registerTouchArea(leftarrow);
					_scene.registerTouchArea(startbutton);
					_scene.registerTouchArea(button_skin);
					_scene.setOnSceneTouchListener(sceneTouchListener);
					skinentity.setVisible(false);
					text.setAlpha(1.0f);
					break;
				}
				return true;
			}
		};
		buttonskinR2 = new Rectangle(14.5f + (buttonskinR1.getX() + buttonskinR1.getWidth()),
				buttonskinR0.getY(), 102, 102) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_UP:
					PublicData.button = "metal";
					editor.putString("buttonskin", "metal");
					editor.commit();
					_scene.clearTouchAreas();
					buttonok2.setVisible(true);
					buttonok1.setVisible(false);
					buttonok0.setVisible(false);
					buttonok3.setVisible(false);
					buttonok4.setVisible(false);
					little2.setVisible(true);
					little1.setVisible(false);
					little0.setVisible(false);
					little3.setVisible(false);
					little4.setVisible(false);
					if (hardbutton.isVisible()) {
						_scene.registerTouchArea(hardbutton);
						_scene.registerTouchArea(randombutton);
					} else if (normalbutton.isVisible()) {
						_scene.registerTouchArea(normalbutton);
						_scene.registerTouchArea(randombutton);
					} else if (easybutton.isVisible()) {
						_scene.registerTouchArea(easybutton);
					}
					_scene.registerTouchArea(autobutton);
					_scene.registerTouchArea(rightarrow);
					_scene.registerTouchArea(leftarrow);
					_scene.registerTouchArea(startbutton);
					_scene.registerTouchArea(button_skin);
					_scene.setOnSceneTouchListener(sceneTouchListener);
					skinentity.setVisible(false);
					text.setAlpha(1.0f);
					break;
				}
				return true;
			}
		};
		buttonskinR3 = new Rectangle(14.5f + (buttonskinR2.getX() + buttonskinR2.getWidth()),
				buttonskinR0.getY(), 102, 102) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_UP:
					PublicData.button = "whiteware";
					editor.putString("buttonskin", "whiteware");
					editor.commit();
					_scene.clearTouchAreas();
					buttonok3.setVisible(true);
					buttonok1.setVisible(false);
					buttonok2.setVisible(false);
					buttonok0.setVisible(false);
					buttonok4.setVisible(false);
					little3.setVisible(true);
					little1.setVisible(false);
					little2.setVisible(false);
					little0.setVisible(false);
					little4.setVisible(false);
					if (hardbutton.isVisible()) {
						_scene.registerTouchArea(hardbutton);
						_scene.registerTouchArea(randombutton);
					} else if (normalbutton.isVisible()) {
						_scene.registerTouchArea(normalbutton);
						_scene.registerTouchArea(randombutton);
					} else if (easybutton.isVisible()) {
						_scene.registerTouchArea(easybutton);
					}
					_scene.registerTouchArea(autobutton);
					_scene.registerTouchArea(rightarrow);
					_scene.registerTouchArea(leftarrow);
					_scene.registerTouchArea(startbutton);
					_scene.registerTouchArea(button_skin);
					_scene.setOnSceneTouchListener(sceneTouchListener);
					skinentity.setVisible(false);
					text.setAlpha(1.0f);
					break;
				}
				return true;
			}
		};
		buttonskinR4 = new Rectangle(14.5f + (buttonskinR3.getX() + buttonskinR3.getWidth()),
				buttonskinR0.getY(), 102, 102) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_UP:
					PublicData.button = "gold";
					editor.putString("buttonskin", "gold");
					editor.commit();
					_scene.clearTouchAreas();
					buttonok4.setVisible(true);
					buttonok1.setVisible(false);
					buttonok2.setVisible(false);
					buttonok3.setVisible(false);
					buttonok0.setVisible(false);
					little4.setVisible(true);
					little1.setVisible(false);
					little2.setVisible(false);
					little3.setVisible(false);
					little0.setVisible(false);
					if (hardbutton.isVisible()) {
						_scene.registerTouchArea(hardbutton);
						_scene.registerTouchArea(randombutton);
					} else if (normalbutton.isVisible()) {
						_scene.registerTouchArea(normalbutton);
						_scene.registerTouchArea(randombutton);
					} else if (easybutton.isVisible()) {
						_scene.registerTouchArea(easybutton);
					}
					_scene.registerTouchArea(autobutton);
					_scene.registerTouchArea(rightarrow);
					_scene.registerTouchArea(leftarrow);
					_scene.registerTouchArea(startbutton);
					_scene.registerTouchArea(button_skin);
					_scene.setOnSceneTouchListener(sceneTouchListener);
					skinentity.setVisible(false);
					text.setAlpha(1.0f);
					break;
				}
				return true;
			}
		};

		buttonok0 = new Sprite(158, 291, rightTextureRegion.deepCopy());
		skinentity.attachChild(buttonok0);
		buttonok1 = new Sprite(buttonok0.getX() + buttonok0.getWidth() + 85, buttonok0.getY(),
				rightTextureRegion.deepCopy());
		skinentity.attachChild(buttonok1);
		buttonok2 = new Sprite(buttonok1.getX() + buttonok1.getWidth() + 86, buttonok0.getY(),
				rightTextureRegion.deepCopy());
		skinentity.attachChild(buttonok2);
		buttonok3 = new Sprite(buttonok2.getX() + buttonok2.getWidth() + 85, buttonok0.getY(),
				rightTextureRegion.deepCopy());
		skinentity.attachChild(buttonok3);
		buttonok4 = new Sprite(buttonok3.getX() + buttonok3.getWidth() + 86, buttonok0.getY(),
				rightTextureRegion.deepCopy());
		skinentity.attachChild(buttonok4);
		// All five check marks and small icons start visible; this hides all but those of the
		// saved skin.
		if (PublicData.button.equals("glass")) {
			buttonok1.setVisible(false);
			buttonok2.setVisible(false);
			buttonok3.setVisible(false);
			buttonok4.setVisible(false);
			little1.setVisible(false);
			little2.setVisible(false);
			little3.setVisible(false);
			little4.setVisible(false);
		} else if (PublicData.button.equals("wood")) {
			buttonok0.setVisible(false);
			buttonok2.setVisible(false);
			buttonok3.setVisible(false);
			buttonok4.setVisible(false);
			little0.setVisible(false);
			little2.setVisible(false);
			little3.setVisible(false);
			little4.setVisible(false);
		} else if (PublicData.button.equals("metal")) {
			buttonok1.setVisible(false);
			buttonok0.setVisible(false);
			buttonok3.setVisible(false);
			buttonok4.setVisible(false);
			little1.setVisible(false);
			little0.setVisible(false);
			little3.setVisible(false);
			little4.setVisible(false);
		} else if (PublicData.button.equals("whiteware")) {
			buttonok1.setVisible(false);
			buttonok2.setVisible(false);
			buttonok0.setVisible(false);
			buttonok4.setVisible(false);
			little1.setVisible(false);
			little2.setVisible(false);
			little0.setVisible(false);
			little4.setVisible(false);
		} else if (PublicData.button.equals("gold")) {
			buttonok1.setVisible(false);
			buttonok2.setVisible(false);
			buttonok3.setVisible(false);
			buttonok0.setVisible(false);
			little1.setVisible(false);
			little2.setVisible(false);
			little3.setVisible(false);
			little0.setVisible(false);
		}

		// Special-unlock overlay; it stays hidden until unlockSP runs.
		Rectangle spbackgroundR = new Rectangle(0, 0, 800, 480);
		spbackgroundR.setColor(0, 0, 0, 0.9f);
		spbackgroundR.setZIndex(0);
		SPentity.attachChild(spbackgroundR);
		guang = new Sprite(400 - mguang.getWidth() / 2, 240 - mguang.getHeight() / 2, mguang);
		guang.setZIndex(1);
		SPentity.attachChild(guang);
		Text title = new Text(0, 0, munlockandnextFont, "CONGRATULATION!");
		title.setZIndex(1);
		title.setPosition(400 - title.getWidth() / 2, 50);
		title.setColor(1.000f, 0.0f, 0.0f);
		SPentity.attachChild(title);
		next = new Text(800, 480, munlockandnextFont, "NEXT");
		next.setPosition(400 - next.getWidth() / 2, 380);
		next.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new ParallelEntityModifier(
						new ColorModifier(0.5f, 1.000f, 0.0f, 1.000f, 0.0f,
								1.000f, 0.0f), new AlphaModifier(0.5f, 1, 0)),
						new ParallelEntityModifier(new ColorModifier(0.5f,
								0.000f, 1.000f, 0.0f, 1.000f, 0.0f, 1.000f),
								new AlphaModifier(0.5f, 0, 1)))));
		next.setZIndex(1);
		SPentity.attachChild(next);

		// Z-indices only take effect after sortChildren. check and SPentity are sorted so their
		// dimming backgrounds (z 0) stay behind their content.
		this.entity.setZIndex(2);
		skinentity.setZIndex(10);
		skinentity.setVisible(false);
		check.setZIndex(10);
		check.setVisible(false);
		check.sortChildren();
		SPentity.setZIndex(10);
		SPentity.setVisible(false);
		SPentity.sortChildren();
		

		_scene.attachChild(this.entity);
		_scene.attachChild(skinentity);
		_scene.attachChild(check);
		_scene.attachChild(SPentity);
		// Overlays at z 10 draw above the strip (z 2) and the buttons (z 4 to 6).
		_scene.sortChildren();
		
		
		mHelper= new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        // Billing setup is tried only with a network, and inventory is queried only when
        // PublicData.checkpay is set.
        if(checkNetWorkStatus()){
        	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {  
					Log.d("BeatBeatVocaloidPlus", "Setup finished.");
					 if (result.isSuccess()) {  
						 iap_is_ok = true; 
						 System.out.println(result.isSuccess());
							if(iap_is_ok){
								if(PublicData.checkpay){
									System.out.println("check");
									mHelper.queryInventoryAsync(mGotInventoryListener);}
							}
							Log.d("BeatBeatVocaloidPlus", "Setup successful. Querying inventory.");
					}
				}
			});
        }
		// seasons whose every song is cleared on all modes and whose special song is still locked
		for(int i=1;i<8;i++){
			// Unlock flags are read under PublicData.chapter, while scores are read under chapter
			// 0, so either source counts for each of the 24 song-mode pairs. The check also
			// requires the last song to belong to season 8.
			if((mapsinformation.getBoolean("season"+i+"chapter" +
					 PublicData.chapter +"music0easy",false)||mapsinformation.getInt("season"+i+"chapter" +
							"0music0easyscore",0) != 0)
					&&(mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music1easy",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music1easyscore",0) != 0)
					
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music2easy",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music2easyscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music3easy",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music3easyscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music4easy",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music4easyscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music5easy",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music5easyscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music6easy",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music6easyscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music7easy",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music7easyscore",0) != 0)
					
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music0normal",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music0normalscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music1normal",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music1normalscore",0) != 0)
					
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music2normal",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music2normalscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music3normal",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music3normalscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music4normal",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music4normalscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music5normal",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music5normalscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music6normal",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music6normalscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music7normal",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music7normalscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music0hard",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music0hardscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music1hard",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music1hardscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music2hard",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music2hardscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music3hard",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music3hardscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music4hard",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music4hardscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music5hard",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music5hardscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music6hard",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music6hardscore",0) != 0)
					&& (mapsinformation.getBoolean("season"+i+"chapter" +
							 PublicData.chapter +"music7hard",false)||mapsinformation.getInt("season"+i+"chapter" +
										"0music7hardscore",0) != 0)	
					&&mapsinformation.getBoolean("season"+i+"sp", false)==false&&PublicData.belong.get(PublicData.belong.size()-1)==8){
				
				spArray.add(i);
			}
		}
		System.out.println(PublicData.belong.get(PublicData.belong.size()-1)==8);
		// canback is set after 5 s either way. With nothing to unlock, sendMsg(99) is sent;
		// otherwise input is removed and unlockSP runs for the seasons in spArray.
		if(spArray.size()==0){
			_scene.registerUpdateHandler(new TimerHandler(5f,new ITimerCallback() {
				
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
						canback=true;
						sendMsg(99);
					}
			}));
		}else{
			_scene.registerUpdateHandler(new TimerHandler(5f,new ITimerCallback() {
				
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					canback=true;
					_scene.setOnSceneTouchListener(null);
					_scene.clearTouchAreas();
						unlockSP();
					}
			}));
		}

		return _scene;
	}
}
