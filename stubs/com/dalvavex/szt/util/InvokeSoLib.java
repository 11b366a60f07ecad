/*
 * 替身(stand-in)：厂商原生人脸引擎(经 JNI 加载的 .so)的 Java 接口，没有仓库提供该库。
 * 这里用纯 Java 按像素判断：与整帧平均亮度相差很大的像素的外接框即人脸；
 * 人脸区域相对动作开始时变化足够大即动作完成；活体检测中保留人脸面积最大的若干帧作为最优照片。
 */
package com.dalvavex.szt.util;

import com.dalvavex.bean.so.NV21PhotoBufParam;
import com.dalvavex.bean.so.OFDataParam;
import com.dalvavex.bean.so.OFRect;
import com.dalvavex.bean.so.OFVersionParam;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class InvokeSoLib {
	private static final int FACE_DIFF = 64; // 与平均亮度相差超过此值的像素算人脸
	private static final int ACTION_DIFF = 30; // 人脸区域平均变化超过此值算动作完成
	private static final InvokeSoLib mInstance = new InvokeSoLib();
	private final List<NV21PhotoBufParam> mBest = new ArrayList<>();
	private final List<Integer> mBestArea = new ArrayList<>();
	private final TreeMap<Integer, byte[]> mPhotoJpg = new TreeMap<>();
	private byte[] mSelfJpg;
	private int mBestNum = 3;
	private byte[] mRef; // 动作开始时的亮度
	private OFRect mRefRect;

	public static InvokeSoLib getInstance() {
		return mInstance;
	}

	public synchronized int Init() {
		mBest.clear();
		mBestArea.clear();
		mPhotoJpg.clear();
		mSelfJpg = null;
		mRef = null;
		return 0;
	}

	/** 灰度图(或 NV21 的亮度部分)中找人脸：0 找到并填 rect，-1 没有 */
	public int getFacePosSyc(byte[] gray, int width, int height, OFRect rect) {
		int n = width * height;
		long sum = 0;
		for (int i = 0; i < n; i++) {
			sum += gray[i] & 0xff;
		}
		int mean = (int) (sum / n), count = 0, l = width, t = height, r = -1, b = -1;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (Math.abs((gray[y * width + x] & 0xff) - mean) > FACE_DIFF) {
					count++;
					l = Math.min(l, x);
					r = Math.max(r, x);
					t = Math.min(t, y);
					b = Math.max(b, y);
				}
			}
		}
		if (count < n / 100) {
			return -1;
		}
		rect.set(l, t, r, b);
		return 0;
	}

	public synchronized void setBestPhotoNum(int num) {
		mBestNum = num;
	}

	/** 开始一个新动作：下一帧人脸作为参照 */
	public synchronized void startBodyCheck() {
		mRef = null;
	}

	/** 活体检测一帧：-1 无人脸，0 动作未完成，1 动作完成 */
	public synchronized int checkBodyFrame(byte[] nv21, int width, int height) {
		OFRect rect = new OFRect();
		if (getFacePosSyc(nv21, width, height, rect) != 0) {
			return -1;
		}
		keepBest(nv21, width, height, (rect.iRight - rect.iLeft + 1) * (rect.iBottom - rect.iTop + 1));
		if (mRef == null) {
			mRef = Arrays.copyOf(nv21, width * height);
			mRefRect = rect;
			return 0;
		}
		long diff = 0, n = 0;
		for (int y = mRefRect.iTop; y <= mRefRect.iBottom; y++) {
			for (int x = mRefRect.iLeft; x <= mRefRect.iRight; x++, n++) {
				diff += Math.abs((nv21[y * width + x] & 0xff) - (mRef[y * width + x] & 0xff));
			}
		}
		return diff / n > ACTION_DIFF ? 1 : 0;
	}

	private void keepBest(byte[] nv21, int width, int height, int area) {
		int min = 0;
		for (int i = 1; i < mBestArea.size(); i++) {
			if (mBestArea.get(i) < mBestArea.get(min)) {
				min = i;
			}
		}
		if (mBest.size() >= mBestNum && (mBest.isEmpty() || area <= mBestArea.get(min))) {
			return;
		}
		NV21PhotoBufParam photo = new NV21PhotoBufParam();
		photo.FeatureBuf = nv21.clone();
		photo.iWidth = width;
		photo.iHeight = height;
		if (mBest.size() >= mBestNum) {
			mBest.set(min, photo);
			mBestArea.set(min, area);
		} else {
			mBest.add(photo);
			mBestArea.add(area);
		}
	}

	public synchronized int getOFPhotoNum() {
		return mBest.size();
	}

	public synchronized int getPhotoNV21Buffer(int index, NV21PhotoBufParam out) {
		NV21PhotoBufParam photo = mBest.get(index);
		out.FeatureBuf = photo.FeatureBuf.clone();
		out.iWidth = photo.iWidth;
		out.iHeight = photo.iHeight;
		return 0;
	}

	public synchronized int setPhotoJpgBuffer(int index, byte[] jpg) {
		mPhotoJpg.put(index, jpg);
		return 0;
	}

	public synchronized int setSelfPhotoJpgBuffer(byte[] jpg) {
		mSelfJpg = jpg;
		return 0;
	}

	/** 数据包：自拍照与各最优照片的 JPEG 依次排列，每段前有 4 字节(大端)长度 */
	public synchronized int getDataBuffer(OFDataParam out) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		try {
			write(data, mSelfJpg);
			for (byte[] jpg : mPhotoJpg.values()) {
				write(data, jpg);
			}
		} catch (IOException e) {
			return -1;
		}
		out.set(bytes.toByteArray());
		return 0;
	}

	private static void write(DataOutputStream data, byte[] jpg) throws IOException {
		data.writeInt(jpg == null ? 0 : jpg.length);
		if (jpg != null) {
			data.write(jpg);
		}
	}

	public int getVersion(OFVersionParam out) {
		out.iVersion1 = 1;
		out.iVersion2 = 0;
		out.iVersion3 = 0;
		out.iVersion4 = 0;
		out.strDescription = "像素判定的人脸引擎替身".getBytes(Charset.forName("GB2312"));
		return 0;
	}
}
