/*
 * Reuses the summary dialog layout for the in-progress order screen: it shows the delivery address
 * row, hides the powered-by line, a spacer and the close icon so the view cannot be dismissed by
 * tapping, and adds a setter for the address text.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galvemex.budlight.R;

public class OrderSummaryPlacingOrderView extends OrderSummaryDialogView {

	public OrderSummaryPlacingOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!this.isInEditMode()) {
			mDeliveryAddressLabel.setVisibility(View.VISIBLE);
			mDeliveryAddressValue.setVisibility(View.VISIBLE);
			findViewById(R.id.summary_poweredby).setVisibility(View.GONE);
			findViewById(R.id.summary_space).setVisibility(View.GONE);
			findViewById(R.id.orderSummaryCloseIcon).setVisibility(View.GONE);
		}
	}
	
	public void mSetDeliveryAddress(String deliveryAddress) { 
		mDeliveryAddressValue.setText(deliveryAddress);
	}
    
}
