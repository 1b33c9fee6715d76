/*
 * Holds one message text with its time, latitude and longitude strings and a numeric id. The time
 * is kept as a Date but only handed out as formatted text, which DatabaseHandler stores and later
 * parses back into a Date.
 */
package com.talvenix.generaltracking.Common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomMessage {
	private String messageString;
	private Date date;
	private String latitude;
	private String longitude;
	private int messageID;
	
	public CustomMessage(String message, Date date, String latitude, String longitude) {
		// messageID is not set here, so it stays 0.
		this.messageString = message;
		this.date = date;
		this.setLatitude(latitude);
		this.setLongitude(longitude);
	}	
	
	public CustomMessage(String message, Date date, int messageId, String latitude, String longitude) {
		this.messageString = message;
		this.date = date;
		this.messageID = messageId;
		this.setLatitude(latitude);
		this.setLongitude(longitude);
	}
	
	public String getMessage()
	{
		return this.messageString;
	}
	
	public void setMessage(String message)
	{
		this.messageString = message;
	}
	
	/**
	 * Returns "" when date is null. The text carries AM/PM and English month names, so
	 * new Date(String) reads it back in any default locale.
	 */
	public String getDate()
	{
		String dateString = "";
		if(this.date != null) {
			SimpleDateFormat sdf= new SimpleDateFormat("dd-MMM-yy hh:mm:ss a", java.util.Locale.US);
			dateString= sdf.format(this.date);
		}
		return dateString;
	}
	
	public void setDate(Date date)
	{
		this.date = date;
	}

	public int getMessageID() {
		return messageID;
	}

	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}
	
    public CustomMessage clone(CustomMessage msg){
        // Copies msg, not this, by formatting its date and parsing it back, so milliseconds are
        // dropped. A null date becomes "", and new Date("") throws IllegalArgumentException.
        CustomMessage message = new CustomMessage( 
        							msg.getMessage(), 
        							new Date(msg.getDate()),
        							msg.getMessageID(),
        							msg.getLatitude(),
        							msg.getLongitude()); 
        return message;
    }

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}	
	
}
