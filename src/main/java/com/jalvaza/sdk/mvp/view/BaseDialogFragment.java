package com.jalvaza.sdk.mvp.view;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.mvp.view.gift.GiftDialog;
import com.jalvaza.sdk.mvp.view.home.HomeDialog;
import com.jalvaza.sdk.mvp.view.service.ServiceDialog;
import com.jalvaza.sdk.mvp.view.strategy.ActionDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserCenterDialog;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.util.List;

/**
 * Non-generic part of {@link BaseDialogView}: the host activity, lookups of
 * views and resources by name, and page navigation inside {@link MainActivity}. Generic helpers
 * live here so that subclasses extending BaseDialogView raw keep their type parameters.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Set in BaseDialogView.onAttach. It is null before attach, and every helper below uses it.
     */
    public FragmentActivity activity;

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View root, String idName) {
        return (T) root.findViewById(ResUtil.getId(activity, idName));
    }

    public String getStringByName(String name) {
        return ResUtil.getString(activity, name);
    }

    public int getColorByName(String name) {
        return activity.getResources().getColor(ResUtil.getColorId(activity, name));
    }

    public int getDimenByName(String name) {
        return activity.getResources().getDimensionPixelSize(ResUtil.getIdentifier(activity, "dimen", name));
    }

    /** Params of a window of the given dimen names, e.g. ("dp_310", "dp_300"). */
    public BaseDialogParams buildDialogParams(String widthDimen, String heightDimen) {
        return new BaseDialogParams(activity).setmExactWidth(getDimenByName(widthDimen))
                .setmExactHeight(getDimenByName(heightDimen));
    }

    /** The standard title bar of a small dialog: a blue title and a close icon that dismisses owner. */
    public TitleBarLayout initTitleBar(View content, String title, final DialogFragment owner) {
        // content must contain a view with id tbl_account_layout.
        TitleBarLayout titleBar = findView(content, "tbl_account_layout");
        titleBar.setTitle(title);
        titleBar.setTitleColor(getColorByName("color_249dec"));
        titleBar.setIsLeftBackView(false);
        titleBar.setLeftImage(0);
        titleBar.setRightImage(ResUtil.getDrawableId(activity, "ic_jalvaza_lewan_sdk_bar_close"));
        titleBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.dismiss();
            }
        });
        return titleBar;
    }

    /** Opens a page on top of the current one in {@link MainActivity}. */
    public void showChildDialog(Fragment fragment) {
        // Outside MainActivity, both this and goBack do nothing.
        if (activity instanceof MainActivity) {
            MainActivity ma = (MainActivity) activity;
            List<Fragment> fragments = ma.getFragments();
            // Appended to MainActivity's own list, so the new page is always the last index.
            fragments.add(fragment);
            ma.showFragment(fragments.indexOf(fragment));
        }
    }

    /** Closes a page opened by {@link #showChildDialog}, back to the page or tab below it. */
    public void goBack(Fragment fragment) {
        if (activity instanceof MainActivity) {
            MainActivity ma = (MainActivity) activity;
            List<Fragment> fragments = ma.getFragments();
            // fragment must be in the list and must not be first, or the index below is out of
            // range.
            Fragment previous = fragments.get(fragments.indexOf(fragment) - 1);
            // When the page below is one of the five tab pages, the currently selected tab is
            // shown rather than that list entry.
            if (previous instanceof HomeDialog
                    || previous instanceof GiftDialog
                    || previous instanceof UserCenterDialog
                    || previous instanceof ActionDialog
                    || previous instanceof ServiceDialog) {
                ma.showFragment(ma.selectedIndex);
            } else {
                ma.showFragment(fragments.indexOf(previous));
            }
            // Removed from the list only after the previous page is shown, so the indexes above
            // are taken while fragment is still listed.
            fragments.remove(fragment);
            ma.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
