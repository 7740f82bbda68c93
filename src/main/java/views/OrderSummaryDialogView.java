/*
 * Compound view that inflates an order summary layout into itself and offers one setter per text
 * view for the title, bottle count and the bottle, delivery, tax and tip prices. Tapping the close
 * icon hides the view with GONE and then notifies an optional OnCloseListener, so the listener
 * runs with the view already gone. The constructor obtains the inflater before init and skips init
 * in the layout editor, leaving every text field null there; the two address fields are protected
 * so a subclass can show and fill them.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvemex.budlight.R;

public class OrderSummaryDialogView extends RelativeLayout {
	public interface OnCloseListener {
		void onClose();
	}

	private OnCloseListener listener;

	protected LayoutInflater mInflater;
	private TextView mOrderTitle;
	private TextView mBottlesNumberLabel;
	private TextView mBottlesPriceLabel;
	private TextView mDeliveryLabel;
	private TextView mDeliveryPriceLabel;
	private TextView mTaxLabel;
	private TextView mTaxPriceLabel;
	private TextView mTipPriceLabel;
	/**
	 * No method here sets or shows these; subclasses use them directly.
	 */
	protected TextView mDeliveryAddressLabel;
	protected TextView mDeliveryAddressValue;

	public void mSetOrderTitle(String title) {
		mOrderTitle.setText(title);
	}

	public void mBottlesNumberLabel(String bottlesNumberLabel) {
		mBottlesNumberLabel.setText(bottlesNumberLabel);
	}

	public void mBottlesPriceLabel(String bottlesPriceLabel) {
		mBottlesPriceLabel.setText(bottlesPriceLabel);
	}

	public void mDeliveryLabel(String deliveryLabel) {
		mDeliveryLabel.setText(deliveryLabel);
	}

	public void mDeliveryPriceLabel(String deliveryPriceLabel) {
		mDeliveryPriceLabel.setText(deliveryPriceLabel);
	}

	public void mTipPriceLabel(String tipPriceLabel) {
		mTipPriceLabel.setText(tipPriceLabel);
	}

	public void mTaxLabel(String taxLabel) {
		mTaxLabel.setText(taxLabel);
	}

	public void mTaxPriceLabel(String taxPriceLabel) {
		mTaxPriceLabel.setText(taxPriceLabel);
	}

	private void init() {
		mInflater.inflate(R.layout.view_order_summary_dialog, this, true);

		// A clickable root consumes touches, so taps on empty parts of the dialog do not reach
		// views behind it.
		this.setClickable(true);

		findViewById(R.id.orderSummaryCloseIcon).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
				
				if(listener != null)
					listener.onClose();
			}
		});
		
		mOrderTitle = (TextView) findViewById(R.id.summaryOrderTitle);
		mBottlesNumberLabel = (TextView) findViewById(R.id.summaryBottleNumberLabelTv);
		mBottlesPriceLabel = (TextView) findViewById(R.id.summaryBottlePriceLabelTv);
		mDeliveryLabel = (TextView) findViewById(R.id.summaryDeliveryLabelTv);
		mDeliveryPriceLabel = (TextView) findViewById(R.id.summaryDeliveryPriceLabelTv);
		mTaxLabel = (TextView) findViewById(R.id.summaryTaxLabelTv);
		mTaxPriceLabel = (TextView) findViewById(R.id.summaryTaxPriceLabelTv);
		mTipPriceLabel = (TextView) findViewById(R.id.summaryTipPriceLabelTv);
		mDeliveryAddressLabel = (TextView) findViewById(R.id.summaryDeliveryAddressLabelTv);
		mDeliveryAddressValue = (TextView) findViewById(R.id.summaryDeliveryAddressValueTv);
	}

	public OrderSummaryDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Must be set before init, which inflates with it.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (!this.isInEditMode()) {
			init();
		}
	}

	public OrderSummaryDialogView(Context context) {
		// Delegates with null attributes so code-built instances share the same setup.
		this(context, null);
	}

	public void mSetListener(OnCloseListener listener) {
		this.listener = listener;
	}
}
