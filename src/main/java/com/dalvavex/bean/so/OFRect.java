/*
 * Four integer edges of a rectangle; set assigns them as given and does not check their order.
 */
package com.dalvavex.bean.so;

public class OFRect{
	
	public int iLeft;
	public int iTop;
	public int iRight;
	public int iBottom;
	
	public void set(int inLeft,int inTop,int inRight,int inBottom)
	{
		this.iLeft = inLeft;
		this.iTop = inTop;
		this.iRight = inRight;
		this.iBottom = inBottom;
	}
	
};
