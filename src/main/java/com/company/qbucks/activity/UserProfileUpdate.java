/*
 * Lets the user edit their profile (first and last name, date of birth, gender, city, country) in
 * a form prefilled from stored preferences, and sends the changes to the server. The update button
 * runs submitForm, which checks the required fields and then calls updateUserProfile to post the
 * values as JSON. On a "200" status, the same values are written back into preferences, which is
 * where initilizeViews reads them on the next visit. The activity also shows a date picker for the
 * birth date and keeps the toolbar points balance current through observer events while it is in
 * the foreground.
 */
package com.company.qbucks.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.utils.AppObserver;
import com.company.qbucks.utils.Common;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileUpdate extends AppCompatActivity implements AppObserver{
	TextView pointsText;
	Typeface mediumTypeface, regularTypeface;
    ImageView dobIcon;
	EditText firstNameField,lastNameField,dobField,cityField,countryField;
	Button updateButton;
	/**
	 * Passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	final int dateDialogId = 1111;
	/**
	 * Together with month and year, these seed the date picker; they start as today's date and
	 * change when a date is picked.
	 */
	private int day;
	private int month;
	private int year;
	private RadioGroup radioSexGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_update);
		mediumTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_medium.ttf");
		regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_regular.otf");
		initilizeViews();
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitForm();
			}
		});
	}

	/**
	 * Binds the toolbar and form widgets, sets their fonts, input filters and click handlers, and
	 * prefills each field from preferences.
	 */
	private void initilizeViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_points);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
        radioSexGroup = (RadioGroup) findViewById(R.id.radioSex);
        String gender = Common.getStringPref(this, "gender", "");
        // Any stored gender other than "male" (case-insensitive) checks the female button, while
        // an empty value leaves both buttons unchecked.
        if(!gender.isEmpty()){
            if(gender.equalsIgnoreCase("male")){
                radioSexGroup.check(R.id.radioMale);
            }else{
                radioSexGroup.check(R.id.radioFemale);
            }
        }
		pointsText = ((TextView) toolbar.findViewById(R.id.txt_points));
		pointsText.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
		pointsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileUpdate.this, PointsActivity.class);
				startActivity(intent);
			}
		});

		((ImageView) toolbar.findViewById(R.id.logo)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileUpdate.this, MainDashboardActivity.class);
				startActivity(intent);
			}
		});
		((ImageView) toolbar.findViewById(R.id.imgToolbarBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txtTitle =  ((TextView) toolbar.findViewById(R.id.title));
		txtTitle.setText("Update Profile");
		txtTitle.setTypeface(mediumTypeface);
		firstNameField=(EditText)findViewById(R.id.etFirstName);
		firstNameField.setTypeface(mediumTypeface);
		lastNameField=(EditText)findViewById(R.id.etLastName);
		lastNameField.setTypeface(mediumTypeface);
		dobField=(EditText)findViewById(R.id.etDob);
		dobField.setTypeface(mediumTypeface);
		cityField=(EditText)findViewById(R.id.etCity);
		cityField.setTypeface(mediumTypeface);
		countryField=(EditText)findViewById(R.id.etCountry);
		countryField.setTypeface(mediumTypeface);
		updateButton = (Button) findViewById(R.id.btnUpdate);
		updateButton.setTypeface(mediumTypeface);
		dobField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(dateDialogId);
			}
		});
        dobIcon=(ImageView)findViewById(R.id.dobicon);
		firstNameField.setFilters(Common.filterAllowCharacters());
		lastNameField.setFilters(Common.filterAllowCharacters());
		cityField.setFilters(Common.filterAllowCharacters());
		countryField.setFilters(Common.filterAllowCharacters());
        dobIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(dateDialogId);
            }
        });
		// get current date
		final Calendar cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		new StringBuilder("name= ").append(Common.getStringPref(this, "firstName", ""));
		// On success the "firstName" preference is saved as first and last name joined by a space,
		// so it is split here, e.g. "Ana Lee" gives "Ana" and "Lee"; a separate "lastName"
		// preference, when present, then replaces the second part.
		if((!Common.getStringPref(this, "firstName","").isEmpty()) && (!Common.getStringPref(this, "firstName","").equalsIgnoreCase("null"))){
			String [] names=Common.getStringPref(this, "firstName","").split(" ");

			if(names.length>0){
				firstNameField.setText(names[0]);
			}
			if((names.length>1) && (!names[1].isEmpty())){
				lastNameField.setText(names[1]);
			}

			if(!Common.getStringPref(this, "lastName", "").isEmpty()){
				lastNameField.setText(Common.getStringPref(this, "lastName",""));
			}
		}

		String dob=Common.getStringPref(this, "dob","");
		if((!dob.isEmpty()) && (!dob.equalsIgnoreCase("null"))){
			dobField.setText(dob);
		}

		String city=Common.getStringPref(this, "city", "");
		String county=Common.getStringPref(this, "country", "");
		if(!city.isEmpty()){
			cityField.setText(city);
		}
		if(!county.isEmpty()){
			countryField.setText(county);
		}

	}
	
	/**
	 * With no network, this only shows an offline alert; otherwise it posts the form and handles
	 * the reply asynchronously through Volley.
	 */
	private void updateUserProfile() {

		if (Common.isNetworkAvailable(this)) {
			JSONObject reqJson = new JSONObject();
			// If building the JSON throws, the error is only logged and the request still goes out
			// with whatever keys were already added.
			try {
				reqJson.put("accessToken", Common.getStringPref(this, "accessToken", ""));
				reqJson.put("userId", Common.getStringPref(this, "userId", ""));
				reqJson.put("firstName", firstNameField.getText().toString());
				reqJson.put("lastName", lastNameField.getText().toString());
				reqJson.put("dob", dobField.getText().toString());
				// Gender is sent only when one of the two radio buttons is checked; city and
				// country are sent only when they are non-empty.
				int selectedId = radioSexGroup.getCheckedRadioButtonId();
				if(selectedId == R.id.radioMale){
					reqJson.put("gender","male");
				}else if(selectedId == R.id.radioFemale){
					reqJson.put("gender", "female");
				}
				if(!cityField.getText().toString().isEmpty()){
					reqJson.put("city", cityField.getText().toString());
				}
				if(!this.countryField.getText().toString().isEmpty()){
					reqJson.put("country", this.countryField.getText().toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println("send details");
			Common.displayProgress(this);
			String path = "http://backend.example:8080/service-dev/user/updateUser";
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, path,
					reqJson, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Common.stopProgressDialog();
							System.out.println("after response:::: after getProfile"
									+ response);

							try {
								// The status arrives as a string in the JSON body: "200" saves the
								// form locally, "405" logs the user out, and any other value shows
								// the server's statusMessage.
								if (response.getString("statusCode").equalsIgnoreCase("200")) {
									Common.saveBooleanPref(UserProfileUpdate.this, "isUpdateProfileInProgress", false);
									// Flags the dashboard so it knows the profile has changed.
									MainDashboardActivity.isProfileUpdated = true;
									Common.savePref(UserProfileUpdate.this, "dob",dobField.getText().toString());
									Common.savePref(UserProfileUpdate.this, "firstName", firstNameField.getText().toString()+" "+lastNameField.getText().toString() );
                                    Common.savePref(UserProfileUpdate.this, "lastName", lastNameField.getText().toString());
									if(!cityField.getText().toString().isEmpty()){
										Common.savePref(UserProfileUpdate.this, "city", cityField.getText().toString());
									}
									if(!countryField.getText().toString().isEmpty()){
										Common.savePref(UserProfileUpdate.this, "country", countryField.getText().toString());
									}
									int selectedId = radioSexGroup.getCheckedRadioButtonId();
									if(selectedId == R.id.radioMale){
										Common.savePref(UserProfileUpdate.this, "gender", "male");
									}else if(selectedId == R.id.radioFemale){
										Common.savePref(UserProfileUpdate.this, "gender", "female");
									}

                                    // After OTP verification there may be no earlier screen to
                                    // return to, so the dashboard is started; otherwise the
                                    // activity just closes.
                                    boolean isFromOTP=getIntent().getBooleanExtra("isFromOTPVerification",false);
                                    if(isFromOTP){
                                        Intent intent=new Intent(UserProfileUpdate.this,MainDashboardActivity.class);
                                        startActivity(intent);
                                    }else{
                                        finish();
                                    }
								} else if(response.getString("statusCode").equalsIgnoreCase("405")){
									Common.doLogout(UserProfileUpdate.this);
								} else {
									Common.displayAlertDialog(UserProfileUpdate.this,
											response.getString("statusMessage"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("error" + error);

							Common.stopProgressDialog();
							// Any transport failure, not only a lost connection, ends here and
							// shows the offline message.
							Toast.makeText(UserProfileUpdate.this, getString(R.string.offlineMsg),Toast.LENGTH_SHORT).show();
						}
					});
			// Adding request to volley request queue
			MyApplication.getInstance().addToRequestQueue(jsonObjReq,"user statistics");

		} else {
			Common.displayAlertDialog(this, getString(R.string.offline));
		}
	}

	/**
	 * DatePicker months start at zero, so one is added before formatting, and day and month are
	 * zero-padded. For example, picking 5 March 1990 (month 2) gives "05-03-1990 ", including the
	 * trailing space.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
		// the callback received when the user "sets" the date in the dialog
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			new StringBuilder(" ").append(month);
			month = month+1;
			String m = month+"";
			String d = selectedDay +"";
			if(month < 10){
				m="0"+month;
			}
			if(selectedDay < 10){
				d = "0"+selectedDay;
			}
			new StringBuilder(" ").append(month);
			String finalDate = d+"-"+m+"-"+year+" ";
			dobField.setText(finalDate);
		}
	};
	/**
	 * Builds the birth-date picker for dateDialogId, starting at the stored day, month and year;
	 * any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case dateDialogId:
			DatePickerDialog picker = new DatePickerDialog(this, pickerListener, year, month, day);
			// Stops dates after the current moment from being chosen as a birth date.
			picker.getDatePicker().setMaxDate(System.currentTimeMillis());
			dialog = picker;
			break;

		}
		return dialog;
	}

	/**
	 * Because the checks use || and stop at the first failure, only the first empty field gets an
	 * error and focus.
	 */
	private void submitForm(){
		if (!validateFirstName() || !validateLastName() || !validateDob()) {
			return;
		}
        updateUserProfile();
	}

	/**
	 * A name made only of spaces counts as empty because of trim(); a valid value clears any
	 * earlier error.
	 */
	private boolean validateFirstName() {
		if (firstNameField.getText().toString().trim().isEmpty()) {

			firstNameField.setError("First name can not be empty");
			requestFocus(firstNameField);
			return false;
		} else {
			firstNameField.setError(null);
		}

		return true;
	}
	private boolean validateLastName() {
		if (lastNameField.getText().toString().trim().isEmpty()) {

			lastNameField.setError("Last name can not be empty");
			requestFocus(lastNameField);
			return false;
		} else {
			lastNameField.setError(null);
		}

		return true;
	}
	private boolean validateDob() {
		if (dobField.getText().toString().trim().isEmpty()) {

			dobField.setError("Date of birth can not be empty");
			requestFocus(dobField);
			return false;
		} else {
			dobField.setError(null);
		}

		return true;
	}

	/**
	 * The soft keyboard is forced visible only when the view actually took focus.
	 */
	private void requestFocus(View view) {
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if(menuItem.getItemId() == android.R.id.home ){
			finish();
		}
		return super.onOptionsItemSelected(menuItem);
	}

    /**
     * When the screen was opened after OTP verification, Back is ignored, so the user has to
     * submit the profile to leave.
     */
    @Override
    public void onBackPressed() {
        boolean isFromOTP=getIntent().getBooleanExtra("isFromOTPVerification",false);
        if(!isFromOTP){
            super.onBackPressed();
        }
    }

    /**
     * The observer is registered only between onResume and onPause, so update only fires while the
     * screen is in the foreground.
     */
    @Override
	protected void onResume() {
		super.onResume();
		MyApplication.getInstance().addObserver(this);
	}

	@Override
	protected void onPause() {
		MyApplication.getInstance().deleteObserver(this);
		super.onPause();
	}

	/**
	 * Event id 1 carries the new points balance as a String; the Thread is used only as a Runnable
	 * posted to the UI thread and is never started on its own.
	 */
	@Override
	public void update(int id, final Object response) {
		// event 1 carries the updated points balance
		if (id == 1) {
			this.runOnUiThread(new Thread() {
				@Override
				public void run() {
					super.run();
					String points = (String) response;
					pointsText.setText(Common.humanReadableByteCount(points));
				}
			});
		}
	}
}
