package com.CYVITIX.BBVP;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;
import java.util.ArrayList;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.buffer.BufferObjectManager;

/**
 * Room selection screen that is also its own uncaught-exception handler. It either sends a crash
 * back to the handler it replaced or leaves for the title screen.
 */
public class SelectRoom extends BBVPBaseGameActivity implements Thread.UncaughtExceptionHandler{

	Sprite background;
	Scene _scene;
	Entity entity;
	private Entity check,skinentity;
	Sprite button_skin;
	private Sprite skintext;
	private Sprite buttonbackground,buttonok0,buttonok1,buttonok2,buttonok3,buttonok4;
	Sprite icon;
	ChangeableText name,hardscore,normalscore,easyscore,seasontext;
	private ChangeableText downloadtext;
	Sprite easybutton,normalbutton,hardbutton,randombutton,activate,leftarrow,rightarrow;
	AnimatedSprite startbutton;
	private Sprite confrom;
	private Sprite downloadbar,downloadbarbackground;
	MediaPlayer mMP;
	/**
	 * The handler that was in place before this one. Errors this class doesn't handle are passed
	 * on to it.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	ArrayList<Sprite> secreticon,star,secretbackground,iconla;
	/**
	 * canback guards gotoback so the exit sequence runs once. It is cleared only at the end of
	 * that sequence.
	 */
	private boolean canback,stop;
	/**
	 * The static methods below cast this to SelectRoom, so it must hold a SelectRoom instance
	 * before any of them is called.
	 */
	static Context mContext;
// Google three function start.
	public static void updateAchievement(String AchievementID,int step){
		((SelectRoom)mContext).getGamesClient().incrementAchievement(AchievementID, step);
	}
	/**
	 * startActivityForResult is posted to the UI thread, because these static calls may come from
	 * the game's update thread.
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
		if(canback==true){
			mMP.stop();
			// The teardown is queued on the engine's update thread so it doesn't race with scene
			// updates. The lines after this block run before it, so it may execute after
			// startActivity and finish.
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
					
					// Always take child 0, because each detach shifts the remaining children down.
					// Nested containers are emptied before _scene so their children lose modifiers
					// and handlers first.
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
					// Containers detach themselves only after all children are gone. _scene goes
					// last so the other containers are already off it.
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
						// Touch areas belong to the scene, not to its children, so they are
						// cleared separately here.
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
			// The activity is removed from the stack tracker before finish so the tracker doesn't
			// keep a finished activity.
			ActivityStackControlUtil.remove(SelectRoom.this);
			BufferObjectManager.getActiveInstance().clear(); 
			SelectRoom.this.finish();
			System.gc();
			canback=false;
		}
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
			if(handleException(ex)==false&& mDefaultHandler != null){
				mDefaultHandler.uncaughtException(thread, ex);
			}else{
				gotoback();
			}
	}

	/**
	 * Returns true for a null throwable and for errors whose top stack frame is in
	 * BitmapTextureAtlas.java. Only the first frame is checked, so a deeper frame in that file
	 * doesn't count.
	 */
	private boolean handleException(final Throwable ex) {
		boolean collect;
		if (ex == null) {
			Log.w("BeatBeatVocaloidPlus", "handleException --- ex==null");
			collect=true;
		}else{
			final String er=ex.getStackTrace()[0].getFileName();
			if(er==null){
				collect=false;
			}else{
				if (er.equals("BitmapTextureAtlas.java")) {
					new Thread() {
						public void run() {
							// Toast needs a Looper on the thread that shows it. This new thread
							// has none until prepare is called.
							Looper.prepare();
							Toast toast = Toast.makeText(mContext,
									"Data error,Please re-check and re-download the data.", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							// loop blocks this thread from here on, keeping its message queue
							// alive so the toast can be shown and dismissed.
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

}
