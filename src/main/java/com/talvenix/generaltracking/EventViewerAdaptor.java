/*
 * Adapts a list of EventInfo rows to a ListView and wraps each row in a new EventAdapterView. The
 * constructor keeps the list it is given, without copying it, so clearData also empties the
 * caller's list.
 */
package com.talvenix.generaltracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talvenix.generaltracking.Common.EventInfo;

import java.util.ArrayList;

public class EventViewerAdaptor extends BaseAdapter {
 
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<EventInfo> eventInfoList;
 
	public EventViewerAdaptor(Context context, ArrayList<EventInfo> eventInfoList) {
		this.context=context;
		this.eventInfoList=eventInfoList;
		this.inflater = (LayoutInflater) (context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void clearData(){
		this.eventInfoList.clear();
	}
	
	@Override
	public int getCount() {
		return eventInfoList.size();
	}
 
	@Override
	public Object getItem(int position) {
		return eventInfoList.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}
 
	/**
	 * A new view is built on every call, and convertView is never reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EventInfo eventInfo=eventInfoList.get(position);
		EventAdapterView eview=new EventAdapterView(context, eventInfo);
		return eview;
	}
}
