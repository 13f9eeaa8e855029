package com.CYVITIX.BBVP;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.CYVITIX.BBVP.iap.IabHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.buffer.BufferObjectManager;

/**
 * Song-selection screen. Before launching GamePlay it checks the song's downloaded files, and it
 * is the entry point for in-app billing results and game-services sign-in.
 */
public class SelectRoom extends BBVPBaseGameActivity implements
		Thread.UncaughtExceptionHandler{
	//element on scene and entity
	Scene _scene;
	Entity entity;
	Sprite background,hardbutton,easybutton,normalbutton,randombutton,activate,leftarrow,
	rightarrow,icon,button_skin;
	ChangeableText seasontext,name,hardscore,normalscore,easyscore;
	AnimatedSprite startbutton;
	ArrayList<Sprite> secretbackground = new ArrayList<Sprite>();
	ArrayList<Sprite> iconla = new ArrayList<Sprite>();
	ArrayList<Sprite> secreticon = new ArrayList<Sprite>();
	ArrayList<Sprite> star = new ArrayList<Sprite>();
	
	private Sprite downloadbarbackground;
	private Sprite skintext,confrom;
	private Sprite buttonbackground;
	private Sprite downloadbar;
	private Sprite buttonok0,buttonok1,buttonok2,buttonok3,buttonok4;
	private ChangeableText downloadtext;
	private Entity skinentity;
	private Entity check;
	
	MediaPlayer mMP ;
	/**
	 * Set once gotoplay() commits to leaving. Later calls then neither start GamePlay again nor
	 * delete the song file.
	 */
	private boolean stop;
	static Context mContext;
	private Thread downloadthread;
	//judge return
	private boolean canback;
	private IabHelper mHelper;
		
	//goto gameplay but check mv exist or not
	private void gotoplay() {
		// f is the song's mv.km file and x is the chart for the current PublicData.mode, both
		// under /KGS/BBVP/mv<musicID>/ on external storage.
		File f = new File(Environment.getExternalStorageDirectory()+ "/KGS/BBVP/mv"+PublicData.musicID+"/mv.km");
		File x = new File(Environment.getExternalStorageDirectory()+ "/KGS/BBVP/mv"+PublicData.musicID+"/"+PublicData.mode+".btm");
		try {
			// The hash is computed before f.exists() is tested, so a missing file reaches the MD5
			// helper first.
			String md5 = MD5Util.getFileMD5String(f).toUpperCase();
			System.out.println(md5);
			// Play needs all of these: mv.km exists, its upper-cased MD5 equals the stored hash
			// for this musicID, the mode's .btm exists, and no earlier call has already committed.
			if(f.exists()&&md5.equals(PublicData.mv_md5.get(PublicData.musicID))&&x.exists()&&!stop){
				// Set before any teardown so that a repeated tap cannot run this branch twice.
				stop = true;
				mMP.stop();
				// The download thread is interrupted and dropped so it does not outlive this
				// activity.
				if(downloadthread!=null){
					if(downloadthread.isAlive())
						downloadthread.interrupt();
					downloadthread = null;
				}
				// Starting a song clears its "new" flag.
				if(PublicData.newsoundcode.get(PublicData.musicID)){
					PublicData.newsoundcode.set(PublicData.musicID,false);
				}
				// Scene entities are torn down on the engine's update thread rather than the UI
				// thread, so the engine is not walking them while they are detached. The runnable
				// is only queued, so it may run after finish() below.
				mEngine.runOnUpdateThread(new Runnable() {
					public void run() {
						if(star.size()>0){
							for(Sprite a:star){
								a.setIgnoreUpdate(true);
								a.detachChildren();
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
						// i is reset to 0 every pass, so this always removes the first child until
						// none remain. Modifiers and handlers are cleared so nothing keeps
						// updating a detached child.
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
						// Child containers are emptied before the scene itself, and only then are
						// the containers detached and nulled below.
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
				// Happens on the UI thread straight after startActivity, without waiting for the
				// queued teardown.
				ActivityStackControlUtil.remove(this);
				BufferObjectManager.getActiveInstance().clear();
				finish();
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
	 * Logs and shows a long toast with the same "**** Error: " prefix.
	 */
	void complain(String message) {
		Log.e("BeatBeatVocaloidPlus", "**** Error: " + message);
		@SuppressLint("ShowToast") Toast fail_info = Toast.makeText(this, "**** Error: " + message,
				Toast.LENGTH_LONG);
		fail_info.show();
	}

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
	 * Returns false when there is no active network. Otherwise it returns whatever that network
	 * reports as available.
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
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// reset() returns the player to its idle state.
									// setDataSource() is only allowed from that state on a player
									// that has already been used.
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

	@Override
	public void onSignInFailed() {
		PublicData.signin = false;
	}

	@Override
	public void onSignInSucceeded() {
		PublicData.signin = true;
	}
	
	/**
	 * Requires mContext to hold this SelectRoom, or the cast fails. The call is posted to the UI
	 * thread so it can be made from the engine thread.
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
            	// Cleared on the UI thread together with the sign-out call, not on the calling
            	// thread.
            	PublicData.signin = false;
            }
        });
	}

	/**
	 * Static so that code without a reference to this screen can submit a score. It depends on
	 * mContext being a SelectRoom with a games client.
	 */
	public static void updateTopScoreLeaderboard(int finalScore) {
		((SelectRoom) mContext).getGamesClient().submitScore(
				"leaderboardid", finalScore);
	}
}
