/*
 * Holds one timed row of a chart as plain serializable fields: a delay plus four pairs, each pair
 * being an id and a matter number. The chart parser creates one per postion element with the
 * no-argument constructor and fills it through the setters.
 */
package com.CYVITIX.BBVP;

import java.io.Serializable;

public class ButtonContact implements Serializable{
	  private int Delay;
	  private int matter1;
	  private int matter2;
	  private int matter3;
	  private int matter4;
	  private int id0;
	  private int id1;
	  private int id2;
	  private int id3;
	  public ButtonContact() {
	}
	  /**
	   * Arguments follow field order, with all four matters before all four ids; every parameter
	   * is an int, so swapping the two groups still compiles.
	   */
	  public ButtonContact(int Delay,int matter1,int matter2,int matter3,int matter4,
			  			int id0,int id1,int id2,int id3) {
		    this.Delay = Delay;
	        this.matter1 = matter1;
	        this.matter2 = matter2;
	        this.matter3 = matter3;
	        this.matter4 = matter4;
	        this.id0 = id0;
	        this.id1 = id1;
	        this.id2 = id2;
	        this.id3 = id3;
	  }
	  public int getdelay() {
	        return Delay;
	    }
	  public void setdelay(int delay) {
	        this.Delay = delay;
	    }
	  /**
	   * Pairs are numbered off by one: id0 goes with matter1 and id3 with matter4, matching the m1
	   * to m4 elements the parser reads.
	   */
	  public int getid0() {
	        return id0;
	    }
	  public void setid0(int id0) {
	        this.id0 = id0;
	    }
	  public int getmatter1() {
	        return matter1;
	    }
	  public void setmatter1(int matter1) {
	        this.matter1 = matter1;
	    }
	  public int getid1() {
	        return id1;
	    }
	  public void setid1(int id1) {
	        this.id1 = id1;
	    }
	  public int getmatter2() {
	        return matter2;
	    }
	  public void setmatter2(int matter2) {
	        this.matter2 = matter2;
	    }
	  public int getid2() {
	        return id2;
	    }
	  public void setid2(int id2) {
	        this.id2 = id2;
	    }
	  public int getmatter3() {
	        return matter3;
	    }
	  public void setmatter3(int matter3) {
	        this.matter3 = matter3;
	    }
	  public int getid3() {
	        return id3;
	    }
	  public void setid3(int id3) {
	        this.id3 = id3;
	    }
	  public int getmatter4() {
	        return matter4;
	    }
	  public void setmatter4(int matter4) {
	        this.matter4 = matter4;
	    }
}
