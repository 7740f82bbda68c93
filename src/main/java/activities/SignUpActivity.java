/*
 * Hosts the sign-up wizard: it clears the current user on creation, lets pages set or advance the
 * wizard progress on the pager adapter, feeds a scanned credit card back to that adapter, and logs
 * the exit with the current page name.
 */
package activities;

import adapters.SignUpPagerAdapter;

import android.content.Intent;
import android.os.Bundle;

import api.UserApi;

import io.card.payment.CreditCard;

import models.TempCreditCardDetails;

import utils.AnalyticsManager;

public final class SignUpActivity extends SignUpUiActivity {
	public static final int MY_SCAN_REQUEST_CODE = 21;

	public static boolean CLOSE_CALLING_ACTIVITY = false;

	@Override
	protected void mOnClose() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears any data left in the user object from UserApi before sign-up starts.
		UserApi.getUser().reset();
	}

	public void mSetProgressWizard(int progress) {
		if (mPagerAdapter != null) {
			((SignUpPagerAdapter) mPagerAdapter).setWizardProgress(progress);
		}
	}

	/**
	 * Uses the adapter's setWizardProgressWithoutNotify variant; mSetProgressWizardAndNext calls
	 * the same variant before moving to the next page.
	 */
	public void mSetProgressWizardWithoutNotify(int progress) {
		if (mPagerAdapter != null) {
			((SignUpPagerAdapter) mPagerAdapter).setWizardProgressWithoutNotify(progress);
		}
	}

	public void mSetProgressWizardAndNext(int progress) {
		if (mPagerAdapter != null) {
			((SignUpPagerAdapter) mPagerAdapter).setWizardProgressWithoutNotify(progress);
			mOnNextPage();
		}
	}

	/**
	 * Returns the number of pager pages, or 0 while no adapter is set.
	 */
	public int mGetMaxProgress() {
		if (mPagerAdapter != null) {
			return mPagerAdapter.getCount();
		}
		return 0;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a reply with request code 21 that carries the scan-result extra is used; a reply
		// without data or without that extra is ignored.
		if (requestCode == MY_SCAN_REQUEST_CODE && data != null && data.hasExtra("io.card.payment.scanResult")) {
			CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
			((SignUpPagerAdapter) mPagerAdapter).mSetTempCardDetails(new TempCreditCardDetails().setCardNumber(scanResult.cardNumber).setExpMonth(scanResult.expiryMonth)
					.setExpYear(scanResult.expiryYear));
			AnalyticsManager.sendAnalyticsEvent(this, "Authentication", "Scanned Credit Card");
		}
		// Checked regardless of request code, so any child activity that returns result code 122
		// also closes sign-up.
		if(resultCode == 122){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		AnalyticsManager.sendAnalyticsEvent(this, "Authentication", "Exited Sign Up", getCurrentFragmentName());
		super.onDestroy();
	}
}
