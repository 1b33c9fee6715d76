/*
 * Stores users and messages in a local SQLite database named GPSMessages through Android's
 * SQLiteOpenHelper. Messages are written with their date as CustomMessage.getDate() text and read
 * back by parsing that text with new Date(String), so both sides must agree on the format. Each
 * method opens the database itself. The insert methods close it afterwards, while the query and
 * delete methods leave it open. Raising DATABASE_VERSION makes onUpgrade wipe both tables.
 */
package com.talvenix.generaltracking.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

public class DatabaseHandler extends SQLiteOpenHelper{

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;
 
    // Database Name
    private static final String DATABASE_NAME = "GPSMessages";
 
	/**
	 * Neither table has a unique constraint; addUser avoids duplicate names by looking the name up
	 * first.
	 */
	private String CREATE_User_TABLE = "CREATE TABLE Users " + "(id INTEGER PRIMARY KEY AUTOINCREMENT, userName TEXT)"; 
	private String CREATE_Message_TABLE = "CREATE TABLE Messages " + "(id INTEGER PRIMARY KEY AUTOINCREMENT, messageText TEXT, messageDate TEXT, latitude TEXT, longitude TEXT)";
    
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_User_TABLE);
        db.execSQL(CREATE_Message_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + "Messages");
        // Together with the drop above, any upgrade recreates both tables empty, so stored users
        // and messages are lost.
        db.execSQL("DROP TABLE IF EXISTS " + "Users");
 
        // Create tables again
        onCreate(db);
    }
    
	public void addUser(String userName)
	{
		// AUTOINCREMENT ids start at 1, so 0 from getUserId means the name is not stored yet.
		if((getUserId(userName)) == 0)
		{
			SQLiteDatabase db = this.getWritableDatabase();
	 
	        ContentValues values = new ContentValues();
	        values.put("userName", userName);
	 
	        // Inserting Row
	        db.insert("Users", null, values);
	        db.close(); // Closing database connection
		}
	}
	
	public int getUserId(String userName)
	{		
		SQLiteDatabase db = this.getReadableDatabase();
		int userId = 0;
		Cursor cursor =db.query("Users", new String[] {"id"}, "userName=?", new String[] {userName  }, null, null, null, null ) ;
		
		// Only the first matching row is read; userId stays 0 when nothing matches.
		if (cursor != null && cursor.moveToFirst()){
			userId = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		return userId;
	}
	
    public ArrayList<CustomMessage> getMessage() {
    	
    	SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<CustomMessage> messages = new ArrayList<CustomMessage>();

    	// No orderBy is given, so SQLite chooses the row order; getMessageWithoutId below asks for
    	// id order.
    	Cursor cursor = db.query("Messages", new String[] { "id", "messageText", "messageDate", "latitude", "longitude"}, null, null, null, null, null, null);
    	
    	if (cursor != null && cursor.moveToFirst()){
    		do {
    			// The stored date text is parsed by new Date(String); an empty stored date throws
    			// IllegalArgumentException.
    			CustomMessage message = new CustomMessage(cursor.getString(1), new Date(cursor.getString(2)), Integer.parseInt(cursor.getString(0)), cursor.getString(3), cursor.getString(4));
    			messages.add(message);
    		} while(cursor.moveToNext());
    	}
    	cursor.close();
        return messages;    	
    }
    
    public ArrayList<CustomMessage> getMessageWithoutId() {
    	
    	SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<CustomMessage> messages = new ArrayList<CustomMessage>();

    	// Ordered by id ascending, so the oldest inserted row comes first; rows still carry their
    	// id.
    	Cursor cursor = db.query("Messages", new String[] { "id", "messageText", "messageDate", "latitude", "longitude" }, null, null, null, null, "id", null);
    	
    	if (cursor != null && cursor.moveToFirst()){
    		do {
    			CustomMessage message = new CustomMessage(cursor.getString(1), new Date(cursor.getString(2)), Integer.parseInt(cursor.getString(0)), cursor.getString(3), cursor.getString(4));
    			messages.add(message);
    		} while(cursor.moveToNext());
    	}
    	cursor.close();
        return messages;    	
    }


	public void addMessage(CustomMessage message)
	{
		SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        // The message id is not written; SQLite assigns the next AUTOINCREMENT id.
        values.put("messageText", message.getMessage());
        values.put("messageDate", message.getDate());
        values.put("latitude", message.getLatitude());
        values.put("longitude", message.getLongitude());
 
        // Inserting Row
        db.insert("Messages", null, values);
        db.close(); // Closing database connection
	}
	
	public int getMessagesCount() {
		// Counts by fetching every row and reading the cursor's row count.
		String countQuery = "SELECT  * FROM Messages";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		 
        // return count
		int messageCount = cursor.getCount();
		cursor.close();
        return messageCount;
	}

	// Deleting the oldest messages
	public void deleteMessages(int messageToDelete) {
		 if(messageToDelete > 0){
		
			SQLiteDatabase db = this.getWritableDatabase();
			try
			 {
			    // Removes the messageToDelete rows with the smallest ids, which are the oldest.
			    // With ids 5 to 10 and messageToDelete 3, rows 5, 6 and 7 go; a value above the
			    // row count removes them all.
			    Cursor cursor = db.rawQuery("Delete from Messages where id in (select id from Messages order by id limit " + Integer.toString(messageToDelete) + " )", null);
			    
			    // rawQuery runs its statement only once the cursor is stepped, so moveToFirst is
			    // what actually performs the delete.
			    if (cursor != null) {cursor.moveToFirst(); cursor.close();}
			 }
			catch(Exception ex)
			 {
			    ex.printStackTrace();
			 }
		 }
	}
	
	public void deleteAllMessagesForCurrentUser(Context context) {
		 
		SQLiteDatabase db = this.getWritableDatabase();
		try
		 {
		    // Deletes every message row, whichever user stored it; moveToFirst below again makes
		    // the statement run.
		    Cursor cursor = db.rawQuery("Delete from Messages", null);
		    
		    if (cursor != null) {cursor.moveToFirst(); cursor.close();}
		 }
		catch(Exception ex)
		 {
		    ex.printStackTrace();
		 }
	}
	
	public void dropMessageTableAndRecreate(){
		SQLiteDatabase db = this.getWritableDatabase();
		try
		 {	
			// Dropping the table also drops its AUTOINCREMENT counter, so new ids start from 1
			// again, unlike when rows are deleted.
			db.execSQL("DROP TABLE IF EXISTS " + "Messages");
			db.execSQL(CREATE_Message_TABLE);
		 }
		catch(Exception ex)
		 {
		    ex.printStackTrace();
		 }
	}
}
