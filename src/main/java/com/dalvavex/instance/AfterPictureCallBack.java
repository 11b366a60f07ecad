/*
 * Single-method callback that implementers use to be notified through afterTakePicture.
 */
package com.dalvavex.instance;

public interface AfterPictureCallBack {

	public void afterTakePicture();
}
