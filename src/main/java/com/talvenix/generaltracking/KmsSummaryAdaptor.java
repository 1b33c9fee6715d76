/*
 * Adapts a list of kilometre summaries to a ListView, building a new row view for each position
 * from the item at that index.
 */
package com.talvenix.generaltracking;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talvenix.generaltracking.Common.KmsSummary;

import java.util.ArrayList;

public class KmsSummaryAdaptor extends BaseAdapter{
	
	private Context context;
	/**
	 * Held by reference, so clearData also empties the list the caller passed in.
	 */
	private ArrayList<KmsSummary> kmsSummaryList;
	
	public KmsSummaryAdaptor(Context context, ArrayList<KmsSummary> kmsSummaryList) {
		this.context=context;
		this.kmsSummaryList = kmsSummaryList;
	}
	
	public void clearData() {
		kmsSummaryList.clear();
	}

	@Override
	public int getCount() {
		return kmsSummaryList.size();
	}

	@Override
	public Object getItem(int position) {
		return kmsSummaryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	/**
	 * convertView is never reused; every call creates a fresh row view for the item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//Get the summary at the current position
		KmsSummary kmsSummary= kmsSummaryList.get(position);
		
		//Build the row view for this summary
		View v= new kmsAdapterView(context,kmsSummary);
		return v;
	}

}
