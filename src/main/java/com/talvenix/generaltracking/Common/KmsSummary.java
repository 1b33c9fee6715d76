/*
 * Carries one row of a distance summary: vehicle, driver, mobile number, odometer and today,
 * yesterday and month figures, all kept as strings exactly as given, plus an integer row id. The
 * constructor assigns every field through its setter, so any rule later added to a setter also
 * applies at construction. Nothing is parsed or validated, and null is stored as is.
 */
package com.talvenix.generaltracking.Common;

public class KmsSummary{

	
	private String Vehicle;
	private String Driver;
	private String Mobile;
	private String Odometer;
	private String Today;
	private String Yesterday;
    private String Month;
    /**
     * Integer key for the row; every other field is text.
     */
    private int kmsSummaryId;

    public KmsSummary(int kmsSummaryId, String vehicle, String driver, String mobile, String odometer, String today, String yesterday,
			String month) {
		super();
		setKmsSummaryId(kmsSummaryId);
		setVehicle(vehicle);
		setDriver(driver);
		setMobile(mobile);
		setOdometer(odometer);
		setToday(today);
		setYesterday(yesterday);
		setMonth(month);
	}
	public String getVehicle() {
		return Vehicle;
	}
	public void setVehicle(String vehicle) {
		Vehicle = vehicle;
	}
	public String getDriver() {
		return Driver;
	}
	public void setDriver(String driver) {
		Driver = driver;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getOdometer() {
		return Odometer;
	}
	public void setOdometer(String odometer) {
		Odometer = odometer;
	}
	public String getToday() {
		return Today;
	}
	public void setToday(String today) {
		Today = today;
	}
	public String getYesterday() {
		return Yesterday;
	}
	public void setYesterday(String yesterday) {
		Yesterday = yesterday;
	}
	public String getMonth() {
		return Month;
	}
	public void setMonth(String month) {
		Month = month;
	}
	public int getKmsSummaryId() {
		return kmsSummaryId;
	}
	public void setKmsSummaryId(int kmsSummaryId) {
		this.kmsSummaryId = kmsSummaryId;
	}
}
