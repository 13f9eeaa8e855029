/*
 * Holds the game's shared state as mutable static fields read and written from anywhere: health
 * and judgement tuning, the timing of the chart being played, the player's judgement counters, and
 * catalogue lists filled from downloaded data. Three methods clear different slices of it: retry
 * empties one play's results, reset also clears the parsed chart timing, and redownload clears the
 * catalogue. No field is synchronized or volatile.
 */
package com.CYVITIX.BBVP;

import java.util.ArrayList;
import java.util.HashMap;

public class PublicData {
	//debug
		public static boolean debug = false;
		public static boolean pay = true;
	//code
		public static boolean buttoncheck = false;
		public static boolean timecheck = false;
		public static boolean MD5CHECK = true;
		/**
		 * hp and the five blood values are restored to these same literals in both retry and
		 * reset, so a changed default has to be changed in all three places.
		 */
		public static int hp = 400;
		public static int perfectblood = 3;
		public static int greatblood= 2;
		public static int goodblood = 1;
		public static int badblood = 20;
		public static int missblood = 30;
		public static boolean checkpay = true;
		public static boolean newseason = false;
		public static HashMap<String, String> googleid = new HashMap<String, String>();
		public static boolean hasnews = false;
		public static ArrayList<Boolean> newsoundcode = new ArrayList<Boolean>();//音效開關
	//game
		public static float beat = 0;//掌控音樂速度
		public static int matter=0;//掌控目前拍子
		public static int ttb = 0;//完整拍數
		public static int start = 0;//開始時間
		public static int delay = 0;//速度
		public static boolean randommode = false;
		public static boolean autoplay = false;
		public static String soundname = "";
		public static int musicID = 0;
		public static int season0num = -1;//哪個方位得start
		public static int season0numEQ = 0;//準備BBVP得圖名
		/**
		 * Computed once when the class loads, from musicID 0 giving "0"; it does not follow later
		 * changes to musicID, so code that sets musicID has to recompute it, e.g. musicID 17 gives
		 * 17/8 = 2 and "2".
		 */
		public static String chapter = String.valueOf(musicID/8);
		public static String mode = "normal";
		public static String button = "glass";
		public static int version = 0;//版本
	//judge
		public static int combo = 0;
		public static int perfect = 0;
		public static int great = 0;
		public static int good =0;
		public static int bad = 0;
		public static int miss = 0;
		public static int score = 0;
		public static int maxcombo = 0;
		public static boolean gameover = false;
		//連線紀錄
		public static boolean signin = false;
		public static String gamedetail="";
		public static ArrayList<String> host= new ArrayList<String>();
		public static ArrayList<String> freehost= new ArrayList<String>();
		public static ArrayList<String> payhost= new ArrayList<String>();
		public static ArrayList<String> BBVPseason= new ArrayList<String>();
		public static ArrayList<String> musicname= new ArrayList<String>();
		public static ArrayList<String> musicinformation= new ArrayList<String>();
		public static ArrayList<String> url= new ArrayList<String>();
		public static ArrayList<String> folder= new ArrayList<String>();
		public static ArrayList<Integer> belong= new ArrayList<Integer>();
		public static ArrayList<Integer> easy= new ArrayList<Integer>();
		public static ArrayList<Integer> normal= new ArrayList<Integer>();
		public static ArrayList<Integer> hard= new ArrayList<Integer>();
		/**
		 * The chart parser appends to lianxian and lianxiannum and never clears them, so they must
		 * be emptied by retry or reset before a chart is parsed again or entries pile up.
		 */
		public static ArrayList<Integer> lianxian = new ArrayList<Integer>();
		public static ArrayList<Integer> lianxiannum = new ArrayList<Integer>();
	//xml MD5
		public static ArrayList<String> mv_md5 = new ArrayList<String>(); //mv md5
		public static ArrayList<String> easy_xml_md5= new ArrayList<String>();//easy md5
		public static ArrayList<String> normal_xml_md5= new ArrayList<String>();//normal md5
		public static ArrayList<String> hard_xml_md5= new ArrayList<String>();//hard md5
		public static ArrayList<String> data_md5= new ArrayList<String>();//data md5
		
		/**
		 * Clears lianxian and lianxiannum along with the counters, so those stay empty until a
		 * chart is parsed again, while beat, ttb, start, delay and soundname keep their values.
		 */
		public static void retry(){
			combo = 0;
			perfect = 0;
			great = 0;
			good =0;
			bad = 0;
			miss = 0;
			score = 0;
			maxcombo = 0;
			lianxian.clear();
			lianxiannum.clear();
			hp = 400;
			perfectblood = 3;
			greatblood= 2;
			goodblood = 1;
			badblood = 20;
			missblood = 30;
		}
		public static void reset(){
			delay = 0;
			beat = 0;//掌控音樂速度
			matter=0;//掌控目前拍子
			ttb = 0;//完整拍數
			start = 0;//開始時間
			soundname = "";
			combo = 0;
			perfect = 0;
			great = 0;
			good =0;
			bad = 0;
			miss = 0;
			score = 0;
			maxcombo = 0;
			lianxian.clear();
			lianxiannum.clear();
			hp = 400;
			perfectblood = 3;
			greatblood= 2;
			goodblood = 1;
			badblood = 20;
			missblood = 30;
		}
		public static void redownload(){
			PublicData.gamedetail="";
			PublicData.host.clear();
			PublicData.freehost.clear();
			PublicData.payhost.clear();
			PublicData.mode = "normal";
			PublicData.googleid.clear();
			PublicData.BBVPseason.clear();
			PublicData.musicname.clear();
			PublicData.musicinformation.clear();
			PublicData.url.clear();
			PublicData.folder.clear();
			PublicData.belong.clear();
			PublicData.easy.clear();
			PublicData.normal.clear();
			PublicData.hard.clear();
			PublicData.mv_md5.clear();
			PublicData.easy_xml_md5.clear();
			PublicData.normal_xml_md5.clear();
			PublicData.hard_xml_md5.clear();
			PublicData.data_md5.clear();
			PublicData.version = 0;
			PublicData.musicID = 0;
			PublicData.season0num = -1;//哪個方位得start
			PublicData.season0numEQ = 0;//準備BBVP得圖名
			// musicID was set to 0 just above, so chapter always ends up as "0" here.
			PublicData.chapter = String.valueOf(musicID/8);
			checkpay = true;
		}
}
