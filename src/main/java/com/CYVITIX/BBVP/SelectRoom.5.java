package com.CYVITIX.BBVP;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;
import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SelectRoom extends BBVPBaseGameActivity implements Thread.UncaughtExceptionHandler {
	private ArrayList<Integer> spArray;
	Sprite button_skin;
	AnimatedSprite startbutton;
	Scene _scene;
	private Thread downloadthread;
	private float percent;
	private boolean canback;
	private InputStream is;
	private Scene.IOnSceneTouchListener sceneTouchListener;
	MediaPlayer mMP;
	private HttpClient client;
	private HttpClient client_test;
	private long fileSize;
	private long downLoadFileSize;
	TextView text;
	private boolean stop;
	ArrayList<TextureRegion> spiconTextures;
	private ArrayList<TextureRegion> spunlockicon;
	private ArrayList<Sprite> spicon;
	private Entity SPentity;
	private Text next;
	private Sprite downloadbarbackground;
	private Sprite downloadbar;
	private ChangeableText downloadtext;
	private Entity check;
	Sprite leftarrow;
	Sprite rightarrow;
	Sprite normalbutton;
	Sprite easybutton;
	Sprite hardbutton;
	boolean instart;
	private void unlockSP() {
		SPentity.setVisible(true);
		final Sprite lock = new Sprite(800, 240-spiconTextures.get(spArray.get(0)-1).getHeight()/2,spiconTextures.get(spArray.get(0)-1));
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
						mEngine.runOnUpdateThread(new Runnable() {
							
							@Override
							public void run() {
								lock.setIgnoreUpdate(true);
								SPentity.detachChild(lock);
							}
						});
						
						
						next.setVisible(true);
						final Rectangle click = new Rectangle(0,0,800,480){

							@Override
							public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
									float pTouchAreaLocalX, float pTouchAreaLocalY) {
								switch(pSceneTouchEvent.getAction()){
								case TouchEvent.ACTION_UP:
									SharedPreferences miformation = getSharedPreferences("BBVP",Activity.MODE_WORLD_READABLE);
									SharedPreferences.Editor editor = miformation.edit();
									editor.putBoolean("season"+spArray.get(0)+"sp", true);
									editor.commit();
									
									spicon.get(spArray.get(0)-1).setVisible(false);
									spArray.remove(0);
									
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
	
	
	public void doDownloadTheFile_test(String strPath,String filePath,String filename) {
		long size = 0; // 已下载文件的大小
		File f = new File(filePath+filename);
		String md5=null;
		
		try {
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
			if (f.exists()) {
				size = f.length();
				System.out.println(md5.equals(PublicData.mv_md5.get(PublicData.musicID)));
				if(md5!=null&&md5.equals(PublicData.mv_md5.get(PublicData.musicID))){
					sendMsg(2);
					return;
				}
			}
			if (checkNetWorkStatus()) {
				String url = strPath;
				try {
					BasicHttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpConnectionParams.setSoTimeout(httpParams, 10000);
					client = new DefaultHttpClient(httpParams);
					client_test = new DefaultHttpClient(httpParams);
					HttpGet request = new HttpGet(url);
					HttpGet request_test = new HttpGet(url);
					fileSize = client_test.execute(request_test).getEntity().getContentLength();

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
					RandomAccessFile fos = new RandomAccessFile(myTempFile, "rw");
					fos.seek(size);
					System.out.println("download:" + fileSize);
					byte buf[] = new byte[1024];
					sendMsg(0);
					downLoadFileSize = 0;
					do {
						int numread = is.read(buf);
						if (numread <= 0) {
							break;
						}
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
						percent = (float)(downLoadFileSize + size) / (float)fileSize;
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
						sendMsg(1);
						
						
					} while (true);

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
	@SuppressLint("HandlerLeak")
	private Handler handler;
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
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
 						mMP.setDataSource(new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append("/KGS/BBVP/mv").append(PublicData.musicID).append("/sample.ks").toString());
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
	@Override
	public void onPauseGame() {
		mMP.pause();
		
		
	}
	@Override
	public void onResumeGame() {
		if(mMP!=null&&!mMP.isPlaying() && instart){
			SharedPreferences mapsinformation = getSharedPreferences("BBVP",Activity.MODE_WORLD_READABLE);
			if((PublicData.musicID!=0&&PublicData.musicID%8!=0&&PublicData.belong.get(PublicData.musicID)!=8)
				||(PublicData.musicID%8!=0&&PublicData.belong.get(PublicData.musicID)==8&&mapsinformation.getBoolean("season"+PublicData.musicID%8+"sp", false))
				||(PublicData.musicID!=0&&PublicData.musicID%8==0&&mapsinformation.getBoolean("season"+PublicData.BBVPseason.get(PublicData.belong.get(PublicData.musicID))+"chapter"+PublicData.chapter+"unlock", false))){
				text.setVisibility(View.VISIBLE);
				try {
					mMP.reset();
					mMP.setDataSource(new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append("/KGS/BBVP/mv").append(PublicData.musicID).append("/sample.ks").toString());
					mMP.setLooping(true);
					mMP.prepare();
					mMP.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
