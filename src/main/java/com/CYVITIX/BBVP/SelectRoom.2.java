package com.CYVITIX.BBVP;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.CYVITIX.BBVP.iap.IabHelper;
import com.CYVITIX.BBVP.iap.IabResult;
import com.CYVITIX.BBVP.iap.Inventory;
import com.CYVITIX.BBVP.iap.Purchase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.apache.http.client.HttpClient;

public class SelectRoom extends BBVPBaseGameActivity implements Thread.UncaughtExceptionHandler{

	Sprite easybutton;
	Sprite normalbutton;
	Sprite hardbutton;
	Sprite leftarrow;
	Sprite rightarrow;
	Sprite activate;
	Sprite button_skin;
	AnimatedSprite startbutton;
	ChangeableText seasontext;
	TextView text;
	Scene _scene;
	Entity entity=new Entity();
	private Entity check=new Entity();
	private Entity skinentity=new Entity();
	private Entity SPentity=new Entity();
	private ChangeableText downloadtext;
	private Sprite downloadbarbackground;
	private HttpClient client;
	private HttpClient client_test;
	private InputStream is; 
	private Sprite downloadbar;
	private float percent;
	private long downLoadFileSize;

	boolean scoll=false;
	
	ArrayList<Integer> easy=new ArrayList<Integer>();
	ArrayList<Integer> normal=new ArrayList<Integer>();
	ArrayList<Integer> hard=new ArrayList<Integer>();
	ArrayList<Boolean> season=new ArrayList<Boolean>();
	ArrayList<Sprite> star=new ArrayList<Sprite>();
	ArrayList<Sprite> iconla=new ArrayList<Sprite>();
	ArrayList<TextureRegion> sbackgroundTextures=new ArrayList<TextureRegion>();
	ArrayList<TextureRegion> siconTextures=new ArrayList<TextureRegion>();
	private final int CAMERA_WIDTH=800;
	private final int CAMERA_HEIGHT=480;
	int level;
	private float[][] starcolor={{0f,1f,0f},{0f,0.6f,1f},{1f,0f,0f}};
	
	//IAPDATA
	private IabHelper mHelper;
	private ArrayList<TextureRegion> secretTextures=new ArrayList<TextureRegion>();
	private ArrayList<TextureRegion> secretTextures2=new ArrayList<TextureRegion>();
	ArrayList<Sprite> secretbackground=new ArrayList<Sprite>();
	ArrayList<Sprite> secreticon=new ArrayList<Sprite>();
	private final int[] secretnum={0,0,1,2,3,0,0,4,4,5,6,7,4,4,8,8,9,10,8,8,8};
	private String base64EncodedPublicKey="YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private final String TAG="BeatBeatVocaloidPlus";
	private boolean iap_is_ok=false;
	private int REQUEST_LEADERBOARD=1002;
	private String sku="android.test.purchased";
	private ArrayList<String> host=new ArrayList<String>();
	private ArrayList<String> freehost=new ArrayList<String>();
	private ArrayList<String> payhost=new ArrayList<String>();

	
	private int hostnumber=0;
	private boolean canback=false;
	private boolean stop=false;
	private Thread downloadthread=null;
	private ArrayList<Sprite> lockiconlist=new ArrayList<Sprite>();
	private float x=400f;
	private int chapter=0;
	int plus=0;
	private String downloadcode="easy";
	boolean instart=false;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer,Boolean> googlehashmap=new HashMap<Integer, Boolean>();
	private ArrayList<Integer> spArray=new ArrayList<Integer>();
	private ArrayList<Sprite> spicon=new ArrayList<Sprite>();
	private ArrayList<TextureRegion> spunlockicon=new ArrayList<TextureRegion>();
	ArrayList<TextureRegion> spiconTextures=new ArrayList<TextureRegion>();
	ArrayList<TextureRegion> spbackgroundTextures=new ArrayList<TextureRegion>();
	MediaPlayer mMP=new MediaPlayer();
	
	private Scene.IOnSceneTouchListener sceneTouchListener;

	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@SuppressLint({"NewApi", "ShowToast"})
		@Override
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				switch (msg.what) {
				case 0:
					downloadbarbackground.setVisible(true);
					downloadbar.setVisible(true);
					downloadtext.setVisible(true);
					break;
				case 1:
					if((downloadbar!=null)&&(percent>=0f&&percent<=1f)){
						downloadbar.setScaleX(percent);
						downloadtext.setText(String.valueOf((int) (percent*100))+"%");
						downloadtext.setPosition((downloadbarbackground.getX()+downloadbarbackground.getWidth()/2f-downloadtext.getWidth()/2f),(downloadbarbackground.getY()+downloadbarbackground.getHeight()/2f-downloadtext.getHeight()/2f));
					}
					break;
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
				case 4:
					Toast.makeText(SelectRoom.this, "Cannot read or write to SDCARD!(5002)", Toast.LENGTH_LONG).show();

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
					
				case 5:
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
						if(downloadcode=="easy"){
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
										if (freehost.size() != 0) {
											doDownloadTheFile_test(freehost.get(hostnumber) + "mv" + PublicData.musicID + "/mv.km", Environment.getExternalStorageDirectory() + "/KGS/BBVP/mv" + PublicData.musicID + "/", "mv.km");
										} else{
											doDownloadTheFile_test(host.get(hostnumber) + "mv" + PublicData.musicID + "/mv.km", Environment.getExternalStorageDirectory() + "/KGS/BBVP/mv" + PublicData.musicID + "/", "mv.km");
										}
									} else {
										if (payhost.size() != 0) {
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
				case 8:
					Toast.makeText(SelectRoom.this,
							"No networking, Please connection Internet and try again(6003)",
							Toast.LENGTH_LONG).show();
					break;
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
	@SuppressLint("HandlerLeak")
	Handler iapHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				if(iap_is_ok){
					mHelper.flagEndAsync();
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
	        if (purchase.getSku().equals("season"+PublicData.BBVPseason.get(PublicData.belong.get(PublicData.musicID)))) {
	        PublicData.checkpay=false;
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
	        for (int i = 0; i < PublicData.BBVPseason.size(); i++){
	        	if (inventory.hasPurchase("season"+String.valueOf(i))&&season.get(i)==false){// purchased but not unlocked locally yet
					for (int o = 0; o < lockiconlist.size(); o++){
						if(lockiconlist.get(o).getUserData()==PublicData.BBVPseason.get(i)){
							lockiconlist.get(o).setVisible(false);
						}
					}
	        		
	        		googlehashmap.put(i, true);
		        	PublicData.checkpay=false;
					editor.putBoolean("season"+String.valueOf(i), true);
					editor.commit();
					season.set(i, true);
					if(i == PublicData.musicID){
						activate.setVisible(false);
						seasontext.setVisible(false);
						activate.setIgnoreUpdate(true);
						seasontext.setIgnoreUpdate(true);
						startbutton.setCurrentTileIndex(0);
					}
					System.out.println("PAY："+i);
	        	}else if(!inventory.hasPurchase("season"+String.valueOf(i))&&season.get(i)==true){// unlocked locally but no purchase found
	        		if(i==0){// the first season stays unlocked
	        			googlehashmap.put(i, true);
	  					editor.putBoolean("season"+String.valueOf(i), true);
	  					editor.commit();
	        			season.set(i, true);
		        		if(i == PublicData.musicID){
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

}
