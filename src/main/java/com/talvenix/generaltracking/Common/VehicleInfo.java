/*
 * Holds one vehicle's reported position and status: name, ids, IMEI, coordinates and date as
 * strings, location text, integer Moving, NoDate and CompanyId values, a track number and extra
 * info. The constructor fills every field except mainMessage and subMessage through their setters,
 * so those two stay null until set separately. GetTime is a static formatter that splits a count
 * of seconds into days, hours, minutes and seconds.
 */
package com.talvenix.generaltracking.Common;

import java.util.concurrent.TimeUnit;

public class VehicleInfo{
	
	
	private int vehicleID;
	private String vehicleName;
	private String latitude;
	private String longitude;
	private String date;

	private String vehicleWebID;
	private String Imei;
    private String Location;
    private int Moving;
	private String mainMessage;
	private String subMessage;
    private int NoDate;
    private int CompanyId;
    private String TrackNum;
    private String ExtraInfo;

	
	
	/**
	 * Arguments come in a different order from the fields: date precedes latitude and longitude,
	 * and Imei precedes vehicleWebID.
	 */
	public VehicleInfo(int vehicleID, String vehicleName, String date,
			String latitude, String longitude, String Imei, String vehicleWebID, String Location, int Moving,int NoDate,int CompanyId
                    ,String TrackNum,String ExtraInfo) {
		super();
		this.setVehicleID(vehicleID);
		this.setVehicleName(vehicleName);
		this.setDate(date);
		this.setLatitude(latitude);
		this.setLongitude(longitude);
		this.setImei(Imei);
		this.setVehicleWebID(vehicleWebID);
        this.setLocation(Location);
        this.setMoving(Moving);
        this.setNoDate(NoDate);
        this.setCompanyId(CompanyId);
        this.setTrackNum(TrackNum);
        this.setExtraInfo(ExtraInfo);

	}
	
	
	public void setImei(String imei) {
		Imei = imei;
	}

	public String getImei() {
		return Imei;
	}

	public void setVehicleID(int vehicleID) {
		this.vehicleID = vehicleID;
	}
	public int getVehicleID() {
		return vehicleID;
	}
	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}
	public String getVehicleName() {
		return vehicleName;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLongitude() {
		return longitude;
	}

	public void setMainMessage(String mainMessage) {
		this.mainMessage = mainMessage;
	}
	public String getMainMessage() {
		return mainMessage;
	}

	public void setSubMessage(String subMessage) {
		this.subMessage = subMessage;
	}

	public String getSubMessage() {
		return subMessage;
	}

	/**
	 * Always returns "0:0:0".
	 */
	public String getIdleTime() {
		return GetTime(0,true);
	}
	
	/**
	 * Each unit is the total in that unit minus what the larger units already took, so every part
	 * is a remainder. For example, 90061 seconds gives day 1, hours 25-24=1, minutes
	 * 1501-1440-60=1 and seconds 1, formatted as "1d   1:1:1". Parts are not zero-padded, so 3725
	 * seconds gives "1:2:5".
	 */
	public static String GetTime(long seconds,boolean showSeconds)
	{
		int day = (int)TimeUnit.SECONDS.toDays(seconds);
		long hours = TimeUnit.SECONDS.toHours(seconds) -
						TimeUnit.DAYS.toHours(day);
		long minute = TimeUnit.SECONDS.toMinutes(seconds) - 
						TimeUnit.DAYS.toMinutes(day) -
						TimeUnit.HOURS.toMinutes(hours);
		long second = TimeUnit.SECONDS.toSeconds(seconds) - 
						TimeUnit.DAYS.toSeconds(day) -
						TimeUnit.HOURS.toSeconds(hours) - 
						TimeUnit.MINUTES.toSeconds(minute);
		
		String time;
		
		// The day part appears only when at least one whole day is present. showSeconds decides
		// only whether the last field is printed, so with false, 3725 seconds gives "1:2".
		if(day!=0){
			if(showSeconds)
				time = String.format("%dd   %d:%d:%d", day,hours,minute,second);
			else
				time = String.format("%dd   %d:%d", day,hours,minute);
		}
		else{
			if(showSeconds)
				time = String.format("%d:%d:%d", hours,minute,second);
			else
				time = String.format("%d:%d", hours,minute);
		}
		
		
		return time.trim();
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}


	public String getVehicleWebID() {
		return vehicleWebID;
	}


	public void setVehicleWebID(String vehicleWebID) {
		this.vehicleWebID = vehicleWebID;
	}


    public String getLocation() {
        return Location;
    }


    public void setLocation(String location) {
        Location = location;
    }


    public int getMoving() {
        return Moving;
    }


    public void setMoving(int moving) {
        Moving = moving;
    }


    public int getNoDate() {
        return NoDate;
    }


    public void setNoDate(int noDate) {
        NoDate = noDate;
    }


    public int getCompanyId() {
        return CompanyId;
    }


    public void setCompanyId(int companyId) {
        CompanyId = companyId;
    }


    public String getTrackNum() {
        return TrackNum;
    }


    public void setTrackNum(String trackNum) {
        TrackNum = trackNum;
    }


    public String getExtraInfo() {
        return ExtraInfo;
    }


    public void setExtraInfo(String extraInfo) {
        ExtraInfo = extraInfo;
    }
}
