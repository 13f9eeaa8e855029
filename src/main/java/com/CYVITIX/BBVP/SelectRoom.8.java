package com.CYVITIX.BBVP;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

public class SelectRoom extends BBVPBaseGameActivity implements Thread.UncaughtExceptionHandler{
	private boolean stop;
	private Thread downloadthread;
	private String downloadcode;

	@SuppressLint("UseSparseArrays")
	private HashMap<Integer , Boolean> googlehashmap;
	private ArrayList<Sprite> lockiconlist;
	Sprite activate;

	ChangeableText seasontext;
	AnimatedSprite startbutton;
	ArrayList<Boolean> season;
	private InputStream is;
	private long fileSize;
	private Entity check;
	private ArrayList<String> host;
	private ArrayList<String> freehost;
	private ArrayList<String> payhost;
	private int hostnumber;

	private void Checkfile(String url, String path, String filename,String getmd5,String mode) throws IOException{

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

					if(fileSize<=20000){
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
						if(lockiconlist.get(o).getUserData() == PublicData.BBVPseason.get(i)){
							lockiconlist.get(o).setVisible(false);
						}
					}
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

				}else if(googlehashmap.get(i) !=null && googlehashmap.get(i) == false){
					for(int o = 0;o<lockiconlist.size();o++){
						if(lockiconlist.get(o).getUserData() == PublicData.BBVPseason.get(i)){
							lockiconlist.get(o).setVisible(true);
						}
					}
					editor.putBoolean("season"+String.valueOf(i), false);
					editor.commit();
					season.set(i, false);
					if(i == PublicData.musicID){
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
