package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.ContactManager;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds up to three recipients, entered as one semicolon-separated field, and the contact data
 * behind the number picker dialog.
 */
public class NewSMSActivity extends Activity {
	private String[] recipients;
	private EditText recipientView;
	private TextView messageView;
	private String contactName;
	public List phoneList = new LinkedList();

	/**
	 * Put number into the recipient text field. If the field holds a single
	 * entry, the number is appended after a semicolon; otherwise the field's
	 * text is replaced by the number.
	 *
	 * @param number The number to put in.
	 */
	public final void appendRecipient(String number) {
		String text = recipientView.getText().toString();

		// Examples: an empty field plus "456" gives "456". "0123" plus "456" gives "0123;456".
		// "0123;456" plus "789" gives "789".
		if (text.length() != 0 && text.indexOf(';') < 0) {
			text = text + ';' + number;
		} else {
			text = number;
		}

		recipientView.setText(text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			phoneList = ContactManager.getInstance().getPhoneNumbers(this, data.getData());

			int count = phoneList.size();
			// Element 0 is the contact name, used as the dialog title, and the numbers follow it.
			// So 2 entries means exactly one number.
			if (count < 2) {
				// No phone number found
				Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
			} else if (count == 2) {
				// Got a number, append it
				String number = ((String)phoneList.get(1)).replaceAll("\\D", "");
				appendRecipient(number);
			} else {
				// More than one number, ask user to select one. The name is taken out of the list
				// here and both are saved, so a dialog rebuilt after rotation gets the same items.
				contactName = (String) phoneList.remove(0);
				removeDialog(requestCode);
				// Removing first makes onCreateDialog run again, so the dialog is built from the
				// new phoneList instead of a cached one.
				showDialog(requestCode);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_contact:
			ContactManager.getInstance().addContact(this, v.getId());
			break;
		case R.id.cancel_sms:
			this.finish();
			break;
		case R.id.send_sms:
			// An empty recipient or message does nothing and gives no feedback.
			if (recipientView.getText().length() == 0 || messageView.getText().length() == 0) {
                return;
            }
			// Only 1 to 3 entries replace recipients. More than three are refused with the field's
			// hint, and nothing is sent.
			if (recipientView.getText()!=null&&!recipientView.getText().toString().equals("")&& recipientView.getText().toString().split(";").length<=3)
			{
				recipients=recipientView.getText().toString().split(";");
				for (int i = 0; i < recipients.length; i++) {
					recipients[i]=recipients[i].trim();
				}
			}
			else
			{
				Toast.makeText(this, R.string.sms_recipient_hint, Toast.LENGTH_LONG).show();
				return;
			}

			if (recipients.length == 0) {
				Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();

			}
			else
			{
				
				Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
	            intent.putExtra("sendsms","");
	            
	            // Each entry of the split list goes out in order as "to1", "to2", "to3".
	            for (int i = 0; i < recipients.length; i++) {
	            	intent.putExtra("to" + (i + 1), recipients[i]);
	            }
	            
	            intent.putExtra("compose",messageView.getText().toString());
	            
	            // This is a local broadcast, so only receivers in this process get it.
	            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                this.finish();
			
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);     
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.new_sms_layout);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);      

		recipientView = (EditText) findViewById(R.id.recipient_number);
		messageView = (EditText) findViewById(R.id.message_body);
		// Filled from the split recipient field at send time.
		recipients = new String[3];

		// Check if a number was passed in the intent
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("to1")) {
			String number = extras.getString("to1");
			recipientView.setText(number);
		}
		// Restore the list so a dialog recreated after a configuration change can rebuild its
		// items.
		if(savedInstanceState!=null){
			phoneList=(List) savedInstanceState.getSerializable("phoneList");
			contactName =  savedInstanceState.getString("name");


		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// onActivityResult has taken the name out, so the items are numbers and dialog positions
		// index phoneList directly.
		dialog = new AlertDialog.Builder(this)
		.setTitle(contactName)
		.setIcon(R.drawable.icon)
		.setItems((String[])phoneList.toArray(new String[0]), new NumberPickListener(this, id))
		.create();

		return dialog;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("name", contactName);
		// The cast throws ClassCastException if the list type is not Serializable.
		outState.putSerializable("phoneList", (Serializable) phoneList);

	}

}
