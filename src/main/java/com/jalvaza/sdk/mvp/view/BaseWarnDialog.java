/*
 * Reminder dialog with a message, a confirm button and a cancel button. newInstance stores up to
 * three strings in the arguments, and setupViews reads them back when the content view is created,
 * filling the views in order. Either button reports to an optional WarnCallback, then closes the
 * dialog through DialogManager so its dialog stack drops this dialog as well.
 */
package com.jalvaza.sdk.mvp.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

public class BaseWarnDialog extends BaseDialogView{

    /**
     * Held only in this field and not in the arguments, so it has to be set on the same instance
     * that is shown.
     */
    private WarnCallback warnCallback;
    public static BaseWarnDialog newInstance(String... element){
        BaseWarnDialog dialog = new BaseWarnDialog();
        Bundle bundle = new Bundle();
        // The varargs array is stored under the key that setupViews reads back.
        bundle.putStringArray("warndialogElement",element);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_base_warn"), null);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        // The title comes from a named string, and passing 0 to both image setters clears the left
        // and right title icons.
        TitleBarLayout layout = initTitleBar(view, getStringByName("dialog_titile_kindly_reminder"), this);
        layout.setRightImage(0);
        layout.setLeftImage(0);
        Bundle arguments = getArguments();
        String[] warnContent = null;
        if (arguments != null) {
            warnContent = arguments.getStringArray("warndialogElement");
        }
        TextView tvWarnContent = ((TextView) view.findViewById(ResUtil.getIdentifier(activity, "id", "tv_warn_content")));

        TextView tvWarnEnsure = ((TextView) view.findViewById(ResUtil.getIdentifier(activity, "id", "tv_warn_enSure")));

        TextView tvWarnCancel = ((TextView) view.findViewById(ResUtil.getIdentifier(activity, "id", "tv_warn_cancel")));
        // The array length picks which views get text: one string sets the message, two set the
        // message and confirm label, three set all three labels. Example: newInstance("msg", "OK")
        // sets the message and confirm label and keeps the layout's cancel text.
        if (1 == warnContent.length) {
            tvWarnContent.setText(warnContent[0]);
        }
        if (2 == warnContent.length) {
            tvWarnContent.setText(warnContent[0]);
            tvWarnEnsure.setText(warnContent[1]);
        }
        if (3 == warnContent.length) {
            tvWarnContent.setText(warnContent[0]);
            tvWarnEnsure.setText(warnContent[1]);
            tvWarnCancel.setText(warnContent[2]);
        }
        tvWarnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The callback runs before dismissal, and it is skipped when none was set.
              if(warnCallback!=null)
                warnCallback.onConfirm();
                DialogManager.getInstance().dismiss(BaseWarnDialog.this);
            }
        });
        tvWarnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(warnCallback!=null)
                    warnCallback.onCancel();
                DialogManager.getInstance().dismiss(BaseWarnDialog.this);
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return buildDialogParams("dp_310", "dp_205");
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        return null;
    }

    @Override
    public void initData() {

    }
    public void setWarnCallback(WarnCallback callback){
        this.warnCallback=callback;
    }
    public interface WarnCallback{
        void onConfirm();
        void onCancel();
    }
}
