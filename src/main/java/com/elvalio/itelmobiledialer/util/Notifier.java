/*
 * One shared Notifier keeps the last title, text and built notification. Callers must call
 * setMessage, then build, then show, because build reads the current title and text and show posts
 * whatever build made last. cancel removes the notification.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

/**
 * The app's status-bar notification: set the text, build it, then show or cancel it.
 */
public final class Notifier
{
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "dialer";

	private static Notifier instance;

	private final Context context;
	private final NotificationManager manager;
	private String title;
	private String text;
	private Notification notification;

	private Notifier(Context context)
	{
		// Using the application context keeps the singleton from holding an activity alive.
		this.context = context.getApplicationContext();
		manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static synchronized Notifier getInstance(Context context)
	{
		if (instance == null)
			instance = new Notifier(context);
		return instance;
	}

	public void setMessage(String title, String text)
	{
		this.title = title;
		this.text = text;
	}

	public void build()
	{
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Runs on every build with the same id, and the title becomes the channel's name.
			// IMPORTANCE_LOW shows the notification without sound.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(context);
		}
		// Ongoing, so the user cannot swipe it away; only cancel removes it.
		notification = builder.setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(text)
				.setOngoing(true).build();
	}

	public void show()
	{
		// The fixed id makes each show replace the previous notification.
		manager.notify(NOTIFICATION_ID, notification);
	}

	public void cancel()
	{
		manager.cancel(NOTIFICATION_ID);
	}
}
