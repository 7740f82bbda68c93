/*
 * Shows an array of setting titles as single-text rows and styles the last entry as a larger,
 * highlighted item.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvemex.budlight.R;

public class SettingsListAdapter extends ArrayAdapter<String> {

	private Context mContext;
	private String[] mValues;
	
	public SettingsListAdapter(Context context, String[] values) {
		super(context, R.layout.row_settings, values);
		mContext = context;
		mValues = values;
	}
	
	@SuppressLint("ViewHolder") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// A new row is inflated on every call and convertView is ignored, so the last row's
		// styling never carries over into a reused view; the lint warning for this is suppressed
		// above.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.row_settings, parent, false);

		TextView textView = (TextView) rowView.findViewById(R.id.row_settings_tv);
		
		textView.setText(mValues[position]);
		
		// Only the final value gets the light blue background and 22sp text; with three values,
		// that is position 2.
		if (position == mValues.length-1) {
			
			textView.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		}
		
		return rowView;
	}
}
