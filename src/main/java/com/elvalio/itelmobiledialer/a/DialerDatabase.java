package com.elvalio.itelmobiledialer.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public final class DialerDatabase
{

    private Context context;
    private static DialerDatabase instance;

    /** uri to call log table */
    public static final Uri LOG_URI = Uri.parse("sqlite://com.elvalio.itelmobiledialer/log");
    /** uri to sms log table */
    public static final Uri SMS_LOG_URI = Uri.parse("sqlite://com.elvalio.itelmobiledialer/sms_log");
    /** uri to subscribers table */
    public static final Uri SUBSCRIBER_URI = Uri.parse("sqlite://com.elvalio.itelmobiledialer/subscriber");
    /** uri to messages table */
    public static final Uri MESSAGES_URI = Uri.parse("sqlite://com.elvalio.itelmobiledialer/messages");
    /** uri to topup log table */
    public static final Uri TOPUPLOG_URI = Uri.parse("sqlite://com.elvalio.itelmobiledialer/topuplog");
    
    /**
     * get instance of the DialerDatabase singleton
     * @param context
     * @return the DialerDatabase singleton
     */
    public static DialerDatabase getInstance(Context context)
    {
    	if(instance == null)
    		instance = new DialerDatabase(context);
    	return instance;
    }
    
    public static void reset()
    {
    	instance = null;
    }
	
    
    /**
     * private constructor, use getInstance instead
     * @param context
     */
	private DialerDatabase(Context context)
	{
		// The application context is kept so the singleton does not hold on to a caller's
		// activity.
		this.context = context.getApplicationContext();
		SQLiteDatabase db = null;
		try
		{
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			
			// Tables are created only if missing, so column changes here never reach a database
			// that already exists on the device.
			db.execSQL("create table if not exists log(_id integer primary key autoincrement," +
					" name text ," +
					" number text not null," +
					" type integer not null," +
					" date integer not null," +
					" duration integer not null" +
					")");
			db.execSQL("create table if not exists sms_log(_id integer primary key autoincrement," +
					" number text not null," +
					" type integer not null," +
					" date integer not null," +
					" content text not null" +
					")");
			db.execSQL("create table if not exists subscriber(" +
					"_id integer primary key," +
					" number text not null," +
					" presencestate integer not null default 0," +
					" presencenote text" +
					")");
			db.execSQL("create table if not exists messages(_id integer primary key autoincrement, " +
					"number text not null," +
					" messagetype integer not null default 2, " +
					"date integer not null," +
					" messagecontent text not null," +
					" notification integer" +
					")");
			// amount is text, and its default 0 is stored as text.
			db.execSQL("create table if not exists topuplog(_id integer primary key autoincrement, " +
					"topupid integer not null, " +
					" number text not null, " +
					" amount text not null default 0, " +
					" status integer not null, " +
					" date integer not null" +
					")");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
		
	}
		
	/**
	 * insert a call log entry into the db
	 * @param entry
	 */
	public final void insertCallLog(CallLogEntry entry)
	{
		SQLiteDatabase db = null;
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("name", entry.name);
			cv.put("number", entry.number);
			cv.put("type", entry.type);
			cv.put("date", entry.date);
			cv.put("duration", entry.duration);
			// Every method opens its own connection and closes it in finally; none is kept between
			// calls.
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			db.insert("log", null, cv);
			// Observers of LOG_URI are told to requery only after the row is written.
			context.getContentResolver().notifyChange(LOG_URI, null);
		} catch (Exception e)
		{
			// Failures are printed and swallowed, so callers get no sign that the row was not
			// stored.
			e.printStackTrace();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
	}
	
	/**
	 * delete every call log entry
	 */
	public final void deleteAllPastCalls()
	{
		SQLiteDatabase db = null;
		try
		{
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			db.delete("log", null, null);
			context.getContentResolver().notifyChange(LOG_URI, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
	}
	
	/**
	 * insert a sms log entry into the db
	 * @param entry
	 */
	public final void insertSms(SmsLogEntry entry)
	{
		SQLiteDatabase db = null;
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("number", entry.number);
			cv.put("date", entry.date);
			cv.put("type", entry.type);
			cv.put("content", entry.content);
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			db.insert("sms_log", null, cv);
			context.getContentResolver().notifyChange(SMS_LOG_URI, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
	}
	
	/**
	 * insert a message into the db
	 * @param entry
	 */
	public final void insertMessage(MessageRecord entry)
	{
		SQLiteDatabase db = null;
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("number", entry.number);
			cv.put("date", entry.date);
			cv.put("notification", entry.notification);
			cv.put("messagecontent", entry.content);
			cv.put("messagetype",entry.type);
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			long i=db.insert("messages", null, cv);
			context.getContentResolver().notifyChange(MESSAGES_URI, null);
			Log.d("message inserted",""+i);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
	}
	
	/**
	 * insert a topup  log entry into the db
	 * @param entry
	 */
	public final void insertTopup(TopupRecord entry)
	{
		SQLiteDatabase db = null;
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("topupid", entry.topupId);
			cv.put("number", entry.number);
			cv.put("amount", entry.amount);
			cv.put("date", entry.date);
			cv.put("status", entry.status);
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			db.insert("topuplog", null, cv);
			context.getContentResolver().notifyChange(TOPUPLOG_URI, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
	}
	
	/**
	 * update the status of a topup log entry
	 * @param id
	 * @param status
	 */
	public final void updateTopupStatus(int id, int status)
	{
		SQLiteDatabase db = null;
		try
		{
			ContentValues cv = new ContentValues();
			// topupid is set to the same value it is matched on, so only status really changes.
			cv.put("topupid", id);
			cv.put("status", status);
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			// Matches on topupid, not _id, so every row sharing that topup id gets the new status.
			db.update("topuplog", cv, "topupid="+id, null);
			context.getContentResolver().notifyChange(TOPUPLOG_URI, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
	}
	
	/**
	 * get all call log entries (all type)
	 * @return a cursor to call log entries
	 */
	public final Cursor queryCallLog()
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			cursor = db.query("log", new String[] {"_id","name", "number", "type", "date",  "duration"},
					"1=1", null, null, null, "date desc");
		    // getCount() makes the query run and fill the cursor window now, because the database
		    // is closed in finally before the cursor is returned.
		    if(cursor != null)
				cursor.getCount();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
		// Returns null if opening or querying failed.
		return cursor;
	}

	
	/**
	 * get all call log entries (except type 3)
	 * @return a cursor to call log entries
	 */
	public final Cursor queryCallLogExceptType3()
	{
		// getCount() fills the cursor window now, so the database is closed before the cursor is
		// returned, as in queryCallLog.
		SQLiteDatabase db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
		Cursor cursor = db.query("log", new String[] {"_id","name", "number", "type", "date",  "duration"},
				"type != 3", null, null, null, "date desc");
		cursor.getCount();
		db.close();
		return cursor;
	}

	/**
	 * get all call log entries (only type 3)
	 * @return a cursor to call log entries
	 */
	public final Cursor queryCallLogType3()
	{
		SQLiteDatabase db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
		Cursor cursor = db.query("log", new String[] {"_id","name", "number", "type", "date",  "duration"},
				"type = 3", null, null, null, "date desc");
		cursor.getCount();
		db.close();
		return cursor;
	}
	/**
	 * get all sms log entries
	 * @return a cursor to sms log entries
	 */
	public final Cursor querySmsLog()
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			cursor = db.query("sms_log", new String[] {"_id", "number", "date", "type", "content"},
					null, null, null, null, "date desc");
		    if(cursor != null)
				cursor.getCount();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
		return cursor;
	}
	
	/**
	 * get all topup log entries
	 * @return a cursor to topup log entries
	 */
	public final Cursor queryTopupLog()
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			cursor = db.query("topuplog", new String[] {"_id", "topupid", "number", "amount", "status", "date"},
					null, null, null, null, "date desc");
		    if(cursor != null)
				cursor.getCount();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
		return cursor;
	}
	
	/**
	 * count unread received messages from a number
	 * @return number of records
	 */
	public final int countUnreadMessages(String number)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int unreadCount = 0;
		try
		{
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			// count() always yields one row, so an empty conversation gives 0 rather than no row.
			// Only received messages (messagetype 1) with notification 0 are counted.
			cursor = db.rawQuery("select count(notification) as cnt from messages where number=?"+
					" and messagetype =1 and notification =0", new String[] {String.valueOf(number)});
			if (cursor != null && cursor.getCount() > 0) 
			{
					if (cursor.moveToFirst()) 
					{
						unreadCount = cursor.getInt(cursor.getColumnIndex("cnt"));
					}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		return unreadCount;
	}
	
	/**
	 * check if there is any unread received message (notification = 0)
	 * @return whether any received message is unread
	 */
	public final boolean hasUnreadMessages()
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean hasUnreadMessages = false;
		try
		{
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			// Any failure of this query is caught, and the method then returns false.
			cursor = db.rawQuery("select notification from messages where messagetype=1 and notification=0", null);
			int cnt = cursor.getCount();
			if (cnt > 0)
			{
				hasUnreadMessages = true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		return hasUnreadMessages;
	}
	
	/**
	 * get all subscriber records, ordered by presence state
	 * @return a cursor to the subscribers
	 */
	public final Cursor querySubscribers()
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			cursor = db.rawQuery("SELECT _id,  number, number AS name, presencestate, presencenote from subscriber ORDER BY presencestate DESC",null);
			if(cursor != null)
				cursor.getCount();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
		return cursor;
	}
	
	/**
	 * check whether the subscriber is known
	 * @param number
	 * @return 1 if a subscriber record exists for the number, 0 otherwise
	 */
	public final int getPresenceState(String number)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int state = 0;
		try
		{
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			// Only whether a row exists is checked; the stored presencestate value is not read, so
			// a row with state 0 still gives 1.
			cursor = db.rawQuery("select presencestate from subscriber where number=?", new String[] {String.valueOf(number)});
			if(cursor.getCount() > 0)
			{
				if(cursor.moveToFirst())
					state = 1;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		return state;
	}

	/**
	 * store a subscriber's presence, adding the subscriber if it is new
	 * @param number
	 * @param state 1 online, 0 offline
	 * @param note
	 */
	public final void updateSubscriber(String number, int state, String note)
	{
		SQLiteDatabase db = null;
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("presencestate", state);
			cv.put("presencenote", note);
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			if(db.update("subscriber", cv, "number=?", new String[] {number}) == 0)
			{
				cv.put("number", number);
				db.insert("subscriber", null, cv);
			}
			context.getContentResolver().notifyChange(SUBSCRIBER_URI, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
	}
	
	/**
	 * get the topupids of topups with status 2 or 3
	 * @return an array of topup ids
	 */
	public final String[] getPendingTopupIds()
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String[] pendingIds = null;
		int pendingCount = 0;
		try
		{
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			cursor = db.rawQuery("SELECT topupid from topuplog WHERE status=2 or status=3", null);
			// The array is sized from the row count, so it is empty when nothing is pending and
			// null only if the query failed.
			pendingIds = new String[cursor.getCount()];
			if(cursor.moveToFirst())
			{
				do
				{
					pendingIds[pendingCount++] = cursor.getString(0);
				} while(cursor.moveToNext());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		return pendingIds;
	}
	
	/**
	 * get number of the most recent call log entry
	 * @return last called number, or an empty string
	 */
	public final String getLastCallNumber()
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			// "limit 1" is appended to the order clause, so only the newest row by date is
			// fetched.
			cursor = db.query("log", new String[]{"number"}, null, null, null, null, "date desc limit 1");
			// There is no catch here, so exceptions from opening or querying reach the caller.
			if(cursor==null )
				return "";
			if(cursor.getCount() > 0)
			{
				if(cursor.moveToFirst())
				{
					return cursor.getString(0);
				}
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		return "";
	}
	
	/**
	 * get one record per number from the messages table
	 * @return a cursor to the conversations
	 */
	public final Cursor queryConversations()
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			// One row per number. Max(_id) is aliased to _id so cursor adapters find that column.
			// ORDER BY date sorts on the alias, the latest message date of each conversation, whose
			// row gives messagecontent. The number stands as the name.
			cursor = db.rawQuery("SELECT Max(_id) as _id, number, number AS name, messagecontent, messagetype, Max(date) as date FROM messages GROUP BY number ORDER BY date DESC", null);
			if(cursor != null)
				cursor.getCount();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
		return cursor;
	}

	/**
	 * mark the received messages of a conversation as read
	 * @param number
	 */
	public final void markMessagesRead(String number)
	{
		SQLiteDatabase db = null;
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("notification", 1);
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
			db.update("messages", cv, "number=? and messagetype=1", new String[] {String.valueOf(number)});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
	}

	/**
	 * get the messages in a conversation
	 * @param number
	 * @return a cursor to the conversation messages
	 */
	public final Cursor queryMessagesByNumber(String number)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);	
			cursor = db.query("messages", new String[] {"_id","number", "date", "messagecontent", "messagetype"},
					"number =?", new String[] {String.valueOf(number)}, null, null,"date ASC");
			if(cursor != null)
				cursor.getCount();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null)
				db.close();	
		}
		return cursor;
		
	}
}
