/*
 * Shows vehicles in an expandable list and filters them by name; each vehicle is one group with a
 * single child, and that child holds the expanded view. vehicleFilterList keeps the full list the
 * constructor received, while vehicleList is what the list displays. ValueFilter replaces
 * vehicleList with each result and calls notifyDataSetChanged. Matching is a case-insensitive
 * substring test on the vehicle name, and a null or empty constraint restores the full list.
 */
package com.talvenix.generaltracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;

import com.talvenix.generaltracking.Common.VehicleInfo;

import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter  {

	

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<VehicleInfo> vehicleList;
	/**
	 * Starts as the same list object as vehicleList and is never reassigned, so every filter pass
	 * searches the full set.
	 */
	private ArrayList<VehicleInfo> vehicleFilterList;
	private ValueFilter valueFilter;
	
	public ExpandableListAdapter(Context context,ArrayList<VehicleInfo> vehicleList) {
		this.context=context;
		this.vehicleList=vehicleList;
		this.vehicleFilterList=vehicleList;
		this.inflater = (LayoutInflater) (context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Creates the filter up front; later getFilter calls return this same instance.
		getFilter();
	}
	
	public void clearData(){
		// Until a filter result is published, vehicleList is the same object as vehicleFilterList,
		// so clearing it also empties the list that filtering searches.
		this.vehicleList.clear();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		final VehicleInfo vehicleInfo=vehicleList.get(groupPosition);
		// getChildrenCount is 1, so position 0 is the one normally asked for, and it gives 1; only
		// position 1 gives the vehicle id.
		switch(childPosititon)
		{
		case 0:
			return 1;
		case 1:
			return vehicleInfo.getVehicleID();
		default:
			return 1;
		}
		
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// childPosition and convertView are not used; the single child always shows the whole
		// vehicle of its group.
		final VehicleInfo vehicleInfo=vehicleList.get(groupPosition);
		VehicleAdapterExpandedView childView=new VehicleAdapterExpandedView(context,vehicleInfo);
		return childView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return vehicleList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return vehicleList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final VehicleInfo vehicleInfo=(VehicleInfo)getGroup(groupPosition);
		VehicleAdapterMainView groupView=new VehicleAdapterMainView(context,vehicleInfo);
		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public Filter getFilter() {
	     if(valueFilter==null) {
	     
	        valueFilter=new ValueFilter();
	     }
	     
	     return valueFilter;
	}
	 
 /*Our Custom Filter Class.*/
	private class ValueFilter extends Filter {
	 
	    	//Invoked in a worker thread to filter the data according to the constraint.
	    	@Override
		    protected FilterResults performFiltering(CharSequence constraint) 
		    {
		        FilterResults results=new FilterResults();
		        
		        if(constraint!=null && constraint.length()>0) 
		        { 
		            ArrayList<VehicleInfo> filterList=new ArrayList<VehicleInfo>();
		            
			        for(int i=0;i<vehicleFilterList.size();i++)
		            {
				        VehicleInfo tempVehicle=vehicleFilterList.get(i);
			            // Both sides are upper-cased first, so the constraint "ab" matches "Cab
			            // 1".
			            if(tempVehicle.getVehicleName().toUpperCase().contains(constraint.toString().toUpperCase()))
			            {
			         	  // Each match is a new VehicleInfo built from every getter, so the result
			         	  // list holds no objects from vehicleFilterList.
			         	  VehicleInfo filteredVehicleInfo=new VehicleInfo(tempVehicle.getVehicleID(), tempVehicle.getVehicleName(),tempVehicle.getDate(),tempVehicle.getLatitude(),tempVehicle.getLongitude(), tempVehicle.getImei() , tempVehicle.getVehicleWebID() ,tempVehicle.getLocation(), tempVehicle.getMoving(), tempVehicle.getNoDate(), tempVehicle.getCompanyId(), tempVehicle.getTrackNum() , tempVehicle.getExtraInfo());
			         	  
			         	  filterList.add(filteredVehicleInfo);
			           }
		            }
			         
			         results.count=filterList.size();
			         results.values=filterList;
		      } 
		      else 
		      {
		         results.count=vehicleFilterList.size();
		         // Returns the full list itself, not a copy, so after an empty constraint
		         // vehicleList and vehicleFilterList are the same object again.
		         results.values=vehicleFilterList;
		      }
		      return results;
	    }
	 
	
	    	//Invoked in the UI thread to publish the filtering results in the user interface.
	    	@SuppressWarnings("unchecked")
		    @Override
		    protected void publishResults(CharSequence constraint, FilterResults results) 
		    {	 
	           // results.values is never null here, because both branches of performFiltering set
	           // it.
	           vehicleList=(ArrayList<VehicleInfo>) results.values;
	           notifyDataSetChanged();
	        }
	        
	    }

}
