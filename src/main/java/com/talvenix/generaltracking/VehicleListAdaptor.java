/*
 * Feeds VehicleInfo items to a list, draws each as a new VehicleAdapterMainView, and narrows them
 * by vehicle name through its own Filter. The constructor builds the filter at once, and the
 * filter copies the starting items; every later search runs over that copy. publishResults then
 * clears the adapter and adds the matches, which changes the very list passed to the constructor.
 * The copy is what lets a later, broader search bring removed vehicles back.
 */
package com.talvenix.generaltracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.talvenix.generaltracking.Common.VehicleInfo;

import java.util.ArrayList;
import java.util.List;

public class VehicleListAdaptor extends ArrayAdapter<VehicleInfo> {

	private ValueFilter valueFilter;
	private Context context;
	private ArrayList<VehicleInfo> vehicleList;
	private ArrayList<VehicleInfo> vehicleFilterList;
	private LayoutInflater inflater;

	public VehicleListAdaptor(Context context,
			ArrayList<VehicleInfo> vehicleList) {
		super(context, 0, vehicleList);
		this.context = context;
		this.vehicleList = vehicleList;
		this.vehicleFilterList = vehicleList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Called here so the filter takes its copy before any filtering empties vehicleList.
		getFilter();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VehicleInfo vehicleInfo = getItem(position);

		// convertView is not reused; every call builds a fresh row view.
		return new VehicleAdapterMainView(context, vehicleInfo);
	}
	
	@Override
    public Filter getFilter() {
        if (valueFilter==null) {         
        	valueFilter = new ValueFilter<VehicleInfo>(vehicleList);
        }
        return valueFilter;
    } 
	


/**
 * Filter Class
 */  

    private class ValueFilter<T> extends Filter {
         
        private ArrayList<T> sourceObjects = new ArrayList<T>();
        
        
         
        public ValueFilter(List<T> objects) {
            synchronized (this) {
                sourceObjects.addAll(objects);
            }
        }
 
        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            String filterSeq = chars.toString().toLowerCase();
            FilterResults result = new FilterResults();
 
            if(filterSeq!=null && filterSeq.length() > 0) {
                ArrayList<VehicleInfo> filterList = new ArrayList<VehicleInfo>();
                 
                for(int i=0; i<sourceObjects.size(); i++) {
                	VehicleInfo tempVehicle = (VehicleInfo)sourceObjects.get(i);
                	// Case-insensitive substring match on the name: "ab" becomes "AB" and matches
                	// "CAB-12". Each match is copied into a new VehicleInfo.
                	if(tempVehicle.getVehicleName().toUpperCase().contains(filterSeq.toUpperCase())) {
                		VehicleInfo filteredVehicleInfo = new VehicleInfo(tempVehicle.getVehicleID(),tempVehicle.getVehicleName(),tempVehicle.getDate(),tempVehicle.getLatitude(),tempVehicle.getLongitude(),tempVehicle.getImei(),tempVehicle.getVehicleWebID(),tempVehicle.getLocation(),tempVehicle.getMoving(),tempVehicle.getNoDate(),tempVehicle.getCompanyId(),tempVehicle.getTrackNum(),tempVehicle.getExtraInfo()); 
                		filterList.add(filteredVehicleInfo);
                	}
                }
                result.count = filterList.size();
                result.values = filterList;
            } else {
                // An empty search returns the copy itself, restoring every vehicle present at
                // construction time.
                synchronized(this) {
                    result.values = sourceObjects;
                    result.count = sourceObjects.size();
                }
            }
            return result;
        }
 
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	// Filter runs performFiltering on a worker thread and publishResults on the UI thread,
        	// so the adapter's items are changed only here.
        	ArrayList<VehicleInfo> filtered = (ArrayList<VehicleInfo>) results.values;
            notifyDataSetChanged();
            clear();
            int l = filtered.size();
            for(int i=0; i<l; i++)
            {
                add(filtered.get(i));
            }
            notifyDataSetChanged();
        }
    }

}
