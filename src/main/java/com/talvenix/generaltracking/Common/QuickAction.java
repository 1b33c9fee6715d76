/*
 * Builds a white dropdown whose content is one vertical LinearLayout, and turns each added
 * ActionItem into a TextView row with its icon at the left. A tap on a row hands the popup, the
 * row's position and the item's action id to the registered listener, then dismisses the popup.
 * The vehicle set through setVehicleInfo stays on the popup, so the listener can read it back from
 * the source it is given.
 */
package com.talvenix.generaltracking.Common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup listing action items (icon and title) under a tapped row. A tap on an item reports it to
 * the OnActionItemClickListener, then closes the popup. It also holds the tapped vehicle.
 */
public class QuickAction extends PopupWindow {

	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context context;
	private LinearLayout track;
	private OnActionItemClickListener listener;
	private VehicleInfo vehicleInfo;

	/**
	 * Wrap-content width and height size the popup to its widest row and its row count.
	 * Outside-touchable and focusable are both turned on.
	 */
	public QuickAction(Context context) {
		super(context);
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(LinearLayout.VERTICAL);
		track.setBackgroundColor(Color.WHITE);
		setContentView(track);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void addActionItem(final ActionItem action) {
		// The position is the child count before this row is added, so rows are numbered 0, 1, 2
		// in the order addActionItem is called. The click handler captures that number.
		final int pos = track.getChildCount();
		TextView item = new TextView(context);
		item.setText(action.getTitle());
		item.setTextColor(Color.BLACK);
		item.setTextSize(16);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(10, 10, 20, 10);
		item.setCompoundDrawablePadding(10);
		item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a listener set after the items were
				// added still gets the taps. With no listener set, a tap only closes the popup.
				if (listener != null)
					listener.onItemClick(QuickAction.this, pos, action.getActionId());
				dismiss();
			}
		});
		track.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens the popup as a dropdown anchored to the given view.
	 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public void setVehicleInfo(VehicleInfo vehicleInfo) {
		this.vehicleInfo = vehicleInfo;
	}

	public VehicleInfo getVehicleInfo() {
		return vehicleInfo;
	}
}
