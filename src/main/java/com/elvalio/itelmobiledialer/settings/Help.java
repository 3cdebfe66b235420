/*
 * Shows the help layout with styled text. tvType's own text is underlined from its sixteenth
 * character to its end, and two fixed notes get bold ranges set by character offsets.
 */
package com.elvalio.itelmobiledialer.settings;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Window;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

public class Help extends Activity
{
	private String dataPlanNote = null;
	private String wifiPlanNote = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		// Removes the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);

		dataPlanNote = "Using the Data Connection option will count towards your regular data plan. To call using 3G, go to Settings > select Call Type > and choose Data Connection.\n\nYou may want to disable 3G VoIP/data calls when travelling to avoid expensive data roaming charges.";
		TextView typeView = (TextView) findViewById(R.id.tvType);
		SpannableString typeText = new SpannableString(typeView.getText().toString());
		// The layout text must be at least 15 characters long, or setSpan throws because the start
		// would pass the end.
		typeText.setSpan(new UnderlineSpan(), 15, typeText.length(), 0);
		typeView.setText(typeText);

		TextView tv = (TextView) findViewById(R.id.tv1);
		SpannableString span = new SpannableString(dataPlanNote);
		// These offsets index into dataPlanNote, so any change to its wording must move them.
		// Otherwise the wrong words turn bold, or setSpan throws when an end passes the length.
		span.setSpan(new StyleSpan(Typeface.BOLD), 100, 108, 0);
		span.setSpan(new StyleSpan(Typeface.BOLD), 118, 127, 0);
		span.setSpan(new StyleSpan(Typeface.BOLD), 141, 156, 0);
		tv.setText(span);

		wifiPlanNote = "Using the WIFI Connection option lets you call without using your regular data plan. When choosing WIFI Connection, ensure that your mobile is actually connected to a wifi network, otherwise it will count towards your data plan.\n\nTo call using 3G, go to Settings > select Call Type > and choose WIFI Connection.";

		TextView tv2 = (TextView) findViewById(R.id.tv2);
		SpannableString span2 = new SpannableString(wifiPlanNote);
		// The same rule applies here: these offsets must follow any edit to wifiPlanNote.
		span2.setSpan(new StyleSpan(Typeface.BOLD), 254, 262, 0);
		span2.setSpan(new StyleSpan(Typeface.BOLD), 272, 281, 0);
		span2.setSpan(new StyleSpan(Typeface.BOLD), 295, 310, 0);
		tv2.setText(span2);
	}
}
