/*
 * Inflates one layout with no parent and keeps the two text views found in it, exposing them and
 * the root through getters and setters so a caller can place the root in its own container and
 * wire up the button and error text.
 */
package views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvemex.budlight.R;

public class AddAccountView {
	private View view;
	private TextView addAccountButton;
	private TextView errorTv;

	@SuppressLint("InflateParams")
	public AddAccountView(Context context) {

		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null parent with attachToRoot false returns the inflated root itself, unattached and
		// without parent layout params; the caller must add it to a container.
		view = vi.inflate(R.layout.view_add_account_button, null, false);
		
		addAccountButton = (TextView) view.findViewById(R.id.summary_tv_add_account);
		errorTv = (TextView) view.findViewById(R.id.summary_tv_card_expired);
	}
	
	public View getView() {
		return view;
	}
	
	public void setView(View view) {
		this.view = view;
	}

	public TextView getAddAccountButton() {
		return addAccountButton;
	}

	public void setAddAccountButton(TextView addAccountButton) {
		this.addAccountButton = addAccountButton;
	}

	public TextView getErrorTv() {
		return errorTv;
	}

	public void setErrorTv(TextView errorTv) {
		this.errorTv = errorTv;
	}
}
