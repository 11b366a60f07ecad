/*
 * Computes a rectangle from a picture's width and height using fixed ratios. Example for width 640
 * and height 480: top 240 − 76.8 = 163.2, bottom 240 + 57.6 = 297.6, left 371.2, right 486.4.
 */
package com.dalvavex.bean;

public class CheckOfRect {

	float iPwidth;
	float iPheight;

	float idTop;
	float idleft;
	float idRight;
	float idBottom;

	public CheckOfRect(float pwidth, float pheight) {
		this.iPwidth = pwidth;
		this.iPheight = pheight;
	}

	public float getIdTop() {
		return iPheight * 0.50f - iPwidth * 0.12f;
	}

	public float getIdleft() {
		return iPwidth * 0.58f;
	}

	public float getIdRight() {
		return iPwidth * 0.76f;
	}

	public float getIdBottom() {
		return iPheight * 0.50f + iPwidth * 0.09f;
	}
}
