/*
 * Acts as the process-wide entry point of the SDK: one lazily created instance holds the context,
 * the floating-menu helper, the server's initial info, the logged-in uid and the latest login and
 * recharge callbacks. initial() must run first, since it sets up the database, image loading,
 * device data and the menu, and its network call is what fills initialInfo. login() does nothing
 * until that info has arrived. login() and charge() hand off to activities started with
 * FLAG_ACTIVITY_NEW_TASK, and the callbacks they store are read back through the getters.
 */
package com.jalvaza.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.api.callback.InitCallback;
import com.jalvaza.sdk.api.callback.LoginCallbackListener;
import com.jalvaza.sdk.api.callback.LoginOutCallback;
import com.jalvaza.sdk.api.callback.RechargeCallback;
import com.jalvaza.sdk.cache.HttpImageLoader;
import com.jalvaza.sdk.cache.ImageOptionFactory;
import com.jalvaza.sdk.db.DaoHelper;
import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.pay.UserPayBean;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.activity.LoginActivity;
import com.jalvaza.sdk.mvp.view.activity.paycenter.PayCenterActivity;
import com.jalvaza.sdk.utils.AppConstants;
import com.jalvaza.sdk.utils.DeviceInfo;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.spiritmenu.SpiritMenuHelper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK API 主入口类
 */
public class LewanSDK extends BasePresenter {


    /**
     * Set only by createInstance; getInstance reads it without a lock.
     */
    private static LewanSDK instance = null;

    private Context context = null;

    private FragmentActivity fragmentActivity = null;


    private LoginCallbackListener loginListener;

    /**
     * Stays null until the initial-info request succeeds with a body, and login checks it.
     */
    private InitialInfo initialInfo;

    /**
     * Empty or null means logged out: login opens the login screen only then, and both logout
     * methods reset it to an empty string.
     */
    private String uid;

    private SpiritMenuHelper spiritMenuHelper;

    /**
     * Created on first use by getExecutor and not replaced afterwards.
     */
    private ExecutorService executor;

    private RechargeCallback rechargeCallback;


    /**
     * @return the context the SDK was initialised with
     */
    public Context getmAct() {
        return context;
    }


    public SpiritMenuHelper getmSpiritMenuHelper() {
        return spiritMenuHelper;
    }


    public void setmUid(String uid) {
        this.uid = uid;
    }

    public String getmUid() {
        return uid;
    }

    public void setmFragAct(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public FragmentActivity getmFragAct() {
        return fragmentActivity;
    }

    /**
     * getDfault instance ,Thread safe
     */
    public static LewanSDK getInstance() {
        // The unlocked check skips synchronization once the instance exists. createInstance
        // repeats the check under the class lock, so racing first callers still build only one
        // instance.
        if (instance == null)
            createInstance();
        return instance;
    }


    /**
     * If instance ==null ,create instance Thread safe
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new LewanSDK();
        }
    }

    public InitialInfo getmInitialInfo() {
        return initialInfo;
    }


    /**
     * Menu clicks need the activity given through setmFragAct; without it, only a toast appears.
     */
    private SpiritMenuHelper.ItemClickListener itemClickListener = new SpiritMenuHelper.ItemClickListener() {
        @Override
        public void clickItem(int index) {
            if (fragmentActivity == null) {
                ToastUtil.showToast(context, "empty fragmentActivity");
            } else {
                spiritMenuHelper.handleItemClick(fragmentActivity, index);
            }
        }
    };


    /**
     * 初始化
     */
    public LewanSDK initial(Context context, InitCallback callback) {
        // Kept for the toasts, activity launches and preference writes in the other methods, so
        // those methods rely on initial having run.
        this.context = context;

        //初始化 数据库
        DaoHelper.getInstance(context.getApplicationContext());
        //初始化图片加载框架
        HttpImageLoader.init(context);
        ImageOptionFactory.initOption(context);

        DeviceInfo.init(context);
        AppConstants.init(context);
        spiritMenuHelper = new SpiritMenuHelper(context);
        spiritMenuHelper.setItemClickListener(itemClickListener);

        //获取初始化信息
        initData(context, callback);
        // Returning this lets setNotifyUrl be chained after initialisation.
        return this;
    }


    /**
     * Synchronized so that concurrent first calls share one cached thread pool, which adds threads
     * as runnables arrive and reuses idle ones.
     */
    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public void executeRunnable(Runnable runnable) {
        getExecutor().execute(runnable);
    }


    private void initData(final Context context, final InitCallback callback) {
        // Two independent requests: the initial-info call decides the InitCallback outcome, and
        // the first-use report only affects a preference.
        addDisposable(getLeWanSdkInitService(context).getInitialInfo(),
                new BaseObserver<InitialInfo>() {
                    @Override
                    public void onSuccess(InitialInfo response) {

                        // A null body leaves any earlier info in place, but success is still
                        // reported.
                        if (response != null) {
                            initialInfo = response;
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }

                    }

                    @Override
                    public void onError(String error) {
                        if (callback != null) {
                            callback.onFail(error);
                        }
                    }
                });


        addDisposable(getStatService(context).reportFirstUse(), new BaseObserver<BaseModel>() {
            @Override
            public void onSuccess(BaseModel response) {
                // The flag is written on success and on error alike, so the report's outcome never
                // changes the stored value.
                SpUtil.put(context, "key_first_use", true);
            }

            @Override
            public void onError(String error) {
                SpUtil.put(context, "key_first_use", true);
            }
        });

    }


    /**
     * 隐藏 悬浮球
     */
    public void hideSpiritMenu() {
        if (spiritMenuHelper != null) {
            spiritMenuHelper.hide();
        }
    }

    /**
     * 乐玩登录
     *
     * @param callback 登录回调
     */
    public void login(LoginCallbackListener callback) {
        if (callback == null) {
            ToastUtil.showToast(context, "loginCallbackListener is empty");
            return;
        }

        if (this.context == null) {
            ToastUtil.showToast(context, "activity is empty");
            return;
        }

        // Returns silently, without calling the listener, when initialisation has not delivered
        // its info.
        if (initialInfo == null) {
            return;
        }

        // Stored before the uid check, so a call made while already logged in only replaces the
        // listener.
        this.loginListener = callback;

        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Clearing the uid first makes the login call below reopen the login screen with the
        // previous listener. If no listener was ever set, login stops at its null check.
        setmUid("");
        hideSpiritMenu();
        login(loginListener);
    }

    /**
     * 退出登录
     */
    public void logout(LoginOutCallback callback) {
        // Unlike logout(), this variant does not restart login; it only clears state and notifies
        // the callback.
        setmUid("");
        hideSpiritMenu();
        if (callback != null) {
            callback.exitSuccess();
        }

    }


    /**
     * 乐玩 登录 回调的实例
     */
    public LoginCallbackListener getmLoginCallListener() {
        return loginListener;
    }


    /**
     * 乐玩充值 回调的实例
     */
    public RechargeCallback getmRechargeCallBack() {
        return rechargeCallback;
    }


    public LewanSDK setNotifyUrl(String url) {
        // Uses the context stored by initial, so call this afterwards.
        SpUtil.put(context, "key_notifi_url", url);
        return this;
    }


    /**
     * 展示  悬浮球
     */
    public void showSpiritMenu(Activity activity) {
        // The menu appears only when the user store holds a record for the uid saved under
        // key_user_uid.
        List<UserInfo> users = UserStore.findByAccount(SpUtil.getString(activity, "key_user_uid"));
        if (spiritMenuHelper != null && users!= null && users.size() > 0) {
            spiritMenuHelper.show();
        }
    }


    /**
     * 乐玩充值
     *
     * @param money    充值金额  必选
     * @param remark   备注
     * @param callback 回调
     */
    public void charge(String roleId, String money, String remark, RechargeCallback callback) {
        if (callback == null) {
            ToastUtil.showToast(context, "empty callback");
            return;
        }

        // Stored before the amount checks, so the getter returns it even when the charge stops on
        // a bad amount.
        this.rechargeCallback = callback;

        if (TextUtils.isEmpty(money)) {
            ToastUtil.showToast(fragmentActivity, "\u8bf7\u8f93\u5165\u91d1\u989d");
            return;
        }

        try {
            // Parsed only to validate; the original string is what goes into UserPayBean.
            Double.parseDouble(money);
        } catch (Exception e) {
            ToastUtil.showToast(fragmentActivity, "\u91d1\u989d\u4f20\u8f93\u683c\u5f0f\u9519\u8bef");
            return;
        }

        Intent intent = new Intent(context, PayCenterActivity.class);
        UserPayBean userPayBean = new UserPayBean(roleId, money, remark);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("payCenterUserBean", userPayBean);
        context.startActivity(intent);
    }


}
