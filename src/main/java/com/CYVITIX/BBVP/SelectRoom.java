/*
 * Drives the song-selection screen: it loads each song's artwork from external storage, builds a
 * scrolling strip of song icons with mode, skin, ranking and auto-play controls, and decides from
 * the "BBVP" preferences and the billing results whether the current song may be played. Pressing
 * start runs worker threads that check or fetch the easy, normal and hard chart files and then the
 * song's mv.km file, each checked against an expected MD5 and tried on one host after another. The
 * workers report through sendMsg as integer codes to a handler on the activity thread; that
 * handler moves the progress bar, retries on the next host, returns the screen to idle on failure,
 * or calls gotoplay. Five seconds after the scene loads, either the special-song unlock sequence
 * runs or code 99 turns on input, applies purchase results and starts the looping preview. Both
 * exits, to GamePlay and to Title, queue a teardown on the engine's update thread that releases
 * every sprite's vertex buffer.
 */
package com.CYVITIX.BBVP;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.CYVITIX.BBVP.iap.IabHelper;
import com.CYVITIX.BBVP.iap.IabResult;
import com.CYVITIX.BBVP.iap.Inventory;
import com.CYVITIX.BBVP.iap.Purchase;
import com.android.vending.billing.IInAppBillingService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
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
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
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
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;
import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Song-selection screen. It builds an 800x480 landscape engine and loads every texture and font
 * the screen draws. Changing song never rebuilds the scene in place: the arrows and the drag
 * release store the new PublicData.musicID, start a fresh SelectRoom and finish this one. Every
 * layout value below is therefore computed from musicID once per instance. Before launching
 * GamePlay it checks the song's downloaded files, and it is the entry point for in-app billing
 * results and game-services sign-in.
 *
 * After init runs, it is also the process-wide default uncaught exception handler. It either sends
 * a crash back to the handler it replaced (kept in mDefaultHandler) or leaves for the title screen.
 */
public class SelectRoom extends BBVPBaseGameActivity implements Thread.UncaughtExceptionHandler{
	/**
	 * Atlas for the two-tile start button. Tile 0 is drawn when the song's season is playable and
	 * tile 1 when check() finds it locked.
	 */
	private BitmapTextureAtlas mstart;
	private TiledTextureRegion startTextureRegion;
	/**
	 * Atlas for the four-frame loading animation inside the check overlay; check_load animates it
	 * at 200 ms per frame while a download check runs.
	 */
	private BitmapTextureAtlas mcheck;
	private TiledTextureRegion checkTextureRegion;
	/**
	 * Shared 2048x2048 atlas. onLoadResources places each region on it at a fixed pixel offset, so
	 * making any of those images larger means moving the offsets after it, or regions will
	 * overlap.
	 */
	private BitmapTextureAtlas mscene;
	private TextureRegion sceneTextureRegion,easyTextureRegion,normalTextureRegion,hardTextureRegion;
	private BitmapTextureAtlas nameBitmap;
	private BitmapTextureAtlas mSPFont;
	private TextureRegion selectTextureRegion,randomTextureRegion,mnew;
	/**
	 * button_skin opens the skin picker and icon is the large artwork of the current song at
	 * (110,100). hadnew is assigned only when PublicData.hasnews is set, so it stays null
	 * otherwise.
	 */
	Sprite button_skin,icon,hadnew;
	AnimatedSprite startbutton;
	private Sprite buttonbackground,guang,confrom,downloadbar,skintext;
	private TextureRegion rightTextureRegion,skinbutton,buttonselect;
	private TextureRegion skin;
	private TextureRegion starTextureRegion;
	/**
	 * The arrows carry the user data "ok" only while they may change the song. A tap clears both
	 * to null before relaunching, so a second tap during the change does nothing.
	 */
	Sprite rightarrow,leftarrow,background;
	/**
	 * Drag listener for the icon strip. It is kept in a field because every overlay that removes
	 * the scene listener puts this same instance back when it closes.
	 */
	private Scene.IOnSceneTouchListener sceneTouchListener;
	//element on scene and entity
	Scene _scene;
	/**
	 * Check marks in the skin picker, one per skin. The picker keeps only the mark of the skin in
	 * PublicData.button visible.
	 */
	private Sprite buttonok0,buttonok1,buttonok2,buttonok3,buttonok4;
	/**
	 * Small skin previews stacked at button_skin's position. Only the preview of the chosen skin
	 * stays visible, so it looks like the button's face.
	 */
	private Sprite little0,little1,little2,little3,little4;
	/**
	 * Icon-sized regions i0..i10 are appended to secretTextures2 in index order, and the larger
	 * b0..b10 to secretTextures, so one entry of secretnum picks matching images in both lists.
	 */
	private TextureRegion i0TextureRegion,i1TextureRegion,i2TextureRegion,i3TextureRegion,i4TextureRegion;
	private TextureRegion i5TextureRegion,i6TextureRegion,i7TextureRegion,i8TextureRegion,i9TextureRegion,i10TextureRegion;
	private TextureRegion b0TextureRegion,b1TextureRegion,b2TextureRegion,b3TextureRegion,b4TextureRegion;
	private TextureRegion b5TextureRegion,b6TextureRegion,b7TextureRegion,b8TextureRegion,b9TextureRegion,b10TextureRegion;
	private TextureRegion mnews;
	private BitmapTextureAtlas msecret;
	private BitmapTextureAtlas mDFont;
	/**
	 * Invisible 102x102 hit boxes over the five skin slots. They are registered as touch areas
	 * only while the picker is open, and choosing one clears them all.
	 */
	private Rectangle buttonskinR0,buttonskinR1,buttonskinR2,buttonskinR3,buttonskinR4;
	/**
	 * Song title above the big icon. It holds at most 50 characters and is scaled down when wider
	 * than 300 pixels.
	 */
	ChangeableText name;
	/**
	 * Best scores of the current song for each mode, right-aligned; each holds at most 9
	 * characters.
	 */
	ChangeableText easyscore,normalscore,hardscore;
	/**
	 * Caption drawn over the activate badge. check() shows and hides it together with that badge.
	 */
	ChangeableText seasontext;
	private TextureRegion little_glass,little_whiteware,little_gold,little_metal,little_wood;
	/**
	 * Size of the logical camera. Every layout number in this class assumes this 800x480 space,
	 * and RatioResolutionPolicy fits it onto the real screen.
	 */
	private final int CAMERA_WIDTH=800;
	private final int CAMERA_HEIGHT=480;
	private Camera mBoundChaseCamera;
	Sprite easybutton,normalbutton,hardbutton,autobutton,activate,randombutton;
	private TextureRegion activateTextureRegion,autoplayTextureRegion,arrowTextureRegion;
	/**
	 * client does the ranged download and client_test only asks for the length. The download code
	 * and the failure handlers shut down their connection managers and set them to null, so the
	 * next attempt builds new ones.
	 */
	private HttpClient client,client_test;
	/**
	 * Current download stream. It is a field so that the stop checks inside the read loops can
	 * close it.
	 */
	private InputStream is;
	private Thread.UncaughtExceptionHandler mDefaultHandler;// 系统默认的UncaughtException处理类 
	// handler
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@SuppressLint({"NewApi", "ShowToast"})
		@Override
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				// Codes: 0 shows the progress bar, 1 redraws it, 2 and 3 go to play, 4, 6, 9 and
				// 10 abort with a toast, 5 and 7 retry on the next host, 8 only warns, and 99 ends
				// the intro delay.
				switch (msg.what) {
				case 0:
					downloadbarbackground.setVisible(true);
					downloadbar.setVisible(true);
					downloadtext.setVisible(true);
					break;
				case 1:
					// The range test keeps the bar within its background and the label within 0%
					// to 100%. Values come from the worker's percent field and can be above 1 just
					// before code 10 is posted.
					if((downloadbar!=null)&&(percent>=0f&&percent<=1f)){
						downloadbar.setScaleX(percent);
						downloadtext.setText(String.valueOf((int) (percent*100))+"%");
						// The label gets wider as its digits change, so it is centred on the bar
						// background again after every update.
						downloadtext.setPosition((downloadbarbackground.getX()+downloadbarbackground.getWidth()/2f-downloadtext.getWidth()/2f),(downloadbarbackground.getY()+downloadbarbackground.getHeight()/2f-downloadtext.getHeight()/2f));
					}
					break;
				// Codes 2 and 3 both mean mv.km checked out. The visibility test drops a success
				// that arrives after back or a failure has hidden the overlay.
				case 2:
					
					if((check!=null)&&(check.isVisible())){
						gotoplay();
					}

					break;
				case 3:
					if((check!=null)&&(check.isVisible())){
						gotoplay();
					}

					break;
				// SD card error: cancel the worker and return to idle. That means hide the overlay
				// and bar, give the visible mode button, start, arrows and skin button their touch
				// areas back, reinstall the drag listener and restart the preview. Codes 5, 6, 7,
				// 9 and 10 repeat the same block.
				case 4:
					Toast.makeText(SelectRoom.this, "Cannot read or write to SDCARD!(5002)", Toast.LENGTH_LONG).show();

					// Interrupting only sets the thread's flag. The loops in this class check
					// stop, not that flag.
					if(downloadthread!=null){
						 if (downloadthread.isAlive()) {
					            // interrupt the runner thread.
					            downloadthread.interrupt();
					          }
					           downloadthread = null;
					}
					check.setVisible(false);
					text.setAlpha(1f);
					downloadbarbackground.setVisible(false);
					downloadbar.setVisible(false);
					downloadtext.setVisible(false);
					// Only one of the three mode buttons is visible at any time, and only that one
					// gets its touch area back.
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
					_scene.setOnSceneTouchListener(sceneTouchListener);

					// Restarts the looping preview sample.ks of the current song from external
					// storage. An IOException, such as a missing file, only prints its stack trace
					// and leaves the preview silent.
					try {
						mMP.reset();
						mMP.setDataSource(Environment.getExternalStorageDirectory().getPath()+"/KGS/BBVP/mv"+PublicData.musicID+"/sample.ks");
						mMP.setLooping(true);
						mMP.prepare();
						mMP.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
					
				// Code 5: the mv.km attempt on the current host failed. hostnumber moves on, and
				// host.size() limits the retries even when freehost or payhost is used. Example:
				// with two free hosts and three hosts, attempts use freehost 0, freehost 1 and
				// then host 2; the next failure ends with the 9010 toast.
				case 5:
					// Skipped once the overlay is hidden, so a failure that arrives after the user
					// cancelled does not restart a download.
					if((check!=null)&&(check.isVisible())){
						hostnumber+=1;
						if (hostnumber >= host.size()) {
							Toast.makeText(SelectRoom.this, "Download failed. Please try again later!(9010)", Toast.LENGTH_LONG).show();
							
							if(downloadthread!=null){
								if (downloadthread.isAlive()) {
									// interrupt the runner thread.
									downloadthread.interrupt();
								}
								downloadthread = null;
							}
							// Shutting down the connection managers ends any request the old
							// worker still has open.
							if(client!=null){
								client.getConnectionManager().shutdown();
								client=null;
							}
							if(client_test!=null){
								client_test.getConnectionManager().shutdown();
								client_test=null;
							}
							// Reset so the next press of start tries the first host again.
							hostnumber=0;
							check.setVisible(false);
							text.setAlpha(1f);
							downloadbarbackground.setVisible(false);
							downloadbar.setVisible(false);
							downloadtext.setVisible(false);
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
							_scene.setOnSceneTouchListener(sceneTouchListener);

							try {
								mMP.reset();
								mMP.setDataSource(Environment.getExternalStorageDirectory().getPath()+"/KGS/BBVP/mv"+PublicData.musicID+"/sample.ks");
								mMP.setLooping(true);
								mMP.prepare();
								mMP.start();
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						}

						if(downloadthread!=null){
							if (downloadthread.isAlive()) {
								// interrupt the runner thread.
								downloadthread.interrupt();
							}
							downloadthread = null;
						}
						// Replacement worker for this attempt. Songs with belong 0 prefer freehost
						// and all others payhost, and they fall back to host when the preferred
						// list has no entry at hostnumber. When no list has one, it posts code 5
						// again, which moves on until the exhaustion branch above is reached.
						downloadthread=new Thread(){
							@Override
							public void run() {
								if (PublicData.belong.get(PublicData.musicID)==0){
									if ((freehost.size()!= 0) && (hostnumber < freehost.size())) {
										doDownloadTheFile_test(freehost.get(hostnumber) + "mv" + PublicData.musicID + "/mv.km",Environment.getExternalStorageDirectory() + "/KGS/BBVP/mv" + PublicData.musicID + "/", "mv.km");
									} else if ((host.size() != 0) && (hostnumber < host.size())) {
										doDownloadTheFile_test(host.get(hostnumber) + "mv" + PublicData.musicID + "/mv.km", Environment.getExternalStorageDirectory() + "/KGS/BBVP/mv" + PublicData.musicID + "/", "mv.km");
									} else {
										sendMsg(5);
									}
								} else {
									if ((payhost.size() != 0) && (hostnumber < payhost.size())) {
										doDownloadTheFile_test(payhost.get(hostnumber) + "mv" + PublicData.musicID + "/mv.km", Environment.getExternalStorageDirectory() + "/KGS/BBVP/mv" + PublicData.musicID + "/", "mv.km");
									} else if ((host.size() != 0) && (hostnumber < host.size())) {
										doDownloadTheFile_test(host.get(hostnumber) + "mv" + PublicData.musicID + "/mv.km", Environment.getExternalStorageDirectory() + "/KGS/BBVP/mv" + PublicData.musicID + "/", "mv.km");
									} else {
										sendMsg(5);
									}
								}
								}
						};
						downloadthread.start();
					}
					break;
				// Code 6: no network while checking or downloading. The screen returns to idle as
				// for code 4; the HTTP clients are left as they are.
				case 6:
					Toast.makeText(SelectRoom.this, "No networking, Please connection Internet and try again(6002)", Toast.LENGTH_LONG).show();
					if(downloadthread!=null){
						 if (downloadthread.isAlive()) {
					            // interrupt the runner thread.
					            downloadthread.interrupt();
					          }
					           downloadthread = null;
					}
					check.setVisible(false);
					text.setAlpha(1f);
					downloadbarbackground.setVisible(false);
					downloadbar.setVisible(false);
					downloadtext.setVisible(false);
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
					_scene.setOnSceneTouchListener(sceneTouchListener);
					try {
						mMP.reset();
						mMP.setDataSource(Environment.getExternalStorageDirectory().getPath()+"/KGS/BBVP/mv"+PublicData.musicID+"/sample.ks");
						mMP.setLooping(true);
						mMP.prepare();
						mMP.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				// Code 7: a chart file could not be fetched or verified from host hostnumber. When
				// hosts remain, the step named by downloadcode runs again on the next host; chart
				// steps always use the host list.
				case 7:
					if((check!=null)&&(check.isVisible())){
						hostnumber+=1;
						if (hostnumber >= host.size()) {
							Toast.makeText(SelectRoom.this,
									"Check data is failed, Please try again later!(8001)",
									Toast.LENGTH_LONG).show();

							if (downloadthread != null) {
								if (downloadthread.isAlive()) {
									// interrupt the runner thread.
									downloadthread.interrupt();
								}
								downloadthread = null;
							}
							// Reset so the next start begins again with the first host.
							hostnumber=0;
							check.setVisible(false);
							text.setAlpha(1f);
							downloadbarbackground.setVisible(false);
							downloadbar.setVisible(false);
							downloadtext.setVisible(false);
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
							_scene.setOnSceneTouchListener(sceneTouchListener);
							try {
								mMP.reset();
								mMP.setDataSource(Environment.getExternalStorageDirectory().getPath()+"/KGS/BBVP/mv"+PublicData.musicID+"/sample.ks");
								mMP.setLooping(true);
								mMP.prepare();
								mMP.start();
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						}
						// downloadcode is only ever assigned string literals in this class, so ==
						// against the same literals picks the step to repeat.
						if(downloadcode=="easy"){
							// Repeat easy.btm on the next host. When it passes, Checkfile itself
							// goes on to normal, hard and mv.km.
							new Thread(){

														@Override
														public void run() {
															try {
																Checkfile(host.get(hostnumber)+"mv"+PublicData.musicID+"/easy.btm", Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/", "easy.btm", PublicData.easy_xml_md5.get(PublicData.musicID),downloadcode);
															} catch (IOException e) {
																e.printStackTrace();
															}
														}
													}.start();
						}else if(downloadcode=="normal"){
							new Thread(){
	
														@Override
														public void run() {
															try {
																Checkfile(host.get(hostnumber)+"mv"+PublicData.musicID+"/normal.btm", Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/", "normal.btm", PublicData.normal_xml_md5.get(PublicData.musicID),downloadcode);
															} catch (IOException e) {
																e.printStackTrace();
															}
														}
													}.start();
						}else if(downloadcode=="hard"){
							new Thread(){

												@Override
												public void run() {
													try {
														Checkfile(host.get(hostnumber)+"mv"+PublicData.musicID+"/hard.btm", Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/", "hard.btm", PublicData.hard_xml_md5.get(PublicData.musicID),downloadcode);
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
											}.start();
							
						}else if(downloadcode=="mv"){
					      	
							// When the repeated step is mv.km, the earlier exhaustion test
							// guarantees hostnumber is below host.size(). So whenever the
							// preferred list is too short, host.get(hostnumber) is in range.
							if(downloadthread!=null){
								 if (downloadthread.isAlive()) {
							            // interrupt the runner thread.
							            downloadthread.interrupt();
							          }
							           downloadthread = null;
							}
							downloadthread=new Thread(){
								@Override
								public void run() {
									if ((PublicData.belong.get(PublicData.musicID)==0)){
										if (hostnumber < freehost.size()) {
											doDownloadTheFile_test(freehost.get(hostnumber) + "mv" + PublicData.musicID + "/mv.km", Environment.getExternalStorageDirectory() + "/KGS/BBVP/mv" + PublicData.musicID + "/", "mv.km");
										} else{
											doDownloadTheFile_test(host.get(hostnumber) + "mv" + PublicData.musicID + "/mv.km", Environment.getExternalStorageDirectory() + "/KGS/BBVP/mv" + PublicData.musicID + "/", "mv.km");
										}
									} else {
										if (hostnumber < payhost.size()) {
											doDownloadTheFile_test(payhost.get(hostnumber) + "mv" + PublicData.musicID + "/mv.km", Environment.getExternalStorageDirectory() + "/KGS/BBVP/mv" + PublicData.musicID + "/", "mv.km");
										}  else {
											doDownloadTheFile_test(host.get(hostnumber) + "mv" + PublicData.musicID + "/mv.km", Environment.getExternalStorageDirectory() + "/KGS/BBVP/mv" + PublicData.musicID + "/", "mv.km");
										}
									}
								}
					      	};
					      	downloadthread.start();
						}
					}
					break;
				// Code 8 only warns. The start button posts it when a purchase is tried offline,
				// and the screen is still idle at that point.
				case 8:
					Toast.makeText(SelectRoom.this,
							"No networking, Please connection Internet and try again(6003)",
							Toast.LENGTH_LONG).show();
					break;
				// Code 9: gotoplay found mv.km missing or with the wrong hash, or the mode's chart
				// missing, after the chain reported success. gotoplay has already deleted mv.km,
				// so the next start fetches it again from the beginning.
				case 9:
					Toast.makeText(SelectRoom.this, "Download failed. Please try again later!(9010)", Toast.LENGTH_LONG).show();
					if(downloadthread!=null){
						 if (downloadthread.isAlive()) {
					            // interrupt the runner thread.
					            downloadthread.interrupt();
					          }
					           downloadthread = null;
					}
					if(client!=null){
						client.getConnectionManager().shutdown();
						client=null;
					}
					if(client_test!=null){
						client_test.getConnectionManager().shutdown();
						client_test=null;
					}
					hostnumber=0;
					check.setVisible(false);
					text.setAlpha(1f);
					downloadbarbackground.setVisible(false);
					downloadbar.setVisible(false);
					downloadtext.setVisible(false);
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
					_scene.setOnSceneTouchListener(sceneTouchListener);

					try {
						mMP.reset();
						mMP.setDataSource(Environment.getExternalStorageDirectory().getPath()+"/KGS/BBVP/mv"+PublicData.musicID+"/sample.ks");
						mMP.setLooping(true);
						mMP.prepare();
						mMP.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				// Code 10: more bytes arrived than the server announced. The partial mv.km is
				// deleted before returning to idle, so the next attempt does not resume from the
				// bad data.
				case 10:{
					Toast.makeText(SelectRoom.this, "Data error. Please try again later!(7700)", Toast.LENGTH_LONG).show();
					File f=new File(Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/mv.km");
					f.delete();
					if(downloadthread!=null){
						 if (downloadthread.isAlive()) {
					            // interrupt the runner thread.
					            downloadthread.interrupt();
					          }
					           downloadthread = null;
					}
					if(client!=null){
						client.getConnectionManager().shutdown();
						client=null;
					}
					if(client_test!=null){
						client_test.getConnectionManager().shutdown();
						client_test=null;
					}
					hostnumber=0;
					check.setVisible(false);
					text.setAlpha(1f);
					downloadbarbackground.setVisible(false);
					downloadbar.setVisible(false);
					downloadtext.setVisible(false);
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
					_scene.setOnSceneTouchListener(sceneTouchListener);



					try {
						mMP.reset();
						mMP.setDataSource(Environment.getExternalStorageDirectory().getPath()+"/KGS/BBVP/mv"+PublicData.musicID+"/sample.ks");
						mMP.setLooping(true);
						mMP.prepare();
						mMP.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
				// Code 99 ends the intro. Taps are accepted from now on (instart), the song
				// description becomes visible, and check() applies the purchase results collected
				// so far.
				case 99:
					
					instart=true;
					text.setAlpha(1f);
					check();
					try {
						mMP.reset();
						mMP.setDataSource(Environment.getExternalStorageDirectory().getPath()+"/KGS/BBVP/mv"+PublicData.musicID+"/sample.ks");
						mMP.setLooping(true);
						mMP.prepare();
						mMP.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	private BitmapTextureAtlas seasonBitmap;
	private BitmapTextureAtlas mFont;
	private Font mscoreFont;
	/**
	 * Player for the looping sample.ks preview. Every restart calls reset, setDataSource, prepare
	 * and start again, because a MediaPlayer can only be given a new source after reset.
	 */
	MediaPlayer mMP=new MediaPlayer();
	/**
	 * True while the strip is being dragged. The buttons ignore releases while it is set, so
	 * lifting the finger after a drag over a button does not also press it.
	 */
	boolean scoll=false;
	/**
	 * Counts chapter boundaries among season 0 songs while the strip is built.
	 */
	int plus=0;
	/**
	 * Best score per song index for each mode, read from the chapter keys; index i is the song at
	 * position i of PublicData.musicname.
	 */
	ArrayList<Integer> easy=new ArrayList<Integer>();
	ArrayList<Integer> normal=new ArrayList<Integer>();
	ArrayList<Integer> hard=new ArrayList<Integer>();
	/**
	 * Artwork per song, read from external storage. Index i holds song i because both lists are
	 * filled in one loop over musicname.
	 */
	ArrayList<TextureRegion> siconTextures=new ArrayList<TextureRegion>();
	ArrayList<TextureRegion> sbackgroundTextures=new ArrayList<TextureRegion>();
	/**
	 * Special-song images from the assets SP1..SP7 (backgrounds and icons); list index k holds
	 * SPk+1.
	 */
	ArrayList<TextureRegion> spiconTextures=new ArrayList<TextureRegion>();
	ArrayList<TextureRegion> spbackgroundTextures=new ArrayList<TextureRegion>();
	/**
	 * Plain icons of season 8 songs, appended in strip order. unlockSP indexes it with the season
	 * number minus one.
	 */
	private ArrayList<TextureRegion> spunlockicon=new ArrayList<TextureRegion>();
	private Font namefont;
	private Font seasonfont,mdownloadFont,munlockandnextFont;
	/**
	 * Unlock flag for each season index 0..99, read from the keys season<i>. Season 0 is forced
	 * true, and so is season 8 when the last song belongs to it.
	 */
	ArrayList<Boolean> season=new ArrayList<Boolean>();
	/**
	 * downLoadFileSize counts only the bytes received in the current attempt. fileSize is the
	 * length the server reports for the whole file, not for the remaining range.
	 */
	private long downLoadFileSize,fileSize;
	/**
	 * Download progress from 0 to 1, written by the download worker and read by the handler on
	 * code 1.
	 */
	private float percent;
	/**
	 * Difficulty of the current song in the current mode. It is also the number of stars shown,
	 * out of eight.
	 */
	int level;
	private TextureRegion mguang,mlock;
	/**
	 * RGB tints of the star row for easy, normal and hard, in that order.
	 */
	private float[][] starcolor={{0f,1f,0f},{0f,0.6f,1f},{1f,0f,0f}};
	private Text next;
	// iap
	private boolean iap_is_ok=false;
    // google play 公开key
	private String base64EncodedPublicKey="YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Static test product id used in debug mode. After purchase it is consumed so it can be bought
	 * again, and mConsumeFinishedListener then unlocks the current season.
	 */
	private String sku="android.test.purchased";
	//IAPDATA
    private IabHelper mHelper;
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

	private ArrayList<TextureRegion> secretTextures=new ArrayList<TextureRegion>();
	private ArrayList<TextureRegion> secretTextures2=new ArrayList<TextureRegion>();
	/**
	 * Full-screen tile and icon sprites for the 21 slots. They are created hidden and with updates
	 * ignored; the exits release their buffers.
	 */
	ArrayList<Sprite> secretbackground=new ArrayList<Sprite>();
	ArrayList<Sprite> secreticon=new ArrayList<Sprite>();
	/**
	 * The eight star sprites. The first level of them are visible and tinted for the current mode.
	 */
	ArrayList<Sprite> star=new ArrayList<Sprite>();
	// 密技数
	private final int[] secretnum={0,0,1,2,3,0,0,4,4,5,6,7,4,4,8,8,9,10,8,8,8};
	/**
	 * Static reference used by the static game-services helpers. onLoadScene replaces the
	 * application context that init stores here with this activity, because those helpers cast it
	 * to SelectRoom.
	 */
	static Context mContext;
	/**
	 * Strip icons in song order. Its size limits the right arrow, and the icons' positions decide
	 * where the strip snaps after a drag.
	 */
	ArrayList<Sprite> iconla=new ArrayList<Sprite>();
	/**
	 * Description TextView from the layout. Its alpha is 0 until code 99, 0.05 behind the overlays
	 * and 1 when the screen is idle.
	 */
	TextView text;
	private final String TAG="BeatBeatVocaloidPlus";
	/**
	 * Request code used when opening the leaderboard. Like every result, it is offered to the
	 * billing helper first in onActivityResult.
	 */
	private int REQUEST_LEADERBOARD=1002;
	IInAppBillingService mService;
	/**
	 * Download host prefixes read from the preference keys freehost<i>, payhost<i> and host<i>. A
	 * URL is the prefix, then "mv", the song id, "/" and the file name, so the prefix must supply
	 * any separator before "mv".
	 */
	private ArrayList<String> freehost=new ArrayList<String>();
	private ArrayList<String> payhost=new ArrayList<String>();
	private ArrayList<String> host=new ArrayList<String>();
	/**
	 * Index of the host being tried. Each successful step sets it back to 0, and so does running
	 * out of hosts.
	 */
	private int hostnumber=0;
	//judge return
	private boolean canback=false;
	/**
	 * Cancel flag. The back key sets it, the download loops check it, and failure codes are not
	 * posted while it is set. gotoplay sets it too, so only the first success leaves the screen.
	 */
	private boolean stop=false;
	/**
	 * Worker that runs the mv.km download. Each retry replaces it and interrupts the previous one
	 * first.
	 */
	private Thread downloadthread=null;
	/**
	 * Centre x of the next strip icon while the strip is built: 400 for song 0 and 110 more for
	 * each later song.
	 */
	private float x=400f;

	/**
	 * Name of the step the check chain is on: easy, normal, hard or mv. Code 7 uses it to repeat
	 * that step.
	 */
	private String downloadcode="easy";
	private Sprite downloadbarbackground;
	private TextureRegion downloadbarTextureRegion,downloadbarbackgroundTextureRegion;
	/**
	 * Colour pulse for the "new" badges. Each badge gets its own deepCopy, because one modifier
	 * instance keeps its own running time and cannot drive several entities.
	 */
	private LoopEntityModifier newsiconmodifier;
	/**
	 * False during the intro. Every touch handler checks it, so no control reacts until code 99
	 * sets it.
	 */
	boolean instart=false;
	private ChangeableText downloadtext;
	private ArrayList<Sprite> lockiconlist=new ArrayList<Sprite>();
	/**
	 * Chapter of the song being placed in the strip; it is only used while onLoadScene runs.
	 */
	private int chapter=0;
	/**
	 * Season numbers 1..7 whose special song is ready to unlock. unlockSP takes them from the
	 * front.
	 */
	private ArrayList<Integer> spArray=new ArrayList<Integer>();
	/**
	 * Overlays that hide the artwork of season 8 songs until their special unlock. They are in the
	 * same order as spunlockicon.
	 */
	private ArrayList<Sprite> spicon=new ArrayList<Sprite>();
	/**
	 * Overlay roots: SPentity holds the unlock sequence, check the download screen and skinentity
	 * the skin picker, all drawn at z 10. entity holds the scrolling strip at z 2.
	 */
	private Entity SPentity=new Entity();
	private Entity check=new Entity();
	private Entity skinentity=new Entity();
	Entity entity=new Entity();
	@SuppressLint("HandlerLeak")
	Handler iapHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				if(iap_is_ok){
					mHelper.flagEndAsync();
					// The season product id is "season" followed by the BBVPseason entry for the
					// song's season index. The request code 10001 has the same value as
					// RC_REQUEST.
					mHelper.launchPurchaseFlow(SelectRoom.this, "season"+PublicData.BBVPseason.get(PublicData.belong.get(PublicData.musicID)), 10001, mPurchaseFinishedListener);
				}else{
					showMessage(getResources().getString(R.string.WARNING).toString(), getResources().getString(R.string.MESSAGEG).toString());
				}
				break;
			case 1:
				
				if(iap_is_ok){
					mHelper.flagEndAsync();
					mHelper.launchPurchaseFlow(SelectRoom.this, sku, 10001, mPurchaseFinishedListener);
					System.out.println("pay");
				}else{
					System.out.println("notpay");
					showMessage(getResources().getString(R.string.WARNING).toString(), getResources().getString(R.string.MESSAGEG).toString());
				}
				break;
			default:
				break;
			}
		}
	}
	;
	/**
	 * Applies a finished purchase. A season product unlocks that season at once and saves it; the
	 * test product is consumed first, and mConsumeFinishedListener does the unlock. A failed
	 * result changes nothing.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
	= new IabHelper.OnIabPurchaseFinishedListener() {
	    @Override
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        Log.d(TAG, "Purchase finished: " + result + ", purchase: "
	        + purchase);
	                 
	        if (result.isFailure()) {
	            return;
	        }
	        Log.d(TAG, "Purchase successful.");
	        // The expected id is rebuilt from the current song, so only a purchase of the current
	        // song's season takes this branch.
	        if (purchase.getSku().equals("season"+PublicData.BBVPseason.get(PublicData.belong.get(PublicData.musicID)))) {
	        PublicData.checkpay=false;
	        // Saving the flag, hiding the activate badge and caption, showing start tile 0 and
	        // hiding that season's lock badges together make the season playable without reloading
	        // the scene.
	        SharedPreferences score=getSharedPreferences("BBVP", Context.MODE_WORLD_READABLE);
			SharedPreferences.Editor editor=score.edit();
			editor.putBoolean("season"+PublicData.BBVPseason.get(PublicData.belong.get(PublicData.musicID)), true);
			editor.commit();
			activate.setVisible(false);
			seasontext.setVisible(false);
			activate.setIgnoreUpdate(true);
			seasontext.setIgnoreUpdate(true);
			startbutton.setCurrentTileIndex(0);
			season.set(PublicData.belong.get(PublicData.musicID), true);
			// Marks the season true in googlehashmap, so the next check() keeps it unlocked.
			googlehashmap.put(PublicData.belong.get(PublicData.musicID), true);
			for (int i = 0; i < lockiconlist.size(); i++){
				if(lockiconlist.get(i).getUserData().equals(PublicData.BBVPseason.get(PublicData.belong.get(PublicData.musicID)))){
					lockiconlist.get(i).setVisible(false);
				}
			}
	        }
	        else if (purchase.getSku().equals(sku)) {
	           PublicData.checkpay=false;
	           mHelper.consumeAsync(purchase, mConsumeFinishedListener); 
	           googlehashmap.put(PublicData.belong.get(PublicData.musicID), true);
	           for (int i = 0; i < lockiconlist.size(); i++){
					if(lockiconlist.get(i).getUserData().equals(PublicData.BBVPseason.get(PublicData.belong.get(PublicData.musicID)))){
						lockiconlist.get(i).setVisible(false);
					}
				}
	        }
	    }
	};
	/**
	 * Compares the products the store reports as owned with the local season flags. Owned but
	 * locked: unlock and save. Unlocked but not owned: season 0 stays unlocked, and other seasons
	 * get false so the next check() locks them again. Owned and unlocked: marked true. An owned
	 * test product is consumed.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener
	= new IabHelper.QueryInventoryFinishedListener() {
	    @Override
	    public void onQueryInventoryFinished(IabResult result,
	    Inventory inventory) {
	        Log.d(TAG, "Query inventory finished.");
	        if (result.isFailure()) {
	            return;
	        }
	        Log.d(TAG, "Query inventory was successful.");
	        
	        SharedPreferences score=getSharedPreferences("BBVP", Context.MODE_WORLD_READABLE);
			SharedPreferences.Editor editor=score.edit();
	        // Products are named "season"+i here, with i the season index. season.get(i) is valid
	        // because season holds 100 entries.
	        for (int i = 0; i < PublicData.BBVPseason.size(); i++){
	        	if (inventory.hasPurchase("season"+String.valueOf(i))&&season.get(i)==false){// purchased but not unlocked locally yet
					for (int o = 0; o < lockiconlist.size(); o++){
						// Lock badges carry the BBVPseason entry of their season as user data;
						// that is how a season's badges are found.
						if(lockiconlist.get(o).getUserData()==PublicData.BBVPseason.get(i)){
							lockiconlist.get(o).setVisible(false);
						}
					}
	        		
	        		googlehashmap.put(i, true);
		        	PublicData.checkpay=false;
					editor.putBoolean("season"+String.valueOf(i), true);
					editor.commit();
					season.set(i, true);
					if(i == PublicData.belong.get(PublicData.musicID)){
						activate.setVisible(false);
						seasontext.setVisible(false);
						activate.setIgnoreUpdate(true);
						seasontext.setIgnoreUpdate(true);
						startbutton.setCurrentTileIndex(0);
					}
					System.out.println("PAY："+i);
	        	}else if(!inventory.hasPurchase("season"+String.valueOf(i))&&season.get(i)==true){// unlocked locally but no purchase found
	        		// Season 0 is never locked again, even without a purchase record.
	        		if(i==0){// the first season stays unlocked
	        			googlehashmap.put(i, true);
	  					editor.putBoolean("season"+String.valueOf(i), true);
	  					editor.commit();
	        			season.set(i, true);
		        		if(i == PublicData.belong.get(PublicData.musicID)){
		        			activate.setVisible(false);
		        			seasontext.setVisible(false);
		        			activate.setIgnoreUpdate(true);
		        			seasontext.setIgnoreUpdate(true);
		        			startbutton.setCurrentTileIndex(0);
		        		}
	        		}else{
	        			googlehashmap.put(i, false);
			        	System.out.println("FAILED："+i);
	        		}
	        	}else if(inventory.hasPurchase("season"+String.valueOf(i))&&season.get(i)==true){
	        		googlehashmap.put(i, true);
	        	}
	        	
	        }
	        if(inventory.hasPurchase(sku)){
	       	   Purchase purchase=inventory.getPurchase(sku);
		       mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        }
	        

	    }
	};
	//消耗商品
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
			new IabHelper.OnConsumeFinishedListener() {
	   @Override
	   public void onConsumeFinished(Purchase purchase, IabResult result) {
	      Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
	      if (result.isSuccess()) 
            if(purchase.getSku().equals(sku)){
            	SharedPreferences score=getSharedPreferences("BBVP", Context.MODE_WORLD_READABLE);
    			SharedPreferences.Editor editor=score.edit();
    			editor.putBoolean("season"+PublicData.BBVPseason.get(PublicData.belong.get(PublicData.musicID)), true);
    			editor.commit();
    			activate.setVisible(false);
    			seasontext.setVisible(false);
    			activate.setIgnoreUpdate(true);
    			seasontext.setIgnoreUpdate(true);
    			season.set(PublicData.belong.get(PublicData.musicID), true);
    			startbutton.setCurrentTileIndex(0);
      		}
	   }
	};
	/**
	 * Verified unlock state per season index. onLoadScene seeds seasons 0 and 8 as true, the
	 * billing listeners fill in the rest, and check() applies it. check() leaves seasons with no
	 * entry as they are.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer,Boolean> googlehashmap=new HashMap<Integer, Boolean>();
	
	@Override
	public void onLoadComplete() {

	}

	/**
	 * Makes this activity the default handler for uncaught exceptions in the whole process, and
	 * keeps the previous handler so uncaughtException can pass crashes on.
	 */
	public void init(Context mContext) {
		this.mContext = mContext;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	/**
	 * Uses the layout that holds both the render surface and the description TextView, so the text
	 * is drawn over the scene. The text starts fully transparent, and code 99 shows it.
	 */
	@Override
	protected void onSetContentView() {
		DisplayMetrics metric = new DisplayMetrics(); 
		this.getWindowManager().getDefaultDisplay().getMetrics(metric); 
		
		this.setContentView(R.layout.text);
		mRenderSurfaceView = (RenderSurfaceView) this.findViewById(R.id.selectroomview);
		mRenderSurfaceView.setRenderer(mEngine);
		
		text = (TextView) findViewById(R.id.textView);
		text.setText(PublicData.musicinformation.get(PublicData.musicID)); 
		text.setAlpha(0);
	}
	
	/**
	 * Builds a landscape engine with an 800x480 camera and music and sound enabled. It uses the
	 * multi-touch controller when the device supports it; otherwise it stays with single touch and
	 * shows a toast.
	 */
	@Override
	public Engine onLoadEngine() {
		
		this.mBoundChaseCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
	    Engine mEngine = new Engine(
				new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE,
						new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT),
						this.mBoundChaseCamera).setNeedsMusic(true)
						.setNeedsSound(true));
	    try {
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
			Toast.makeText(
					this,
					"Sorry your Android Version does NOT support MultiTouch!\n\n(Falling back to SingleTouch.)\n\nControls are placed at different vertical locations.",
					Toast.LENGTH_LONG).show();
		}
		return mEngine;
	}

	/**
	 * Loads every texture and font before onLoadScene runs. Each song's art comes from
	 * background.kg and icon.kg in its mv<i> folder on external storage; handleException treats
	 * crashes whose top frame is in BitmapTextureAtlas.java separately.
	 */
	@Override
	public void onLoadResources() {
		// Registers this activity with ActivityStackControlUtil; gotoplay and gotoback remove it
		// again.
		ActivityStackControlUtil.add(this);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		MusicFactory.setAssetBasePath("mfx/");
		SoundFactory.setAssetBasePath("mfx/");
		FileBitmapTextureAtlasSource background,icon;
		BitmapTextureAtlas texture;
		TextureRegion textureregion;
		// Both loops run only when there are song names, so with no songs the per-song lists and
		// the SP lists stay empty.
		if (PublicData.musicname.size() != 0) {
			// Each song gets two 512x256 atlases, one for its background and one for its icon, and
			// each is loaded at once.
			for (int i=0;i<PublicData.musicname.size(); i++) {
				background = new FileBitmapTextureAtlasSource(new File(Environment.getExternalStorageDirectory().getPath()+"/KGS/BBVP/mv"+i+"/background.kg"));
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
			// SP1..SP7: each 1024x256 atlas holds the background at x 0 and the icon at x 402, so
			// list index k holds SPk+1.
			for (int i=1;i<8; i++) {
				BitmapTextureAtlas spTexture = new BitmapTextureAtlas(1024, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				TextureRegion textureregion1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(spTexture, SelectRoom.this, "SP"+i+"B.png", 0, 0);
				spbackgroundTextures.add(textureregion1);
				TextureRegion textureregion2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(spTexture, SelectRoom.this, "SP"+i+".png", 402, 0);
				spiconTextures.add(textureregion2);
				mEngine.getTextureManager().loadTexture(spTexture);
			}
		}
		
		// Regions are laid out in rows at y 0, 482, 575 and 770. Each x offset is the previous
		// offset plus the previous image's width: hard at 0, normal at 71, easy at 142.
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
		
		// The b images sit in rows at y 0 and 80, 58 pixels apart. The i images sit in the row at
		// y 160, 43 pixels apart, except i10 at (430, 80).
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
		
		// RGBA_8888 atlas with a 1x2 tiled region: tile 0 for a playable song, tile 1 for a locked
		// one.
		mstart = new BitmapTextureAtlas(256, 128, BitmapTexture.BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		IBitmapTextureAtlasSource onstart = new AssetBitmapTextureAtlasSource(this, "gfx/selectbutton.png");
		// A transparent source covering the whole atlas is placed first at (0,0), and the real
		// image is placed over it at the same offset.
		final TransparentBitmapTextureAtlasSource startTextureAtlasSourceDecorator = new TransparentBitmapTextureAtlasSource(256, 128);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(mstart, startTextureAtlasSourceDecorator, 0, 0);
        startTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(mstart, onstart, 0, 0, 1, 2);
        
        // The loading animation is a strip of 4 frames by 1 row in a 1024x256 RGBA_4444 atlas.
        mcheck = new BitmapTextureAtlas(1024, 256, BitmapTexture.BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		IBitmapTextureAtlasSource onbutton = new AssetBitmapTextureAtlasSource(this, "gfx/download.png");
		final TransparentBitmapTextureAtlasSource checkTextureAtlasSourceDecorator = new TransparentBitmapTextureAtlasSource(1024, 256);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(mcheck, checkTextureAtlasSourceDecorator, 0, 0);
        checkTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(mcheck, onbutton, 0, 0, 4, 1);
		
		nameBitmap = new BitmapTextureAtlas(1024, 1024,
                TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TransparentBitmapTextureAtlasSource namefontTextureAtlasSourceDecorator = new TransparentBitmapTextureAtlasSource(1024, 1024);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(nameBitmap, namefontTextureAtlasSourceDecorator, 0, 0);
		// Each font draws its glyphs into its own atlas. Both the atlas and the font must be
		// loaded, which the two calls at the end of this method do.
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
		// 11-pixel bold font used only by the percentage label.
		mdownloadFont = new Font(mDFont, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 11, true, 0xFFFFFFFF);
		
		mSPFont = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TransparentBitmapTextureAtlasSource mSPFontTextureAtlasSourceDecorator = new TransparentBitmapTextureAtlasSource(256, 256);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(mSPFont, mSPFontTextureAtlasSourceDecorator, 0, 0);
		// 50-pixel bold font for the CONGRATULATION! and NEXT captions of the special unlock.
		munlockandnextFont = new Font(mSPFont, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 50, true, 0xFFFFFFFF);
		
		// Loads every atlas created in this method with createFromAsset or as a font's backing;
		// the per-song and SP atlases were already loaded inside their loops.
		mEngine.getTextureManager().loadTextures(mscene, nameBitmap, mFont,mcheck,seasonBitmap,msecret,mDFont,mstart,mSPFont);
		mEngine.getFontManager().loadFonts(namefont,mscoreFont,seasonfont,mdownloadFont,munlockandnextFont);
	}


	/**
	 * Builds the scene for the song in PublicData.musicID. In order, it: seeds the purchase map,
	 * installs the crash handler, reads season flags and host lists, moves old score keys, creates
	 * the background, strip, arrows, buttons, overlays and stars, starts billing setup, finds
	 * seasons ready for a special unlock and starts the 5-second intro timer. The skin hit boxes
	 * reuse the editor made here.
	 */
	@Override
	public Scene onLoadScene() {
		// Season 0 enters check() as unlocked; check() skips season 8.
		googlehashmap.put(0, true);
		googlehashmap.put(8, true);
		// Prepares the only glyphs the percentage label ever uses, digits and "%", before any
		// download starts.
		mdownloadFont.prepareLetters("1234567890%".toCharArray());

		// init stores the application context in mContext; the next assignment replaces it with
		// this activity, because the static helpers cast mContext to SelectRoom.
		this.init(getApplicationContext());
		PublicData.reset();
		mContext = this;
		this.mEngine.registerUpdateHandler(new FPSLogger());
		_scene = new Scene();
		// Pulse for the "new" badges: 0.5 s from white to (1, 0.5, 0) and 0.5 s back, repeated for
		// as long as the badge exists.
		newsiconmodifier = new LoopEntityModifier(new SequenceEntityModifier(
				new ColorModifier(0.5f, 1.000f, 1.000f, 1.000f, 0.5f, 1.000f,
						0.0f), new ColorModifier(0.5f, 1.000f, 1.000f, 0.5f,
						1.000f, 0.0f, 1.000f)));
		SharedPreferences mapsinformation = getSharedPreferences("BBVP", MODE_PRIVATE);
		final SharedPreferences.Editor editor = mapsinformation.edit();
		// Saved skin name, "glass" when none is saved. It picks the visible check mark and preview
		// below.
		PublicData.button = mapsinformation.getString("buttonskin", "glass");

		// Reads 100 slots of each key family. season gets one flag per slot, while the host lists
		// take only non-empty values, so their order follows the key numbers.
		for (int i = 0; i < 100; i++) {
			season.add(mapsinformation.getBoolean("season" + String.valueOf(i), false));
			String h=mapsinformation.getString("host" + String.valueOf(i), "");
			if(h!=""){host.add(h);}
			String f=mapsinformation.getString("freehost" + String.valueOf(i), "");
			if(f!=""){freehost.add(f);}
			String p=mapsinformation.getString("payhost" + String.valueOf(i), "");
			if(p!=""){payhost.add(p);}
		}
		

		// move scores and unlock flags saved without a chapter to the chapter keys
		for (int s = 0; s < PublicData.belong.size(); s++) {
			// The old keys have no chapter part: season<S>music<k><suffix>, where S is the song's
			// BBVPseason entry and k is s % 8. Only non-default values are copied to the chapter
			// key, and the old key is then removed, so a second run finds nothing left to move.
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
			// Chapter of a season 0 song: (int)(s/8 - 0.025), cut toward zero. s = 0..8 gives 0 (s
			// = 8 gives 0.975), s = 9 gives 1.1 so 1, s = 16 gives 1.975 so 1, and s = 17 gives 2.
			// Songs of other seasons always use chapter 0.
			int chapter;
			if (PublicData.belong.get(s) == 0) {
				chapter = (int) ((double) s / 8 - 0.025);
			} else {
				chapter = 0;
			}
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
			
			editor.commit();
		}
		// Season 0 is always playable; its flag is forced true and saved.
		if (season.get(0) != true) {
			season.set(0, true);
			editor.putBoolean("season0", true);
			editor.commit();
		}
		// When the last song belongs to season 8, that season is unlocked as well.
		if(PublicData.belong.get(PublicData.belong.size()-1)==8){
			season.set(8, true);
			editor.putBoolean("season8", true);
			editor.commit();
		}

		// Base frame aligned to the bottom of the camera: above the song background (z 0), below
		// the big icon (z 4).
		Sprite scene = new Sprite(0, CAMERA_HEIGHT
				- this.sceneTextureRegion.getHeight(), this.sceneTextureRegion);
		scene.setZIndex(3);
		_scene.attachChild(scene);
		// A mode string other than these three leaves level at 0, which hides every star.
		if (PublicData.mode.equals("easy")) {
			this.level = PublicData.easy.get(PublicData.musicID);
		} else if (PublicData.mode.equals("normal")) {
			this.level = PublicData.normal.get(PublicData.musicID);
		} else if (PublicData.mode.equals("hard")) {
			this.level = PublicData.hard.get(PublicData.musicID);
		}

		// Full-screen background of the current song, stretched to 800x480 whatever the size of
		// its texture.
		this.background = new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, this.sbackgroundTextures
				.get(PublicData.musicID));
		this.background.setZIndex(0);
		this._scene.attachChild(background);

		icon = new Sprite(110, 100, siconTextures.get(PublicData.musicID));
		this.icon.setZIndex(4);
		_scene.attachChild(icon);

		// For each song: read its three scores, add its strip icon, then add whichever grid, lock,
		// special or "new" overlay applies.
		for (int i = 0; i < PublicData.musicname.size(); i++) {
			if (PublicData.belong.get(i) == 0) {
				chapter = (int) ((double) i / 8 - 0.025);
			} else {
				chapter = 0;
			}
			// Song 0 reads its scores from the chapter -1 keys, while all other songs use the
			// chapter computed above.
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

			// This local icon hides the field icon for the rest of the loop body. Scaling by 0.35
			// about the bottom centre keeps the icon's visual centre at x and its bottom 3 pixels
			// above the camera edge. Example: song 2 is centred at 620 and song 3 at 730.
			Sprite icon = new Sprite(800, 480, siconTextures.get(i));
			icon.setZIndex(2);
			icon.setScaleCenter(icon.getWidth() / 2, icon.getHeight());

			icon.setScale(0.35f);
			icon.setPosition(x - icon.getWidth() / 2, CAMERA_HEIGHT
					- icon.getHeight() - 3);
			iconla.add(icon);
			entity.attachChild(icon);

			x += 110;

			// On songs 8, 16, 24 and so on, a 7 by 3 grid of small icons is drawn over the strip
			// icon. Column sx stands for music sx+1 of that chapter and row sy for easy, normal or
			// hard. A slot is drawn only while its unlock flag is false.
			if (i != 0 && i % 8 == 0) {
				if (PublicData.belong.get(i) == 0) {
					plus++;
				}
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
						// The offsets follow the 0.35 scale about the bottom centre: the visible
						// icon starts at x + w/2*(1 - 0.35) and y + h*(1 - 0.35). Columns are 15
						// pixels apart and rows 21.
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

			// Songs of paid seasons (belong above 0, but not 8) get a lock badge tagged with the
			// season's BBVPseason entry. The badge is hidden at once if the season is already
			// unlocked.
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
			// A pulsing "new" badge for songs flagged in newsoundcode. Songs whose index is past
			// the end of that list get none.
			if(PublicData.newsoundcode.size()!=0){
				if (i < PublicData.newsoundcode.size()) {
					if (PublicData.newsoundcode.get(i) == true) {
						Sprite newicon = new Sprite(icon.getX() + icon.getWidth()
								/ 2 - mnew.getWidth() - 13, icon.getY()
								+ icon.getHeight() - 60, mnew);
						newicon.setZIndex(3);
						newicon.registerEntityModifier(this.newsiconmodifier
								.deepCopy());
						entity.attachChild(newicon);
					}
				}
			}
		}
		Sprite sb;
		Sprite si;
		// 21 hidden pairs. The tiles are scaled 2x on a 7 by 3 full-screen grid of 114.285 by 160
		// pixels per cell (7 x 114.285 is about 800, and 3 x 160 is 480). The icons form a 7 by 3
		// grid starting at the big icon's corner.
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
			si = new Sprite(110f + sx * 42.857f, 100 + sy * 60,
					this.secretTextures2.get(secretnum[i]));
			si.setZIndex(5);
			si.setVisible(false);
			si.setIgnoreUpdate(true);
			secreticon.add(si);
			_scene.attachChild(si);
		}
		
		
		// Left arrow. On release it acts only when enabled ("ok"), not on the first song and not
		// during a drag: it hides the current art, dims the text, decrements musicID and
		// relaunches SelectRoom, finishing this one.
		leftarrow = new Sprite(0, 240 - this.arrowTextureRegion.getHeight() / 2
				- 20, this.arrowTextureRegion.deepCopy()) {
			@Override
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
						this.setScale(1.0f);

						if (PublicData.musicID > 0
								& this.getUserData() == "ok"
								& scoll == false) {
							// Both arrows are disabled before the relaunch, so taps made during
							// the change are ignored.
							leftarrow.setUserData(null);
							rightarrow.setUserData(null);
							this.setVisible(false);
							text.setAlpha(0.05f);
							background.setVisible(false);
							icon.setVisible(false);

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
		// The mirrored copy of the arrow image. Each arrow gets its own deepCopy of the region,
		// because the flip is applied to the region the sprite draws.
		leftarrow.setFlippedHorizontal(true);
		leftarrow.setZIndex(3);
		// Blink loop: fade to black and transparent over 0.5 s, then back to white and opaque over
		// 0.5 s, repeated.
		leftarrow.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new ParallelEntityModifier(
						new ColorModifier(0.5f, 1.000f, 0.0f, 1.000f, 0.0f,
								1.000f, 0.0f), new AlphaModifier(0.5f, 1, 0)),
						new ParallelEntityModifier(new ColorModifier(0.5f,
								0.000f, 1.000f, 0.0f, 1.000f, 0.0f, 1.000f),
								new AlphaModifier(0.5f, 0, 1)))));
		_scene.attachChild(leftarrow);
		_scene.registerTouchArea(leftarrow);

		rightarrow = new Sprite(CAMERA_WIDTH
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

						// musicID + 1 < iconla.size() keeps the new index inside the strip.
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

		// Which arrows are enabled depends on the position: the first song has only the right
		// arrow and the last only the left. A single song counts as the first, so its right arrow
		// shows, but the bound check above refuses the tap.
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
		// Tiny invisible marker at x 400, the centre of the strip, near the bottom edge. After a
		// drag, the first icon that overlaps it becomes the selection.
		point.setVisible(false);
		_scene.attachChild(point);

		// Start button. A release outside a drag either starts a purchase for a locked season or,
		// when the unlock conditions pass, starts the download check chain.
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
						
							// Locked season with paying enabled: the controls' touch areas are
							// registered again after clearing them, so none is registered twice. A
							// purchase then starts, or code 8 warns when offline. With
							// PublicData.pay off, a locked season does not block the start.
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
										"BBVP", MODE_PRIVATE);
								// The first song of a chapter outside season 0 needs that
								// chapter's unlock flag. The special songs of season 8 need
								// "season<id % 8>sp". Debug mode bypasses both checks; a failed
								// check only shows a long toast.
								if (seasonInt != 0
										&& PublicData.musicID % 8 == 0
										&& mapsinformation.getBoolean("season"
												+ PublicData.BBVPseason
														.get(PublicData.belong
																.get(PublicData.musicID))
												+ "chapter" + PublicData.chapter
												+ "unlock", false) == false&&!PublicData.debug) {
									// Neither check blocks the start in debug mode; a failed check
									// only shows a toast and leaves the screen idle.
									Toast.makeText(SelectRoom.this, "Did not achieve the unlock condition", Toast.LENGTH_LONG).show();
								} else if (seasonInt != 0
										&& PublicData.musicID % 8 != 0&&PublicData.belong.get(PublicData.musicID)==8
										&& mapsinformation.getBoolean("season"
												+ PublicData.musicID % 8 + "sp",
												false) == false&&!PublicData.debug) {
									Toast.makeText(SelectRoom.this, "You did not meet the conditions required to unlock",
											Toast.LENGTH_LONG).show();
								} else {
									// Entering the check chain: the music stops, the overlay
									// covers the screen and all touch input is removed until a
									// result code gives it back. The counters are reset, and stop
									// = false re-arms the loops after an earlier cancel.
									mMP.reset();
									mMP.stop();
									check.setVisible(true);
									text.setAlpha(0.05f);
									_scene.setOnSceneTouchListener(null);
									_scene.clearTouchAreas();
									downLoadFileSize = 0;
									hostnumber=0;
									stop=false;
									downloadcode="easy";
									// First step of the chain: easy.btm from host 0. Checkfile
									// then moves on to normal, hard and finally mv.km.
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

		// The three mode buttons share position (35, 5), and only one is visible. A release on it
		// cycles the mode: hard to normal, normal to easy, easy to hard. It moves the touch area
		// to the next button and counts and tints the stars again for the new mode.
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
						// level comes from the new mode. Stars at index level or higher are
						// hidden, and all eight are tinted again.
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
						// The ranking button exists only for normal and hard, so switching to easy
						// hides it and removes its touch area.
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
						// Going back to hard makes the ranking button visible and touchable again.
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
		
		
		// Opens the skin picker: every other touch area and the drag listener are removed, and
		// only the five hit boxes respond until one of them is chosen.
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
		
		// Only the button for the saved mode is visible and touchable at the start.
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
		
		// Caption centred under the mode buttons; normalbutton is used only for its position,
		// which all three share.
		Sprite selectmode = new Sprite(normalbutton.getX() + normalbutton.getWidth() / 2
				- selectTextureRegion.getWidth() / 2, normalbutton.getY() + normalbutton.getHeight() - 5,
				selectTextureRegion);
		selectmode.setZIndex(4);
		_scene.attachChild(selectmode);

		// Moves the strip so the current song's icon centre lands on x 400. Example: song 3 has
		// its centre at 730, so the strip moves to -330.
		entity.setPosition(0 - (iconla.get(PublicData.musicID).getX()+ iconla.get(PublicData.musicID).getWidth() / 2 - 400),this.entity.getY());
		// Drag handling. Once the finger has moved 60 pixels or more from where it went down, a
		// drag starts, and the strip then follows the finger by the change since the last event.
		// On release the first icon under the marker is chosen: a different song relaunches the
		// room, and the same song snaps back to the centre.
		sceneTouchListener = new Scene.IOnSceneTouchListener() {
			private float downX;

			@Override
			public boolean onSceneTouchEvent(Scene pScene,
					TouchEvent pSceneTouchEvent) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if (instart == true) {
						downX = pSceneTouchEvent.getX();
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (instart == true) {
						float move = pSceneTouchEvent.getX() - downX;
						if (move >= 60 || move <= -60) {
							scoll = true;
						}
						// drag the icon strip once the finger moved far enough
						if (scoll == true) {
							SelectRoom.this.entity.setPosition(SelectRoom.this.entity.getX() + move,
									SelectRoom.this.entity.getY());
							downX = pSceneTouchEvent.getX();
						}
					}
					break;
				case TouchEvent.ACTION_UP:
					// A release without a drag leaves the strip where it is.
					if (scoll == true) {
						// If no icon overlaps the marker, selected keeps the current song and the
						// strip snaps back.
						int selected = PublicData.musicID;
						for (int i = 0; i < iconla.size(); i++) {
							if (point.collidesWith(iconla.get(i))) {
								selected = i;
								break;
							}
						}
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

		// Holds up to 50 characters. The title is centred over the big icon at y 50 and scaled
		// down about its own centre when wider than 300 pixels. Example: a 450-pixel title gets
		// the scale 300/450, about 0.67.
		this.name = new ChangeableText(0, 0, this.namefont,PublicData.musicname.get(PublicData.musicID),50);
		this.name.setPosition(icon.getX() + icon.getWidth() / 2 - name.getWidth() / 2, 50);
		this.name.setScaleCenter(this.name.getWidth() / 2,this.name.getHeight() / 2);
		if(this.name.getWidth()>300){
			this.name.setScale(300 / this.name.getWidth());
		}else{this.name.setScale(1f);}
		
		this.name.setZIndex(4);
		_scene.attachChild(name);

		// Scores are right-aligned: x = 800 - width - 87, with rows at y 85, 135 and 185 for easy,
		// normal and hard.
		float right = 87;
		
		easyscore = new ChangeableText(0, 0, this.mscoreFont,
				String.valueOf(easy.get(PublicData.musicID)), 9);
		easyscore.setPosition(CAMERA_WIDTH - easyscore.getWidth() - right,
				85);
		easyscore.setZIndex(4);
		_scene.attachChild(easyscore);

		normalscore = new ChangeableText(0, 0, this.mscoreFont,
				String.valueOf(normal.get(PublicData.musicID)), 9);
		normalscore.setPosition(CAMERA_WIDTH - normalscore.getWidth()
				- right, 135);
		normalscore.setZIndex(4);
		_scene.attachChild(normalscore);

		hardscore = new ChangeableText(0, 0, this.mscoreFont,
				String.valueOf(hard.get(PublicData.musicID)), 9);
		hardscore.setPosition(CAMERA_WIDTH - hardscore.getWidth() - right,
				185);
		hardscore.setZIndex(4);
		_scene.attachChild(hardscore);

		// Ranking button. It opens the leaderboard for music<id><mode> when the games client is
		// connected and sign-in succeeded, and starts sign-in otherwise. Either way it hides the
		// description TextView; onResumeGame makes it visible again when it restarts the preview.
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
						if (getGamesClient().isConnected()&&PublicData.signin) {
							startActivityForResult(
									getGamesClient().getLeaderboardIntent(
											PublicData.googleid.get("music"
													+ PublicData.musicID+
													PublicData.mode)),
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
		if(!PublicData.mode.equals("easy")){
			randombutton.setVisible(true);
			_scene.registerTouchArea(randombutton);
		}else{randombutton.setVisible(false);}
		// Toggles PublicData.autoplay and the check mark beside the button; the setting lives only
		// in PublicData.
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
		// Check mark aligned to the auto button's bottom-right corner, moved 5 pixels right and 2
		// pixels up.
		confrom = new Sprite(autobutton.getX()+autobutton.getWidth()-this.rightTextureRegion.getWidth()+5, 
				autobutton.getY()+autobutton.getHeight()-this.rightTextureRegion.getHeight()-2,
				this.rightTextureRegion);

		confrom.setZIndex(4);

		if (PublicData.autoplay == false) {
			confrom.setVisible(false);
		}
		_scene.attachChild(confrom);
		
		// Download overlay: a 90% black backdrop, the loading animation in the centre and a
		// progress bar 45 pixels below the animation's centre. The bar and its label stay hidden
		// until code 0.
		Rectangle checkbackground=new Rectangle(0,0,CAMERA_WIDTH,CAMERA_HEIGHT);
		checkbackground.setColor(0,0,0,0.9f);
		checkbackground.setZIndex(0);
		check.attachChild(checkbackground);
		
		AnimatedSprite check_load = new AnimatedSprite(0f, 0f, this.checkTextureRegion);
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
		// Scaling about the left edge lets setScaleX(percent) fill the bar from left to right.
		downloadbar.setScaleCenter(0, downloadbar.getHeight()/2);
		downloadbar.setScaleX(0);
		downloadbar.setVisible(false);
		check.attachChild(downloadbar);
		downloadtext = new ChangeableText(downloadbarbackground.getX()+downloadbarbackground.getWidth()/2, 
				downloadbarbackground.getY(), this.mdownloadFont,"0%",4);
		downloadtext.setPosition(downloadbarbackground.getX()+downloadbarbackground.getWidth()/2-downloadtext.getWidth()/2,
				downloadbarbackground.getY()+downloadbarbackground.getHeight()/2-downloadtext.getHeight()/2);
		downloadtext.setZIndex(2);
		downloadtext.setVisible(false);
		check.attachChild(downloadtext);

		// Eight stars starting at x 125, 33.3 pixels apart, at y 290. The first level of them are
		// shown, tinted by mode.
		float sx = 125, sy = 290;
		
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

		// Locked-season badge centred on the big icon, hidden until check() finds the season
		// locked. Its caption holds at most 10 characters.
		activate = new Sprite(icon.getX() + icon.getWidth() / 2
				- activateTextureRegion.getWidth() / 2, icon.getY()
				+ icon.getHeight() / 2 - activateTextureRegion.getHeight() / 2,
				this.activateTextureRegion);
		activate.setZIndex(6);
		activate.setVisible(false);
		_scene.attachChild(activate);
		seasontext = new ChangeableText(activate.getX() + 20,
				activate.getY() + 5, this.seasonfont,
				"SEASON " + PublicData.BBVPseason.get(0), 10);
		seasontext.setZIndex(6);
		seasontext.setVisible(false);
		_scene.attachChild(seasontext);

		// News badge: it starts just past the right edge and, after 4.5 s, slides in over 0.5 s
		// with an overshooting ease. It then shakes 5 pixels left and back every 0.4 s.
		if (PublicData.hasnews) {
			hadnew = new Sprite(CAMERA_WIDTH, CAMERA_HEIGHT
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
									// The positions are read when the slide ends, so the shake
									// happens around the badge's resting place.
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
									CAMERA_WIDTH - hadnew.getWidth() - 5,
									EaseBackOut.getInstance())));
				}
			}));
		}

		// Skin picker: an 80% black backdrop with the slot image centred on screen.
		Rectangle skinbackground = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		skinbackground.setColor(0, 0, 0, 0.8f);
		skinbackground.setZIndex(0);
		skinentity.attachChild(skinbackground);
		buttonbackground = new Sprite(400 - buttonselect.getWidth() / 2,
				240 - buttonselect.getHeight() / 2, buttonselect);
		buttonbackground.setZIndex(1);
		skinentity.attachChild(buttonbackground);

		// Five 102-pixel hit boxes with 14.5-pixel gaps, starting at x 119: 119, 235.5, 352, 468.5
		// and 585, all at y 180. A release saves the skin to preferences and to PublicData, moves
		// the check mark and the preview, closes the picker and gives the controls their touch
		// areas back.
		buttonskinR0 = new Rectangle(119, 180, 102, 102) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_UP:
					PublicData.button = "glass";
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
					// The ranking button gets its touch area back only with hard or normal, when
					// it is visible.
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

		// Check marks under the boxes, each spaced by its own width plus 85 or 86 pixels.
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
		// All marks and previews are created visible, and all but those of the saved skin are
		// hidden here. A skin name outside these five leaves all of them visible.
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

		// Special-unlock overlay: a dark backdrop, a glow, a red CONGRATULATION! title and a
		// blinking NEXT. unlockSP shows NEXT when the player may go on.
		Rectangle spbackgroundR = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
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

		// The overlays sit at z 10 above the strip at z 2. sortChildren applies the z order;
		// attaching children alone does not.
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
		_scene.sortChildren();
		
		
		// Billing setup needs a network. Offline, iap_is_ok stays false and purchase attempts only
		// show the warning. After a successful setup, the inventory is queried when
		// PublicData.checkpay is set, which fills googlehashmap.
		mHelper= new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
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
			// Each of the 24 music and mode pairs counts as cleared if its flag for the current
			// PublicData.chapter is set or its chapter 0 score is not zero. The season is added
			// only if its sp flag is not yet set and the last song belongs to season 8.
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
		// With nothing to unlock, the intro ends after 5 s with code 99. Otherwise the unlock
		// sequence takes over input and posts code 99 itself when the last one is closed. Either
		// way the back key works from that moment.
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
	/**
	 * Plays the unlock of the first season in spArray. The SP icon slides from the right edge to
	 * the centre in 0.2 s and holds for 1 s; the plain icon is placed behind it and the SP icon
	 * fades out over 1 s. NEXT then appears, and a tap anywhere saves season<k>sp, hides the strip
	 * overlay, removes k and slides the plain icon off to the left. After that it recurses or
	 * restores the idle screen and posts 99.
	 */
	private void unlockSP() {
		SPentity.setVisible(true);
		// spArray.get(0) - 1 picks SPk among SP1..SP7 for season k.
		final Sprite lock = new Sprite(CAMERA_WIDTH, 240-spiconTextures.get(spArray.get(0)-1).getHeight()/2,spiconTextures.get(spArray.get(0)-1));
		lock.setZIndex(3);
		lock.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				final Sprite unlock = new Sprite(lock.getX(),lock.getY(),spunlockicon.get(spArray.get(0)-1));
				unlock.setZIndex(2);
				SPentity.attachChild(unlock);
				SPentity.sortChildren();
				lock.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener(){

					@Override
					public void onModifierStarted(IModifier<IEntity> arg0,
							IEntity arg1) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
						// Detaching inside a modifier callback is moved to the update thread, so
						// the child list is not changed while the engine walks it.
						mEngine.runOnUpdateThread(new Runnable() {
							
							@Override
							public void run() {
								lock.setIgnoreUpdate(true);
								SPentity.detachChild(lock);
							}
						});
						
						
						next.setVisible(true);
						// Never attached, so it draws nothing. As a touch area it catches taps
						// anywhere on the camera.
						final Rectangle click = new Rectangle(0,0,CAMERA_WIDTH,CAMERA_HEIGHT){

							@Override
							public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
									float pTouchAreaLocalX, float pTouchAreaLocalY) {
								switch(pSceneTouchEvent.getAction()){
								case TouchEvent.ACTION_UP:
									SharedPreferences miformation = getSharedPreferences("BBVP",Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = miformation.edit();
									// Saved before the list is shortened, so the key names the
									// season being shown.
									editor.putBoolean("season"+spArray.get(0)+"sp", true);
									editor.commit();
									
									spicon.get(spArray.get(0)-1).setVisible(false);
									spArray.remove(0);
									
									// Removes this tap catcher, so a second tap cannot move on
									// twice.
									_scene.clearTouchAreas();
									setIgnoreUpdate(false);
									next.setVisible(false);
									unlock.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener(){

										@Override
										public void onModifierStarted(
												IModifier<IEntity> arg0,
												IEntity arg1) {
										}

										@Override
										public void onModifierFinished(
												IModifier<IEntity> arg0,
												IEntity arg1) {
											mEngine.runOnUpdateThread(new Runnable() {
												
												@Override
												public void run() {
													unlock.setIgnoreUpdate(true);
													SPentity.detachChild(unlock);
													
												}
											});

											if(spArray.size()==0){
												_scene.setOnSceneTouchListener(null);
												_scene.clearTouchAreas();
												SPentity.setVisible(false);
												if(hardbutton.isVisible()){
													_scene.registerTouchArea(hardbutton);
												}
												else if(normalbutton.isVisible()){
													_scene.registerTouchArea(normalbutton);
												}
												else if(easybutton.isVisible()){
													_scene.registerTouchArea(easybutton);
												}
												_scene.registerTouchArea(startbutton);
												_scene.registerTouchArea(leftarrow);
												_scene.registerTouchArea(rightarrow);
												_scene.registerTouchArea(button_skin);
												_scene.setOnSceneTouchListener(sceneTouchListener);
												sendMsg(99);
											}else{
												unlockSP();
											}
											
										}}, new MoveXModifier(0.2f,unlock.getX(), 0-lock.getWidth())));
									
									break;
								default:
									break;
								}
								return true;
							}
							
						};
						click.setZIndex(5);
						_scene.registerTouchArea(click);
						SPentity.sortChildren();
					}}, new ParallelEntityModifier(new ColorModifier(1,1, 0,1, 0,1, 0),new AlphaModifier(1,1,0))));
				
			}}, new MoveXModifier(0.2f,lock.getX(),400-lock.getWidth()/2) ,new AlphaModifier(1,1,1)));
		
		SPentity.attachChild(lock);
	}
	
	
	/**
	 * Makes sure filePath+filename (mv.km) matches PublicData.mv_md5 for the current song, and
	 * resumes a partial file with an HTTP Range request. Results are codes: 2 when the file
	 * already matches, 3 after a download that matches, 5 for a failure to retry on the next host,
	 * 10 when too many bytes arrive, 6 when offline, and 0 when storage is not mounted.
	 */
	public void doDownloadTheFile_test(String strPath,String filePath,String filename) {
		long size = 0; // 已下载文件的大小
		File f = new File(filePath+filename);
		String md5=null;
		
		try {
			// Hash of what is on disk now. The IOException path leaves md5 null.
			md5=MD5Util.getFileMD5String(f).toUpperCase();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (check != null && check.isVisible()) {
				sendMsg(0);
			}
		} else {
			System.out.println(strPath);
			// A file that is complete and matches skips the network entirely.
			if (f.exists()) {
				size = f.length();
				System.out.println(md5!=null&&md5.equals(PublicData.mv_md5.get(PublicData.musicID)));
				if(md5!=null&&md5.equals(PublicData.mv_md5.get(PublicData.musicID))){
					sendMsg(2);
					return;
				}
			}
			if (checkNetWorkStatus()) {
				String url = strPath;
				try {
					BasicHttpParams httpParams = new BasicHttpParams();
					// 10-second connect and read timeouts. A stalled host ends in an exception and
					// code 5.
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpConnectionParams.setSoTimeout(httpParams, 10000);
					client = new DefaultHttpClient(httpParams);
					client_test = new DefaultHttpClient(httpParams);
					HttpGet request = new HttpGet(url);
					HttpGet request_test = new HttpGet(url);
					// A second request carries no Range header, so its length is the length of the
					// whole file.
					fileSize = client_test.execute(request_test).getEntity().getContentLength();

					// A length equal to the bytes on disk means nothing is left to fetch. size is
					// above 0 only when the file exists, so a hash was attempted. A mismatch
					// deletes the file and retries on the next host.
					if (fileSize != 0&&fileSize==size) {
						if(md5.equals(PublicData.mv_md5.get(PublicData.musicID))){
							if (client != null) {
								client.getConnectionManager()
										.closeExpiredConnections();
								client.getConnectionManager().shutdown();
								client = null;
							}
							if (client_test != null) {
								client_test.getConnectionManager()
										.closeExpiredConnections();
								client_test.getConnectionManager().shutdown();
								client_test = null;
							}
							sendMsg(2);	
						}else{
							f.delete();
							sendMsg(5);
						}
						return;
					}else if(fileSize < 10000000&&!stop){
						if (client != null) {
							client.getConnectionManager()
									.closeExpiredConnections();
							client.getConnectionManager().shutdown();
							client = null;
						}
						if (client_test != null) {
							client_test.getConnectionManager()
									.closeExpiredConnections();
							client_test.getConnectionManager().shutdown();
							client_test = null;
						}
						sendMsg(5);
						return;
					}

					// resume from the bytes already on disk
					Header header_size = new BasicHeader("Range", "bytes=" + size + "-" + fileSize);

					// Example: 4,000,000 bytes on disk and a 20,000,000-byte file give the header
					// bytes=4000000-20000000.
					request.addHeader(header_size);

					is = client.execute(request).getEntity().getContent();

					if (is == null) {
						throw new RuntimeException("stream is null");
					}

					try {
						File mk = new File(filePath);
						mk.mkdirs();
					} catch (Exception e) {

					}
					File myTempFile = new File(filePath + filename);
					// Writing through RandomAccessFile at offset size puts the ranged body after
					// the bytes already there, without shortening the file.
					RandomAccessFile fos = new RandomAccessFile(myTempFile, "rw");
					fos.seek(size);
					System.out.println("download:" + fileSize);
					byte buf[] = new byte[1024];
					// Code 0 makes the bar and label visible before the first chunk.
					sendMsg(0);
					downLoadFileSize = 0;
					do {
						int numread = is.read(buf);
						if (numread <= 0) {
							break;
						}
						// stop is set by the back key. When downloadthread is still set and alive,
						// it is interrupted and the stream closed; when back has already cleared
						// it, the loop just breaks.
						if(stop){
							if(downloadthread!=null){
			 					if(downloadthread.isAlive()){
			 						downloadthread.interrupt();
			 						if(is!=null)				{
			 							try {
			 								is.close();
			 								is=null;
			 							} catch (IOException e) {
			 								e.printStackTrace();
			 							}
			 						}
			 						
			 					}
			 					downloadthread = null;
							}
		 					break;
		 				}
						fos.write(buf, 0, numread);
						downLoadFileSize += numread;
						// Progress counts the bytes on disk before this attempt plus those
						// received in it. Example: size 4,000,000, fileSize 20,000,000 and
						// 1,000,000 received give 0.25, so the bar is scaled to a quarter and the
						// label reads 25%.
						percent = (float)(downLoadFileSize + size) / (float)fileSize;
						// More data than the announced length means the file no longer matches the
						// server's; code 10 deletes it.
						if (percent > 1) {
	 						if(downloadthread!=null){
	 		 					if(downloadthread.isAlive()){
	 		 						downloadthread.interrupt();
	 		 						if(is!=null)				{
	 		 							try {
	 		 								is.close();
	 		 								is=null;
	 		 							} catch (IOException e) {
	 		 								e.printStackTrace();
	 		 							}
	 		 						}
	 		 					}
	 		 					downloadthread = null;
	 		 				}
	 						sendMsg(10);
	 						break;
	 					}
						System.out.println(percent);
						// Posts a redraw after every chunk of up to 1024 bytes.
						sendMsg(1);
						
						
					} while (true);
					fos.close();

					if (client != null) {
						client.getConnectionManager().closeExpiredConnections();
						client.getConnectionManager().shutdown();
						client = null;
					}
					if (client_test != null) {
						client_test.getConnectionManager()
								.closeExpiredConnections();
						client_test.getConnectionManager().shutdown();
						client_test = null;
					}
					is.close();

				} catch (Exception ex) {
					if (client != null) {
						client.getConnectionManager().shutdown();
						client = null;
					}
					if (client_test != null) {
						client_test.getConnectionManager().shutdown();
						client_test = null;
					}
					System.out.println("ERROR:" + ex.toString());
					if(!stop){
						sendMsg(5);
					}
					return;
				}
				// The whole file is hashed once the loop ends, including after a cancel. A match
				// then still posts 3, which the handler ignores because the overlay is hidden.
				try {
					md5=MD5Util.getFileMD5String(f).toUpperCase();
					System.out.println("MD5:"+md5 +" | " +"MD5:"+PublicData.mv_md5.get(PublicData.musicID));
					if(md5!=null&&md5.equals(PublicData.mv_md5.get(PublicData.musicID))){
						sendMsg(3);
					}else if(!stop){
						sendMsg(5);
					}
				} catch (IOException e) {
					e.printStackTrace();
					if(!stop){
						sendMsg(5);
					}
				}
			} else if (!checkNetWorkStatus()) {
				if (client != null) {
					client.getConnectionManager().closeExpiredConnections();
					client.getConnectionManager().shutdown();
					client = null;
				}
				if (client_test != null) {
					client_test.getConnectionManager().closeExpiredConnections();
					client_test.getConnectionManager().shutdown();
					client_test = null;
				}
				
				sendMsg(6);
			}
	
		}
	}
	/**
	 * Posts a code to the handler on the activity thread, so worker threads can call it.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	/**
	 * Back is ignored until canback is set. With the download overlay hidden it leaves for the
	 * title screen; with it shown it cancels. Cancelling sets stop, which the loops and failure
	 * paths check, and resets the bar to zero for the next attempt. Home and search are consumed,
	 * and every other key goes to the base class.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(canback){
				if(!check.isVisible()){
					gotoback();
				}
				else if(check.isVisible()){
 					if(downloadthread!=null){
 	 					if(downloadthread.isAlive())
 	 						downloadthread.interrupt();
 	 					downloadthread=null;		
 	 				}
 					if(client!=null){
 	 					client.getConnectionManager().shutdown();
 	 					client=null;
 	 				}
 					if(client_test!=null){
 	 					client_test.getConnectionManager().shutdown();
 	 					client_test=null;
 	 				}
 					stop=true;
 					check.setVisible(false);
 					text.setAlpha(1f);
 					downloadbarbackground.setVisible(false);
 					downloadbar.setVisible(false);
 					downloadtext.setVisible(false);
 					downloadbar.setScaleX(0);
 					if(hardbutton.isVisible()){
 						_scene.registerTouchArea(hardbutton);
 					}
 					else if(normalbutton.isVisible()){
 						_scene.registerTouchArea(normalbutton);
 					}
 					else if(easybutton.isVisible()){
 						_scene.registerTouchArea(easybutton);
 					}
 					_scene.registerTouchArea(startbutton);
 					_scene.registerTouchArea(leftarrow);
 					_scene.registerTouchArea(rightarrow);
 					_scene.setOnSceneTouchListener(sceneTouchListener);
 					try {
 						mMP.reset();
 						mMP.setDataSource(Environment.getExternalStorageDirectory().getPath()+"/KGS/BBVP/mv"+PublicData.musicID+"/sample.ks");
 						mMP.setLooping(true);
 						mMP.prepare();
 						mMP.start();
 					} catch (IOException e) {
 						e.printStackTrace();
 					}
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			// home and search keys are consumed
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * Pauses the preview. onResumeGame restarts it from the beginning rather than continuing.
	 */
	@Override
	public void onPauseGame() {
		mMP.pause();
		
		
	}
	/**
	 * Restarts the preview after a pause, but only after the intro and only for a playable song.
	 * Playable means: a song that is not first in its group of eight, outside season 8; a season 8
	 * song whose special flag is saved; or a first-of-group song other than song 0 whose chapter
	 * unlock is saved.
	 */
	@Override
	public void onResumeGame() {
		if(mMP!=null&&!mMP.isPlaying() && instart){
			SharedPreferences mapsinformation = getSharedPreferences("BBVP",Activity.MODE_PRIVATE);
			if((PublicData.musicID!=0&&PublicData.musicID%8!=0&&PublicData.belong.get(PublicData.musicID)!=8)
				||(PublicData.musicID%8!=0&&PublicData.belong.get(PublicData.musicID)==8&&mapsinformation.getBoolean("season"+PublicData.musicID%8+"sp", false))
				||(PublicData.musicID!=0&&PublicData.musicID%8==0&&mapsinformation.getBoolean("season"+PublicData.BBVPseason.get(PublicData.belong.get(PublicData.musicID))+"chapter"+PublicData.chapter+"unlock", false))){
				text.setVisibility(View.VISIBLE);
				try {
					mMP.reset();
					mMP.setDataSource(Environment.getExternalStorageDirectory().getPath()+"/KGS/BBVP/mv"+PublicData.musicID+"/sample.ks");
					mMP.setLooping(true);
					mMP.prepare();
					mMP.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
		
	//goto gameplay but check mv exist or not
	private void gotoplay() {
		// Last check before play: mv.km must exist with the expected MD5, the chart of the current
		// mode must exist, and no earlier call may have left already. stop is set first, so any
		// later success code is ignored.
		File f = new File(Environment.getExternalStorageDirectory()+ "/KGS/BBVP/mv"+PublicData.musicID+"/mv.km");
		File x = new File(Environment.getExternalStorageDirectory()+ "/KGS/BBVP/mv"+PublicData.musicID+"/"+PublicData.mode+".btm");
		try {
			// A missing file has no hash and takes the failure branch below.
			String md5 = f.exists() ? MD5Util.getFileMD5String(f).toUpperCase() : null;
			System.out.println(md5);
			if(f.exists()&&md5.equals(PublicData.mv_md5.get(PublicData.musicID))&&x.exists()&&!stop){
				stop = true;
				mMP.stop();
				if(downloadthread!=null){
					if(downloadthread.isAlive())
						downloadthread.interrupt();
					downloadthread = null;
				}
				// Clears the "new" flag of this song, so its badge is gone the next time the room
				// opens.
				if(PublicData.newsoundcode.get(PublicData.musicID)){
					PublicData.newsoundcode.set(PublicData.musicID,false);
				}
				// The scene teardown runs on the update thread between engine updates. The
				// activity is finished below without waiting for it.
				mEngine.runOnUpdateThread(new Runnable() {
					public void run() {
						if(star.size()>0){
							for(Sprite a:star){
								a.setIgnoreUpdate(true);
								a.detachChildren();
								// Releases each sprite's vertex buffer from the shared buffer
								// object manager before the sprite is dropped.
								BufferObjectManager.getActiveInstance().unloadBufferObject(a.getVertexBuffer());
							}
						}
						if(secreticon.size()>0){
							for(Sprite b:secreticon){
								b.setIgnoreUpdate(true);
								b.detachChildren();
								BufferObjectManager.getActiveInstance().unloadBufferObject(b.getVertexBuffer());
							}
						}
						if(secretbackground.size()>0){
							for(Sprite c:secretbackground){
								c.setIgnoreUpdate(true);
								c.detachChildren();
								BufferObjectManager.getActiveInstance().unloadBufferObject(c.getVertexBuffer());
							}
						}
						if(background!=null){
							background.setIgnoreUpdate(true);
							_scene.detachChild(background);
							BufferObjectManager.getActiveInstance().unloadBufferObject(background.getVertexBuffer());
							background = null;
						}
						if(icon!=null){
							icon.setIgnoreUpdate(true);
							_scene.detachChild(icon);
							BufferObjectManager.getActiveInstance().unloadBufferObject(icon.getVertexBuffer());
							icon = null;
						}
						if(iconla.size()>0){
							for(Sprite f:iconla){
								f.setIgnoreUpdate(true);
								f.detachChildren();
								BufferObjectManager.getActiveInstance().unloadBufferObject(f.getVertexBuffer());
							}
						}
						if(hardbutton!=null){
							hardbutton.setIgnoreUpdate(true);
							hardbutton.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(hardbutton.getVertexBuffer());
							hardbutton = null;
						}
						if(normalbutton!=null){
							normalbutton.setIgnoreUpdate(true);
							normalbutton.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(normalbutton.getVertexBuffer());
							normalbutton = null;
						}
						if(easybutton!=null){
							easybutton.setIgnoreUpdate(true);
							easybutton.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(easybutton.getVertexBuffer());
							easybutton = null;
						}
						if(randombutton!=null){
							randombutton.setIgnoreUpdate(true);
							randombutton.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(randombutton.getVertexBuffer());
							randombutton = null;
						}
						if(activate!=null){
							activate.setIgnoreUpdate(true);
							activate.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(activate.getVertexBuffer());
							activate = null;
						}
						if(leftarrow!=null){
							leftarrow.setIgnoreUpdate(true);
							leftarrow.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(leftarrow.getVertexBuffer());
							leftarrow = null;
						}
						if(rightarrow!=null){
							rightarrow.setIgnoreUpdate(true);
							rightarrow.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(rightarrow.getVertexBuffer());
							rightarrow = null;
						}
						if(startbutton!=null){
							startbutton.setIgnoreUpdate(true);
							startbutton.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(startbutton.getVertexBuffer());
							startbutton = null;
						}
						if(confrom!=null){
							confrom.setIgnoreUpdate(true);
							confrom.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(confrom.getVertexBuffer());
							confrom = null;
						}
						if(downloadbarbackground!=null){
							downloadbarbackground.setIgnoreUpdate(true);
							downloadbarbackground.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(downloadbarbackground.getVertexBuffer());
							downloadbarbackground = null;
						}
						if(downloadbar!=null){
							downloadbar.setIgnoreUpdate(true);
							downloadbar.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(downloadbar.getVertexBuffer());
							downloadbar = null;
						}
						if(downloadtext!=null){
							downloadtext.setIgnoreUpdate(true);
							downloadtext.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(downloadtext.getVertexBuffer());
							downloadtext = null;
						}
						if(name!=null){
							name.setIgnoreUpdate(true);
							name.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(name.getVertexBuffer());
							name = null;
						}
						if(hardscore!=null){
							hardscore.setIgnoreUpdate(true);
							hardscore.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(hardscore.getVertexBuffer());
							hardscore = null;
						}
						if(normalscore!=null){
							normalscore.setIgnoreUpdate(true);
							normalscore.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(normalscore.getVertexBuffer());
							normalscore = null;
						}
						if(button_skin!=null){
							button_skin.setIgnoreUpdate(true);
							button_skin.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(button_skin.getVertexBuffer());
							button_skin = null;
						}
						if(buttonbackground!=null){
							buttonbackground.setIgnoreUpdate(true);
							buttonbackground.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(buttonbackground.getVertexBuffer());
							buttonbackground = null;
						}
						if(skintext!=null){
							skintext.setIgnoreUpdate(true);
							skintext.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(skintext.getVertexBuffer());
							skintext = null;
						}
						if(easyscore!=null){
							easyscore.setIgnoreUpdate(true);
							easyscore.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(easyscore.getVertexBuffer());
							easyscore = null;
						}
						if(seasontext!=null){
							seasontext.setIgnoreUpdate(true);
							seasontext.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(seasontext.getVertexBuffer());
							seasontext = null;
						}
						if(buttonok0!=null){
							buttonok0.setIgnoreUpdate(true);
							buttonok0.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(buttonok0.getVertexBuffer());
							buttonok0 = null;
						}
						if(buttonok1!=null){
							buttonok1.setIgnoreUpdate(true);
							buttonok1.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(buttonok1.getVertexBuffer());
							buttonok1 = null;
						}
						if(buttonok2!=null){
							buttonok2.setIgnoreUpdate(true);
							buttonok2.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(buttonok2.getVertexBuffer());
							buttonok2 = null;
						}
						if(buttonok3!=null){
							buttonok3.setIgnoreUpdate(true);
							buttonok3.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(buttonok3.getVertexBuffer());
							buttonok3 = null;
						}
						if(buttonok4!=null){
							buttonok4.setIgnoreUpdate(true);
							buttonok4.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(buttonok4.getVertexBuffer());
							buttonok4 = null;
						}
						// i stays 0, so each pass detaches the current first child until none
						// remain.
						for(int i=0;skinentity.getChildCount()>0;i=0){
							skinentity.getChild(i).clearEntityModifiers();
							skinentity.getChild(i).clearUpdateHandlers();
							skinentity.detachChild(skinentity.getChild(i));
						}
						for(int i=0;check.getChildCount()>0;i=0){
							check.getChild(i).clearEntityModifiers();
							check.getChild(i).clearUpdateHandlers();
							check.detachChild(check.getChild(i));
						}
						for(int i=0;entity.getChildCount()>0;i=0){
							entity.getChild(i).clearEntityModifiers();
							entity.getChild(i).clearUpdateHandlers();
							entity.detachChild(entity.getChild(i));
						}
						for(int i=0;_scene.getChildCount()>0;i=0){
							_scene.getChild(i).clearEntityModifiers();
							_scene.getChild(i).clearUpdateHandlers();
							_scene.detachChild(_scene.getChild(i));
						}					
						if(skinentity!=null){
							skinentity.setIgnoreUpdate(true);
							skinentity.clearEntityModifiers();
							skinentity.clearUpdateHandlers();
							skinentity.detachSelf();
							skinentity = null;
						}
						if(check!=null){
							check.setIgnoreUpdate(true);
							check.clearEntityModifiers();
							check.clearUpdateHandlers();
							check.detachSelf();
							check = null;
						}
						if(entity!=null){
							entity.setIgnoreUpdate(true);
							entity.clearEntityModifiers();
							entity.clearUpdateHandlers();
							entity.detachSelf();
							entity = null;
						}
						if(_scene!=null){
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
				intent.setClass(this, GamePlay.class);
				startActivity(intent);
				ActivityStackControlUtil.remove(this);
				BufferObjectManager.getActiveInstance().clear();
				finish();
				// canback is cleared so a back key arriving late does not start a second exit.
				canback = false;
				System.gc();
			}else if(!stop){
				f.delete();
				sendMsg(9);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The same layout and surface id that onSetContentView uses.
	 */
	@Override
	protected int getLayoutID()
	{
		return R.layout.text;
	}
	
	@Override
	protected int getRenderSurfaceViewID()
	{
		return R.id.selectroomview;
	}
	
	/**
	 * Logs an error and shows it as a long toast; it must be called on a thread with a looper, as
	 * Toast needs one.
	 */
	void complain(String message) {
		Log.e(TAG, "**** Error: " + message);
		@SuppressLint("ShowToast") Toast fail_info = Toast.makeText(this, "**** Error: " + message,
				Toast.LENGTH_LONG);
		fail_info.show();
	}

	/**
	 * The billing helper sees every result first; only results it does not claim go on to the base
	 * class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("BeatBeatVocaloidPlus", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("BeatBeatVocaloidPlus", "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * True when there is an active network that reports itself available; no active network gives
	 * false.
	 */
	private boolean checkNetWorkStatus() {
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		if (cwjManager.getActiveNetworkInfo() != null) {
			netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		return netSataus;
	}

	/**
	 * Shows a dialog; confirming it restarts the looping sample of the current song.
	 */
	public void showMessage(String title, String message) {
		// Built and shown on the calling thread; iapHandler calls it on the activity thread when
		// billing is not available.
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									mMP.reset();
									mMP.setDataSource(Environment
											.getExternalStorageDirectory()
											.getPath()
											+ "/KGS/BBVP/mv"
											+ PublicData.musicID + "/sample.ks");
									mMP.setLooping(true);
									mMP.prepare();
									mMP.start();
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						}).show();
	}

	/**
	 * Records the sign-in state. The ranking button opens the leaderboard only when this is true
	 * and the client is connected.
	 */
	@Override
	public void onSignInFailed() {
		PublicData.signin = false;
	}

	@Override
	public void onSignInSucceeded() {
		PublicData.signin = true;
	}
	
	/**
	 * Starts sign-in on the UI thread. mContext points to this activity after onLoadScene, so the
	 * cast succeeds.
	 */
	public void gameServicesSignIn(){
		((SelectRoom) mContext).runOnUiThread(new Runnable() {
            public void run() {
            	((SelectRoom) mContext).beginUserInitiatedSignIn();
            }
        });
	}
	
    public void gameServicesSignOut(){
		((SelectRoom) mContext).runOnUiThread(new Runnable() {
            public void run() {
            	((SelectRoom) mContext).signOut();
            	PublicData.signin = false;
            }
        });
	}

	/**
	 * Static entry points for other screens. They use the SelectRoom last stored in mContext, so
	 * they only work after some SelectRoom has built its scene.
	 */
	public static void updateTopScoreLeaderboard(int finalScore) {
		((SelectRoom) mContext).getGamesClient().submitScore(
				"leaderboardid", finalScore);
	}
// Google three function start.
	public static void updateAchievement(String AchievementID,int step){
		((SelectRoom)mContext).getGamesClient().incrementAchievement(AchievementID, step);
	}
	/**
	 * Opens the leaderboard with request code 5001 on the UI thread.
	 */
	public static void showLeaderboards(){
		((SelectRoom)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((SelectRoom)mContext).
				startActivityForResult(((SelectRoom)mContext).getGamesClient().getLeaderboardIntent("leaderboardidfromgoogleplay"), 5001);
				
			}
		});
	}
	/**
	 * Opens the achievements screen with request code 5001 on the UI thread.
	 */
	public static void showAchievements(){
		((SelectRoom)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((SelectRoom)mContext).
				startActivityForResult(((SelectRoom)mContext).getGamesClient().getAchievementsIntent(), 5001);
				
			}
		});
	}
// Google three function end.
	private void gotoback() {
		// Leaves for the title screen. It stops the preview, queues the same update-thread
		// teardown as gotoplay (here with while loops on child 0), starts Title and finishes. The
		// canback test keeps a second call from doing anything, and canback is cleared at the end.
		if(canback==true){
			mMP.stop();
			mEngine.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					if(star.size()>0){
						for(Sprite s:star){
							s.setIgnoreUpdate(true);
							s.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(s.getVertexBuffer());
						}
					}
					if(secreticon.size()>0){
						for(Sprite s:secreticon){
							s.setIgnoreUpdate(true);
							s.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(s.getVertexBuffer());
						}
					}
					if(secretbackground.size()>0){
						for(Sprite s:secretbackground){
							s.setIgnoreUpdate(true);
							s.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(s.getVertexBuffer());
						}
					}
					if(iconla.size()>0){
						for(Sprite s:iconla){
							s.setIgnoreUpdate(true);
							s.detachChildren();
							BufferObjectManager.getActiveInstance().unloadBufferObject(s.getVertexBuffer());
						}
					}
					
					if(background!=null){
						background.setIgnoreUpdate(true);
						_scene.detachChild(background);
						BufferObjectManager.getActiveInstance().unloadBufferObject(background.getVertexBuffer());
						background=null;
					}
					if(icon!=null){
						icon.setIgnoreUpdate(true);
						_scene.detachChild(icon);
						BufferObjectManager.getActiveInstance().unloadBufferObject(icon.getVertexBuffer());
						icon=null;
					}
					if(hardbutton!=null){
						hardbutton.setIgnoreUpdate(true);
						hardbutton.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(hardbutton.getVertexBuffer());
						hardbutton=null;
					}
					if(normalbutton!=null){
						normalbutton.setIgnoreUpdate(true);
						normalbutton.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(normalbutton.getVertexBuffer());
						normalbutton=null;
					}
					if(easybutton!=null){
						easybutton.setIgnoreUpdate(true);
						easybutton.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(easybutton.getVertexBuffer());
						easybutton=null;
					}
					if(randombutton!=null){
						randombutton.setIgnoreUpdate(true);
						randombutton.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(randombutton.getVertexBuffer());
						randombutton=null;
					}
					if(activate!=null){
						activate.setIgnoreUpdate(true);
						activate.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(activate.getVertexBuffer());
						activate=null;
					}
					if(leftarrow!=null){
						leftarrow.setIgnoreUpdate(true);
						leftarrow.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(leftarrow.getVertexBuffer());
						leftarrow=null;
					}
					if(rightarrow!=null){
						rightarrow.setIgnoreUpdate(true);
						rightarrow.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(rightarrow.getVertexBuffer());
						rightarrow=null;
					}
					if(startbutton!=null){
                    	startbutton.setIgnoreUpdate(true);
                    	startbutton.detachChildren();
                    	BufferObjectManager.getActiveInstance().unloadBufferObject(startbutton.getVertexBuffer());
                    	startbutton=null;
					}
					if(confrom!=null){
						confrom.setIgnoreUpdate(true);
						confrom.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(confrom.getVertexBuffer());
						confrom=null;
					}
					if(downloadbarbackground!=null){
						downloadbarbackground.setIgnoreUpdate(true);
						downloadbarbackground.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(downloadbarbackground.getVertexBuffer());
						downloadbarbackground=null;
					}
					if(downloadbar!=null){
						downloadbar.setIgnoreUpdate(true);
						downloadbar.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(downloadbar.getVertexBuffer());
						downloadbar=null;
					}
					if(downloadtext!=null){
						downloadtext.setIgnoreUpdate(true);
						downloadtext.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(downloadtext.getVertexBuffer());
						downloadtext=null;
					}
					if(name!=null){
						name.setIgnoreUpdate(true);
						name.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(name.getVertexBuffer());
						name=null;
					}
					if(hardscore!=null){
						hardscore.setIgnoreUpdate(true);
						hardscore.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(hardscore.getVertexBuffer());
						hardscore=null;
					}
					if(normalscore!=null){
						normalscore.setIgnoreUpdate(true);
						normalscore.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(normalscore.getVertexBuffer());
						normalscore=null;
					}
					if(easyscore!=null){
						easyscore.setIgnoreUpdate(true);
						easyscore.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(easyscore.getVertexBuffer());
						easyscore=null;
					}
					if(seasontext!=null){
						seasontext.setIgnoreUpdate(true);
						seasontext.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(seasontext.getVertexBuffer());
						seasontext=null;
					}
					if(button_skin!=null){
						button_skin.setIgnoreUpdate(true);
						button_skin.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(button_skin.getVertexBuffer());
						button_skin=null;
					}
					if(buttonbackground!=null){
						buttonbackground.setIgnoreUpdate(true);
						buttonbackground.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(buttonbackground.getVertexBuffer());
						buttonbackground=null;
					}
					if(skintext!=null){
						skintext.setIgnoreUpdate(true);
						skintext.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(skintext.getVertexBuffer());
						skintext=null;
					}
					if(buttonok0!=null){
						buttonok0.setIgnoreUpdate(true);
						buttonok0.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(buttonok0.getVertexBuffer());
						buttonok0=null;
					}
					if(buttonok1!=null){
						buttonok1.setIgnoreUpdate(true);
						buttonok1.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(buttonok1.getVertexBuffer());
						buttonok1=null;
					}
					if(buttonok2!=null){
						buttonok2.setIgnoreUpdate(true);
						buttonok2.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(buttonok2.getVertexBuffer());
						buttonok2=null;
					}
					if(buttonok3!=null){
						buttonok3.setIgnoreUpdate(true);
						buttonok3.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(buttonok3.getVertexBuffer());
						buttonok3=null;
					}
					if(buttonok4!=null){
						buttonok4.setIgnoreUpdate(true);
						buttonok4.detachChildren();
						BufferObjectManager.getActiveInstance().unloadBufferObject(buttonok4.getVertexBuffer());
						buttonok4=null;
					}
					
					while(skinentity.getChildCount()>0){
						skinentity.getChild(0).clearEntityModifiers();
						skinentity.getChild(0).clearUpdateHandlers();
						skinentity.detachChild(skinentity.getChild(0));
					}
					while(check.getChildCount()>0){
						check.getChild(0).clearEntityModifiers();
						check.getChild(0).clearUpdateHandlers();
						check.detachChild(check.getChild(0));
					}
					while(entity.getChildCount()>0){
						entity.getChild(0).clearEntityModifiers();
						entity.getChild(0).clearUpdateHandlers();
						entity.detachChild(entity.getChild(0));
					}
					while(_scene.getChildCount()>0){
						_scene.getChild(0).clearEntityModifiers();
						_scene.getChild(0).clearUpdateHandlers();
						_scene.detachChild(_scene.getChild(0));
					}
					if(skinentity!=null){
						skinentity.setIgnoreUpdate(true);
						skinentity.clearEntityModifiers();
						skinentity.clearUpdateHandlers();
						skinentity.detachSelf();
						skinentity=null;
					}
					if(check!=null){
						check.setIgnoreUpdate(true);
						check.clearEntityModifiers();
						check.clearUpdateHandlers();
						check.detachSelf();
						check=null;
					}
					if(entity!=null){
						entity.setIgnoreUpdate(true);
						entity.clearEntityModifiers();
						entity.clearUpdateHandlers();
						entity.detachSelf();
						entity=null;
					}
					if(_scene!=null){
						_scene.setIgnoreUpdate(true);
						_scene.clearEntityModifiers();
						_scene.clearTouchAreas();
						_scene.clearUpdateHandlers();
						_scene.detachSelf();
						_scene=null;
					}
				}
			});
			Intent intent = new Intent();
			intent.setClass(SelectRoom.this, Title.class);
			startActivity(intent);
			ActivityStackControlUtil.remove(SelectRoom.this);
			BufferObjectManager.getActiveInstance().clear(); 
			SelectRoom.this.finish();
			System.gc();
			canback=false;
		}
	}
	/**
	 * Crashes that handleException does not claim go to the previous default handler. Claimed
	 * ones, and every crash when there was no previous handler, lead to gotoback, which does
	 * nothing unless canback is set. This runs on the crashing thread.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
			if(handleException(ex)==false&& mDefaultHandler != null){
				mDefaultHandler.uncaughtException(thread, ex);
			}else{
				gotoback();
			}
	}

	/**
	 * Claims a null throwable, and any throwable whose top stack frame is in
	 * BitmapTextureAtlas.java; the second case also shows a centred toast. That toast is shown
	 * from a new thread with its own looper, because Toast needs one, and Looper.loop keeps that
	 * thread running.
	 */
	private boolean handleException(final Throwable ex) {
		boolean collect;
		if (ex == null) {
			Log.w(TAG, "handleException --- ex==null");
			collect=true;
		}else{
			final String er=ex.getStackTrace()[0].getFileName();
			if(er==null){
				collect=false;
			}else{
				if (er.equals("BitmapTextureAtlas.java")) {
					new Thread() {
						public void run() {
							Looper.prepare();
							Toast toast = Toast.makeText(mContext,
									"Data error,Please re-check and re-download the data.", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							Looper.loop();
						};
					}.start();
					collect=true;
				}else{
					collect=false;
				}
			}
		}
		return collect;
	}

	/**
	 * One step of the chart check chain for url and path+filename, with the expected hash getmd5
	 * and the step name mode. A file that exists and matches, or any file that exists when
	 * PublicData.MD5CHECK is off, moves the chain on: easy to normal, normal to hard, hard to the
	 * mv.km worker, resetting hostnumber each time. Otherwise: offline posts 6; online downloads
	 * the file and checks it again, posting 7 for a short body, a mismatch or an error.
	 */
	private void Checkfile(String url, String path, String filename,String getmd5,String mode) throws IOException{

		// Turns off HTTP keep-alive for URL connections in the whole process before connecting.
		System.setProperty("http.keepAlive", "false");

		File file=new File(path+filename);
		String md5 = null;
		try {
			md5 = MD5Util.getFileMD5String(file).toUpperCase();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if(!checkNetWorkStatus()){
			System.out.println(url);
			// file.exists() is tested first, so md5 is only used once the file exists.
			if((file.exists() && mode == "easy" && (md5.equals(getmd5)||!PublicData.MD5CHECK))){
				hostnumber = 0;
				downloadcode="normal";
				new Thread(){
					public void run() {
						try {
							Checkfile(host.get(hostnumber)
									+"mv"+PublicData.musicID+"/normal.btm",
									Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/",
									"normal.btm",PublicData.normal_xml_md5.get(PublicData.musicID),"normal");
						} catch (IOException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}else if((file.exists() && mode == "normal" && (md5.equals(getmd5)||!PublicData.MD5CHECK))){
				hostnumber = 0;
				downloadcode="hard";
				new Thread(){
					public void run() {
						try {
							Checkfile(host.get(hostnumber)
									+"mv"+PublicData.musicID+"/hard.btm",
									Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/",
									"hard.btm",PublicData.hard_xml_md5.get(PublicData.musicID),"hard");
						} catch (IOException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}else if((file.exists() && mode == "hard" && (md5.equals(getmd5)||!PublicData.MD5CHECK))){
				hostnumber = 0;
				downloadcode="mv";
				if(downloadthread!=null){
					if(downloadthread.isAlive())
						downloadthread.interrupt();
					downloadthread=null;
				}
				// mv.km is fetched by the worker stored in downloadthread, so the back key can
				// interrupt it. Songs with belong 0 use freehost entry 0 when that list has
				// entries, other songs payhost entry 0, and otherwise host entry 0.
				downloadthread=new Thread(){
					public void run() {
						if(PublicData.belong.get(PublicData.musicID) == 0){
							if(freehost.size()!=0)
								doDownloadTheFile_test(freehost.get(hostnumber)+"mv"+PublicData.musicID+"/mv.km",Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/","mv.km");
							else
								doDownloadTheFile_test(host.get(hostnumber)+"mv"+PublicData.musicID+"/mv.km",Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/","mv.km");
						}
						else{
							if(payhost.size()!=0)
								doDownloadTheFile_test(payhost.get(hostnumber)+"mv"+PublicData.musicID+"/mv.km",Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/","mv.km");
							else
								doDownloadTheFile_test(host.get(hostnumber)+"mv"+PublicData.musicID+"/mv.km",Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/","mv.km");
						}
					}
				};
				downloadthread.start();
			}else{
				sendMsg(6);
			}
		}else{
			if((file.exists() && mode == "easy" && (md5.equals(getmd5)||!PublicData.MD5CHECK))){
				hostnumber = 0;
				downloadcode="normal";
				new Thread(){
					public void run() {
						try {
							Checkfile(host.get(hostnumber)
									+"mv"+PublicData.musicID+"/normal.btm",
									Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/",
									"normal.btm",PublicData.normal_xml_md5.get(PublicData.musicID),"normal");
						} catch (IOException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}else if((file.exists() && mode == "normal" && (md5.equals(getmd5)||!PublicData.MD5CHECK))){
				hostnumber = 0;
				downloadcode="hard";
				new Thread(){
					public void run() {
						try {
							Checkfile(host.get(hostnumber)
									+"mv"+PublicData.musicID+"/hard.btm",
									Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/",
									"hard.btm",PublicData.hard_xml_md5.get(PublicData.musicID),"hard");
						} catch (IOException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}else if((file.exists() && mode == "hard" && (md5.equals(getmd5)||!PublicData.MD5CHECK))){
				hostnumber = 0;
				downloadcode="mv";
				if(downloadthread!=null){
					if(downloadthread.isAlive())
						downloadthread.interrupt();
					downloadthread=null;
				}
				downloadthread=new Thread(){
					public void run() {
						if(PublicData.belong.get(PublicData.musicID) == 0){
							if(freehost.size()!=0)
								doDownloadTheFile_test(freehost.get(hostnumber)+"mv"+PublicData.musicID+"/mv.km",Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/","mv.km");
							else
								doDownloadTheFile_test(host.get(hostnumber)+"mv"+PublicData.musicID+"/mv.km",Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/","mv.km");
						}
						else{
							if(payhost.size()!=0)
								doDownloadTheFile_test(payhost.get(hostnumber)+"mv"+PublicData.musicID+"/mv.km",Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/","mv.km");
							else
								doDownloadTheFile_test(host.get(hostnumber)+"mv"+PublicData.musicID+"/mv.km",Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/","mv.km");
						}
					}
				};
				downloadthread.start();
			}else{
				try
				{
					int fileSize;
					// The file is saved under the URL's last path segment. Callers make that equal
					// to filename, so the hash below reads the same file.
					String fileName = url.substring( url.lastIndexOf("/") + 1 );
					URL myURL = new URL(url);
					URLConnection conn = myURL.openConnection();
					HttpURLConnection httpUrlConnection=(HttpURLConnection) conn;
					httpUrlConnection.setRequestProperty("Content-type","application/x-java-serialized-object");
					httpUrlConnection.setConnectTimeout(10000);
					httpUrlConnection.setReadTimeout(10000);
					httpUrlConnection.connect();
					is=httpUrlConnection.getInputStream();
					fileSize = conn.getContentLength();
					System.out.println(url);

					// A body of 20,000 bytes or less, including -1 for an unknown length, counts
					// as a failure. Code 7 is posted only when PublicData.folder is not empty.
					if(fileSize<=20000){
						is.close();
						if( PublicData.folder.size()!=0 ){
							System.out.println("SIZE ERROR:"+fileSize);
							sendMsg(7);
						}
					}
					else{

						try{
							new File(path).mkdirs();
						}
						catch(Exception e){
							e.printStackTrace();
						}
						if (is == null)
						{
							throw new RuntimeException("stream is null");
						}
						//把数据存入路径+文件名
						FileOutputStream fos = new FileOutputStream(path+fileName);
						byte buf[] = new byte[4096];
						System.out.println("download:"+fileSize);
						do
						{
							//循环读取
							int numread = is.read(buf);
							if(numread == -1)
							{
								break;
							}
							// stop abandons the write. The partial file is still hashed below, and
							// the 7 that a mismatch posts is ignored by the handler because the
							// overlay is hidden.
							if(!stop){
								fos.write(buf, 0,  numread);
							}else{
								if(is!=null){
									try {
										is.close();
										is=null;
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								break;
							}
						} while (true);
						try{
							fos.close();
						} catch (IOException e){
							e.printStackTrace();
						}
						try{
							is.close();
						} catch (Exception ex){
							Log.e("tag", "error: " + ex.getMessage(), ex);
						}

						// The order of these tests does not matter, since mode selects exactly one
						// branch.
						try {
							md5 = MD5Util.getFileMD5String(file).toUpperCase();
							System.out.println(md5+" | "+PublicData.hard_xml_md5.get(PublicData.musicID));
							if((file.exists() && mode == "hard" && (md5.equals(getmd5)||!PublicData.MD5CHECK))){
								hostnumber = 0;
								downloadcode="mv";
								if(downloadthread!=null){
									if(downloadthread.isAlive())
										downloadthread.interrupt();
									downloadthread=null;
								}
								downloadthread=new Thread(){
									public void run() {
										System.out.println("download completed");
										if(PublicData.belong.get(PublicData.musicID) == 0){
											if(freehost.size()!=0)
												doDownloadTheFile_test(freehost.get(hostnumber)+"mv"+PublicData.musicID+"/mv.km",Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/","mv.km");
											else
												doDownloadTheFile_test(host.get(hostnumber)+"mv"+PublicData.musicID+"/mv.km",Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/","mv.km");
										}
										else{
											if(payhost.size()!=0)
												doDownloadTheFile_test(payhost.get(hostnumber)+"mv"+PublicData.musicID+"/mv.km",Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/","mv.km");
											else
												doDownloadTheFile_test(host.get(hostnumber)+"mv"+PublicData.musicID+"/mv.km",Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/","mv.km");
										}
									}
								};
								downloadthread.start();
							}else if((file.exists() && mode == "easy" && (md5.equals(getmd5)||!PublicData.MD5CHECK))){
								hostnumber = 0;
								downloadcode="normal";
								new Thread(){
									public void run() {
										try {
											Checkfile(host.get(hostnumber)
													+"mv"+PublicData.musicID+"/normal.btm",
													Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/",
													"normal.btm",PublicData.normal_xml_md5.get(PublicData.musicID),"normal");
										} catch (IOException e) {
											e.printStackTrace();
										}
									};
								}.start();
							}else if((file.exists() && mode == "normal" && (md5.equals(getmd5)||!PublicData.MD5CHECK))){
								hostnumber = 0;
								downloadcode="hard";
								new Thread(){
									public void run() {
										try {
											Checkfile(host.get(hostnumber)
													+"mv"+PublicData.musicID+"/hard.btm",
													Environment.getExternalStorageDirectory()+"/KGS/BBVP/mv"+PublicData.musicID+"/",
													"hard.btm",PublicData.hard_xml_md5.get(PublicData.musicID),"hard");
										} catch (IOException e) {
											e.printStackTrace();
										}
									};
								}.start();
							}else{
								sendMsg(7);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
				catch(Exception e)
				{
					// An error deletes the partial file and posts 7, unless the user cancelled or
					// PublicData.folder is empty.
					System.out.println("ERROR:"+e.toString());
					if( PublicData.folder.size()!=0 && stop == false){
						if(file.exists()){
							file.delete();
						}
						sendMsg(7);
					}
				}

			}
		}
	}

	/**
	 * Applies googlehashmap to the season flags, lock badges and saved preferences, and, for the
	 * current song's season, to the activate badge and the start tile. Seasons with no entry, and
	 * season 8, are left as they are. It runs on every code 99.
	 */
	private void check(){

		System.out.println("NOTWORD="+checkNetWorkStatus());
		SharedPreferences score = getSharedPreferences("BBVP", MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = score.edit();

		for(int i = 0;i<PublicData.BBVPseason.size();i++){
			System.out.println(googlehashmap.get(i));
			if(googlehashmap.get(i) != null){
				// season 8 is never changed here
				if(i == 8)	continue;
				if(googlehashmap.get(i) && i!= 8){
					for(int o = 0;o<lockiconlist.size();o++){
						// Badges are found by comparing their user-data tag with the season's
						// BBVPseason entry.
						if(lockiconlist.get(o).getUserData() == PublicData.BBVPseason.get(i)){
							lockiconlist.get(o).setVisible(false);
						}
					}
					editor.putBoolean("season"+String.valueOf(i), true);
					editor.commit();
					season.set(i, true);
					if(i == PublicData.belong.get(PublicData.musicID)){
						activate.setVisible(false);
						seasontext.setVisible(false);

						activate.setIgnoreUpdate(true);
						seasontext.setIgnoreUpdate(true);
						startbutton.setCurrentTileIndex(0);
					}

				}else if(googlehashmap.get(i) !=null && googlehashmap.get(i) == false){
					for(int o = 0;o<lockiconlist.size();o++){
						if(lockiconlist.get(o).getUserData() == PublicData.BBVPseason.get(i)){
							lockiconlist.get(o).setVisible(true);
						}
					}
					editor.putBoolean("season"+String.valueOf(i), false);
					editor.commit();
					season.set(i, false);
					if(i == PublicData.belong.get(PublicData.musicID)){
						activate.setVisible(true);
						seasontext.setVisible(true);
						activate.setIgnoreUpdate(false);
						seasontext.setIgnoreUpdate(false);
						startbutton.setCurrentTileIndex(1);
					}
				}
			}
		}
	}
}
