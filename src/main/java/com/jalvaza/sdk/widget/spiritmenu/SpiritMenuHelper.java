/*
 * Keeps a floating ball in a WindowManager window. show builds the views on first use, adds them
 * and refreshes the unread badge; hide collapses the menu and removes the window. Tapping the ball
 * toggles a row of five items. Tapping an item collapses the row and passes its position in
 * ITEM_IDS to the ItemClickListener, which can call handleItemClick to open MainActivity on that
 * tab. The showing flag keeps addView and removal paired, and the badge methods may be called from
 * any thread because their view work runs on the main thread.
 */
package com.jalvaza.sdk.widget.spiritmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvaza.sdk.db.dao.LeWanMessageStore;
import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.utils.ResUtil;

/**
 * 悬浮球：show/hide 把球加到 WindowManager 或移除；点球展开一排菜单
 * （首页、活动、礼包、客服、我的，与 MainActivity 的 tab 顺序相同），点菜单回调 clickItem(index)；
 * 球角上的红点显示未读消息数。
 */
public class SpiritMenuHelper {

    /** 菜单项的 id，下标即 clickItem 的 index */
    private static final String[] ITEM_IDS = {"spirit_menu_item_home", "spirit_menu_item_action",
            "spirit_menu_item_gift", "spirit_menu_item_service", "spirit_menu_item_mine"};

    private final Context context;
    private final WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View rootView;
    private View menuView;
    private TextView unreadView;
    /**
     * Set once show has added rootView and cleared when hide removes it; it stops the view being
     * added twice or removed when it is not attached.
     */
    private boolean showing;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void clickItem(int index);
    }

    public SpiritMenuHelper(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /** 显示悬浮球；已显示时不重复添加 */
    public void show() {
        if (showing) {
            return;
        }
        // Views and layout params are built once and reused on every later show, so the ball keeps
        // its listeners and its starting position.
        if (rootView == null) {
            buildViews();
        }
        windowManager.addView(rootView, layoutParams);
        showing = true;
        // The count is refreshed after adding, so the badge matches the store each time the ball
        // appears.
        refreshMessageCount();
    }

    public void hide() {
        if (!showing) {
            return;
        }
        // Collapsing the menu first means the next show starts with only the ball visible.
        menuView.setVisibility(View.GONE);
        windowManager.removeViewImmediate(rootView);
        showing = false;
    }

    /**
     * 打开面板 MainActivity，停在菜单项对应的 tab 上。
     */
    public void handleItemClick(FragmentActivity activity, int index) {
        activity.startActivity(new Intent(activity, MainActivity.class).putExtra("pageIndex", index));
    }

    /** 按数据库里的未读消息数显示红点 */
    public void refreshMessageCount() {
        // The count is read on the calling thread and only the view update moves to the main
        // thread; before show has built the views, unreadView is null and the update does nothing.
        final int count = LeWanMessageStore.countUnread();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (unreadView == null) {
                    return;
                }
                if (count > 0) {
                    // Counts above 99 are capped: 150 shows "99+", while 42 shows "42".
                    unreadView.setText(count > 99 ? "99+" : String.valueOf(count));
                    unreadView.setVisibility(View.VISIBLE);
                } else {
                    unreadView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void hideUnreadSign() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (unreadView != null) {
                    unreadView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        // Runs the work at once when already on the main thread, otherwise posts it there, because
        // view changes belong on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private void buildViews() {
        rootView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "jalvaza_lewan_sdk_spirit_menu"), null);
        menuView = rootView.findViewById(ResUtil.getId(context, "spirit_menu_items"));
        unreadView = rootView.findViewById(ResUtil.getId(context, "spirit_menu_unread"));
        View ballView = rootView.findViewById(ResUtil.getId(context, "spirit_menu_ball"));

        for (int i = 0; i < ITEM_IDS.length; i++) {
            final int index = i;
            // index is copied into a final local so that each listener reports its own position.
            rootView.findViewById(ResUtil.getId(context, ITEM_IDS[i])).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuView.setVisibility(View.GONE);
                    if (itemClickListener != null) {
                        itemClickListener.clickItem(index);
                    }
                }
            });
        }

        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuView.setVisibility(menuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // 以 Activity 创建时挂在它的窗口上；否则（应用的 Context）用悬浮窗类型
        int type;
        // An Activity context supplies a window token, so a plain application window is enough; an
        // application Context needs an overlay type, which from Android O on has to be
        // TYPE_APPLICATION_OVERLAY.
        if (context instanceof Activity) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE lets key input, and touches outside the ball, reach the window behind
        // it.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        // The ball starts at the left edge, a third of the way down the screen; on a display 1920
        // pixels tall, y is 640.
        layoutParams.y = context.getResources().getDisplayMetrics().heightPixels / 3;
    }
}
