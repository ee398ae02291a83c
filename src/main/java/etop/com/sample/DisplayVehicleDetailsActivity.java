/*
 * Shows one saved vehicle record passed in as JSON, listing its visible non-empty template fields
 * and the image files that still exist, and offers edit, delete and mileage-card actions. onCreate
 * decodes the record and the isCheckMileage flag, then calls initViews, registerReloadReceiver,
 * populateViews and setClickListeners in that order, since initViews creates the adapters and
 * reads the flag. The car, carId and imageList fields are shared state: populateViews sets carId
 * from car, and reloadCarData uses it to reload car from CarDatabaseHelper when an
 * ACTION_DISPLAY_VEHICLE_DETAILS broadcast carries RELOAD_ALL_DATA. Edit and the mileage card
 * start other activities with the record re-serialized by Gson, while delete removes the row,
 * broadcasts ACTION_VEHICLE_DETAILS and finishes.
 */
package etop.com.sample;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.DisplayMetaDataFileldAdapter;
import etop.com.sample.adapter.ImageAdapter;
import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.CarDetails;
import etop.com.sample.model.DiagnosticData;
import etop.com.sample.model.FieldNameValue;
import etop.com.sample.model.ImageModel2;
import etop.com.sample.model.MetaDataField;
import etop.com.sample.model.MileageData;
import etop.com.sample.model.MileageReportData;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DisplayVehicleDetailsActivity extends AppCompatActivity implements View.OnClickListener
{
	/*declarations*/
	Context context;
	Activity activity;

	ImageView backButton, filterButton;
	RecyclerView metaDataRecycler, imageRecycler;
	TextView scanDateText, lastScanDateText, mileageCardText, editText, deleteText;
	CarDetails car;

	/**
	 * Row id of the shown record, copied from car.itemId in populateViews; reloadCarData and the
	 * delete action both use it, so it stays 0 if no record was decoded.
	 */
	int carId;
	private String logTag = "DisplayVehicleDetailsActivity";
	CarDatabaseHelper vehicleDao;

	DisplayMetaDataFileldAdapter metaDataAdapter;
  ImageAdapter imageAdapter;
	/**
	 * Parsed images of the record from car.image1; populateViews clears and replaces it on each
	 * call.
	 */
	ArrayList<ImageModel2> imageList = new ArrayList<>();
	/**
	 * includeEmptyFields is only passed to the field adapter and is never set true in this class;
	 * checkMileage comes from the isCheckMileage extra and decides whether initViews sets the
	 * mileage card's visibility.
	 */
	boolean includeEmptyFields = false, checkMileage=false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_vehicle_details);

		context = this;
		activity = this;

		try
		{
			vehicleDao = new CarDatabaseHelper(context, Utils.getDatabaseName(context));
			// Without the CarDetails extra, car stays null and populateViews fills nothing.
			// Malformed JSON lands in the catch below, which also skips reading isCheckMileage, so
			// it stays false.
			if (getIntent().hasExtra("CarDetails"))
			{
				Gson gson = new Gson();
				String strObj = getIntent().getStringExtra("CarDetails");
				car = gson.fromJson(strObj, CarDetails.class);
			}
			if(getIntent().hasExtra("isCheckMileage"))
			{
				checkMileage = getIntent().getBooleanExtra("isCheckMileage",false);
			}
		}
		catch (JsonSyntaxException e)
		{
			LogUtils.logDebug(logTag, "11 1 JsonSyntaxException - " + e.getMessage());
		}

		// initViews must run after the extras are read because it checks checkMileage and
		// car.image5, and before populateViews and the listener below because it creates both
		// adapters.
		initViews();
		registerReloadReceiver();
		populateViews();
		setClickListeners();

		// Tapping an image opens ViewImageActivity with the unparsed car.image1 string under the
		// CarDetails key and the tapped adapter index under Position.
		imageAdapter.setOnItemClickListner(new ImageAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				try
				{
					Intent intent = new Intent(context, ViewImageActivity.class);
					intent.putExtra("CarDetails", car.image1);
					intent.putExtra("Position", position);
					startActivity(intent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					LogUtils.reportException(getApplicationContext(), logTag, e);
				}
			}
		});
	}

	// Method to initialize views and variables
	private void initViews()
	{
		try
		{
			backButton = (ImageView)findViewById(R.id.iv_back);
			filterButton = (ImageView)findViewById(R.id.iv_filter);
			scanDateText = (TextView)findViewById(R.id.tv_scan_date_time);
			lastScanDateText = (TextView)findViewById(R.id.tv_last_scan_date_time);
			metaDataRecycler = (RecyclerView)findViewById(R.id.rv_meta_data_field);
			metaDataRecycler.setNestedScrollingEnabled(false);
			imageRecycler = (RecyclerView)findViewById(R.id.rv_image);
			imageRecycler.setNestedScrollingEnabled(false);
			mileageCardText = (TextView) findViewById(R.id.tv_mileage_card);
			editText = (TextView) findViewById(R.id.tv_edit);
			deleteText = (TextView) findViewById(R.id.tv_delete);
			// Images scroll in one horizontal row, while the field list below gets a vertical
			// manager.
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
			imageRecycler.setLayoutManager(linearLayoutManager);
			imageAdapter = new ImageAdapter(context, true);
			imageRecycler.setAdapter(imageAdapter);

			linearLayoutManager = new LinearLayoutManager(this);
			metaDataRecycler.setLayoutManager(linearLayoutManager);
			metaDataAdapter = new DisplayMetaDataFileldAdapter(context);
			metaDataRecycler.setAdapter(metaDataAdapter);
			// The mileage card is shown only when image5 is one of the strings "2" to "5"; when
			// checkMileage is false its visibility is left as the layout sets it. A null car
			// throws here and is only logged by the catch below.
			if(checkMileage)
			{
				if (car.image5.equals("2") || car.image5.equals("3") || car.image5.equals("4") || car.image5.equals("5"))
					mileageCardText.setVisibility(View.VISIBLE);
				else
					mileageCardText.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			LogUtils.logDebug(logTag, "11 2 xException - " + e.getMessage());
		}
	}

	// Method to set listener to the views
	private void setClickListeners()
	{
		backButton.setOnClickListener(this);
		mileageCardText.setOnClickListener(this);
		editText.setOnClickListener(this);
		deleteText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		// Views are told apart by identity against the fields set in initViews.
		if(view == backButton)
		{
			finish();
		}
		else if(view == mileageCardText)
		{
			// The same image5 check as in initViews guards this action, so a tap does nothing for
			// other values.
			if (car.image5.equals("2") || car.image5.equals("3") || car.image5.equals("4") || car.image5.equals("5"))
			{
				ArrayList<MetaDataField> aryMetaDataField = Utils.getCoupleListWithLabel(activity, Utils.getStringPref(context, "table_name", ""));
				// field1 is the fallback VIN if no template field labelled with the vin string has
				// a non-empty value.
				String vin = car.field1;
				// looking for the value of the VIN field
				MetaDataField metaDataFieldModel;
				int pos;

				for (int i = 0; i < aryMetaDataField.size(); i++)
				{
					metaDataFieldModel = aryMetaDataField.get(i);
					String fieldName = aryMetaDataField.get(i).fieldName;
					String fieldValue = "";

					// Positions 0 to 35 map to field1 to field36. Any other position leaves the
					// value empty in this lookup.
					pos = metaDataFieldModel.position;
					if (pos == 0)
						fieldValue = car.field1;
					else if (pos == 1)
						fieldValue = car.field2;
					else if (pos == 2)
						fieldValue = car.field3;
					else if (pos == 3)
						fieldValue = car.field4;
					else if (pos == 4)
						fieldValue = car.field5;
					else if (pos == 5)
						fieldValue = car.field6;
					else if (pos == 6)
						fieldValue = car.field7;
					else if (pos == 7)
						fieldValue = car.field8;
					else if (pos == 8)
						fieldValue = car.field9;
					else if (pos == 9)
						fieldValue = car.field10;
					else if (pos == 10)
						fieldValue = car.field11;
					else if (pos == 11)
						fieldValue = car.field12;
					else if (pos == 12)
						fieldValue = car.field13;
					else if (pos == 13)
						fieldValue = car.field14;
					else if (pos == 14)
						fieldValue = car.field15;
					else if (pos == 15)
						fieldValue = car.field16;
					else if (pos == 16)
						fieldValue = car.field17;
					else if (pos == 17)
						fieldValue = car.field18;
					else if (pos == 18)
						fieldValue = car.field19;
					else if (pos == 19)
						fieldValue = car.field20;
					else if (pos == 20)
						fieldValue = car.field21;
					else if (pos == 21)
						fieldValue = car.field22;
					else if (pos == 22)
						fieldValue = car.field23;
					else if (pos == 23)
						fieldValue = car.field24;
					else if (pos == 24)
						fieldValue = car.field25;
					else if (pos == 25)
						fieldValue = car.field26;
					else if (pos == 26)
						fieldValue = car.field27;
					else if (pos == 27)
						fieldValue = car.field28;
					else if (pos == 28)
						fieldValue = car.field29;
					else if (pos == 29)
						fieldValue = car.field30;
					else if (pos == 30)
						fieldValue = car.field31;
					else if (pos == 31)
						fieldValue = car.field32;
					else if (pos == 32)
						fieldValue = car.field33;
					else if (pos == 33)
						fieldValue = car.field34;
					else if (pos == 34)
						fieldValue = car.field35;
					else if (pos == 35)
						fieldValue = car.field36;
					// The first field whose label equals the vin string and whose value passes
					// Utils.isValidString wins. For example, a VIN field at position 3 with a
					// value makes vin = car.field4, and the loop stops.
					if(Utils.isValidString(fieldValue) && fieldName.equals(getString(R.string.vin)))
					{
						vin = fieldValue;
						break;
					}
				}

				// With no stored report for this VIN, the intent carries only the car JSON and
				// crc32VIN, without report extras.
				MileageReportData mileageReportData = vehicleDao.getMileageReportByVin(context, vin);
				MileageData mileageData = null;
				DiagnosticData diagnosticData = null;
				Type type;
				String stringMileage, stringCar, stringDiagnostic;
				Intent intent = new Intent(context, DiagnosticCardActivity.class);
				if(mileageReportData != null)
				{
					if(mileageReportData.mileageReport != null)
					{
						// The report's id and modifiedDate are copied onto the mileage object
						// itself before it is serialized, so DiagnosticCardActivity also finds
						// them inside MileageDetails.
						mileageData = mileageReportData.mileageReport;
						mileageData.dataId = mileageReportData.reportId;
						mileageData.modifiedDate = mileageReportData.modifiedDate;
					}
					if(mileageReportData.diagnosticReport != null)
					{
						diagnosticData = mileageReportData.diagnosticReport;
					}
					intent.putExtra("modifiedDate", mileageReportData.modifiedDate);
					intent.putExtra("reportId", mileageReportData.reportId);
				}
				type = new TypeToken<CarDetails>()
				{
				}.getType();
				Gson gson = new Gson();
				stringCar = gson.toJson(car, type);

				type = new TypeToken<MileageData>()
				{
				}.getType();
				if(mileageData != null)
				{
					stringMileage = gson.toJson(mileageData, type);
					intent.putExtra("MileageDetails", stringMileage);
				}

				type = new TypeToken<DiagnosticData>()
				{
				}.getType();
				if(diagnosticData != null)
				{
					stringDiagnostic = gson.toJson(diagnosticData, type);
					intent.putExtra("diagnosticDetails", stringDiagnostic);
				}

				// car.image4 is passed unchanged under the crc32VIN key.
				intent.putExtra("crc32VIN", car.image4);
				intent.putExtra("CarDetails", stringCar);
				startActivity(intent);
			}
		}
		else if(view == editText)
		{
			Gson gson = new Gson();
			Type type = new TypeToken<CarDetails>() {
			}.getType();
			// The edit screen receives the current car as JSON, with IsEdit and isScan both true
			// and the edit title as ActivityName.
			String json = gson.toJson(car, type);

			Intent intent = new Intent(context, VehicleDetailsActivity.class);
			intent.putExtra("ActivityName", getString(R.string.edit_car_details));
			intent.putExtra("CarDetails", json);
			intent.putExtra("IsEdit", true);
			intent.putExtra("isScan",true);
			startActivity(intent);
		}
		else if(view == deleteText)
		{
			// Deletion happens only after the user confirms in showConfirmDialog.
			showConfirmDialog(activity, getString(R.string.msg_delete_record), getString(R.string.title_delete));
		}
	}

	// reloading view with events
	private void reloadCarData()
	{
			// Reloads by carId, which populateViews set from the previous record; if the lookup
			// returns null, populateViews leaves every view as it was.
			car = vehicleDao.getCarDetailsById(context, carId);
			populateViews();
	}

	//populate view with data
	private void populateViews()
	{
		try
		{
			if(car != null)
			{
				// carId is refreshed here so later reloads and deletes use the shown record's id.
				carId = car.itemId;
				// dateTime stays null unless scanDate parses, and a null dateTime keeps the
				// last-scan line hidden below.
				Long dateTime = null;
				try
				{
					if (Utils.isValidString(car.scanDate))
					{
						scanDateText.setVisibility(View.VISIBLE);
						Calendar cal = Calendar.getInstance();
						// scanDate is read as epoch milliseconds; a non-numeric value throws
						// NumberFormatException, which this inner catch logs so the rest of the
						// screen still fills, with scanDateText already made visible.
						cal.setTimeInMillis(Long.parseLong(car.scanDate));
						SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
						dateTime = cal.getTimeInMillis();
						scanDateText.setText(String.format(activity.getString(R.string.scanned_on), df.format(cal.getTime())));
					}
					else
					{
						scanDateText.setVisibility(View.GONE);
					}
				}
				catch (NumberFormatException e)
				{
					LogUtils.logDebug(logTag, "9966 NumberFormatException- " + e.getMessage());
				}

				if (Utils.isValidString(car.lastScanDate))
				{
					// The last scan is shown only when it is strictly later than scanDate: 2000
					// against 1000 shows it, 1000 against 1000 hides it. A non-numeric value here
					// is not caught locally, so the outer catch skips the field list and images
					// below.
					long lastScan = Long.parseLong(car.lastScanDate);
					if (dateTime != null && lastScan > dateTime)
					{
						lastScanDateText.setVisibility(View.VISIBLE);
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(Long.parseLong(car.lastScanDate));
						SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
						lastScanDateText.setText(String.format(activity.getString(R.string.last_scanned_on), df.format(cal.getTime())));
					}
					else
					{
						lastScanDateText.setVisibility(View.GONE);
					}
				}
				else
				{
					lastScanDateText.setVisibility(View.GONE);
				}
				// Field definitions are looked up by the table_name preference, with an empty
				// string when it is unset.
				ArrayList<MetaDataField> aryMetaDataField = Utils.getCoupleListWithLabel(activity, Utils.getStringPref(context, "table_name", ""));

				ArrayList<FieldNameValue> aryMetaDataValue = new ArrayList<>();
				//adding meta datas to list
				MetaDataField metaDataFieldModel;
				FieldNameValue displayMetaDataFieldModel;
				int pos;

				for (int i = 0; i < aryMetaDataField.size(); i++)
				{
					displayMetaDataFieldModel = new FieldNameValue();

					metaDataFieldModel = aryMetaDataField.get(i);

					pos = metaDataFieldModel.position;
					displayMetaDataFieldModel.fieldName= metaDataFieldModel.fieldName;
					// Positions 0 to 35 select field1 to field36; other positions leave fieldValue
					// at whatever FieldNameValue starts with.
					if (pos == 0)
						displayMetaDataFieldModel.fieldValue = car.field1;
					else if (pos == 1)
						displayMetaDataFieldModel.fieldValue = car.field2;
					else if (pos == 2)
						displayMetaDataFieldModel.fieldValue = car.field3;
					else if (pos == 3)
						displayMetaDataFieldModel.fieldValue = car.field4;
					else if (pos == 4)
						displayMetaDataFieldModel.fieldValue = car.field5;
					else if (pos == 5)
						displayMetaDataFieldModel.fieldValue = car.field6;
					else if (pos == 6)
						displayMetaDataFieldModel.fieldValue = car.field7;
					else if (pos == 7)
						displayMetaDataFieldModel.fieldValue = car.field8;
					else if (pos == 8)
						displayMetaDataFieldModel.fieldValue = car.field9;
					else if (pos == 9)
						displayMetaDataFieldModel.fieldValue = car.field10;
					else if (pos == 10)
						displayMetaDataFieldModel.fieldValue = car.field11;
					else if (pos == 11)
						displayMetaDataFieldModel.fieldValue = car.field12;
					else if (pos == 12)
						displayMetaDataFieldModel.fieldValue = car.field13;
					else if (pos == 13)
						displayMetaDataFieldModel.fieldValue = car.field14;
					else if (pos == 14)
						displayMetaDataFieldModel.fieldValue = car.field15;
					else if (pos == 15)
						displayMetaDataFieldModel.fieldValue = car.field16;
					else if (pos == 16)
						displayMetaDataFieldModel.fieldValue = car.field17;
					else if (pos == 17)
						displayMetaDataFieldModel.fieldValue = car.field18;
					else if (pos == 18)
						displayMetaDataFieldModel.fieldValue = car.field19;
					else if (pos == 19)
						displayMetaDataFieldModel.fieldValue = car.field20;
					else if (pos == 20)
						displayMetaDataFieldModel.fieldValue = car.field21;
					else if (pos == 21)
						displayMetaDataFieldModel.fieldValue = car.field22;
					else if (pos == 22)
						displayMetaDataFieldModel.fieldValue = car.field23;
					else if (pos == 23)
						displayMetaDataFieldModel.fieldValue = car.field24;
					else if (pos == 24)
						displayMetaDataFieldModel.fieldValue = car.field25;
					else if (pos == 25)
						displayMetaDataFieldModel.fieldValue = car.field26;
					else if (pos == 26)
						displayMetaDataFieldModel.fieldValue = car.field27;
					else if (pos == 27)
						displayMetaDataFieldModel.fieldValue = car.field28;
					else if (pos == 28)
						displayMetaDataFieldModel.fieldValue = car.field29;
					else if (pos == 29)
						displayMetaDataFieldModel.fieldValue = car.field30;
					else if (pos == 30)
						displayMetaDataFieldModel.fieldValue = car.field31;
					else if (pos == 31)
						displayMetaDataFieldModel.fieldValue = car.field32;
					else if (pos == 32)
						displayMetaDataFieldModel.fieldValue = car.field33;
					else if (pos == 33)
						displayMetaDataFieldModel.fieldValue = car.field34;
					else if (pos == 34)
						displayMetaDataFieldModel.fieldValue = car.field35;
					else if (pos == 35)
						displayMetaDataFieldModel.fieldValue = car.field36;

					// Only fields with a value passing Utils.isValidString and isVisible equal to
					// 1 are listed, so blank or hidden fields never reach the adapter here.
					if(Utils.isValidString(displayMetaDataFieldModel.fieldValue) && metaDataFieldModel.isVisible == 1)
						aryMetaDataValue.add(displayMetaDataFieldModel);
				}

				metaDataAdapter.addAll(aryMetaDataValue, includeEmptyFields);

				// adding images
        if (imageList != null)
          imageList.clear();
				// If image1 is empty, imageList stays as the cleared list and the image strip is
				// hidden.
				if (Utils.isValidString(car.image1))
				{
					imageList = Utils.parseTemplates(car.image1);
					if(imageList != null)
					{
						// drop images whose file no longer exists and restart the scan
						for (int i = 0; i < imageList.size(); i++)
						{
							File myFile = new File(imageList.get(i).image);
							if (!myFile.exists())
							{
								imageList.remove(i);
								// Setting i to -1 makes the loop's i++ restart at index 0 after
								// each removal. For example, with a missing, b present and c
								// missing: a is removed, b is checked, c is removed at index 1,
								// then b is checked once more.
								i = -1;
							}
						}
					}
				}

				// Utils.parseTemplates may return null, which hides the strip just as an empty
				// list does.
				if (imageList != null  && imageList.size() > 0)
				{
					imageRecycler.setVisibility(View.VISIBLE);
					imageAdapter.addAll(imageList);
				}
				else
					imageRecycler.setVisibility(View.GONE);
			}
		}
		catch (NumberFormatException e)
		{
			LogUtils.logDebug(logTag, "11 3 JsonSyntaxException - " + e.getMessage());
		}
	}

	public void showConfirmDialog(final Activity context, String message, String title)
	{
		try
		{
			// The dialog window is made transparent and sized to the screen before content is set;
			// after show() its height is reset to WRAP_CONTENT below.
			final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			View view = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
			TextView tv_dialog_title = (TextView)view.findViewById(R.id.tv_dialog_title);
			TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			tv_cancel.setText(getString(R.string.no));
			TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
			tv_okey.setText(getString(R.string.yes));

			tv_dialog_content.setText(message);
			tv_dialog_title.setText(title);

			tv_cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						dialog.dismiss();
					}
					catch (Exception e)
					{
						LogUtils.logDebug(logTag, e.getMessage());
					}
				}
			});
			tv_okey.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						dialog.dismiss();
						// Order is dismiss, delete the row by carId, broadcast, then close this
						// screen; an exception is only logged, so a failed delete skips the
						// broadcast and leaves the screen open.
						vehicleDao.deleteTemplate1ById(context, (long) carId);
						sendReloadBroadcast();
						finish();
					}
					catch (Exception e)
					{
						LogUtils.logDebug(logTag, e.getMessage());
					}
				}
			});

			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// The window attributes are copied and reapplied after show(), making the dialog full
			// width but only as tall as its content.
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		catch (Exception e)
		{
			LogUtils.reportException(getApplicationContext(), logTag, e);
		}
	}

	/**
	 * Sends ACTION_VEHICLE_DETAILS with a RELOAD_ALL_DATA extra; this action differs from the
	 * ACTION_DISPLAY_VEHICLE_DETAILS filter this activity registers, so its own receiver does not
	 * react to it.
	 */
	private void sendReloadBroadcast()
	{
		Bundle bundle = new Bundle();
		bundle.putString("RELOAD_ALL_DATA", "RELOAD_ALL_DATA");
		Intent intent = new Intent();
		intent.setAction("ACTION_VEHICLE_DETAILS");
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with registerReloadReceiver in onCreate; a failure to unregister is reported, not
		// thrown.
		unregisterReloadReceiver();
	}

	//region reload receiver
	private void registerReloadReceiver()
	{
		try
		{
			registerReceiver(reloadReceiver, new IntentFilter("ACTION_DISPLAY_VEHICLE_DETAILS"));
		}
		catch (Exception e)
		{
			LogUtils.reportException(getApplicationContext(), logTag, e);
		}
	}

	private void unregisterReloadReceiver()
	{
		try
		{
			unregisterReceiver(reloadReceiver);
		}
		catch (Exception e)
		{
			LogUtils.reportException(getApplicationContext(), logTag, e);
		}
	}

	/**
	 * Reacts only to ACTION_DISPLAY_VEHICLE_DETAILS broadcasts whose extras contain the
	 * RELOAD_ALL_DATA key; the key's value is ignored, and errors from reloadCarData are reported,
	 * not thrown.
	 */
	private BroadcastReceiver reloadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (action.equals("ACTION_DISPLAY_VEHICLE_DETAILS"))
			{
				Bundle bundle = intent.getExtras();
				if (bundle != null)
				{
					try
					{
						if (bundle.containsKey("RELOAD_ALL_DATA"))
						{
							reloadCarData();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						LogUtils.reportException(getApplicationContext(), logTag, e);
					}
				}
			}
		}
	};
	//endregion
}
