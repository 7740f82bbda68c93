/*
 * Binds an expandable order history list. Each group row sums up one order (date, quantity with
 * recipient, and total), and its child row shows the price breakdown, delivery address, a map
 * image and an email-receipt link. Group count and child strings come from the header list and the
 * header-to-children map given to the constructor. The shown values come from the order list
 * passed to setItems, looked up by the same group position, so setItems must run before binding
 * and the two lists must line up. Money fields are cents formatted by roundToString. Tapping the
 * receipt link sends the order's hash to PurchaseApi under one shared loading dialog.
 */
package adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import api.PurchaseApi;
import api.UserApi;

import com.galvemex.budlight.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import global.PopDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import models.EmailReceiptResponseModel;
import models.FailureModel;
import models.OrderModel;

public final class OrderHistoryListAdapter extends BaseExpandableListAdapter implements View.OnClickListener{

    protected static final String TAG = OrderHistoryListAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Orders indexed by group position; set through setItems, not the constructor.
     */
    private List<OrderModel> mOrderList;
    private List<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<String>> _listDataChild;
    /**
     * One loading dialog built in the constructor and shared by every receipt request;
     * mShowLoading and mHideLoading toggle it.
     */
    private Dialog dialog;


    /**
     * Replaces the order list without calling notifyDataSetChanged, so the caller must refresh the
     * list view for new data to appear.
     */
    public void setItems(List<OrderModel> orderList){
        this.mOrderList = orderList;
    }

    public OrderHistoryListAdapter(Context context, List<String> listDataHeader,
                            HashMap<String, List<String>> listChildData) {
        this.mContext = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;

        // The dialog has no title and a transparent window over R.layout.dialog. Because it is
        // non-cancelable, neither the back key nor an outside touch closes it, so only
        // mHideLoading does.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Finds the header title at the group position and returns the child string at
        // childPosition from that header's list; every header needs an entry in the map, or the
        // lookup returns null and this throws.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
    }

    public void mShowLoading() {
        dialog.show();
    }

    public void mHideLoading() {
        // cancel still closes a non-cancelable dialog; setCancelable only blocks dismissal by the
        // user.
        dialog.cancel();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // View lookups are done only when a fresh row is inflated; a recycled convertView already
        // carries its holder in its tag.
        ChildViewHolder childViewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_order_history_child, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.quantityTextView = (TextView)convertView.findViewById(R.id.child_tv_quantity);
            childViewHolder.priceTextView = (TextView)convertView.findViewById(R.id.child_tv_price);
            childViewHolder.deliveryPriceTextView = (TextView)convertView.findViewById(R.id.child_tv_delivery_price);
            childViewHolder.taxPriceTextView = (TextView)convertView.findViewById(R.id.child_tv_tax_price);
            childViewHolder.tipPriceTextView = (TextView)convertView.findViewById(R.id.child_tv_tip_price);
            childViewHolder.addressTextView = (TextView)convertView.findViewById(R.id.child_tv_address);
            childViewHolder.mapImageView = (ImageView)convertView.findViewById(R.id.child_iv_map);
            childViewHolder.emailReceiptTextView = (TextView)convertView.findViewById(R.id.child_tv_email_receipt);
            convertView.setTag(childViewHolder);
        }
        else {
            childViewHolder = (ChildViewHolder)convertView.getTag();
        }

        // The subtotal is the product price minus delivery, tax and tip, all in cents:
        // productPrice 2500, deliveryFee 300, taxPrice 200 and tipPrice 100 give 1900, shown as
        // 19.00.
        double sub = mOrderList.get(groupPosition).productPrice - mOrderList.get(groupPosition).deliveryFee
                - mOrderList.get(groupPosition).taxPrice - mOrderList.get(groupPosition).tipPrice;
        String subtotal = roundToString(sub);

        // Records the group index so onClick can find the order behind this receipt link; it is
        // rewritten on every bind because recycled views move between rows.
        childViewHolder.position = groupPosition;

        childViewHolder.quantityTextView.setText(mOrderList.get(groupPosition).quantity + " " + mOrderList.get(groupPosition).recipient);
        childViewHolder.priceTextView.setText(subtotal);
        childViewHolder.deliveryPriceTextView.setText(roundToString(mOrderList.get(groupPosition).deliveryFee));
        childViewHolder.taxPriceTextView.setText(roundToString(mOrderList.get(groupPosition).taxPrice));
        childViewHolder.tipPriceTextView.setText(roundToString(mOrderList.get(groupPosition).tipPrice));
        childViewHolder.addressTextView.setText(mOrderList.get(groupPosition).deliveryAddress);
        // Runs on every bind, so a recycled row whose order has no image URL gets its old map
        // cleared.
        loadImage(mOrderList.get(groupPosition).locationImage, childViewHolder);
        // The link's tag carries the holder for onClick to read back; this adapter is the single
        // click listener for every row's link.
        childViewHolder.emailReceiptTextView.setTag(childViewHolder);
        childViewHolder.emailReceiptTextView.setOnClickListener(this);
        return convertView;
    }

    /**
     * Ordinal suffix per day of month, indexed directly by the day number from 1 to 31: day 22
     * gives suffixes[22] = "nd", and day 11 gives "th".
     */
    static String[] suffixes =
            {
                    "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
                    "th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
                    "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
                    "th", "st"
            };

    /**
     * Shared by all instances; the pattern always prints two decimals and drops a zero integer
     * part.
     */
    static DecimalFormat df = new DecimalFormat("#.00");

    /**
     * Turns cents into a dollar string: 1234 gives "12.34", 5 gives ".05" and 0 gives ".00".
     */
    public static String roundToString(double d) {
        return df.format(d/100);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Carries the same requirement as getChild: the header at this position must have a list
        // in the map.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Group count follows the header list, not mOrderList, so the order list needs at least as
        // many entries as there are headers.
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Scratch fields written during each getGroupView call; they hold the last bound group's date
     * parts and are read nowhere else.
     */
    String day, month, year, time;

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_order_history, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.lineView = convertView.findViewById(R.id.row_order_view_line);
            groupViewHolder.dateTextView = (TextView)convertView.findViewById(R.id.row_order_tv_date);
            groupViewHolder.quantityTextView = (TextView)convertView.findViewById(R.id.row_order_tv_quantity);
            groupViewHolder.priceTextView = (TextView)convertView.findViewById(R.id.row_order_tv_price);
            convertView.setTag(groupViewHolder);
        }
        else {
            groupViewHolder = (GroupViewHolder)convertView.getTag();
        }

        OrderModel order = mOrderList.get(groupPosition);

        // The divider line above a row is hidden only for the first group, so no line shows at the
        // top of the list.
        if (groupPosition == 0) {
            groupViewHolder.lineView.setVisibility(View.GONE);
        } else {
            groupViewHolder.lineView.setVisibility(View.VISIBLE);
        }

        groupViewHolder.dateTextView.setTypeface(null, Typeface.BOLD);
        try {
            // The string form of order.date must match dd/MM/yyyy HH:mm:ss, and each part is
            // parsed separately. On a mismatch the ParseException is only logged, and the date
            // view keeps whatever text it held before.
            day = formatDate(order.date.toString(), "dd/MM/yyyy HH:mm:ss", "dd");
            // The day keeps its leading zero, so "03" is shown as "03rd" while parseInt yields
            // index 3.
            int dayNumber = Integer.parseInt(day);
            String dayStr = day + suffixes[dayNumber];
            // LLLL gives the stand-alone full month name in the device's default locale.
            month = formatDate(order.date.toString(), "dd/MM/yyyy HH:mm:ss", "LLLL");
            year = formatDate(order.date.toString(), "dd/MM/yyyy HH:mm:ss", "yyyy");
            // Built as month, ordinal day, a comma and the year; two spaces and the time follow
            // when it is set.
            String compDate = month + " "+ dayStr + ", " + year ;
            // Like the date parts, the time is read and shown in the device's zone, as 12-hour clock
            // with an AM/PM marker.
            time = formatDate(order.date.toString(), "dd/MM/yyyy HH:mm:ss", "hh:mm aa");
            groupViewHolder.dateTextView.setText(compDate + "  " + time);
        } catch (ParseException e) {
            Log.d("EXCEPTION", e.toString());
        }
        groupViewHolder.quantityTextView.setText(order.quantity + " "+order.recipient);

        // The total is in cents and gets a dollar sign, so 1999 shows as $19.99.
        groupViewHolder.priceTextView.setText("$"+roundToString(order.total));

        // Arrow points down while the group is expanded
        if (isExpanded) {
            groupViewHolder.priceTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_circle_down, 0);
        } else {
            groupViewHolder.priceTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_circle, 0);
        }

        return convertView;
    }

    /* Converts a date string from one format into another */
    public static String formatDate(String date, String initDateFormat, String endDateFormat) throws ParseException {
        Date initDate = new SimpleDateFormat(initDateFormat).parse(date);
        SimpleDateFormat formatter = new SimpleDateFormat(endDateFormat);
        return formatter.format(initDate);
    }

    /**
     * Formats date in the named zone. A null date returns null, and a null or blank zone ID falls
     * back to the device's current zone. An ID TimeZone does not recognize makes getTimeZone
     * return GMT.
     */
    public static String formatTimeToString(Date date, String formatters,  String timeZoneId) {
        String dateTime = null;
        if (date == null) return dateTime;
        SimpleDateFormat sdf = new SimpleDateFormat(formatters);
        if (timeZoneId == null || "".equalsIgnoreCase(timeZoneId.trim())) {
            timeZoneId = Calendar.getInstance().getTimeZone().getID();
        }
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        sdf.setTimeZone(timeZone);
        dateTime = sdf.format(date);
        return dateTime;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches a group row's views between binds; stored as the row's tag.
     */
    private static class GroupViewHolder {

        private View lineView;
        private TextView dateTextView;
        private TextView quantityTextView;
        private TextView priceTextView;
    }

    /**
     * Caches a child row's views plus the group position it was last bound to, which onClick uses
     * to find the order.
     */
    private static class ChildViewHolder {

        private int position;
        private TextView quantityTextView;
        private TextView priceTextView;
        private TextView deliveryPriceTextView;
        private TextView taxPriceTextView;
        private TextView tipPriceTextView;
        private TextView addressTextView;
        private ImageView mapImageView;
        private TextView emailReceiptTextView;
        private View lineView;

    }

    /**
     * A null or empty URL starts no load and clears what the ImageView last showed.
     */
    private void loadImage(String imageUrl, ChildViewHolder childViewHolder) {

        // Picasso loads the image asynchronously into the map view; the callback only logs
        // failures.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Log.d("IMAGE URL", "URL: " + imageUrl);
            Picasso.with(mContext)
                    .load(imageUrl)
                    .into(childViewHolder.mapImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            Log.d(TAG, "error loading image");
                        }
                    });
        } else {
            childViewHolder.mapImageView.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View view) {

        // The tag is the ChildViewHolder set in getChildView, and its position selects the order
        // whose hash is sent.
        final ChildViewHolder holder = (ChildViewHolder)view.getTag();

        Log.i(TAG, "holder = " + holder);
        Log.i(TAG, "holder.position = " + holder.position);

        Log.d(TAG, "orderHash = " + mOrderList.get(holder.position).orderHash);

        // The link stays disabled until the request answers, which blocks repeat taps from sending
        // the same receipt again.
        holder.emailReceiptTextView.setEnabled(false);

        mShowLoading();
        // The receipt goes to the signed-in user's email. Both callbacks re-enable the link, hide
        // the loading dialog and show the server's message through PopDialog.
        PurchaseApi.sendEmailReceipt(UserApi.getUser().getEmail(), mOrderList.get(holder.position).orderHash, new PurchaseApi.OnSendEmailReceiptResponse() {
            @Override
            public void success(EmailReceiptResponseModel emailReceiptResponseModel) {
                mHideLoading();
                holder.emailReceiptTextView.setEnabled(true);
                PopDialog.showDialog(mContext, emailReceiptResponseModel.getMessage());
            }

            @Override
            public void failure(FailureModel fail) {
                holder.emailReceiptTextView.setEnabled(true);
                PopDialog.showDialog(mContext, fail.getMessage());
                mHideLoading();
            }
        });
    }
}
