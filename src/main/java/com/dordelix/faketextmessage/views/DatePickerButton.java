/*
 * Compound view that holds a Date, shows it in the default locale's date format, and opens a date
 * picker dialog when tapped. Init inflates the layout, wires the inner button, then sets today's
 * date, so the label and getDate have a value right after construction. A picked date goes through
 * setDate, which updates both the stored value and the label.
 */
package com.dordelix.faketextmessage.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dordelix.faketextmessage.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerButton extends LinearLayout {
    private Date date;
    private Button button;
    /**
     * Outside click listener; the inner button's handler calls it right after showing the dialog,
     * before any date is chosen.
     */
    private OnClickListener listener;

    public DatePickerButton(Context context) {
        super(context);
        init(context);
    }

    public DatePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DatePickerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.date_picker_button, this);

        button = mainLayout.findViewById(R.id.date_picker_button_button);
        button.setOnClickListener((view -> {

            Calendar calendar = Calendar.getInstance();

            DatePickerDialog.OnDateSetListener listener = (datePicker, year, month, day) -> {
                Calendar pickedDate = Calendar.getInstance();
                // Only year, month and day are set, so the time-of-day fields keep the moment of
                // the pick; month is zero-based, as in Calendar.
                pickedDate.set(year, month, day);
                setDate(pickedDate.getTime());
            };

            DatePickerDialog dialog = new DatePickerDialog(context,
                listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

            dialog.show();

            if(this.listener != null) {
                this.listener.onClick(view);
            }
        }));

        // set todays date
        setDate(new Date());
    }

    public void setDate(Date date) {
        this.date = date;
        DateFormat dateFormat = DateFormat.getDateInstance();
        String str = dateFormat.format(this.date);
        button.setText(str);
    }

    public Date getDate() {
        return date;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
