/*
 * Process-wide holder for one collection session: name, card number, two image buffers, a
 * body-check flag, a comparison result and three levels of response code and text, plus a width
 * and height. Init clears the session and clearResult resets only the results, so a retry can keep
 * the inputs.
 */
package com.dalvavex.bean;

import android.content.Context;

import java.io.Serializable;

public class CollectInfoInstance implements  Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by both getInstance overloads and created lazily.
	 */
	private static CollectInfoInstance mInstance = null;
	
	private String name;
	private String idcard;
	private byte[] frontId;
	private byte[] selBuffer;
	private boolean bodySuccess;
	
	private int  iCompareSucess;
	private String strCompareResult;
	
	private int response_l1_code;
	private int response_l2_code;
	private int response_l3_code;

	private String response_l1_info;
	private String response_l2_info;
	private String response_l3_info;
	
	private int sWidth;
	private int sHeight;
	
	/**
	 * Leaves frontId, sWidth and sHeight untouched, so these carry over into a new session.
	 */
	public void Init(){
		name = null;
		idcard = null;
		selBuffer = null;
		bodySuccess = false;
		
		clearResult();
	}
	
	
	/**
	 * Resets every code to RT_Default, the value meaning "no result yet", and every text to an
	 * empty string.
	 */
	public void clearResult(){
		iCompareSucess = EnumInstance.RT_Default;
		
		response_l1_code = EnumInstance.RT_Default;
		response_l2_code = EnumInstance.RT_Default;
		response_l3_code = EnumInstance.RT_Default;
		
		strCompareResult = "";
		
		response_l1_info = "";
		response_l2_info = "";
		response_l3_info = "";
		
	}
	
	/**
	 * Clears only the texts and keeps the codes, so callers can still read an earlier outcome.
	 */
	public void clearResultInfo(){
		strCompareResult = "";
		
		response_l1_info = "";
		response_l2_info = "";
		response_l3_info = "";
	}

	
	/**
	 * Returns null until getInstance(Context) has run at least once.
	 */
	public static CollectInfoInstance getInstance(){
		return mInstance;
	}
	
	/**
	 * Double-checked locking creates a single instance even when several threads call this at the
	 * same time; later calls skip the lock.
	 */
	public static CollectInfoInstance getInstance(Context context) {
		if (mInstance == null) {
			synchronized (CollectInfoInstance.class) {
				if (mInstance == null) {
					mInstance = new CollectInfoInstance();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Calling Init here means a new instance starts with every code at RT_Default.
	 */
	private CollectInfoInstance() {
		Init();
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getIdcard() {
		return idcard;
	}


	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}


	public byte[] getFrontId() {
		return frontId;
	}


	public void setFrontId(byte[] frontId) {
		this.frontId = frontId;
	}


	public byte[] getSelBuffer() {
		return selBuffer;
	}


	public void setSelBuffer(byte[] selBuffer) {
		this.selBuffer = selBuffer;
	}


	public boolean isBodySuccess() {
		return bodySuccess;
	}


	public void setBodySuccess(boolean bodySuccess) {
		this.bodySuccess = bodySuccess;
	}


	public int getiCompareSucess() {
		return iCompareSucess;
	}


	public void setiCompareSucess(int iCompareSucess) {
		this.iCompareSucess = iCompareSucess;
	}


	public String getStrCompareResult() {
		return strCompareResult;
	}


	public void setStrCompareResult(String strCompareResult) {
		this.strCompareResult = strCompareResult;
	}


	public int getResponse_l1_code() {
		return response_l1_code;
	}


	public void setResponse_l1_code(int response_l1_code) {
		this.response_l1_code = response_l1_code;
	}


	public int getResponse_l2_code() {
		return response_l2_code;
	}


	public void setResponse_l2_code(int response_l2_code) {
		this.response_l2_code = response_l2_code;
	}


	public int getResponse_l3_code() {
		return response_l3_code;
	}


	public void setResponse_l3_code(int response_l3_code) {
		this.response_l3_code = response_l3_code;
	}


	public String getResponse_l1_info() {
		return response_l1_info;
	}


	public void setResponse_l1_info(String response_l1_info) {
		this.response_l1_info = response_l1_info;
	}


	public String getResponse_l2_info() {
		return response_l2_info;
	}


	public void setResponse_l2_info(String response_l2_info) {
		this.response_l2_info = response_l2_info;
	}


	public String getResponse_l3_info() {
		return response_l3_info;
	}


	public void setResponse_l3_info(String response_l3_info) {
		this.response_l3_info = response_l3_info;
	}


	public int getsHeight() {
		return sHeight;
	}


	public void setsHeight(int sHeight) {
		this.sHeight = sHeight;
	}


	public int getsWidth() {
		return sWidth;
	}


	public void setsWidth(int sWidth) {
		this.sWidth = sWidth;
	}
	
}
