/*
 * Collects the user's name, phone, optional email and country dialling code, then asks a remote
 * service to send an activation code by SMS. On creation it opens a writable database and, when
 * online, loads the country list in the background to fill the country picker and preset the code
 * field. Sending validates the fields, generates a code with gen4DigitNumber and posts it with the
 * full number in SendSMSData. On HTTP 200 the user row is saved with that code, and
 * User_ActivationFragment replaces this screen on the stack chosen by type. The type argument is
 * passed on unchanged so the activation screen can finish the same flow.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenia.C;
import com.zentenia.ContentParser;
import com.zentenia.ContentUpdater;
import com.zentenia.DatabaseHelper;
import com.zentenia.MoreActivity;
import com.zentenia.R;
import com.zentenia.SearchActivity;
import com.zentenia.entity.Country_Entity;
import com.zentenia.utility.HttpUtils;
import com.zentenia.utility.Utility;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class User_DataFragment extends Fragment {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private ContentUpdater updater;
	private Activity act;
	View rootView;
	private EditText et_phone, et_code, et_name, et_email;
	private Button tv_country;
	private int type;
	/**
	 * Filled together by FetchCountriesData, so index i of the names matches index i of the
	 * entities, which the picker relies on.
	 */
	private ArrayList<Country_Entity> alCountryDataMain = null;
	private ArrayList<String> alCountrynames = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		act = getActivity();
		rootView = inflater.inflate(R.layout.user_data, container, false);
		((RelativeLayout) rootView.findViewById(R.id.lnBack))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						act.onBackPressed();
					}
				});
		setDeafaultBehaviour();
		// type is read after setup, which works because only click handlers and task callbacks use
		// it.
		type = getArguments().getInt("Type", -1);
		if (type == 1) {
			((TextView) rootView.findViewById(R.id.tv_header))
					.setText(getString(R.string.newsearch));
		} else if (type == 2) {
			((TextView) rootView.findViewById(R.id.tv_header))
					.setText(getString(R.string.addadvertisment));
		} else if (type == 3) {
			((TextView) rootView.findViewById(R.id.tv_header))
					.setText(getString(R.string.settings));
		}
		return rootView;
	}

	private void setDeafaultBehaviour() {
		tv_country = (Button) rootView.findViewById(R.id.tv_countrycode);
		tv_country.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Until the country fetch succeeds alCountrynames is null, so this throws and
					// is only logged, and the picker does nothing.
					String items[] = new String[alCountrynames.size()];
					items = alCountrynames.toArray(items);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							act);
					alertDialogBuilder
							.setTitle(R.string.country)
							.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int item) {
											// The picked row index maps straight into
											// alCountryDataMain because both lists were built in
											// the same order.
											et_code.setText(alCountryDataMain
													.get(item).getCode());
											dialog.dismiss();
										}
									});
					alertDialogBuilder.show();
				} catch (Exception e) {
					Log.e(C.TAG, "An exception was thrown", e);
				}
			}

		});
		et_phone = (EditText) rootView.findViewById(R.id.et_phone);
		et_name = (EditText) rootView.findViewById(R.id.et_name);
		et_email = (EditText) rootView.findViewById(R.id.et_email);
		et_code = (EditText) rootView.findViewById(R.id.et_code);
		rootView.findViewById(R.id.btn_send).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Checks run in order and stop at the first failure: a name is
							// required, the phone needs at least 8 characters, and the email is
							// optional but must contain @ if given. The length check uses the
							// untrimmed text, so spaces count; for example "1234567" fails while
							// "12345678" passes.
							if (et_name.getText().toString().trim()
									.equals("")) {
								new Utility()
										.alert(getString(R.string.namemust),
												act, null);
							} else if (et_phone.getText().toString().trim()
									.equals("")
									|| et_phone.getText().toString().length() < 8) {
								new Utility().alert(
										getString(R.string.phonemust), act,
										null);
							} else if (!et_email.getText().toString().trim()
									.equals("")
									&& !et_email.getText().toString()
											.contains("@")) {
								new Utility()
										.alert(getString(R.string.validemail),
												act, null);
							} else {
								// Sends made while offline are dropped without a message.
								// Parameters are positional: the full number (code "49" plus phone
								// "12345678" gives "4912345678"), the generated code, the name and
								// the trimmed email, and SendSMSData reads them by index.
								if (Utility.isConnected(act)) {
									new SendSMSData()
											.execute(et_code.getText()
													.toString()
													+ et_phone.getText()
															.toString(),
													gen4DigitNumber(), et_name
															.getText()
															.toString(),
													et_email.getText()
															.toString()
															.trim());
								}
							}
						} catch (Exception e) {
							Log.e(C.TAG, "An exception was thrown", e);
						}
					}
				});
		// The database must be open before any send completes, since SendSMSData hands db to
		// ContentUpdater.
		dbHelper = new DatabaseHelper(act);
		db = dbHelper.getWritableDatabase();
		fetchData();
	}

	public void fetchData() {
		if (Utility.isConnected(act))
			new FetchCountriesData().execute();
	}

	// Activation code between 1000 and 2999
	public String gen4DigitNumber() {
		// nextInt(2) picks the thousands digit as 1 or 2; for example draws of 1 and 42 give 2 *
		// 1000 + 42 = 2042.
		SecureRandom r = new SecureRandom();
		return Integer.toString((1 + r.nextInt(2)) * 1000 + r.nextInt(1000));
	}

	private class FetchCountriesData extends
			AsyncTask<Void, Void, ArrayList<Country_Entity>> {
		private ProgressDialog progress = null;

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(act, getString(R.string.pleaseWait),
					"", true, true, null);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Country_Entity> doInBackground(Void... params) {
			// Any failure, including in parsing, leaves list null, which onPostExecute reports as
			// no data found.
			ArrayList<Country_Entity> list = null;
			try {
				list = new ContentParser("").getCountryContents();
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Country_Entity> alCountryData) {
			super.onPostExecute(alCountryData);
			progress.dismiss();
			// Only a non-empty list replaces the stored lists, and the first country's code is
			// preselected in the code field.
			if ((alCountryData != null && alCountryData.size() > 0)) {
				alCountryDataMain = alCountryData;
				alCountrynames = new ArrayList<String>();
				for (int i = 0; i < alCountryDataMain.size(); i++) {
					alCountrynames.add(alCountryDataMain.get(i).getCountry());
				}
				et_code.setText(alCountryDataMain.get(0).getCode());
			} else
				Utility.showToast(act, getString(R.string.nodata_found));
		}
	}

	private class SendSMSData extends AsyncTask<String, Void, Integer> {
		String strMsg;
		private ProgressDialog progress = null;

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(act, getString(R.string.pleaseWait),
					"", true, true, null);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Stays 0 if the request throws, so onPostExecute treats that case as a failure.
			int code = 0;
			try {
				strMsg = params[1];
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				entity.addPart("mob",
						new StringBody(params[0], Charset.forName("utf-8")));
				entity.addPart("msg",
						new StringBody(params[1], Charset.forName("utf-8")));
				// The type part is always the fixed string "2", independent of this fragment's
				// type field.
				entity.addPart("deviceid", new StringBody(new Utility()
						.getDeviceId(act), Charset.forName("utf-8")));
				entity.addPart("type",
						new StringBody("2", Charset.forName("utf-8")));
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"http://sms-service.example/cms/Services/frmSMS.aspx");
				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);
				code = response.getStatusLine().getStatusCode();
				// The user row is saved only on a 200 response and before the body is read.
				// params[1] always parses because gen4DigitNumber yields only digits. The trailing
				// 1 is the value this screen stores, while the activation screen later passes 2 to
				// updateContentsForUser.
				if (code == HttpStatus.SC_OK) {
					updater = new ContentUpdater(act, db);
					updater.saveContentsForUser(params[2], params[0],
							params[3], Integer.parseInt(params[1]), 1);
				}
				InputStream responseStream = response.getEntity().getContent();
				String responseString = HttpUtils
						.convertStreamToUTF8String(responseStream);
				Log.i(C.TAG, responseString);
			} catch (Exception e) {
				System.out.println("Error in http connection " + e.toString());
			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer statusCode) {
			super.onPostExecute(statusCode);
			progress.dismiss();
			// On success the activation screen replaces this one with type passed on, type 1 using
			// the search stack and all others the MoreActivity stack. Any other code, including 0
			// from an exception, shows the generic error alert.
			if (statusCode == HttpStatus.SC_OK) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Bundle data = new Bundle();
				data.putInt("Type", type);
				User_ActivationFragment fragment = new User_ActivationFragment();
				fragment.setArguments(data);
				if (type == 1) {
					ft.remove(SearchActivity.SFragmentStack.pop());
					ft.add(R.id.simple_fragment,
							SearchActivity.SFragmentStack.push(fragment));
				} else {
					ft.remove(MoreActivity.MFragmentStack.pop());
					ft.add(R.id.simple_fragment,
							MoreActivity.MFragmentStack.push(fragment));
				}
				ft.commit();
			} else {
				new Utility().alert(getString(R.string.error), act, null);
			}
		}

	}
}
