package com.dalvavex.bean.so;

public class OFVersionParam {
	public int iVersion1;
	public int iVersion2;
	public int iVersion3;
	public int iVersion4;
	public byte[] strDescription = new byte[0]; // GB2312 编码的说明
};
