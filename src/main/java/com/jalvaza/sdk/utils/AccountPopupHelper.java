/*
 * createAccountPopup loads the saved users once into a local list that the adapter, the delete
 * handlers and the item click listener all share. A delete removes the user from the store and
 * from that list, refreshes the rows and posts the new count. The popup closes itself once the
 * list is empty. The caller gets the popup without it being shown and decides where to show it.
 */
package com.jalvaza.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.rxbus.RxBus;
import com.jalvaza.sdk.widget.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录框的已保存账号下拉列表：点一项选中该账号；点删除图标从数据库删掉该账号，
 * 并在 RxBus 上发一个 Integer（剩余账号数），登录框收到后清空输入框。
 */
public class AccountPopupHelper {

    /**
     * Receives the UserInfo of the tapped row; the popup is not dismissed here, so the listener
     * must close it if that is wanted.
     */
    public interface OnAccountSelectListener {
        void onAccountSelected(UserInfo user);
    }

    /**
     * @param widthPx 弹窗宽度（与账号输入框同宽），单位 px
     */
    public static CustomPopupWindow createAccountPopup(final Context context, int widthPx,
                                                       final OnAccountSelectListener listener) {
        View contentView = LayoutInflater.from(context).inflate(
                ResUtil.getLayoutId(context, "jalvaza_lewan_sdk_account_popup"), null);
        ListView listView = contentView.findViewById(ResUtil.getId(context, "account_popup_list"));

        // A width of 0 or less falls back to WRAP_CONTENT; the height always wraps its content.
        final CustomPopupWindow popup = new CustomPopupWindow(contentView,
                widthPx > 0 ? widthPx : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Users are copied into their own list so rows can be removed without changing the list
        // the store returned; a null result gives an empty popup.
        final List<UserInfo> users = new ArrayList<>();
        List<UserInfo> stored = UserStore.findAllUsers();
        if (stored != null) {
            users.addAll(stored);
        }

        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return users.size();
            }

            @Override
            public Object getItem(int position) {
                return users.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position serves as the id, so ids shift after a delete.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so the delete listener is set again on each bind to point at
                // the user now in that row.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            ResUtil.getLayoutId(context, "jalvaza_lewan_sdk_account_popup_item"), parent, false);
                }
                final UserInfo user = users.get(position);
                TextView nameView = convertView.findViewById(ResUtil.getId(context, "account_popup_item_name"));
                // The mobile number is shown when present; otherwise the username is shown.
                nameView.setText(!TextUtils.isEmpty(user.getMobile()) ? user.getMobile() : user.getUsername());
                convertView.findViewById(ResUtil.getId(context, "account_popup_item_delete"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The user is deleted from the database first, then the same
                                // object is removed from the local list that the adapter counts.
                                UserStore.deleteUser(user);
                                users.remove(user);
                                notifyDataSetChanged();
                                // The count is taken after the removal: two saved accounts post 1
                                // after one delete.
                                RxBus.getInstance().post(users.size());
                                // Deleting the only account posts 0 and dismisses the popup.
                                if (users.isEmpty()) {
                                    popup.dismiss();
                                }
                            }
                        });
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a null listener, tapping a row does nothing, but its delete icon still
                // works.
                if (listener != null) {
                    listener.onAccountSelected(users.get(position));
                }
            }
        });
        return popup;
    }
}
