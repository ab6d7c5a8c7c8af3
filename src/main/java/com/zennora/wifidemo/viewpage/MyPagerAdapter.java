/*
 * Shows the lock-screen ads as pages of a ViewPager, one full-size ImageView per AdInfo in the
 * list. Each page view is built in instantiateItem and returned as the page key, which
 * isViewFromObject matches by identity and destroyItem removes again. The list is read on every
 * call and is not copied, so it must not change without the pager being told.
 */
package com.zennora.wifidemo.viewpage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.AdInfo;

import java.util.List;

/**
 * 锁屏广告页：每条广告一页，显示广告图片(adContent)；没有图片的广告(如默认广告)显示默认图
 */
public class MyPagerAdapter extends PagerAdapter {

    private Context context;
    private List<AdInfo> list;

    public MyPagerAdapter(Context context, List<AdInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, but instantiateItem reads the list without this guard,
        // so it relies on the pager asking for no page when the count is 0.
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so identity is the whole
        // match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // CENTER_CROP fills the full page and trims whatever overflows, so pictures of any aspect
        // ratio leave no empty bands.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        AdInfo adInfo = list.get(position);
        imageView.setContentDescription(adInfo.getTitle());
        // A null or empty adContent, as in the default ad, shows the bundled default picture; any
        // other value is handed with the view to the application's display method.
        if (TextUtils.isEmpty(adInfo.getAdContent())) {
            imageView.setImageResource(R.drawable.image_default);
        } else {
            WifiApplication.getInstance().display(adInfo.getAdContent(), imageView);
        }
        // The view has to be in the container before it is returned, because the pager lays out
        // only the children it holds.
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because every key given to the pager is the ImageView built in
        // instantiateItem.
        container.removeView((View) object);
    }
}
