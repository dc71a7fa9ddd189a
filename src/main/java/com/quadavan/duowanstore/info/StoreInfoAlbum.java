/*
 * Lays out a horizontally scrolling row of images loaded with Fresco. Each constructor stores the
 * context and builds a fixed tree: the scroll view holds an outer LinearLayout with right padding,
 * which in turn holds mAlbumContainerLl for the images. init clears that container, computes a
 * square side from the screen width and the image count, and adds one SimpleDraweeView per URL.
 * Once an image's final frame is set, that view is resized to the width and height passed to init.
 */
package com.quadavan.duowanstore.info;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.List;

/**
 * 横向相册控件
 */
public class StoreInfoAlbum extends HorizontalScrollView {
    private Context mContext;
    private int mMaxSize;

    private boolean mCanEdit;

    private int mDp10;
    private int mSide;

    private LinearLayout.LayoutParams mLp;
    private LinearLayout mAlbumContainerLl;

    /**
     * mContext is set before initView, which reads it for display metrics and to create the
     * layouts.
     */
    public StoreInfoAlbum(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public StoreInfoAlbum(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public StoreInfoAlbum(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        //初始化数据
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // mDp10 holds 10dp in pixels, for example 30px at density 3. The margins and sides below
        // are multiples of it.
        mDp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        // Right padding is two mDp10, for example 60px at density 3.
        ll.setPadding(0, 0, mDp10 * 2, 0);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(ll, lp);
        //照片的容器
        mAlbumContainerLl = new LinearLayout(mContext);
        mAlbumContainerLl.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.addView(mAlbumContainerLl, lp1);
    }

    /**
     * 初始化相册
     */
    public void init(List<String> localImgUrls, final int width, final int height) {
        // Clearing first makes each call replace the previous images rather than append to them; a
        // null or empty list leaves the row empty.
        mAlbumContainerLl.removeAllViews();
        if (localImgUrls == null || localImgUrls.isEmpty()) return;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        if (localImgUrls.size() > 4) {
            // Example at 1080px wide with mDp10 of 30: more than four images give (1080 - 450) / 4
            // = 157px, and four or fewer give (1080 - 300) / 4 = 195px.
            mSide = ((dm.widthPixels) - (mDp10 * 15)) / 4;
        } else {
            mSide = ((dm.widthPixels) - (mDp10 * 10)) / 4;
        }
        // Built once per init call and passed to every add in it; each image also gets a right
        // margin of two mDp10.
        this.mLp = new LinearLayout.LayoutParams(mSide, mSide);
        mLp.rightMargin = mDp10 * 2;
        int len = localImgUrls.size();
        for (int i = 0; i < len; i++) {
            add(localImgUrls.get(i), width, height);
        }

    }

    /**
     * 增加照片
     */
    private void add(String path, final int width, final int height) {
        final SimpleDraweeView iv = new SimpleDraweeView(mContext);

        DraweeController draweeController = Fresco
                .newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // Until Fresco delivers the final image, the view keeps the mSide square;
                        // afterwards it takes the caller's width and height, and setLayoutParams
                        // is called to request a new layout.
                        iv.getLayoutParams().width = width;
                        iv.getLayoutParams().height = height;
                        iv.setLayoutParams(iv.getLayoutParams());
                        super.onFinalImageSet(id, imageInfo, animatable);
                    }
                })
                .setUri(path)
                .build();
        iv.setController(draweeController);
        // CENTER_CROP fills the box and crops whatever overflows it.
        iv.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

        mAlbumContainerLl.addView(iv, mLp);
        // The tag is the child's index, 0 for the first; since init clears the container, tags
        // restart from 0 on each call.
        iv.setTag(mAlbumContainerLl.getChildCount() - 1);
    }

    public LinearLayout getmAlbumContainerLl() {
        return mAlbumContainerLl;
    }

    public void setAlbumMaxSize(int size) {
        this.mMaxSize = size;
    }
}
