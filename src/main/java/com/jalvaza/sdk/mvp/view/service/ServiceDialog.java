/*
 * Shows a full-screen list of customer-service contacts, each with an icon, a title, a QQ number
 * and a button that opens a chat in the QQ app. createContentView inflates the layout and hands it
 * to initViews. initViews first draws any list cached in SpUtil under "key_service_content", then
 * requests fresh service types from the API through the presenter. Both paths go through
 * showServices, which replaces typeList and the item views, so the cached list and the fresh one
 * never pile up. Each item view comes from createServiceItem, whose button asks for confirmation
 * in a BaseWarnDialog before leaving the app.
 */
package com.jalvaza.sdk.mvp.view.service;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.cache.HttpImageLoader;
import com.jalvaza.sdk.cache.ImageOptionFactory;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.service.ServiceTypeBean;
import com.jalvaza.sdk.mvp.model.service.ServiceTypeMainBean;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.BaseWarnDialog;
import com.jalvaza.sdk.utils.DeviceInfo;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *  在线客服
 */
public class ServiceDialog extends BaseDialogView {

    /**
     * Takes no arguments; all content comes from the cache and from the request made in initViews.
     */
    public static ServiceDialog newInstance() {
        return new ServiceDialog();
    }

    /**
     * A LinearLayout that showServices empties and refills with one item view per service type.
     */
    private LinearLayout gridView;
    /**
     * Only showServices makes this visible, so it appears once some non-null list has been drawn,
     * from the cache or from the response.
     */
    private LinearLayout contentRoot;
    private TextView onlineText;
    /**
     * The list drawn last; showServices clears and refills it together with the views in gridView,
     * so the two stay in step.
     */
    private List<ServiceTypeBean> typeList = new ArrayList<>();

    /**
     * Binds the three views first, because showServices writes into all of them and is called from
     * here for the cached list.
     */
    private void initViews(View v) {
        gridView = v.findViewById(ResUtil.getId(activity, "sdk_service_gridview"));
        contentRoot = v.findViewById(ResUtil.getId(activity, "sdk_service_contentRoot"));
        onlineText = v.findViewById(ResUtil.getId(activity, "sdk_service_online"));

        // The cached list is drawn before the request so the screen has content while the request
        // runs. Gson returns null when no JSON was stored, which skips this step.
        String content = SpUtil.getString(activity, "key_service_content");
        ServiceTypeMainBean typeMainBean = new Gson().fromJson(content, ServiceTypeMainBean.class);
        if (typeMainBean != null)  {
            showServices(typeMainBean);
        }

        // A successful response rebuilds the whole list, even when it matches the cache. A null
        // model or list changes nothing and keeps the old cache.
        Observable<BaseModel<ServiceTypeMainBean>> serviceObservable = presenter.getApiService(activity).getServiceTypes();
        presenter.addDisposable(serviceObservable, new BaseObserver<ServiceTypeMainBean>() {
            @Override
            public void onSuccess(ServiceTypeMainBean model) {
                if (model != null && model.getList() != null) {
                    showServices(model);
                    SpUtil.putString(activity, "key_service_content", new Gson().toJson(model));
                }
            }

            // Shows the given message as a toast and leaves whatever the cache drew on screen.
            @Override
            public void onError(String msg) {
                ToastUtil.showToast(activity, msg);
            }
        });
    }

    /**
     * Redraws the service row from scratch: typeList and gridView are both cleared before
     * refilling, so calling this for the cache and again for the response leaves one copy of each
     * item. A model whose list is null is ignored, and the tip text and visibility keep their
     * previous state.
     */
    private void showServices(@NonNull ServiceTypeMainBean model) {
        if (model.getList() != null) {
            typeList.clear();
            typeList.addAll(model.getList());
            gridView.removeAllViews();
            int itemWidth = 0;
            // Item width is half the screen width in portrait and half the screen height
            // otherwise; for a portrait screen 1080 px wide, each item is 540 px wide.
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                itemWidth = DeviceInfo.getScreenWidth(activity) / 2;
            }else {
                itemWidth = DeviceInfo.getScreenHeight(activity) / 2;
            }
            for (ServiceTypeBean serviceType : typeList) {
                // A new LayoutParams object is made for each item, so no two children share one
                // instance.
                LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                gridView.addView(createServiceItem(serviceType),lp);
            }
            // The tip text and white background are set after the items, and contentRoot becomes
            // visible last, once its content is in place.
            onlineText.setText(model.getOnline_tip());
            gridView.setBackgroundColor(getColorByName("white"));
            contentRoot.setVisibility(View.VISIBLE);
        }
    }

    class ViewHolder {
         ImageView icon;
         TextView titleText;
         TextView jumpQqText;
         View actionButton;
         View itemRoot;
    }

    /**
     * Builds one item view for a service type, with no parent. Inflating with a null parent drops
     * any layout params from the item's XML root, which is why showServices supplies its own
     * params when adding the view.
     */
    private View createServiceItem(final ServiceTypeBean item) {
        View itemV = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "jalvaza_lewan_sdk_service_item_type"), null);
        ImageView icon = findView(itemV, "sdk_service_item_img");
        TextView title = findView(itemV, "sdk_service_item_title");
        TextView jumpQqText = findView(itemV, "sdk_service_item_jumpQQ");
        View action = findView(itemV, "sdk_service_item_bnt");
        View itemRoot = findView(itemV, "sdk_service_itemRoot");
        // The inner itemRoot gets a fixed height: the dp_160 dimension in portrait and dp_190
        // otherwise. The choice is made on every call, so an item built after rotation matches the
        // new orientation.
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDimenByName("dp_160"));
            itemRoot.setLayoutParams(lp);
        }else {
            LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDimenByName("dp_190"));
            itemRoot.setLayoutParams(lp);
        }

        HttpImageLoader.load(activity, icon, item.getIcon(), ImageOptionFactory.KIND_SERVICE_ICON);
        title.setText(item.getTitle());
        jumpQqText.setText(item.getJump_qq());
        // The button does not open the chat directly: it shows a warning dialog, and only
        // onConfirm leaves the app.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseWarnDialog baseWarnDialog = BaseWarnDialog.newInstance(new String[]{getStringByName("jump_qq_warn_content"), getStringByName("Ensure")});
                baseWarnDialog.setWarnCallback(new BaseWarnDialog.WarnCallback() {
                    @Override
                    public void onConfirm() {
                        try {
                            // The item's jump_qq value becomes the uin parameter of the mqqwpa
                            // chat URI. startActivity throws when no installed app handles that
                            // scheme, and the catch turns this into a toast asking the user to
                            // install mobile QQ.
                            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + item.getJump_qq();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(activity, "请安装手机QQ");
                        }
                    }

                    // Cancelling needs no action here.
                    @Override
                    public void onCancel() {

                    }
                });

                // Shown through the host activity's fragment manager, under the tag
                // BaseWarnDialog.
                baseWarnDialog.show(activity.getSupportFragmentManager(), "BaseWarnDialog");
            }
        });

        return itemV;
    }

    private class ServiceItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_service_item_type"), parent, false);
                holder.icon = (ImageView) findView(convertView, "sdk_service_item_img");
                holder.titleText = (TextView) findView(convertView, "sdk_service_item_title");
                holder.jumpQqText = (TextView) findView(convertView, "sdk_service_item_jumpQQ");
                holder.actionButton = findView(convertView, "sdk_service_item_bnt");
                holder.itemRoot = findView(convertView, "sdk_service_itemRoot");
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDimenByName("dp_160"));
                holder.itemRoot.setLayoutParams(lp);
            }else {
                LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDimenByName("dp_190"));
                holder.itemRoot.setLayoutParams(lp);
            }


            //设置数据
            final ServiceTypeBean item = typeList.get(position);
            HttpImageLoader.load(activity, holder.icon, item.getIcon(), ImageOptionFactory.KIND_SERVICE_ICON);
            holder.titleText.setText(item.getTitle());
            holder.jumpQqText.setText(item.getJump_qq());
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseWarnDialog baseWarnDialog = BaseWarnDialog.newInstance(new String[]{getStringByName("jump_qq_warn_content"), getStringByName("Ensure")});
                    baseWarnDialog.setWarnCallback(new BaseWarnDialog.WarnCallback() {
                        @Override
                        public void onConfirm() {
                            try {
                                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + item.getJump_qq();
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(activity, "请安装手机QQ");
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    baseWarnDialog.show(activity.getSupportFragmentManager(), "BaseWarnDialog");
                }
            });
            return convertView;
        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; initViews binds the views and starts the request before the
        // view is returned.
        View contentView = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_service_layout"), null);
        initViews(contentView);
        return contentView;
    }


    @Override
    public void initData() {

    }

    @Override
    protected BasePresenter createPresenter() {
        // A plain BasePresenter is enough, since this screen only uses its API service and
        // addDisposable.
        return new BasePresenter();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity).setFullScreen(true);
    }

    @Override
    protected TitleBarLayout createTitleBar(View container) {
        // The bar shows a white title on a transparent background, with no back view and no icons;
        // its only action is the close text on the right.
        TitleBarLayout activityTitleBar= findView(container, "tbl_account_layout");
        activityTitleBar.setTitleLayoutBackground(getColorByName("transparent"));
        activityTitleBar.setTitle(getStringByName("main_activity_sdk_service"));
        activityTitleBar.setTitleColor(getColorByName("white"));
        activityTitleBar.setIsLeftBackView(false);
        activityTitleBar.setLeftImage(0);
        activityTitleBar.setRightImage(0);
        activityTitleBar.setBottomLineStyle(false, 0,0);
        activityTitleBar.setRightImage(0);
        activityTitleBar.setRightText(getStringByName("main_activity_sdk_close"), getColorByName("white"));
        activityTitleBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close finishes the whole host activity, not just this dialog, and the pending
                // transition set right after finish picks the exit animation.
                activity.finish();
                activity.overridePendingTransition(ResUtil.getIdentifier(activity, "anim", "activity_anim_in1"),
                        ResUtil.getIdentifier(activity, "anim", "activity_anim_out2"));
            }
        });
        return null;
    }
}
