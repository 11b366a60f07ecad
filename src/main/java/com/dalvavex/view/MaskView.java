/*
 * Image view meant to overlay a face-crop area on a screen whose size it records at construction.
 * The size comes from the collected-info singleton when that holds positive values, otherwise from
 * the real display metrics. Three paints are prepared for the border, a translucent fill and the
 * corners. setCenterRect stores the crop rectangle and schedules a redraw, while clearCenterRect
 * drops it.
 */
package com.dalvavex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvavex.bean.CollectInfoInstance;
import com.dalvavex.util.DisplayUtil;

public class MaskView extends ImageView {
    int heightScreen;
    int widthScreen;

    // 背景v的边框
    private Paint mLinePaint;
    // 背景v的内部透明的矩形
    private Paint mAreaPaint;
    // 四个角的画笔
    private Paint mCornerPaint;
    // 人脸切图的Rect
    private Rect mCenterRect = null;


    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 优先使用采集信息中的屏幕尺寸，无效时取实际屏幕尺寸
        if (CollectInfoInstance.getInstance() != null) {
            heightScreen = CollectInfoInstance.getInstance().getsHeight();
            widthScreen = CollectInfoInstance.getInstance().getsWidth();
        }
        // If either value is zero or negative, for example when the singleton is null or holds no
        // size, both are replaced from DisplayUtil, using x as the width and y as the height.
        if (heightScreen <= 0 || widthScreen <= 0) {
            Point point = DisplayUtil.getScreenMetrics(context);
            heightScreen = point.y;
            widthScreen = point.x;
        }
    }

    /**
     * 初始化Paint 相关
     */
    private void initPaint() {
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setAlpha(50);
        mLinePaint.setAntiAlias(true);


        mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAreaPaint.setColor(Color.WHITE);
        mAreaPaint.setStyle(Paint.Style.FILL);
        // Alpha 128 out of 255 makes the white fill about half transparent; the border's alpha of
        // 50 keeps it faint.
        mAreaPaint.setAlpha(128);

        mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCornerPaint.setColor(Color.parseColor("#0788ca"));
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    public void setCenterRect(Rect rectF) {
        mCenterRect = rectF;
        // postInvalidate lets this be called off the UI thread. The rectangle is kept by
        // reference, so later changes the caller makes to it show on the next draw.
        postInvalidate();
    }

    public void clearCenterRect(Rect rectF) {
        // Unlike setCenterRect, this schedules no redraw.
        mCenterRect = null;
    }

}
