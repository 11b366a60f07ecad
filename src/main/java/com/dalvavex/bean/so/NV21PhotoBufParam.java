package com.dalvavex.bean.so;

public class NV21PhotoBufParam {
	public byte[] FeatureBuf = null; // NV21 数据
	public int iWidth;
	public int iHeight;
};
