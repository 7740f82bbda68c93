/*
 * Birthday step of the sign-up wizard. A tap on the date text opens a DatePickerDialog set to the
 * stored birthday or, failing that, to today 21 years back. When a date is picked, it sends an
 * analytics event and checks that the user is at least 21. If so, it stores the date on UserApi's
 * user, raises the wizard progress and moves to the next page. Otherwise it shows the age error.
 * It relies on SignUpActivity as the host.
 */
package fragments;

import activities.SignUpActivity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.DatePicker;

import api.UserApi;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import utils.AnalyticsManager;
import utils.BLCalendarUtils;

public class SignUpBirthdayFragment extends SignUpBirthdayUiFragment {
    /**
     * Created on the first press and kept afterwards, so the picker reopens at the last chosen
     * date, even a rejected one.
     */
    private Calendar mBirthDate;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupScreenAnalyticsFor(this);
    }

    @Override
    protected void mButtonPressed() {
        super.mButtonPressed();

        if (mBirthDate == null) {
            mBirthDate = Calendar.getInstance();
            mBirthDate.set(Calendar.YEAR, mBirthDate.get(Calendar.YEAR) - 21);
            // A day of -1 means no birthday is stored. Month values are zero-based, as in
            // Calendar, so they can be copied straight across.
            if (UserApi.getUser().getDobDay() != -1) {
                mBirthDate.set(Calendar.DAY_OF_MONTH, UserApi.getUser().getDobDay());
                mBirthDate.set(Calendar.MONTH, UserApi.getUser().getDobMonth());
                mBirthDate.set(Calendar.YEAR, UserApi.getUser().getDobYear());
            }
        }

        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The chosen date is kept even when it fails the age check below.
                        mBirthDate.set(Calendar.YEAR, year);
                        mBirthDate.set(Calendar.MONTH, monthOfYear);
                        mBirthDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);


                        ((SignUpActivity) getActivity()).mSetProgressWizard(1);

                        // The event is sent for every picked date, whether accepted or rejected,
                        // and the date is formatted as MM/dd/yyyy.
                        AnalyticsManager.sendAnalyticsEvent(getActivity(),
                                "Authentication",
                                "Entered Birthday",
                                new SimpleDateFormat("MM/dd/yyyy").format(mBirthDate.getTime()));

                        // The age is measured in years between the chosen date and now, and 21 or
                        // more passes.
                        if (BLCalendarUtils.getDiffYears(mBirthDate, Calendar.getInstance()) >= 21) {
                            mBirthDateTextView.setText(new SimpleDateFormat("MM/dd/yyyy").format(mBirthDate.getTime()));
                            // The date is stored as day, zero-based month and year, the form that
                            // SignUpBirthdayUiFragment reads back.
                            UserApi.getUser().setDobDay(dayOfMonth).setDobMonth(monthOfYear).setDobYear(year);
                            setError(false);
                            // Progress is raised to 2 only when the maximum reached so far is
                            // below 2.
                            if (((SignUpActivity) getActivity()).mGetMaxProgress() < 2) {
                                ((SignUpActivity) getActivity()).mSetProgressWizard(2);
                            }
                            ((SignUpActivity) getActivity()).mOnNextPage();
                        } else {
                            ((SignUpActivity) getActivity()).mSetProgressWizard(1);
                            setError(true);
                        }
                    }
                }, mBirthDate.get(Calendar.YEAR), mBirthDate.get(Calendar.MONTH), mBirthDate.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }
}
