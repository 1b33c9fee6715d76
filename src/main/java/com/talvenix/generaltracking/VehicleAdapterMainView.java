/*
 * Builds the collapsed vehicle list row on a light green panel. The top line holds a status dot,
 * the bold vehicle name and the date in parentheses. Below it are optional lines for location and
 * extra info. Each text line is added only when its value is present and is neither empty nor the
 * text "null". The dot colour depends on the moving and no-date flags.
 */
package com.talvenix.generaltracking;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvenix.generaltracking.Common.VehicleInfo;

// This class is used to draw the vehicle list item
public class VehicleAdapterMainView extends LinearLayout {

	public VehicleAdapterMainView(Context context, VehicleInfo vehicleInfo) {
		super(context);
		setId(vehicleInfo.getVehicleID());
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setPadding(0, 0, 0, 0);
		this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.vehiclelist_border));

		// One params object serves both masterlayout and PanelV, so editing it affects both.
		LayoutParams ParamsForLinearLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LinearLayout masterlayout = new LinearLayout(context);

		masterlayout.setOrientation(LinearLayout.HORIZONTAL);
		masterlayout.setLayoutParams(ParamsForLinearLayout);
		masterlayout.setBackgroundColor(Color.parseColor("#e0f7ef"));
		
		LinearLayout PanelV = new LinearLayout(context);
		PanelV.setOrientation(LinearLayout.VERTICAL);
		PanelV.setGravity(Gravity.BOTTOM);
		// This setting is overridden later, when PanelV is added with ParamsForPanelV, because
		// addView with params replaces the child's params.
		PanelV.setLayoutParams(ParamsForLinearLayout);

		LinearLayout.LayoutParams messageParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		messageParam.setMargins(50, 0, 0, 0);
		
		
		LinearLayout PanelMainMessage = new LinearLayout(context);
		PanelMainMessage.setOrientation(LinearLayout.HORIZONTAL);
		PanelMainMessage.setGravity(Gravity.BOTTOM);
		
		// The dot is 30x30 raw pixels with a 2 px margin on each side.
		LinearLayout.LayoutParams imageParms = new LinearLayout.LayoutParams(30, 30);
		imageParms.setMargins(2, 2, 2, 2);
		// The moving flag is checked first. For example, moving=1 gives green whatever noDate is;
		// moving=0 with noDate=1 gives red; both flags 0 gives yellow.
		if (vehicleInfo.getMoving() == 1) {
			ImageView statusImage = new ImageView(context);
			statusImage.setImageDrawable(this.getResources().getDrawable(R.drawable.greendot));
			statusImage.setLayoutParams(imageParms);
			PanelMainMessage.addView(statusImage);
		} else {
			ImageView statusImage = new ImageView(context);
			if (vehicleInfo.getNoDate() == 1) {
				statusImage.setImageDrawable(this.getResources().getDrawable(R.drawable.reddot));
			} else {
				statusImage.setImageDrawable(this.getResources().getDrawable(R.drawable.yellowdot));
			}

			statusImage.setLayoutParams(imageParms);
			PanelMainMessage.addView(statusImage);
		}

		TextView textVehicleName = new TextView(context);
		textVehicleName.setTextSize(15);
		textVehicleName.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		textVehicleName.setTextColor(Color.BLACK);
		textVehicleName.setText(vehicleInfo.getVehicleName());

		PanelMainMessage.addView(textVehicleName);

		final TextView textdate = new TextView(context);
		textdate.setTextSize(14);
		textdate.setTextColor(Color.BLACK);
		// The date is shown wrapped in parentheses, so a date value X appears as " (X)". A null
		// date would show as " (null)", because string concatenation turns null into that text.
		textdate.setText(" (" + vehicleInfo.getDate() + ")");

		PanelMainMessage.addView(textdate);

		
		
		PanelV.addView(PanelMainMessage);
		
		
		LayoutParams ParamsForMessage = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// The null check comes first so equals is never called on null. The literal "null" string
		// is treated the same as a missing value.
		if (vehicleInfo.getLocation() != null && !vehicleInfo.getLocation().equals("")
				&& !vehicleInfo.getLocation().equals("null")) {
			TextView textLocation = new TextView(context);
			// Multi-line is allowed so that long locations wrap instead of being cut off.
			textLocation.setSingleLine(false);
			textLocation.setTextSize(14);
			textLocation.setLayoutParams(ParamsForMessage);
			textLocation.setTextColor(Color.BLACK);

			textLocation.setText(vehicleInfo.getLocation());
			PanelV.addView(textLocation);
		}

		// This uses the same presence rule as location, so a row can end with zero, one or two
		// lines below the name.
		if (vehicleInfo.getExtraInfo() != null && !vehicleInfo.getExtraInfo().equals("")
				&& !vehicleInfo.getExtraInfo().equals("null")) {
			TextView textExtraInfo = new TextView(context);
			textExtraInfo.setSingleLine(false);
			textExtraInfo.setTextSize(14);
			textExtraInfo.setLayoutParams(ParamsForMessage);
			textExtraInfo.setTextColor(Color.BLACK);
			textExtraInfo.setText(vehicleInfo.getExtraInfo());
			PanelV.addView(textExtraInfo);
		}

		
		LayoutParams ParamsForPanelV = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The 10 px left margin keeps the text column off the panel's left edge.
		ParamsForPanelV.setMargins(10, 0, 0, 0);
		masterlayout.addView(PanelV,ParamsForPanelV);
		
		this.addView(masterlayout, ParamsForLinearLayout);
	}
}
