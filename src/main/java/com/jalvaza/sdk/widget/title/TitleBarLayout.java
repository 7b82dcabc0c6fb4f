/*
 * A title bar view that inflates its layout into itself and offers setters for the title, the left
 * and right icons, the right text and the bottom line. An icon is shown by passing a resource id
 * and hidden by passing 0, and the right text hides itself when empty. The left icon has a single
 * click listener that decides at click time: with isLeftBackView set it finishes the Activity
 * found by unwrapping the view's Context, otherwise it forwards to the listener given to
 * setLeftClickListener. The right icon and right text take their listeners directly.
 */
package com.jalvaza.sdk.widget.title;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaza.sdk.utils.ResUtil;

/**
 * 标题栏：左侧图标、居中标题、右侧图标或文字、底部分割线。左右图标默认不显示。
 */
public class TitleBarLayout extends RelativeLayout {

    private ImageView leftImage;
    private TextView titleView;
    private ImageView rightImage;
    private TextView rightText;
    private View bottomLine;

    private boolean isLeftBackView;
    private View.OnClickListener leftClickListener;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot set to true, the layout's children go under this RelativeLayout, so
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "jalvaza_lewan_sdk_title_bar"), this, true);
        leftImage = findViewById(ResUtil.getId(context, "title_bar_left_image"));
        titleView = findViewById(ResUtil.getId(context, "title_bar_title"));
        rightImage = findViewById(ResUtil.getId(context, "title_bar_right_image"));
        rightText = findViewById(ResUtil.getId(context, "title_bar_right_text"));
        bottomLine = findViewById(ResUtil.getId(context, "title_bar_bottom_line"));

        // 左侧图标：作为返回键时关闭所在的 Activity，否则交给 setLeftClickListener 设置的监听
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both settings are read at click time, so setIsLeftBackView and
                // setLeftClickListener can be called in any order after construction; when both
                // are set, back mode takes precedence.
                if (isLeftBackView) {
                    Activity activity = findActivity(getContext());
                    if (activity != null) {
                        activity.finish();
                    }
                } else if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }
            }
        });
    }

    private static Activity findActivity(Context context) {
        // A view's Context can be a wrapper, such as a ContextThemeWrapper, around the Activity,
        // so getBaseContext is followed until an Activity or a non-wrapper is reached; null then
        // means finish is skipped.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /** 标题字号，单位 sp */
    public void setTitleSize(int sp) {
        // COMPLEX_UNIT_SP scales with the user's font size setting, whereas setRightTextSize uses
        // raw pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTitleLayoutBackground(int color) {
        setBackgroundColor(color);
    }

    public void setIsLeftBackView(boolean isLeftBackView) {
        this.isLeftBackView = isLeftBackView;
    }

    /** 0 表示不显示左侧图标 */
    public void setLeftImage(int resId) {
        setImage(leftImage, resId);
    }

    /** 左侧图标的宽高，单位 px */
    public void setLeftImageIconSize(int px) {
        setIconSize(leftImage, px);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        this.leftClickListener = listener;
    }

    /** 0 表示不显示右侧图标 */
    public void setRightImage(int resId) {
        setImage(rightImage, resId);
    }

    /** 右侧图标的宽高，单位 px */
    public void setRightImageIconSize(int px) {
        setIconSize(rightImage, px);
    }

    public void setRightImageClickListener(View.OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    /** 右侧文字，沿用当前的文字颜色 */
    public void setRightText(String text) {
        setRightText(text, rightText.getCurrentTextColor());
    }

    public void setRightText(String text, int color) {
        rightText.setText(text);
        rightText.setTextColor(color);
        // Null or "" sets the view to GONE, so clearing the text also removes its space and its
        // click area.
        rightText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    /** 右侧文字字号，单位 px */
    public void setRightTextSize(int px) {
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setRightTextClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    /** 底部分割线：是否显示、高度（px）、颜色 */
    public void setBottomLineStyle(boolean show, int heightPx, int color) {
        bottomLine.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // The height and colour are written only when the line is shown; hiding it keeps the
            // old values for a later show.
            ViewGroup.LayoutParams params = bottomLine.getLayoutParams();
            params.height = heightPx;
            bottomLine.setLayoutParams(params);
            bottomLine.setBackgroundColor(color);
        }
    }

    private static void setImage(ImageView imageView, int resId) {
        // 0 hides the view but keeps its old drawable; any other id is loaded and the view is made
        // visible.
        if (resId == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private static void setIconSize(ImageView imageView, int px) {
        // Width and height get the same value, so the icon box is square; this edits, in place,
        // the params the view received from inflation.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = px;
        params.height = px;
        imageView.setLayoutParams(params);
    }
}
