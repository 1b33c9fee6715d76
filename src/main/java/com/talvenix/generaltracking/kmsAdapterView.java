/*
 * Builds one horizontal table row for a KmsSummary: a vehicle cell followed by today, yesterday
 * and month cells, each a BorderedTextView. A summary id of -1 marks the header row, which gets a
 * black background and bold white 14sp text with no padding. Other rows get black 18sp text.
 */
package com.talvenix.generaltracking;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.talvenix.generaltracking.Common.BorderedTextView;
import com.talvenix.generaltracking.Common.KmsSummary;

public class kmsAdapterView extends LinearLayout
	{
	
		
		public kmsAdapterView(Context context, KmsSummary kmsSummary) {
			super(context);
			// The row's view id is the summary id, so the header row gets -1, the value of
			// View.NO_ID.
			this.setId(kmsSummary.getKmsSummaryId());
			setOrientation(LinearLayout.HORIZONTAL);
			
			setPadding(0, 0, 0, 0);
			setBackgroundDrawable(getResources().getDrawable(R.drawable.vehiclelist_border));
			
			LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			Params.setMargins(1, 0, 1, 0);
			
			LinearLayout masterlayout = new LinearLayout(context);
			masterlayout.setOrientation(LinearLayout.HORIZONTAL);
			
			//if header
			if(kmsSummary.getKmsSummaryId() == -1){
				masterlayout.setBackgroundColor(Color.BLACK);
			}
			
			//vehicle
			int summaryId = kmsSummary.getKmsSummaryId();
			BorderedTextView textVehicle = GetTextView(summaryId, kmsSummary.getVehicle(), context, false);
			masterlayout.addView(textVehicle);
			
			//col1
			BorderedTextView textToday = GetTextView(summaryId, kmsSummary.getToday(), context, true);
			masterlayout.addView(textToday);
			
			//col2
			BorderedTextView textYesterday = GetTextView(summaryId, kmsSummary.getYesterday(), context, true);
			masterlayout.addView(textYesterday);
			
			//col3
			BorderedTextView textMonth = GetTextView(summaryId, kmsSummary.getMonth(), context, true);
			masterlayout.addView(textMonth);
			
			addView(masterlayout, Params);
		}
		
		private BorderedTextView GetTextView(int id, String value, Context context, boolean alignCentre){
			// Weights split the leftover width. The vehicle cell has 0.2 and each centred cell
			// 0.4, for a total of 1.4, so the vehicle cell gets 1/7 of the spare space and each
			// number cell gets 2/7.
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f);
			BorderedTextView textViewObj = new BorderedTextView(context, id);
			textViewObj.setTextSize(18);
			textViewObj.setPadding(2, 4, 2, 4);
			
			if (alignCentre){
				textViewObj.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				textParams = new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
			}
			
			textViewObj.setLayoutParams(textParams);
			
			if (id == -1) { //header background and padding
				textViewObj.setPadding(0, 0, 0, 0); //remove padding for center alignment of header
				textViewObj.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				textViewObj.setTextColor(Color.WHITE);
				// setTextSize takes sp units here, so header text is smaller than the 18sp set
				// above.
				textViewObj.setTextSize(14);
				
			}
			else
				textViewObj.setTextColor(Color.BLACK);
			
			textViewObj.setText(value);
			
			return textViewObj;
		}
	}
