/*
 * Account menu that opens top-up, call history, the profile page and a balance check. onCreate
 * reads the ServiceConfig serialized in "XMLValues" and wires the four entries to onClick. The
 * check-balance entry hands the service URL to a new BalanceTask. The static helpers build a
 * request query from the account fields and parse XML replies: isSuccessResponse reads ERROR
 * elements, and parseBalance fills balance. Those helpers read and write the fields, which act as
 * shared state.
 */
package com.elvalio.itelmobiledialer.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.calllog.CallLogActivity;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class MyProfileAccount extends Activity implements View.OnClickListener {
	ServiceConfig profile;
	/**
	 * Cleared and refilled by each addRequestParams call.
	 */
	ArrayList params = new ArrayList();
	String userName = null;
	String password = null;
	String authCode = null;
	String xmlVersion = null;
	String ani = null;
	String op = null;
	/**
	 * Set by isSuccessResponse from the text of the last ERROR element.
	 */
	String errorText = null;
	String balance = null;

	/**
	 * Returns true only when the trimmed ERROR_CODE text of the last ERROR element is "0". For
	 * example, ERROR_CODE " 0 " gives true. No ERROR element, or a parse failure before any code
	 * is read, gives false. Each ERROR also overwrites errorText.
	 */
	final boolean isSuccessResponse(String responseXml) {
		String result = null;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// Makes the parser reject documents that carry a DOCTYPE declaration. A parser
				// without this feature throws, that exception is ignored, and parsing goes on
				// without the restriction.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// Parser does not support the feature
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(responseXml));
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			NodeList errors = doc.getElementsByTagName("ERROR");

			for (int i = 0; i < errors.getLength(); i++) {
				Node node = errors.item(i);
				// Each ERROR must hold ERROR_CODE and ERROR_TEXT with text content. A missing one
				// throws, which the Throwable handler catches, and any code already read is kept.
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element error = (Element) node;
					NodeList codes = error.getElementsByTagName("ERROR_CODE");
					Element code = (Element) codes.item(0);

					NodeList codeChildren = code.getChildNodes();
					result = codeChildren.item(0).getNodeValue().trim();

					NodeList texts = error.getElementsByTagName("ERROR_TEXT");
					Element text = (Element) texts.item(0);

					NodeList textChildren = text.getChildNodes();
					this.errorText = textChildren.item(0).getNodeValue()
							.trim();

				}// end of if
			}

		} catch (SAXParseException err) {
			System.out.println("** Parsing error" + ", line "
					+ err.getLineNumber() + ", uri " + err.getSystemId());
			System.out.println(" " + err.getMessage());

		} catch (SAXException e) {
			Exception x = e.getException();
			((x == null) ? e : x).printStackTrace();

		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Putting the constant first makes a null result give false.
		return "0".equals(result);
	}

	// The operator's web service; the setting web_service_url points it elsewhere
	static String webServiceUrl(Context context) {
		return context.getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("web_service_url",
				"https://www.operator.example/WebServices/ExpressCfg.aspx");
	}

	// Appends the account parameters as a query string to the given URL
	static String addRequestParams(MyProfileAccount account, String url) {
		String requestUrl = !url.endsWith("?") ? url + "?" : url;
		account.params.clear();
		account.params.add(new BasicNameValuePair("UserName", account.userName));
		account.params.add(new BasicNameValuePair("Password", account.password));
		account.params.add(new BasicNameValuePair("authcode", account.authCode));
		account.params.add(new BasicNameValuePair("xmlver", account.xmlVersion));
		account.params.add(new BasicNameValuePair("ANI", account.ani));
		account.params.add(new BasicNameValuePair("op", account.op));
		// Joins the pairs with "&" in the order they were added, and form-encodes names and values
		// as UTF-8.
		String query = URLEncodedUtils.format(account.params, "utf-8");
		return requestUrl + query;
	}

	/**
	 * Copies the trimmed text of the first Balance element into account.balance. With no such
	 * element, or on any parse error, balance keeps its old value.
	 */
	static void parseBalance(MyProfileAccount account, String responseXml) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// Parser does not support the feature
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(responseXml)));
			doc.getDocumentElement().normalize();
			NodeList balances = doc.getElementsByTagName("Balance");
			if (balances.getLength() > 0) {
				account.balance = ((Element) balances.item(0)).getChildNodes().item(0).getNodeValue().trim();
			}
		} catch (SAXParseException err) {
			System.out.println("** Parsing error" + ", line "
					+ err.getLineNumber() + ", uri " + err.getSystemId());
			System.out.println(" " + err.getMessage());

		} catch (SAXException e) {
			Exception x = e.getException();
			((x == null) ? e : x).printStackTrace();

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTopUp:
			startActivity(new Intent(MyProfileAccount.this, G3TopupActivity.class));
			break;
		case R.id.tvCallHistory:
			startActivity(new Intent(MyProfileAccount.this, CallLogActivity.class));
			break;
		case R.id.tvCheckBalance:
			BalanceTask task = new BalanceTask(this);
			// A new task is made on every click and given the URL from webServiceUrl.
			task.execute(webServiceUrl(this));
			
			break;
		case R.id.tvMyProfile:
			// Needs a loaded profile with a link; otherwise the click does nothing.
			if (profile != null && profile.getMyAccount() != null) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(profile.getMyAccount())));
				
			}
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A failed read leaves profile null, which turns the profile-page entry into a no-op.
		try (FileInputStream fis = openFileInput("XMLValues")) {
			ObjectInputStream ois = new ObjectInputStream(fis);
			profile = (ServiceConfig) ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_profile_account);
		TextView tvTopUp = (TextView) findViewById(R.id.tvTopUp);
		TextView tvCallHistory = (TextView) findViewById(R.id.tvCallHistory);
		TextView tvCheckBalance = (TextView) findViewById(R.id.tvCheckBalance);
		TextView tvMyProfile = (TextView) findViewById(R.id.tvMyProfile);
		tvTopUp.setOnClickListener(this);
		tvCallHistory.setOnClickListener(this);
		tvCheckBalance.setOnClickListener(this);
		tvMyProfile.setOnClickListener(this);

	}

}
