/*
 * Plain value holder for one vehicle event record: ten string fields kept exactly as given, plus
 * an int id. Nothing is parsed or checked, so any value, null included, is stored and returned
 * unchanged.
 */
package com.talvenix.generaltracking.Common;

	public class EventInfo {
		private String DateTime;
		private String Event;
		private String NearestLocation;
		private String NearestSite;
		private String Duration;
		private String Remark;
		/**
		 * Latitude and longitude stay as text, with no range or format check.
		 */
		private String Lat;
		/**
		 * A field named Long obscures java.lang.Long inside this class. A bare Long.parseLong(...)
		 * here would resolve to this String field and fail to compile, so the wrapper type must be
		 * written fully qualified.
		 */
		private String Long;
		private String VehicleName;
		private String VehicleWebId;
		
		private int EventInfoId;
		
		/**
		 * Every argument goes through its setter, so the setters are the one place values enter.
		 */
		public EventInfo(int EventInfoId, String DateTime, String Event, String NearestLocation, String NearestSite,
				String Duration, String Remark, String Lat, String Long, String VehicleName, String VehicleWebId) {		
			this.setEventInfoId(EventInfoId);
			this.setDateTime(DateTime);
			this.setEvent(Event);
			this.setNearestLocation(NearestLocation);
			this.setNearestSite(NearestSite);
			this.setDuration(Duration);
			this.setRemark(Remark);
			this.setLat(Lat);
			this.setLong(Long);
			this.setVehicleName(VehicleName);
			this.setVehicleWebId(VehicleWebId);
		}

		public String getDateTime() {
			return DateTime;
		}

		public void setDateTime(String dateTime) {
			DateTime = dateTime;
		}

		public String getEvent() {
			return Event;
		}

		public void setEvent(String event) {
			Event = event;
		}

		public String getNearestLocation() {
			return NearestLocation;
		}

		public void setNearestLocation(String nearestLocation) {
			NearestLocation = nearestLocation;
		}

		public String getNearestSite() {
			return NearestSite;
		}

		public void setNearestSite(String nearestSite) {
			NearestSite = nearestSite;
		}

		public String getDuration() {
			return Duration;
		}

		public void setDuration(String duration) {
			Duration = duration;
		}

		public String getRemark() {
			return Remark;
		}

		public void setRemark(String remark) {
			Remark = remark;
		}

		public int getEventInfoId() {
			return EventInfoId;
		}

		public void setEventInfoId(int eventInfoId) {
			EventInfoId = eventInfoId;
		}

		public String getLat() {
			return Lat;
		}

		public void setLat(String lat) {
			Lat = lat;
		}

		public String getLong() {
			return Long;
		}

		public void setLong(String l) {
			Long = l;
		}

		public String getVehicleName() {
			return VehicleName;
		}

		public void setVehicleName(String vehicleName) {
			VehicleName = vehicleName;
		}

		public String getVehicleWebId() {
			return VehicleWebId;
		}

		public void setVehicleWebId(String vehicleWebId) {
			VehicleWebId = vehicleWebId;
		}
	}
