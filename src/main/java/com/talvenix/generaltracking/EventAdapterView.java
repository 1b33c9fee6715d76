/*
 * Builds a horizontal row of two equal-width bordered cells from an EventInfo. The first cell
 * holds the date-time, with the event on a second line when there is one; the second holds the
 * nearest location. The event id becomes the view id and also picks the style: -1 gives a black
 * row with bold white 14sp text, and any other id gives black 16sp text on the border drawable.
 */
package com.talvenix.generaltracking;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;

import com.talvenix.generaltracking.Common.BorderedTextView;
import com.talvenix.generaltracking.Common.EventInfo;

/**
 * One row of the event table: the date-time and event, then the nearest location. An id of -1
 * marks the header row, styled like the kms summary header.
 */
public class EventAdapterView extends LinearLayout {

	public EventAdapterView(Context context, EventInfo eventInfo) {
		super(context);
		int id = eventInfo.getEventInfoId();
		setId(id);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.vehiclelist_border));
		// For the header row, the black colour replaces the border drawable set just above.
		if (id == -1)
			setBackgroundColor(Color.BLACK);

		String event = eventInfo.getDateTime();
		// With an empty event the cell holds only the date-time, with no trailing blank line.
		if (eventInfo.getEvent().length() > 0)
			event = event + "\n" + eventInfo.getEvent();
		addView(GetTextView(id, event, context));
		addView(GetTextView(id, eventInfo.getNearestLocation(), context));
	}

	private BorderedTextView GetTextView(int id, String value, Context context) {
		BorderedTextView textViewObj = new BorderedTextView(context, id);
		// Zero width with weight 0.5 splits the row's width evenly between the two cells.
		textViewObj.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		textViewObj.setPadding(4, 4, 4, 4);
		if (id == -1) {
			textViewObj.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			textViewObj.setTextColor(Color.WHITE);
			textViewObj.setTextSize(14);
		} else {
			textViewObj.setTextColor(Color.BLACK);
			textViewObj.setTextSize(16);
		}
		textViewObj.setText(value);
		return textViewObj;
	}
}
