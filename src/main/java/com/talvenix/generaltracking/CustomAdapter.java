/*
 * Backs a ListView with the caller's own list of CustomMessage. clearData empties that same list
 * without notifying observers, so the list view refreshes only when notifyDataSetChanged is
 * called.
 */
package com.talvenix.generaltracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvenix.generaltracking.Common.CustomMessage;

import java.util.ArrayList;

/**
 * Lists messages: each row shows the message text over its date.
 */
public class CustomAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CustomMessage> messageList;

	public CustomAdapter(Context context, ArrayList<CustomMessage> messageList) {
		this.context = context;
		this.messageList = messageList;
	}

	public void clearData() {
		messageList.clear();
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when items are removed or cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomMessage message = messageList.get(position);
		// A new two-line row is inflated on every call and convertView is ignored, so rows are
		// never recycled.
		View v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) v.findViewById(android.R.id.text1)).setText(message.getMessage());
		((TextView) v.findViewById(android.R.id.text2)).setText(message.getDate());
		return v;
	}
}
