/*
 * Keeps a fixed title in a field and applies it again in onDateChanged after the superclass has
 * handled the change. Any title that handling sets is therefore replaced.
 */
package views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * A date picker for a card's expiry whose title stays as set while the date changes. Its
 * mDatePicker field lets callers hide the day column.
 */
public class BudLightCardExpiryDatePickerDialog extends DatePickerDialog {
	private DatePicker mDatePicker;
	private String mPermanentTitle;

	public BudLightCardExpiryDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
		// Read once, after super has built the picker.
		mDatePicker = getDatePicker();
	}

	public void setPermanentTitle(String title) {
		mPermanentTitle = title;
		setTitle(title);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
		super.onDateChanged(view, year, month, dayOfMonth);
		// With no permanent title nothing is reset, and the superclass's title handling stands.
		if (mPermanentTitle != null) {
			setTitle(mPermanentTitle);
		}
	}
}
