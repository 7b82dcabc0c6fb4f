/*
 * Shows a notice after login in a fixed-size dialog that back and outside touches cannot cancel.
 * The notice bean travels through the fragment arguments from newInstance. createContentView
 * inflates the layout and fills it through setupViews, which also records the notice id in
 * preferences. The close button may first save a no-show marker for the current uid. Depending on
 * the bean's authentication flag, it then either finishes the host activity or closes only this
 * dialog through DialogManager.
 */
package com.jalvaza.sdk.mvp.view.strategy;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvaza.sdk.mvp.model.strategy.NoticeBean;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.activity.LoginActivity;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

// 公告
public class NoticeAfterLoginDialog extends BaseDialogView {
    public static NoticeAfterLoginDialog newInstance(NoticeBean bean) {
        NoticeAfterLoginDialog dialog = new NoticeAfterLoginDialog();
        Bundle args = new Bundle();
        // The bean is read back under this same key in setupViews, so both sides must use the same
        // key or the dialog stays empty.
        args.putParcelable("noticeBean", bean);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupViews(View view) {
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).hideRootView();
        }
        TextView tvTitle = view.findViewById(ResUtil.getId(activity, "notice_title"));
        TextView tvContent = view.findViewById(ResUtil.getId(activity, "notice_content"));
        CheckBox noShowCheckBox = view.findViewById(ResUtil.getId(activity, "notice_checkbox"));
        View noticeBntClose = view.findViewById(ResUtil.getId(activity, "notice_bntClose"));
        Bundle arguments = getArguments();
        // With no arguments or no bean, the views keep their layout defaults and the close button
        // gets no click listener.
        if(arguments!=null){
            final NoticeBean bean = arguments.getParcelable("noticeBean");
            if(bean!=null){
                String noticeId = bean.getId();
                // The notice id is stored as soon as the views are set up, whether or not the
                // checkbox is later ticked.
                SpUtil.putString(activity.getApplicationContext(), "key_notice_noshow_id", noticeId);
                tvTitle.setText(bean.getTitle());
                tvContent.setText(Html.fromHtml(bean.getContent()));
                noticeBntClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The no-show marker is saved before either exit path, so it is kept
                        // whether the activity finishes or only this dialog closes.
                        if (noShowCheckBox.isChecked()) {
                            saveNoShowState();
                        }
                        // Without the authentication flag, the dialog is dismissed, the thread
                        // pauses 100 ms and the host activity is finished. With the flag, only
                        // this dialog closes through DialogManager and the activity stays.
                        if (!bean.isNeedShowAuthentication()) {
                            dismiss();
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            activity.finish();
                            return;
                        }
                        DialogManager.getInstance().dismiss(NoticeAfterLoginDialog.this);
                    }
                });
            }
        }
    }

    private void saveNoShowState(){
        String uid = SpUtil.getString(activity, "key_user_uid");
        // Writes the uid with a trailing comma, so uid 42 is stored as "42,". The existing value
        // under this key is not read first.
        StringBuffer sb = new StringBuffer();
        sb.append(uid).append(",");
        SpUtil.putString(activity, "key_check_notice_no_show", sb.toString());
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_notice_layout"), null);
        setupViews(view);
        return view;
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter(activity, this);
    }

    /**
     * 创建dialog本身的一些特性
     */
    @Override
    protected BaseDialogParams createDialogParams() {
        // Both branches measure dp_310 by dp_300 plus dp_202. Landscape swaps them, so the width
        // becomes the summed value and the height becomes the dp_310 value.
        int width = 0;
        int height = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = getDimenByName("dp_310");
            height = getDimenByName("dp_300") + getDimenByName("dp_202");
        } else {
            width = getDimenByName("dp_310");
            height = getDimenByName("dp_300") + getDimenByName("dp_202");
            int portraitWidth = width;
            width = height;
            height = portraitWidth;

        }
        // Outside touch and back are both disabled, so closing goes through the close button
        // listener set in setupViews.
        return new BaseDialogParams(activity).setmExactWidth(width).setmExactHeight(height)
                .setmCanceledOnTouchOutside(false).setmCancelable(false).setmDimAmount(0.2f)
                .setmAnimStyle(0);
    }

    /**
     * 创建dialog的标题的一些信息
     */
    @Override
    protected TitleBarLayout createTitleBar(View view) {
        // Returning null gives no title bar, because the layout carries its own notice_title view.
        return null;
    }
}
