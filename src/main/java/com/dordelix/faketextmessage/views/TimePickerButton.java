/*
 * Compound view that holds an hour and minute, shows them as a 12-hour clock label, and opens a
 * time picker dialog when tapped. Init creates the holder, wires the inner button, then sets the
 * current time so the label is filled from the start. Chosen times go through setTime, which
 * mutates the same holder instance that getTime returns.
 */
package com.dordelix.faketextmessage.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dordelix.faketextmessage.R;

import java.util.Calendar;

public class TimePickerButton extends LinearLayout {
    public class HourMinute {
        public int hour;
        public int minute;

        public HourMinute(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        public HourMinute() {
            this(0, 0);
        }
    }

    private HourMinute time;
    private Button button;
    private OnClickListener listener;

    public TimePickerButton(Context context) {
        super(context);
        init(context);
    }

    public TimePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimePickerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        time = new HourMinute();

        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.time_picker_button, this);

        button = mainLayout.findViewById(R.id.time_picker_button_button);
        button.setOnClickListener((view) -> {
            Calendar cal = Calendar.getInstance();

            TimePickerDialog.OnTimeSetListener listener = (timePicker, hour, minute) -> {
                setTime(hour, minute);
            };

            TimePickerDialog dialog = new TimePickerDialog(context,
                listener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
            dialog.show();

            if(this.listener != null) {
                this.listener.onClick(view);
            }
        });

        // set the time to the current time
        Calendar cal = Calendar.getInstance();
        setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    public void setTime(int hour, int minute) {
        this.time.hour = hour;
        this.time.minute = minute;

        StringBuilder timeText = new StringBuilder();
        // Maps a 0 to 23 hour to 12-hour form: 0 gives 12, 1 to 12 stay, 13 to 23 drop by 12. For
        // example, 13:05 gives 1:05 pm, 12:30 gives 12:30 pm and 0:07 gives 12:07 am.
        if(hour == 0) {
            timeText.append(time.hour + 12);
        } else if(hour < 13) {
            timeText.append(time.hour);
        } else {
            timeText.append(time.hour - 12);
        }
        timeText.append(":");
        if(time.minute < 10) {
            timeText.append("0");
        }
        timeText.append(time.minute);
        timeText.append(" ");
        // The suffix is chosen on the 24-hour value, so noon reads pm and a single-digit minute
        // was padded above, such as 5 becoming 05.
        timeText.append(hour < 12 ? "am" : "pm");

        button.setText(timeText.toString());
    }

    public HourMinute getTime() {
        return time;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
