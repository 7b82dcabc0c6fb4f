/*
 * A dialog fragment that lets the user pick a date and minute within a range and reports the
 * choice as "yyyy-MM-dd HH:mm". newInstance puts the bounds in the arguments, so they survive
 * fragment recreation. onCreateView parses the bounds, limits the date picker to them and starts
 * both pickers at the end bound. The confirm button clamps the choice into range, calls the
 * listener and dismisses. The listener lives only in a field and must be set again on a recreated
 * instance.
 */
package com.jalvaza.sdk.widget.timepicker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.jalvaza.sdk.utils.ResUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择框：在 start 与 end（都是 "yyyy-MM-dd HH:mm"）之间选一个时间，
 * 确定后以同样格式回调 onTimeSelected，超出范围的时间取最近的边界。
 */
public class DatePickerDialog extends DialogFragment {

    private static final String PATTERN = "yyyy-MM-dd HH:mm";

    private OnTimeSelectedListener onTimeSelectedListener;

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }

    public static DatePickerDialog newInstance(String start, String end) {
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putString("start_time", start);
        args.putString("end_time", end);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.onTimeSelectedListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title area, and 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayoutId(getActivity(), "jalvaza_lewan_sdk_date_picker"), container, false);
        final DatePicker datePicker = view.findViewById(ResUtil.getId(getActivity(), "date_picker_date"));
        final TimePicker timePicker = view.findViewById(ResUtil.getId(getActivity(), "date_picker_time"));
        View confirmView = view.findViewById(ResUtil.getId(getActivity(), "date_picker_confirm"));

        Bundle args = getArguments();
        // A missing or malformed start falls back to the epoch; a missing or malformed end falls
        // back to the moment the view is created.
        final Date start = parse(args != null ? args.getString("start_time") : null, new Date(0));
        final Date end = parse(args != null ? args.getString("end_time") : null, new Date());

        // setMinDate and setMaxDate limit only the day, not the time picker, which is why confirm
        // clamps the result again.
        datePicker.setMinDate(start.getTime());
        datePicker.setMaxDate(end.getTime());
        Calendar initial = Calendar.getInstance();
        // Both pickers open on the end bound, which is the current time when no end is given.
        initial.setTime(end);
        datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(initial.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(initial.get(Calendar.MINUTE));

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                // clear zeroes the seconds and milliseconds, so the picked time is a whole minute,
                // like the parsed bounds it is compared with.
                picked.clear();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                Date time = picked.getTime();
                // Choosing the start day with an earlier hour, or the end day with a later minute,
                // falls outside the range, and the bound is used instead; with a start of 09:30,
                // picking 08:00 on that day yields 09:30.
                if (time.before(start)) {
                    time = start;
                } else if (time.after(end)) {
                    time = end;
                }
                if (onTimeSelectedListener != null) {
                    // Using Locale.CHINA here and in parse keeps formatting and parsing in the
                    // same form whatever the device locale is.
                    onTimeSelectedListener.onTimeSelected(new SimpleDateFormat(PATTERN, Locale.CHINA).format(time));
                }
                dismiss();
            }
        });
        return view;
    }

    private static Date parse(String text, Date fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return fallback;
        }
    }
}
