/*
 * Builds rows for a list of past orders, showing status, order number, and a line with amount and
 * date, and passes row taps on as the tapped Order. One instance is the click listener for every
 * row. getView stores the Order in the orderRow view's tag, and onClick reads it back from there.
 * Holders are kept in the row's tag so reused rows skip the view lookups.
 */
package com.melretia.viewgeneratorretailer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.modelretailer.order.Order;
import com.melretia.utility.TextViewUtils;
import com.prinerex.FontUtils;

public class RetailersPreviousOrderRowView implements View.OnClickListener {

    PreviousOrderClickListener previousOrderClickListener;
    private Context context ;
    private Typeface medium;
    private Typeface regular;
    public RetailersPreviousOrderRowView(Context context, PreviousOrderClickListener previousOrderClickListener) {
        this.context = context;
        this.previousOrderClickListener = previousOrderClickListener;
        medium = FontUtils.getFont(context, "Roboto_Medium.ttf"); // set medium font
        regular = FontUtils.getFont(context, "Roboto_Regular.ttf"); // set regular font
    }

    public interface PreviousOrderClickListener {
        void onPreviousOrderClickListener(Order order);
    }

    public synchronized View getView(LayoutInflater layoutInflater, View convertView, ViewGroup parent, Order order) {
        OrderViewHolder holder = null;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.row_retailers_not_peding_previous_order_item, parent, false);
            holder = new OrderViewHolder(convertView);
            convertView.setTag(holder);
            // The holder is stored twice, once as the plain tag and once under the R.id.orderRow
            // key. The reuse branch reads only the keyed one.
            convertView.setTag(R.id.orderRow,holder);
        } else {
            // If a reused row was inflated somewhere else without the keyed tag, this returns
            // null, and binding an order would then fail.
            holder = (OrderViewHolder) convertView.getTag(R.id.orderRow);
        }

        if (order != null) {
            // The Order goes on the inner orderRow view, not on convertView, so it does not
            // replace the holder tags, and onClick finds it on the view that was clicked.
            holder.orderRow.setTag(order);
            holder.orderRow.setOnClickListener(this);
            TextViewUtils.setText(holder.txtOrderStatus,order.getStatus());
            TextViewUtils.setText(holder.txtOrderNumber,context.getResources().getString(R.string.retailers_previous_order_number),order.getOrderNumber());
            int amount = order.getAmount();
            String date = order.getFormatedOrderDate();
            // A null or empty date becomes "" so the formatted line does not print "null".
            if (TextUtils.isEmpty(date)){
                date="";
            }
            // The format string takes three arguments in order: the rupee_symbol string, the
            // amount as text, and the date. For example, 450 with an empty date fills the date
            // slot with nothing.
            holder.txtOrderAmountAndDate.setText(String.format
                    (context.getResources().getString(R.string.retailers_previous_order_amount_date)
                    , context.getResources().getString(R.string.rupee_symbol)
                    ,String.valueOf(amount),date));
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {

        // The id check limits handling to the orderRow view this instance is registered on. The
        // tag check skips views that have no Order attached.
        if (v.getTag() != null && v.getId() == R.id.orderRow) {
            Order product = (Order) v.getTag();
            if (product != null && previousOrderClickListener != null) {
                previousOrderClickListener.onPreviousOrderClickListener(product);
            }
        }
    }

    private class OrderViewHolder {
        private TextView txtOrderStatus;
        private TextView txtOrderNumber;
        private TextView txtOrderAmountAndDate;

        private LinearLayout orderRow;

        /**
         * Each child view is looked up once per inflated row. Status and the amount-and-date line
         * use the regular font, and the order number uses medium.
         */
        public OrderViewHolder(View view) {
            txtOrderStatus = (TextView) view.findViewById(R.id.txtOrderStatus);
            txtOrderStatus.setTypeface(regular);
            txtOrderNumber = (TextView) view.findViewById(R.id.txtOrderNumber);
            txtOrderNumber.setTypeface(medium);

            txtOrderAmountAndDate = (TextView) view.findViewById(R.id.txtOrderAmountAndDate);
            txtOrderAmountAndDate.setTypeface(regular);

            orderRow = (LinearLayout) view.findViewById(R.id.orderRow);
        }
    }
}
