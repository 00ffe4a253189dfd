/*
 * Inflates a row layout once, stores itself in the row's tag, and caches child views by id in a
 * SparseArray so later binds skip findViewById. Adapters call get with the recycled view, bind
 * through the setters, then return getConvertView.
 */
package com.milavio.qrcode.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavio.qrcode.view.WebImageView;

/**
 * 通用 ViewHolder，缓存一行里查找过的控件
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag links the row back to this holder, and get reads it when the row is recycled.
        mConvertView.setTag(this);
    }

    /**
     * 取得行的 ViewHolder：convertView 为空时新建一行，否则复用
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // Assumes the recycled row was created here with the same layout, because layoutId is not
        // used on this path.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id stores null, so that id is looked up again on the next call.
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so a wrong target type fails at the caller's assignment with a
        // ClassCastException.
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    public void setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }

    /**
     * 加载网络图片，失败时显示 defaultRes
     */
    public void loadImage(int viewId, String url, int defaultRes) {
        WebImageView iv = getView(viewId);
        iv.load(url, defaultRes);
    }
}
