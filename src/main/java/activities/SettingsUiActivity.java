/*
 * Builds the settings screen: a back bar with its title, two toggle buttons made to act as a
 * single choice, the app version, and a list of settings rows. The inner RadioGroup listens to
 * both toggles, keeps one of them checked and disabled, and reports the choice through mOnCans,
 * which subclasses implement. A subclass preselects a choice with setToggle, and that choice goes
 * through the same listener.
 */
package activities;

import adapters.SettingsListAdapter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvemex.budlight.R;

abstract class SettingsUiActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = SettingsUiActivity.class.getSimpleName();
    private View mNavigationView;
    private ToggleButton mCanCompoundButton, mBottleCompoundButton;
    private ImageView mBackIv;
    private TextView mTitleTextView, mVersionTextView;
    private ListView mListView;

    /**
     * Row labels handed to the list adapter; their order sets the order of the rows, and so the
     * positions that row clicks report.
     */
    private String[] settingsActivities = { "Profile", "Payment", "Support", "About Klink", "SIGN OUT" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        initUI();
    }

    private void initUI() {
        mNavigationView = findViewById(R.id.settings_include_back_bar);
        mBackIv = (ImageView) mNavigationView.findViewById(R.id.top_view_back_iv);
        mBackIv.setOnClickListener(backOnClickListener);
        mTitleTextView = (TextView) mNavigationView.findViewById(R.id.top_view_title_tv);
        mTitleTextView.setText(getString(R.string.settings_title));

        mCanCompoundButton = (ToggleButton) findViewById(R.id.settings_rbtn_can);
        mBottleCompoundButton = (ToggleButton) findViewById(R.id.settings_rbtn_bottle);

        // Both toggles must be registered here before setToggle is called, or checking one would
        // neither uncheck the other nor reach mOnCans.
        RadioGroup radioGroup = new RadioGroup();
        radioGroup.addRadioButton(mCanCompoundButton);
        radioGroup.addRadioButton(mBottleCompoundButton);

        // Load Version Number
        mVersionTextView = (TextView) findViewById(R.id.settings_tv_version);
        // If the package lookup fails, pInfo stays null and the version view keeps whatever
        // visibility the layout gives it.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pInfo != null) {
            String version = pInfo.versionName;
            mVersionTextView.setText("v " + version);
            mVersionTextView.setVisibility(View.VISIBLE);
        }

        // Load Settings Adapter
        mListView = (ListView) findViewById(R.id.settings_listview);
        // Row clicks are delivered to this activity as the AdapterView listener.
        mListView.setOnItemClickListener(this);
        SettingsListAdapter adapter = new SettingsListAdapter(this, settingsActivities);
        mListView.setAdapter(adapter);

    }

    /**
     * Checks only one toggle; the RadioGroup listener then unchecks the other and calls mOnCans.
     * Checking a toggle that is already checked raises no change event, so mOnCans is not called
     * again.
     */
    protected void setToggle(boolean cans) {

        if (cans) {
            mCanCompoundButton.setChecked(true);
        } else {
            mBottleCompoundButton.setChecked(true);
        }

    }

    /**
     * Called with true when the can toggle becomes checked and with false when the other toggle
     * does.
     */
    protected abstract void mOnCans(boolean cans);

    public class RadioGroup implements CompoundButton.OnCheckedChangeListener {

        /**
         * The toggle that is currently checked, or null before the first check; it is kept
         * disabled so that tapping it again cannot uncheck it.
         */
        private CompoundButton checkedButton = null;

        public void addRadioButton(CompoundButton rb) {
            rb.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Unchecking the previous button below calls back here with isChecked false, which
            // this guard ignores, so the callback does not recurse.
            if (isChecked) {

				/*
                 * If there was a previously checked button, uncheck it and enable it again.
				 */
                if (checkedButton != null) {
                    checkedButton.setChecked(false);
                    checkedButton.setEnabled(true);
                }
                checkedButton = buttonView;
                checkedButton.setEnabled(false);
                if (buttonView.getId() == R.id.settings_rbtn_can) {
                    mOnCans(true);
                } else {
                    mOnCans(false);
                }
            }

        }

        public CompoundButton getCheckedRadioButton() {
            return checkedButton;
        }
    }


}
