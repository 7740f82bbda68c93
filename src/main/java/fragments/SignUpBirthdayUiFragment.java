/*
 * Base birthday screen. It inflates the layout, shows any stored birthday and sends taps on the
 * date text to the mButtonPressed hook, which is empty here. setError switches between the
 * legal-age message with red text and the normal grey text.
 */
package fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.UserApi;

import com.galvemex.budlight.R;

import models.UserModel;

public class SignUpBirthdayUiFragment extends BaseFragment {

    protected TextView mBirthDateTextView;
    protected TextView mErrorTv;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup_birthday, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UserModel user = UserApi.getUser();

        mBirthDateTextView = (TextView) view.findViewById(R.id.fragment_signup_birthday_button_tv);
        mErrorTv = (TextView) view.findViewById(R.id.fragment_signup_birthday_error_tv);

        mBirthDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonPressed();
            }
        });

        // A day of -1 means no birthday is stored. The month is stored zero-based, so 1 is added:
        // day 5, month 0, year 1990 is shown as "1/5/1990", without the zero padding that the
        // MM/dd/yyyy picker path uses.
        if (user.getDobDay() != -1) {
            mBirthDateTextView.setText((user.getDobMonth() + 1) + "/" + user.getDobDay() + "/" + user.getDobYear());
        }

        // The error starts hidden; only setError(true) shows it.
        mErrorTv.setVisibility(View.GONE);
    }

    protected void setError(boolean isError) {
        if(isError)
        {
            mErrorTv.setText("You must be of legal drinking age to use this app");
            mErrorTv.setVisibility(View.VISIBLE);
            mBirthDateTextView.setTextColor(Color.RED);
        }
        else {
            mErrorTv.setVisibility(View.GONE);
            mBirthDateTextView.setTextColor(getResources().getColor(R.color.light_gray));
        }
    }

    /**
     * An empty hook that runs on every tap of the date text; subclasses override it to open a
     * picker.
     */
    protected void mButtonPressed()
    {

    }
}
