/*
 * Shows one row per VirtualHubMessage from the constructor's list, building each row's text and
 * colors in getView. The first inflated row supplies the status text's default colors, which later
 * rows fall back to when a message carries no color of its own. Each bind writes name, signal
 * strength, tags, a combined data/image status line and a status text, then sets the background by
 * whether the message is updating.
 */
package com.melretia.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.melretia.common.VirtualHubMessage;
import com.jalnoria.main.R;

import java.util.ArrayList;

public class VirtualHubDeviceListAdapter extends ArrayAdapter<VirtualHubMessage> {
	private static final String TAG = VirtualHubDeviceListAdapter.class
			.getSimpleName();

	private ColorStateList defaultStatusColors;

	public VirtualHubDeviceListAdapter(
			ArrayList<VirtualHubMessage> hubMessageList, Context context) {
		// Resource id 0 is passed because getView inflates its own layout and never relies on the
		// ArrayAdapter default.
		super(context, 0, hubMessageList);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.virtualhub_listitem_device, null);
			// Captured from a freshly inflated view, before any setTextColor call, so it holds the
			// layout's own colors.
			if (defaultStatusColors == null) {
				defaultStatusColors = ((TextView) view
						.findViewById(R.id.device_status)).getTextColors();
			}
		}

		// The holder is rebuilt on every call from findViewById lookups and stored as the tag; an
		// earlier tag is never read back.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
		viewHolder.deviceRssi = (TextView) view.findViewById(R.id.device_rssi);
		viewHolder.deviceTags = (TextView) view.findViewById(R.id.device_tags);
		viewHolder.deviceDataImageStatus = (TextView) view
				.findViewById(R.id.device_data_image_status);
		viewHolder.deviceStatus = (TextView) view
				.findViewById(R.id.device_status);
		viewHolder.itemBackground = (TableLayout) view
				.findViewById(R.id.item_background);
		view.setTag(viewHolder);

		VirtualHubMessage messageList = getItem(position);
		viewHolder.deviceName.setText(messageList.getDeviceName());
		// Skip tag value for sbb Devices. 
		if( messageList.getDeviceName() != null && messageList.getDeviceName().length() > 0 && messageList.getDeviceName().indexOf("SBB-SB") < 0 ) {
			viewHolder.deviceTags.setText(messageList.getTags());
		}
		else {
			// Clearing matters because the view may be recycled from a row that showed tags; a
			// null or empty name also lands here.
			viewHolder.deviceTags.setText("");
		}
		viewHolder.deviceRssi.setText(messageList.getRssi());
		// Parts are joined as status, then "/" and data, then a space and image status, each only
		// when non-empty. For example, "OK", "12" and "done" give "OK/12 done", while data alone
		// gives "/12".
		String deviceDataImageStatusText = "";
		if (messageList.getDeviceDataStatus() != null && messageList.getDeviceDataStatus().length() > 0) {
			deviceDataImageStatusText = deviceDataImageStatusText
					+ messageList.getDeviceDataStatus();
		}
		if (messageList.getDeviceData() != null && messageList.getDeviceData().length() > 0) {
			deviceDataImageStatusText = deviceDataImageStatusText
					+ "/" + messageList.getDeviceData();
		}
		if (messageList.getDeviceImageStatus() != null && messageList.getDeviceImageStatus().length() > 0) {
			deviceDataImageStatusText = deviceDataImageStatusText + " "
					+ messageList.getDeviceImageStatus();
		}
		viewHolder.deviceDataImageStatus.setText(deviceDataImageStatusText);
		viewHolder.deviceStatus.setText(messageList.getDeviceStatus());
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse. When there
		// is no color, a recycled row is reset to the default colors so it does not keep another
		// message's tint.
		if (messageList.getColor() != null) {
			viewHolder.deviceStatus.setTextColor(Color.parseColor(messageList
					.getColor()));
		} else if (defaultStatusColors != null) {
			viewHolder.deviceStatus.setTextColor(defaultStatusColors);
		}
		// Updating rows get a solid green background; other rows get the selector drawable back,
		// which also undoes the green on a recycled view.
		if (messageList.isUpdating()) {
			viewHolder.itemBackground.setBackgroundColor(Color
					.parseColor("#4CC417"));
		} else {
			viewHolder.itemBackground
					.setBackgroundResource(R.drawable.bluetooth_list_row_selector);
		}
		return view;
	}

	static class ViewHolder {
		TextView deviceName;
		TextView deviceRssi;
		TextView deviceTags;
		TextView deviceDataImageStatus;
		TextView deviceStatus;
		TableLayout itemBackground;
	}
}
