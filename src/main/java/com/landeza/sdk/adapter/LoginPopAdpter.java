/*
 * List adapter for the saved-account dropdown. It draws one row per entry in the given list and
 * reports clicks through PopWindowCallback with the row position and a type. The caller selects or
 * removes the account, and the adapter never changes the list.
 */
package com.landeza.sdk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landeza.sdk.bean.UserInfoBean;
import com.landeza.sdk.utils.string.ResourceUtil;

import java.util.List;

/**
 * 登录页的历史账号下拉列表: 每行是用户名 (zy_pop_name) 和删除按钮 (zy_pop_delete)。
 */
public class LoginPopAdpter extends BaseAdapter {

    /**
     * type 0: 选中该行账号; type 1: 删除该行账号。
     */
    public interface PopWindowCallback {
        void selectItem(int position, int type);
    }

    private Activity activity;
    private List<UserInfoBean> list;
    private PopWindowCallback callback;

    public LoginPopAdpter(Activity activity, List<UserInfoBean> list) {
        this.activity = activity;
        // The caller's list is kept as is; after changing it, the caller must call
        // notifyDataSetChanged for the rows to follow.
        this.list = list;
    }

    public void setPopWindowCallback(PopWindowCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row before them is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is built on every call, and convertView is not used.
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(20, 20, 20, 20);
        TextView name = new TextView(activity);
        name.setId(ResourceUtil.getId(activity, "zy_pop_name"));
        name.setTextColor(Color.DKGRAY);
        name.setText(list.get(position).getUserName());
        // Width 0 with weight 1 makes the name fill the row, leaving the delete label at its
        // natural width on the right.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView delete = new TextView(activity);
        delete.setId(ResourceUtil.getId(activity, "zy_pop_delete"));
        delete.setTextColor(Color.RED);
        delete.setText("删除");
        row.addView(delete);
        // A tap on the row reports type 0. The delete label has its own listener reporting type 1,
        // so tapping it does not also select the row.
        row.setOnClickListener(click(position, 0));
        delete.setOnClickListener(click(position, 1));
        return row;
    }

    private View.OnClickListener click(final int position, final int type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a callback is set are ignored.
                if (callback != null) {
                    callback.selectItem(position, type);
                }
            }
        };
    }
}
