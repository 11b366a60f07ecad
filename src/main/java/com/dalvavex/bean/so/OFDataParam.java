/*
 * Holds a byte buffer for the native layer.
 */
package com.dalvavex.bean.so;

public class OFDataParam {
	public byte[] DataBuf = null; 
	
	/**
	 * Stores a copy, so later changes to the caller's array do not reach DataBuf; a null argument
	 * leaves the current buffer in place.
	 */
	public void set(byte[] dataBuf)
	{
		if (dataBuf != null)
		{
			this.DataBuf = new byte[dataBuf.length];
			System.arraycopy(dataBuf, 0, this.DataBuf, 0, dataBuf.length);
		}
	}
};
