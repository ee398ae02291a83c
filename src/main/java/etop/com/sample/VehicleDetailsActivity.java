/*
 * Shows, edits and saves one vehicle record made from a template of numbered fields. A new scan
 * arrives as a VIN plus a timestamp. Its fields are seeded from the VIN, from preferences
 * remembered at the last save and, when online, from a remote VIN lookup; any row already stored
 * for that VIN then overrides them. An edit arrives as a JSON record instead. populateFields
 * builds the field and photo lists and wires adapter callbacks that copy each edit into a member
 * string chosen by the field's position number. Save validates the required fields, serializes the
 * photo list and updates or inserts a database row, while camera and gallery results append file
 * paths to photoItems behind its two placeholder entries.
 */
package etop.com.sample;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.ImageAdapter;
import etop.com.sample.adapter.MetaDataFieldAdapter;
import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.CarDetails;
import etop.com.sample.model.ImageModel2;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.model.MetaDataField;
import etop.com.sample.model.SearchResponse;
import etop.com.sample.model.VinLookupResponse;
import etop.com.sample.progressview.MaterialProgressDialog;
import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.FileUtils;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.PermissionChecker;
import etop.com.sample.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that is also the click handler for its own cancel and save buttons. All state lives in
 * instance fields shared by the network callbacks, the adapter listeners and the save path. Volley
 * delivers its callbacks on the main thread, so the usual order is onCreate, then a lookup
 * callback, then populateFields, then user edits, then onClick, all on one thread.
 */
public class VehicleDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both context and activity point at this same instance; they are set first in onCreate, and
     * the dialogs and database calls use them.
     */
    Context context;
    Activity activity;
    TextView titleView, scanDateView, lastScanDateView;
    RecyclerView fieldsList, imageList;
    LinearLayout imageLayout, customFieldsLayout;
    TextView cancelButton;
    TextView saveButton;
    CarDatabaseHelper vehicleDatabase;
    /**
     * File the camera writes to, or the file resolved from a gallery pick; onPhotoChosen reads it
     * after the result returns. It survives recreation through the cameraimage key in the saved
     * state.
     */
    File cameraImageFile;
    MetaDataFieldAdapter metaDataFieldAdapter;
    ImageAdapter imageAdapter;
    /**
     * Previously stored record. Scan mode loads it by VIN, and it is null when the VIN is new;
     * edit mode parses it from the CarDetails extra. When it is non-null, populateFields copies
     * its values over whatever the lookup filled in.
     */
    CarDetails vehicleRecord;
    MaterialProgressDialog progressDialog;
    /**
     * Scan time in epoch milliseconds. An update keeps it as the row's original scan time, and an
     * insert uses it for all three date arguments.
     */
    long dateTime;
    private String logTag = "VehicleDetailsActivity";
    /**
     * Backing list for the image strip. Index 0 holds the camera placeholder and index 1 the
     * gallery placeholder (isString false, drawable id in dummy). Real photos follow them with
     * isString true and an absolute file path in image.
     */
    ArrayList<ImageModel2> photoItems = new ArrayList<>();
    /**
     * Size of photoItems at which the click handlers shift adapter indexes by two: two
     * placeholders plus four photos.
     */
    int maxPhotos = 6;
    /**
     * isEditMode makes save update a row instead of inserting one, and populateFields forces it
     * true whenever a stored record exists. hasExistingRecord is set only in scan mode when the
     * VIN already had a row; it steers the cancel target and what the result dialog opens.
     */
    boolean isEditMode = false, hasExistingRecord = false;
    /**
     * Database row id taken from vehicleRecord in populateFields; it stays 0 when the VIN has no
     * stored row.
     */
    int vehicleId = 0;
    /**
     * Read from the intent and passed to the field adapter together with the field list.
     */
    boolean isScan = false;
    /**
     * Working copy of every field value. The descriptor at position N is saved as field(N+1) of
     * the row, and positions 0 to 5 and 10 to 13 use named members (VIN, model year, manufacturer,
     * make, model, mileage, tester, location, dealer, device id). Both adapter listeners write
     * here, and save reads only these strings, not metaDataFields. vin keeps the VIN the screen
     * opened with, so save can tell whether vinField was edited. image2Path to image5Path are
     * carried from the stored row, and imagePaths receives the photo JSON.
     */
    String vin = "", scanDate = "", maskedVin = "", vinField = "",
            modelYearField = "", manufacturerField = "", makeField = "", modelField = "", mileageField = "", field7Value = "",
            field8Value = "", field9Value = "", field10Value = "", testerField = "",
            locationField = "", dealerField = "", deviceIdField = "", field15Value = "", field16Value = "", field17Value = "",
            field18Value = "", field19Value = "", field20Value = "", field21Value = "", field22Value = "",
            field23Value = "", field24Value = "", field25Value = "", field26Value = "", field27Value = "",
            field28Value = "", field29Value = "", field30Value = "", field31Value = "", field32Value = "",
            field33Value = "", field34Value = "", field35Value = "", field36Value = "",
            image2Path = "", image3Path = "", image4Path = "", image5Path = "", imagePaths = "";

    /**
     * Template field descriptors for the table named in the table_name preference. Each one holds
     * a position number, a visibility flag, a label, a value and optional dropdown options. The
     * list index need not equal the position number, so every step below searches by position.
     */
    ArrayList<MetaDataField> metaDataFields = new ArrayList<>();
    /**
     * When true, populateFields shows the not-recommended dialog instead of the form.
     * lookupVinChina sets it to false before each request.
     */
    boolean isNotRecommended = false;
    /**
     * Helper built on this activity; the gallery and camera paths use it to check for and request
     * write-storage permission.
     */
    PermissionChecker photoPicker = new PermissionChecker(this);

    /**
     * Picks one of two start modes from the intent extras: VIN plus DateTime for a fresh scan, or
     * CarDetails plus IsEdit for a saved record. If neither pair is present, only the views and
     * descriptors are set up, and the field list and progress state are left untouched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_details);
        context = VehicleDetailsActivity.this;
        activity = VehicleDetailsActivity.this;
        // The database name comes from Utils for this context, so the helper opens that database
        // file.
        vehicleDatabase = new CarDatabaseHelper(context, Utils.getDatabaseName(context));
        // bindViews must run before setClickListeners, which uses the button references it finds,
        // and before populateFields, which calls imageAdapter.
        bindViews();
        setClickListeners();
        isScan = getIntent().getBooleanExtra("isScan", false);

        if (getIntent().hasExtra("ActivityName")) {
            titleView.setText(getIntent().getStringExtra("ActivityName"));
        }
        // Loaded before either branch because the VIN seeding below and populateFields both search
        // this list. An empty table_name preference is passed through as an empty string.
        metaDataFields = Utils.getCoupleListWithLabel(activity, Utils.getStringPref(context, "table_name", ""));

        // Scan mode: the VIN and the scan time come straight from the scanner screen.
        if (getIntent().hasExtra("VIN") && getIntent().hasExtra("DateTime")) {
            try {
                Calendar cal = Calendar.getInstance();
                vin = getIntent().getStringExtra("VIN");
                // The current time is only the fallback; the extra exists here because hasExtra
                // was checked.
                dateTime = getIntent().getLongExtra("DateTime", cal.getTimeInMillis());
                isEditMode = false;
                // hh with a gives a 12-hour clock with an AM/PM marker, so 15:05 prints as 03:05
                // PM. scanDate stores the day-month-name form, while the views use the numeric
                // month-first form.
                String dateFormat = "dd MMM yyyy hh:mm a";
                String scanDateFormat = "MM/dd/yyyy hh:mm a";
                // Looks for a stored row with the same VIN. A non-null result later turns this
                // scan into an update of that row rather than a new insert.
                vehicleRecord = vehicleDatabase.getCarDetailsByVin(context, vin);

                cal.setTimeInMillis(dateTime);
                SimpleDateFormat df = new SimpleDateFormat(dateFormat);
                SimpleDateFormat scan_df = new SimpleDateFormat(scanDateFormat);
                scanDate = df.format(cal.getTime());

                // The scanned_on string resource supplies a format placeholder that receives the
                // formatted time.
                scanDateView.setText(String.format((activity.getString(R.string.scanned_on)), "" + scan_df.format(cal.getTime())));

                // Writes the scanned VIN into the first descriptor at position 0, visible or not,
                // so the VIN is there even if the lookup fails.
                for (int i = 0; i < metaDataFields.size(); i++) {
                    MetaDataField metaDataFieldModel = metaDataFields.get(i);
                    if (metaDataFieldModel.position == 0) {
                        metaDataFieldModel.fieldValue = vin;
                        metaDataFields.set(i, metaDataFieldModel);
                        break;
                    }
                }
                // The stored row's scanDate is epoch milliseconds as text. A value of 0 or less,
                // an invalid string or no row at all hides the last-scanned line.
                if (vehicleRecord != null) {
                    String lastScanStr = vehicleRecord.scanDate;
                    if (Utils.isValidString(lastScanStr)) {
                        // A non-numeric value throws NumberFormatException here; the catch below
                        // logs it, and the line keeps its layout visibility.
                        long lastScan = Long.parseLong(lastScanStr);
                        if (lastScan > 0) {
                            lastScanDateView.setVisibility(View.VISIBLE);
                            cal = Calendar.getInstance();
                            cal.setTimeInMillis(lastScan);
                            lastScanDateView.setText(String.format((activity.getString(R.string.last_scanned_on)), "" + scan_df.format(cal.getTime())));
                        } else {
                            lastScanDateView.setVisibility(View.GONE);
                        }
                    } else {
                        lastScanDateView.setVisibility(View.GONE);
                    }
                } else {
                    lastScanDateView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any failure above is logged and the flow goes on, so the lookup or
                // populateFields still runs with whatever has been set so far.
                e.printStackTrace();
                LogUtils.saveError(getApplicationContext(), logTag, e);
            }
            // Set outside the try, so a row found before a later exception still counts as
            // existing.
            if (vehicleRecord != null) {
                hasExistingRecord = true;
            }
            // Only the Template1 layout prefills tester, location, dealer and device id from the
            // values remembered at the last save. It runs before the lookup, so those presets are
            // in place whichever path later populates the form.
            if (Utils.getStringPref(context, "table_name", "").equals("Template1")) {
                fillSavedFields();
            }
            // Online, the lookup callbacks call populateFields when the request finishes or fails.
            // Offline, the lists fill at once from the VIN, the presets and any stored row.
            if (Utils.isNetworkAvailable(context)) {
                lookupVinChina(vin);
            } else {
                populateFields();
            }
        } else if (getIntent().hasExtra("CarDetails") && getIntent().hasExtra("IsEdit")) {
            // Edit mode. Only JsonSyntaxException and NumberFormatException are caught below; any
            // other exception leaves onCreate. On either caught error populateFields is skipped,
            // so the field and photo lists stay empty.
            try {
                String dateFormat = "dd MMM yyyy hh:mm a";
                String scanDateFormat = "MM/dd/yyyy hh:mm a";

                // false is only the fallback for a missing extra; populateFields sets edit mode
                // anyway, because vehicleRecord is non-null on this path.
                isEditMode = getIntent().getBooleanExtra("IsEdit", true);
                Gson gson = new Gson();
                // The record arrives as a Gson-serialized CarDetails string.
                String strObj = getIntent().getStringExtra("CarDetails");
                vehicleRecord = gson.fromJson(strObj, CarDetails.class);

                // scanDate must be numeric milliseconds; a null or non-numeric value throws
                // NumberFormatException and ends this branch.
                dateTime = Long.parseLong(vehicleRecord.scanDate);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(dateTime);
                SimpleDateFormat df = new SimpleDateFormat(dateFormat);
                SimpleDateFormat scan_df = new SimpleDateFormat(scanDateFormat);
                scanDateView.setText(String.format((activity.getString(R.string.scanned_on)), "" + scan_df.format(cal.getTime())));

                // Unlike scan mode, the last-scanned line shows only when lastScanDate is later
                // than the original scan time. An equal or earlier value hides it.
                if (Utils.isValidString(vehicleRecord.lastScanDate)) {
                    long lastScan = Long.parseLong(vehicleRecord.lastScanDate);
                    if (lastScan > dateTime) {
                        lastScanDateView.setVisibility(View.VISIBLE);
                        cal = Calendar.getInstance();
                        cal.setTimeInMillis(lastScan);
                        lastScanDateView.setText(String.format((activity.getString(R.string.last_scanned_on)), "" + scan_df.format(cal.getTime())));
                    } else {
                        lastScanDateView.setVisibility(View.GONE);
                    }
                } else {
                    lastScanDateView.setVisibility(View.GONE);
                }
                populateFields();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                LogUtils.saveError(getApplicationContext(), logTag, e);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                LogUtils.saveError(getApplicationContext(), logTag, e);
            }
        }
    }


    /**
     * Copies the tester, location, dealer and device id remembered in preferences into the visible
     * descriptors at positions 10 to 13; hidden ones are left alone. A missing preference yields
     * an empty string. Only the descriptors change here; testerField and the other member strings
     * are not set by this method.
     */
    private void fillSavedFields() {
        try {
            for (int i = 0; i < metaDataFields.size(); i++) {
                MetaDataField metaDataFieldModel = metaDataFields.get(i);
                if (metaDataFieldModel.position == 10 && metaDataFieldModel.isVisible == 1) {
                    metaDataFieldModel.fieldValue = Utils.getStringPref(context, "Tester", "");
                    metaDataFields.set(i, metaDataFieldModel);
                } else if (metaDataFieldModel.position == 11 && metaDataFieldModel.isVisible == 1) {
                    metaDataFieldModel.fieldValue = Utils.getStringPref(context, "Location", "");
                    metaDataFields.set(i, metaDataFieldModel);
                } else if (metaDataFieldModel.position == 12 && metaDataFieldModel.isVisible == 1) {
                    metaDataFieldModel.fieldValue = Utils.getStringPref(context, "Dealer", "");
                    metaDataFields.set(i, metaDataFieldModel);
                } else if (metaDataFieldModel.position == 13 && metaDataFieldModel.isVisible == 1) {
                    metaDataFieldModel.fieldValue = Utils.getStringPref(context, "Device_ID", "");
                    metaDataFields.set(i, metaDataFieldModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.saveError(getApplicationContext(), logTag, e);
        }
    }

    // vin114 api
    private void lookupVinChina(String vin) {

        // Cleared before each request, so populateFields fills the form unless the flag is set
        // again before it runs.
        isNotRecommended = false;
        // The spinner stays up until populateFields hides it from one of the callbacks.
        toggleProgress(true);
        // Instantiate the cache
        Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
        // Set up the network to use HttpURLConnection as the HTTP client.
        Network network = new BasicNetwork(new HurlStack());
        // Instantiate the RequestQueue with the cache and network.
        final RequestQueue requestQueue = new RequestQueue(cache, network);
        // Start the queue
        requestQueue.start();

        // The form body is one XML document. The VIN is escaped for &, < and > so it cannot break
        // out of the vin element, and & is replaced first so the entities added afterwards are not
        // escaped twice: A&B<C becomes A&amp;B&lt;C. String.valueOf turns a null VIN into the text
        // null instead of throwing.
        String postData = "<root><appkey>YOUR_APP_KEY</appkey><appsecret>YOUR_APP_SECRET</appsecret><method>level.vehicle.vin.get</method><requestformat>json</requestformat><vin>"
                + String.valueOf(vin).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</vin></root>";
        // Both the success and the error listener stop this private queue, so the queue serves
        // this one request; both also end in populateFields, so the spinner always closes.
        StringRequest jsonObjRequest = new StringRequest(Request.Method.POST, AppConstants.VIN_LOOKUP_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stopping first shuts the queue's dispatcher threads, whatever the parsing below
                // does.
                requestQueue.stop();
                String responseData;

                try {
                    if (response != null) {
                        LogUtils.logDebug(logTag, "Ch api response- " + response);
                        // The reply wraps its JSON in an XML declaration and one string element.
                        // Removing those exact texts leaves bare JSON for Gson. If the wrapper
                        // differs by any character, Gson gets XML and throws, and the outer catch
                        // falls back to a plain populateFields.
                        responseData = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "").replace("<string xmlns=\"http://www.dat881.com/\">", "");
                        responseData = responseData.replace("</string>", "");
                        Gson gson = new Gson();
                        // toString on a String returns the same text; Gson maps the JSON onto
                        // VinLookupResponse.
                        VinLookupResponse obj = gson.fromJson(responseData.toString(), VinLookupResponse.class);
                        // Values are applied only when result has at least one entry, and only
                        // that first entry's data is read; the model year comes from the separate
                        // additional block.
                        if (obj.result != null) {
                            if (obj.result.size() > 0) {
                                // Each value goes into the first visible descriptor at its
                                // position: model year 1, manufacturer 2, make 3, model 4,
                                // transmission 8. If additional is null, this line throws, the
                                // remaining fields are skipped and the outer catch runs.
                                if (Utils.isValidString(obj.additional.modelYear)) {
                                    for (int i = 0; i < metaDataFields.size(); i++) {
                                        MetaDataField metaDataFieldModel = metaDataFields.get(i);
                                        if (metaDataFieldModel.position == 1 && metaDataFieldModel.isVisible == 1) {
                                            metaDataFieldModel.fieldValue = obj.additional.modelYear;
                                            metaDataFields.set(i, metaDataFieldModel);
                                            break;
                                        }
                                    }
                                }
                                if (Utils.isValidString(obj.result.get(0).manufacturer)) {
                                    for (int i = 0; i < metaDataFields.size(); i++) {
                                        MetaDataField metaDataFieldModel = metaDataFields.get(i);
                                        if (metaDataFieldModel.position == 2 && metaDataFieldModel.isVisible == 1) {
                                            metaDataFieldModel.fieldValue = obj.result.get(0).manufacturer;
                                            metaDataFields.set(i, metaDataFieldModel);
                                            break;
                                        }
                                    }
                                }
                                if (Utils.isValidString(obj.result.get(0).model)) {
                                    for (int i = 0; i < metaDataFields.size(); i++) {
                                        MetaDataField metaDataFieldModel = metaDataFields.get(i);
                                        if (metaDataFieldModel.position == 4 && metaDataFieldModel.isVisible == 1) {
                                            metaDataFieldModel.fieldValue = obj.result.get(0).model;
                                            metaDataFields.set(i, metaDataFieldModel);
                                            break;
                                        }
                                    }
                                }
                                if (Utils.isValidString(obj.result.get(0).make)) {
                                    for (int i = 0; i < metaDataFields.size(); i++) {
                                        MetaDataField metaDataFieldModel = metaDataFields.get(i);
                                        if (metaDataFieldModel.position == 3 && metaDataFieldModel.isVisible == 1) {
                                            metaDataFieldModel.fieldValue = obj.result.get(0).make;
                                            metaDataFields.set(i, metaDataFieldModel);
                                            break;
                                        }
                                    }
                                }
                                // The transmission text sets the option order of the position 8
                                // dropdown, and the first option becomes the value. One fixed
                                // literal puts yes first and the other puts no first. Any other
                                // text leaves the option list empty and the value empty.
                                if (Utils.isValidString(obj.result.get(0).transmission)) {
                                    try {
                                        for (int i = 0; i < metaDataFields.size(); i++) {
                                            MetaDataField metaDataFieldModel = metaDataFields.get(i);
                                            if (metaDataFieldModel.position == 8 && metaDataFieldModel.isVisible == 1) {
                                                ArrayList<String> aryOptionAutomatic = new ArrayList<>();
                                                if (obj.result.get(0).transmission.equals("\u81ea\u52a8")) { //自动
                                                    aryOptionAutomatic.add(getString(R.string.yes));
                                                    aryOptionAutomatic.add(getString(R.string.no));
                                                } else if (obj.result.get(0).transmission.equals("\u624b\u52a8")) { //手动
                                                    aryOptionAutomatic.add(getString(R.string.no));
                                                    aryOptionAutomatic.add(getString(R.string.yes));
                                                }
                                                metaDataFieldModel.options = aryOptionAutomatic;
                                                // An empty list would throw on get(0), so the value
                                                // falls back to an empty string.
                                                metaDataFieldModel.fieldValue = aryOptionAutomatic.size() > 0 ? aryOptionAutomatic.get(0) : "";
                                                metaDataFields.set(i, metaDataFieldModel);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A failure here is only logged, so the info block below
                                        // is still processed.
                                        LogUtils.logDebug(logTag, "123 131 Exception- " + e.getMessage());
                                    }
                                }

                            }
                        }
                        // info is read even when result is empty, so a quota message and the usage
                        // count still arrive for a VIN that decodes to nothing.
                        if (obj.info != null) {
                            if (!obj.info.success) {
                                // The toast appears only for one exact errorMessage, including its
                                // leading space and trailing semicolon, and it shows info.message
                                // rather than errorMessage. A null errorMessage throws into the
                                // outer catch.
                                if (obj.info.errorMessage.equals(" \u5df2\u8d85\u51fa\u65e5\u67e5\u8be2\u6b21\u6570;")) { //已超出日查询次数
                                    Toast.makeText(context, obj.info.message, Toast.LENGTH_SHORT).show();
                                }
                            }
                            // A valid count is passed on to the backend by a separate request
                            // whose reply is ignored.
                            if (Utils.isValidString(obj.info.count)) {
                                sendImageCount(obj.info.count);
                            }
                        }
                    }
                    // Runs once on this path. The catch covers Gson failures and missing nested
                    // objects, so the form still appears with whatever was filled before the
                    // failure.
                    populateFields();
                } catch (Exception e) {
                    // populateFields swallows its own exceptions, so the fallback call here never
                    // runs after a successful first call.
                    populateFields();
                    LogUtils.saveError(getApplicationContext(), logTag, e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the form keeps the VIN and any presets, and a stored
                // row still overrides them in populateFields.
                requestQueue.stop();
                error.printStackTrace();
                populateFields();
            }
        }) {
            // Declares the form encoding that Volley uses when it builds the body from getParams.
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            // Decodes the body as UTF-8 whatever charset the headers declare, so the non-ASCII
            // values match the literals compared above; only if UTF-8 is unsupported does it fall
            // back to the platform default. parseCacheHeaders gives the disk cache its entry
            // metadata.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            // The XML travels as the single form field xmlInput, which Volley URL-encodes into the
            // body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("xmlInput", postData);
                return params;
            }
        };
        // The request is added after start; the response comes back on the main thread, which is
        // why the callbacks can touch views directly.
        requestQueue.add(jsonObjRequest);
    }


    /**
     * Reports the lookup usage count to the app backend; the response and any error are ignored.
     * count is expected as current/total, so 37/500 sends current_count 37 and total_count 500.
     * Text without a slash sends 0 for both.
     */
    private void sendImageCount(String count) {
        // Copied into a final local so the anonymous request subclass can read it.
        final String count2 = count;
        StringRequest sr = new StringRequest(Request.Method.POST, AppConstants.VIN_SCAN_COUNT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the first two parts of the split are sent; anything after a second slash is
                // dropped.
                if (count2.contains("/")) {
                    String[] separated = count2.split("/");
                    params.put("current_count", separated[0]);
                    params.put("total_count", separated[1]);
                } else {
                    params.put("current_count", "0");
                    params.put("total_count", "0");
                }
                return params;
            }

            // The headers give API version v1, the installed app version and language ch, and they
            // authenticate with the token of the first entry in the stored login data. Volley
            // calls this when it sends the request, so the login model must hold at least one
            // entry by then.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Version", "v1");
                params.put("app_version", "" + Utils.getAppVersionName(context));
                params.put("Ln", "ch");
                LoginResponse loginModel = Utils.getLoginModel(context);
                params.put("Auth-Token", loginModel.data.get(0).authToken);
                return params;
            }
        };
        // A 20 second timeout, no retries and a backoff multiplier of 1, so a slow reply fails
        // once instead of the request being sent twice.
        int socketTimeout = 20000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                1.0f);
        sr.setRetryPolicy(policy);
        // Sent on the shared application queue, unlike the lookup, which builds its own queue.
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);

    }

    // nhtsa api
    private void lookupVinNhtsa() {
        // Alternate decoder: a GET to a public vehicle-decoding service with the VIN in the path
        // and JSON output. It fills positions 1 to 4, and like lookupVinChina it ends in
        // populateFields on every outcome.
        toggleProgress(true);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://vpic.nhtsa.dot.gov/api/vehicles/decodevinextended/" + vin + "?format=json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            LogUtils.logDebug(logTag, "Vin details api- " + response);
                            Gson gson = new Gson();
                            // The reply is a list of variable-name and value pairs mapped onto
                            // SearchResponse.
                            SearchResponse obj = gson.fromJson(response.toString(), SearchResponse.class);
                            // Only four names are used, each matched exactly, and each value goes
                            // into the first visible descriptor at its position. A null results
                            // list throws and reaches the catch, which still populates.
                            if (obj.results.size() > 0) {
                                for (SearchResponse.SearchResult results : obj.results) {
                                    if (results.variable.equals("Model Year")) {
                                        for (int i = 0; i < metaDataFields.size(); i++) {
                                            MetaDataField metaDataFieldModel = metaDataFields.get(i);
                                            if (metaDataFieldModel.position == 1 && metaDataFieldModel.isVisible == 1) {
                                                metaDataFieldModel.fieldValue = results.value;
                                                metaDataFields.set(i, metaDataFieldModel);
                                                break;
                                            }
                                        }

                                    } else if (results.variable.equals("Manufacturer Name")) {

                                        for (int i = 0; i < metaDataFields.size(); i++) {
                                            MetaDataField metaDataFieldModel = metaDataFields.get(i);
                                            if (metaDataFieldModel.position == 2 && metaDataFieldModel.isVisible == 1) {
                                                metaDataFieldModel.fieldValue = results.value;
                                                metaDataFields.set(i, metaDataFieldModel);
                                                break;
                                            }
                                        }
                                    } else if (results.variable.equals("Model")) {

                                        for (int i = 0; i < metaDataFields.size(); i++) {
                                            MetaDataField metaDataFieldModel = metaDataFields.get(i);
                                            if (metaDataFieldModel.position == 4 && metaDataFieldModel.isVisible == 1) {
                                                metaDataFieldModel.fieldValue = results.value;
                                                metaDataFields.set(i, metaDataFieldModel);
                                                break;
                                            }
                                        }
                                    } else if (results.variable.equals("Make")) {

                                        for (int i = 0; i < metaDataFields.size(); i++) {
                                            MetaDataField metaDataFieldModel = metaDataFields.get(i);
                                            if (metaDataFieldModel.position == 3 && metaDataFieldModel.isVisible == 1) {
                                                metaDataFieldModel.fieldValue = results.value;
                                                metaDataFields.set(i, metaDataFieldModel);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            populateFields();
                        } catch (Exception e) {
                            populateFields();
                            LogUtils.saveError(getApplicationContext(), logTag, e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                populateFields();
            }
        }) {
            // Empty parameter map; the VIN travels in the URL path.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Same single-attempt policy as sendImageCount: 20 seconds and no retries.
        int socketTimeout = 20000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                1.0f);
        stringRequest.setRetryPolicy(policy);
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(stringRequest);
    }

    /**
     * Builds the field list and wires the edit listeners; it runs once per start, from onCreate or
     * from a lookup callback. A stored record wins over the lookup: every descriptor from position
     * 0 to 34 takes the record's value and the matching member string, and the screen switches to
     * edit mode so save updates that row. In edit mode the photo strip is also rebuilt from the
     * record. Errors are logged, and whatever was already shown stays.
     */
    private void populateFields() {
        try {
            imageLayout.setVisibility(View.VISIBLE);
            // Hidden here so every caller path, failed lookups included, dismisses the spinner.
            toggleProgress(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(VehicleDetailsActivity.this);
            fieldsList.setLayoutManager(linearLayoutManager);
            // A new adapter on each call; the listeners further down are attached to this
            // instance.
            metaDataFieldAdapter = new MetaDataFieldAdapter(context);
            fieldsList.setAdapter(metaDataFieldAdapter);
            // When set, the dialog replaces the form entirely: no values are copied and no
            // listeners are attached.
            if (isNotRecommended) {
                showNotRecommendedDialog(activity);
            } else {

                if (vehicleRecord != null) {
                    // Switching to edit mode makes a rescan of a known VIN update its existing row
                    // instead of inserting a second row for it.
                    vehicleId = vehicleRecord.itemId;
                    isEditMode = true;
                    for (int i = 0; i < metaDataFields.size(); i++) {
                        MetaDataField metaDataFieldModel = metaDataFields.get(i);
                        if (metaDataFieldModel.position == 0) {
                            // vin is replaced too, so the VIN-changed check on save compares
                            // against the stored VIN.
                            metaDataFieldModel.fieldValue = vehicleRecord.field1;
                            vinField = vehicleRecord.field1;
                            vin = vehicleRecord.field1;
                        } else if (metaDataFieldModel.position == 1) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field2;
                            modelYearField = vehicleRecord.field2;
                        } else if (metaDataFieldModel.position == 2) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field3;
                            manufacturerField = vehicleRecord.field3;
                        } else if (metaDataFieldModel.position == 3) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field4;
                            makeField = vehicleRecord.field4;
                        } else if (metaDataFieldModel.position == 4) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field5;
                            modelField = vehicleRecord.field5;
                        } else if (metaDataFieldModel.position == 5) {
                            // Stored mileage carries the unit added on save. The unit word and
                            // every space are removed so only the number is edited: 12 500 Km
                            // becomes 12500. Only one of Mile or Km is stripped. A null field6
                            // throws and ends the method through the catch.
                            String mileage = vehicleRecord.field6;
                            if (vehicleRecord.field6.contains("Mile")) {
                                mileage = mileage.replace("Mile", "");
                            } else if (vehicleRecord.field6.contains("Km")) {
                                mileage = mileage.replace("Km", "");
                            }
                            mileage = mileage.replace(" ", "");
                            metaDataFieldModel.fieldValue = mileage;
                            mileageField = mileage;
                        } else if (metaDataFieldModel.position == 6) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field7;
                            field7Value = vehicleRecord.field7;
                        } else if (metaDataFieldModel.position == 7) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field8;
                            field8Value = vehicleRecord.field8;
                        } else if (metaDataFieldModel.position == 8) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field9;
                            field9Value = vehicleRecord.field9;
                        } else if (metaDataFieldModel.position == 9) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field10;
                            field10Value = vehicleRecord.field10;
                        } else if (metaDataFieldModel.position == 10) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field11;
                            testerField = vehicleRecord.field11;
                        } else if (metaDataFieldModel.position == 11) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field12;
                            locationField = vehicleRecord.field12;
                        } else if (metaDataFieldModel.position == 12) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field13;
                            dealerField = vehicleRecord.field13;
                        } else if (metaDataFieldModel.position == 13) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field14;
                            deviceIdField = vehicleRecord.field14;
                        } else if (metaDataFieldModel.position == 14) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field15;
                            field15Value = vehicleRecord.field15;
                        } else if (metaDataFieldModel.position == 15) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field16;
                            field16Value = vehicleRecord.field16;
                        } else if (metaDataFieldModel.position == 16) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field17;
                            field17Value = vehicleRecord.field17;
                        } else if (metaDataFieldModel.position == 17) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field18;
                            field18Value = vehicleRecord.field18;
                        } else if (metaDataFieldModel.position == 18) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field19;
                            field19Value = vehicleRecord.field19;
                        } else if (metaDataFieldModel.position == 19) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field20;
                            field20Value = vehicleRecord.field20;
                        } else if (metaDataFieldModel.position == 20) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field21;
                            field21Value = vehicleRecord.field21;
                        } else if (metaDataFieldModel.position == 21) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field22;
                            field22Value = vehicleRecord.field22;
                        } else if (metaDataFieldModel.position == 22) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field23;
                            field23Value = vehicleRecord.field23;
                        } else if (metaDataFieldModel.position == 23) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field24;
                            field24Value = vehicleRecord.field24;
                        } else if (metaDataFieldModel.position == 24) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field25;
                            field25Value = vehicleRecord.field25;
                        } else if (metaDataFieldModel.position == 25) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field26;
                            field26Value = vehicleRecord.field26;
                        } else if (metaDataFieldModel.position == 26) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field27;
                            field27Value = vehicleRecord.field27;
                        } else if (metaDataFieldModel.position == 27) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field28;
                            field28Value = vehicleRecord.field28;
                        } else if (metaDataFieldModel.position == 28) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field29;
                            field29Value = vehicleRecord.field29;
                        } else if (metaDataFieldModel.position == 29) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field30;
                            field30Value = vehicleRecord.field30;
                        } else if (metaDataFieldModel.position == 30) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field31;
                            field31Value = vehicleRecord.field31;
                        } else if (metaDataFieldModel.position == 31) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field32;
                            field32Value = vehicleRecord.field32;
                        } else if (metaDataFieldModel.position == 32) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field33;
                            field33Value = vehicleRecord.field33;
                        } else if (metaDataFieldModel.position == 33) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field34;
                            field34Value = vehicleRecord.field34;
                        } else if (metaDataFieldModel.position == 34) {
                            metaDataFieldModel.fieldValue = vehicleRecord.field35;
                            field35Value = vehicleRecord.field35;
                        }
                        // Writing back the same object keeps the list slot in step even though the
                        // descriptor was changed in place.
                        metaDataFields.set(i, metaDataFieldModel);
                    }
                    // Position 35 is not matched above; its stored value goes only into
                    // field36Value, not into a descriptor.
                    field36Value = vehicleRecord.field36;
                }
                // For a new VIN, position 0 and vinField are set from the scan, so validation sees
                // a VIN even if the user never touches that field.
                if (!isEditMode) {
                    for (int i = 0; i < metaDataFields.size(); i++) {
                        MetaDataField metaDataFieldModel = metaDataFields.get(i);
                        if (metaDataFieldModel.position == 0) {
                            metaDataFieldModel.fieldValue = vin;
                            vinField = vin;
                            metaDataFields.set(i, metaDataFieldModel);
                        }
                    }
                }

                // Hands the filled descriptors to the adapter, together with whether this screen
                // came from a scan.
                metaDataFieldAdapter.addAll(metaDataFields, isScan);

                // Only records in edit mode get a rebuilt photo strip; a new scan keeps the two
                // placeholders from bindViews.
                if (isEditMode) {
                    // Clearing first makes the size check always true, so the strip restarts from
                    // exactly the two placeholders before any stored photos are appended.
                    photoItems.clear();
                    if (photoItems.size() == 0) {
                        ImageModel2 imageModel = new ImageModel2();
                        imageModel.isString = false;
                        imageModel.dummy = R.drawable.ic_camera;
                        photoItems.add(imageModel);

                        imageModel = new ImageModel2();
                        imageModel.isString = false;
                        imageModel.dummy = R.drawable.ic_gallery;
                        photoItems.add(imageModel);
                        imageAdapter.addAll(photoItems);
                    }
                    // image1 holds the JSON photo list written on save. Entries whose file no
                    // longer exists on the device are dropped without notice, and a null parse
                    // result adds nothing.
                    if (Utils.isValidString(vehicleRecord.image1)) {
                        ArrayList<ImageModel2> aryImg = new ArrayList<>();
                        aryImg = Utils.parseTemplates(vehicleRecord.image1);
                        if (aryImg != null) {
                            if (aryImg.size() > 0) {
                                for (ImageModel2 imageModel : aryImg) {
                                    File myFile = new File(imageModel.image);
                                    if (myFile.exists()) {
                                        photoItems.add(imageModel);
                                    }
                                }
                            }
                        }
                    }

                    // image2 to image5 are kept as stored and written back unchanged on save; the
                    // only exception is that save clears image5 when the VIN changes.
                    if (Utils.isValidString(vehicleRecord.image2)) {
                        image2Path = vehicleRecord.image2;
                    }
                    if (Utils.isValidString(vehicleRecord.image3)) {
                        image3Path = vehicleRecord.image3;
                    }
                    if (Utils.isValidString(vehicleRecord.image4)) {
                        image4Path = vehicleRecord.image4;
                    }
                    if (Utils.isValidString(vehicleRecord.image5)) {
                        image5Path = vehicleRecord.image5;
                    }


                    // Always true here because the placeholders are present; it refreshes the
                    // adapter with the appended photos.
                    if (photoItems.size() > 0) {
                        imageAdapter.addAll(photoItems);
                    }
                }

                // The adapter reports a list index, and the descriptor at that index supplies the
                // position number that selects the member string, so a reordered template still
                // saves to the right columns. Positions outside 0 to 35 are ignored.
                metaDataFieldAdapter.setOnItemTextChangeListener(new MetaDataFieldAdapter.OnItemTextChangeListener() {
                    @Override
                    public void onTextChanged2(int position, String text) {
                        MetaDataField metaDataFieldModel = metaDataFields.get(position);
                        if (metaDataFieldModel.position == 0) {
                            vinField = text;
                        } else if (metaDataFieldModel.position == 1) {
                            modelYearField = text;
                        } else if (metaDataFieldModel.position == 2) {
                            manufacturerField = text;
                        } else if (metaDataFieldModel.position == 3) {
                            makeField = text;
                        } else if (metaDataFieldModel.position == 4) {
                            modelField = text;
                        } else if (metaDataFieldModel.position == 5) {
                            mileageField = text;
                        } else if (metaDataFieldModel.position == 6) {
                            field7Value = text;
                        } else if (metaDataFieldModel.position == 7) {
                            field8Value = text;
                        } else if (metaDataFieldModel.position == 8) {
                            field9Value = text;
                        } else if (metaDataFieldModel.position == 9) {
                            field10Value = text;
                        } else if (metaDataFieldModel.position == 10) {
                            testerField = text;
                        } else if (metaDataFieldModel.position == 11) {
                            locationField = text;
                        } else if (metaDataFieldModel.position == 12) {
                            dealerField = text;
                        } else if (metaDataFieldModel.position == 13) {
                            deviceIdField = text;
                        } else if (metaDataFieldModel.position == 14) {
                            field15Value = text;
                        } else if (metaDataFieldModel.position == 15) {
                            field16Value = text;
                        } else if (metaDataFieldModel.position == 16) {
                            field17Value = text;
                        } else if (metaDataFieldModel.position == 17) {
                            field18Value = text;
                        } else if (metaDataFieldModel.position == 18) {
                            field19Value = text;
                        } else if (metaDataFieldModel.position == 19) {
                            field20Value = text;
                        } else if (metaDataFieldModel.position == 20) {
                            field21Value = text;
                        } else if (metaDataFieldModel.position == 21) {
                            field22Value = text;
                        } else if (metaDataFieldModel.position == 22) {
                            field23Value = text;
                        } else if (metaDataFieldModel.position == 23) {
                            field24Value = text;
                        } else if (metaDataFieldModel.position == 24) {
                            field25Value = text;
                        } else if (metaDataFieldModel.position == 25) {
                            field26Value = text;
                        } else if (metaDataFieldModel.position == 26) {
                            field27Value = text;
                        } else if (metaDataFieldModel.position == 27) {
                            field28Value = text;
                        } else if (metaDataFieldModel.position == 28) {
                            field29Value = text;
                        } else if (metaDataFieldModel.position == 29) {
                            field30Value = text;
                        } else if (metaDataFieldModel.position == 30) {
                            field31Value = text;
                        } else if (metaDataFieldModel.position == 31) {
                            field32Value = text;
                        } else if (metaDataFieldModel.position == 32) {
                            field33Value = text;
                        } else if (metaDataFieldModel.position == 33) {
                            field34Value = text;
                        } else if (metaDataFieldModel.position == 34) {
                            field35Value = text;
                        } else if (metaDataFieldModel.position == 35) {
                            field36Value = text;
                        }
                    }
                });
                // Dropdown choices follow the same routing as typed text and store the chosen
                // option's text; the option index spPos is not used.
                metaDataFieldAdapter.setOnItemSelectionListener(new MetaDataFieldAdapter.OnItemSelectionListener() {
                    @Override
                    public void onItemSelected2(int position, int spPos, String text) {
                        MetaDataField metaDataFieldModel = metaDataFields.get(position);
                        if (metaDataFieldModel.position == 0) {
                            vinField = text;
                        } else if (metaDataFieldModel.position == 1) {
                            modelYearField = text;
                        } else if (metaDataFieldModel.position == 2) {
                            manufacturerField = text;
                        } else if (metaDataFieldModel.position == 3) {
                            makeField = text;
                        } else if (metaDataFieldModel.position == 4) {
                            modelField = text;
                        } else if (metaDataFieldModel.position == 5) {
                            mileageField = text;
                        } else if (metaDataFieldModel.position == 6) {
                            field7Value = text;
                        } else if (metaDataFieldModel.position == 7) {
                            field8Value = text;
                        } else if (metaDataFieldModel.position == 8) {
                            field9Value = text;
                        } else if (metaDataFieldModel.position == 9) {
                            field10Value = text;
                        } else if (metaDataFieldModel.position == 10) {
                            testerField = text;
                        } else if (metaDataFieldModel.position == 11) {
                            locationField = text;
                        } else if (metaDataFieldModel.position == 12) {
                            dealerField = text;
                        } else if (metaDataFieldModel.position == 13) {
                            deviceIdField = text;
                        } else if (metaDataFieldModel.position == 14) {
                            field15Value = text;
                        } else if (metaDataFieldModel.position == 15) {
                            field16Value = text;
                        } else if (metaDataFieldModel.position == 16) {
                            field17Value = text;
                        } else if (metaDataFieldModel.position == 17) {
                            field18Value = text;
                        } else if (metaDataFieldModel.position == 18) {
                            field19Value = text;
                        } else if (metaDataFieldModel.position == 19) {
                            field20Value = text;
                        } else if (metaDataFieldModel.position == 20) {
                            field21Value = text;
                        } else if (metaDataFieldModel.position == 21) {
                            field22Value = text;
                        } else if (metaDataFieldModel.position == 22) {
                            field23Value = text;
                        } else if (metaDataFieldModel.position == 23) {
                            field24Value = text;
                        } else if (metaDataFieldModel.position == 24) {
                            field25Value = text;
                        } else if (metaDataFieldModel.position == 25) {
                            field26Value = text;
                        } else if (metaDataFieldModel.position == 26) {
                            field27Value = text;
                        } else if (metaDataFieldModel.position == 27) {
                            field28Value = text;
                        } else if (metaDataFieldModel.position == 28) {
                            field29Value = text;
                        } else if (metaDataFieldModel.position == 29) {
                            field30Value = text;
                        } else if (metaDataFieldModel.position == 30) {
                            field31Value = text;
                        } else if (metaDataFieldModel.position == 31) {
                            field32Value = text;
                        } else if (metaDataFieldModel.position == 32) {
                            field33Value = text;
                        } else if (metaDataFieldModel.position == 33) {
                            field34Value = text;
                        } else if (metaDataFieldModel.position == 34) {
                            field35Value = text;
                        } else if (metaDataFieldModel.position == 35) {
                            field36Value = text;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.saveError(getApplicationContext(), logTag, e);
        }
    }

    /**
     * Modal dialog with only an OK button. A touch outside does not close it. OK returns to
     * MainActivity and clears the activities above it, so nothing from this screen is saved.
     */
    private void showNotRecommendedDialog(Activity context) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent background and a full-size window let the inflated layout draw its own
            // card; after show, the height is reset to wrap the content.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            View view = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setVisibility(View.GONE);
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string._ok));
            tv_dialog_content.setText(getString(R.string.msg_the_car_model_is_not_recommended));
            tv_dialog_title.setText(getString(R.string.title_recommended));
            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.logDebug(logTag, e.getMessage());
                    }
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Window attributes are changed after show: the current ones are copied, and only the
            // width and height change.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            LogUtils.saveError(getApplicationContext(), logTag, e);
        }
    }

    /**
     * Finds the views and prepares the horizontal photo strip with its two placeholders and click
     * handlers. It must run before populateFields, which calls imageAdapter.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        scanDateView = (TextView) findViewById(R.id.tv_scan_date_time);
        lastScanDateView = (TextView) findViewById(R.id.tv_last_scan_date_time);
        fieldsList = (RecyclerView) findViewById(R.id.rv_fields);
        // Nested scrolling is turned off for both lists, so they do not take part in nested scroll
        // handling themselves.
        fieldsList.setNestedScrollingEnabled(false);
        imageLayout = (LinearLayout) findViewById(R.id.ll_image);
        imageList = (RecyclerView) findViewById(R.id.rv_image);
        imageList.setNestedScrollingEnabled(false);
        customFieldsLayout = (LinearLayout) findViewById(R.id.ll_manage_custom_fields);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        saveButton = (TextView) findViewById(R.id.tv_save);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        imageList.setLayoutManager(linearLayoutManager);
        // The false argument is passed on unchanged to ImageAdapter.
        imageAdapter = new ImageAdapter(context, false);
        imageList.setAdapter(imageAdapter);
        // photoItems is still empty here, so this always seeds the camera entry at index 0 and the
        // gallery entry at index 1. The adapter gets the list twice, the second time with both
        // entries.
        if (photoItems.size() == 0) {
            ImageModel2 imageModel = new ImageModel2();
            imageModel.isString = false;
            imageModel.dummy = R.drawable.ic_camera;
            photoItems.add(imageModel);
            imageAdapter.addAll(photoItems);
            imageModel = new ImageModel2();
            imageModel.isString = false;
            imageModel.dummy = R.drawable.ic_gallery;
            photoItems.add(imageModel);
            imageAdapter.addAll(photoItems);
        }
        // Maps the tapped adapter index back to a photoItems index before asking to delete. When
        // the list holds exactly maxPhotos entries (two placeholders plus four photos), the index
        // is shifted by 2, so adapter index 1 becomes photoItems index 3; otherwise the index is
        // used as it is.
        imageAdapter.setOnItemRemoveClickListner(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                int position = pos;
                if (pos == 0 && photoItems.size() < maxPhotos) {
                    position = pos;
                } else if (photoItems.size() == maxPhotos) {
                    position = pos + 2;
                }
                showDeletePhotoDialog(activity, getString(R.string.msg_delete_image), getString(R.string.title_delete), position);
            }
        });

        // Uses the same index mapping. Index 0 starts the camera after a permission check, index 1
        // opens the gallery, and taps on photos do nothing. At maxPhotos every tap maps to 2 or
        // more, so neither action starts and no further photo can be added from here.
        imageAdapter.setOnItemClickListner(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                try {
                    int position = pos;
                    if (pos == 0 && photoItems.size() < maxPhotos) {
                        position = pos;
                    } else if (photoItems.size() == maxPhotos) {
                        position = pos + 2;
                    }

                    if (position == 0) {
                        // Capture Photo
                        if (!hasStoragePermissions()) {
                            // Capture needs the write, read and fine-location grants checked by
                            // hasStoragePermissions. Without them, storage permissions are
                            // requested with code 97, and capture resumes in
                            // onRequestPermissionsResult once write access is granted.
                            requestStoragePermissions(97);
                        } else {
                            capturePhoto();
                        }
                    } else if (position == 1) {
                        // Retrieve an already existing image from external storage
                        pickPhotoFromGallery();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.saveError(getApplicationContext(), logTag, e);
                }
            }
        });
    }

    /**
     * Both buttons route to this activity's onClick.
     */
    private void setClickListeners() {
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Handles cancel and save; no other view is registered with this listener.
     */
    @Override
    public void onClick(View view) {
        // Cancel goes back to MainActivity and clears what sits above it, except for a record
        // opened for editing rather than found by scan; in that case it only finishes this screen
        // and returns to the caller.
        if (view == cancelButton) {
            if (isEditMode) {
                if (hasExistingRecord) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    finish();
                }
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else if (view == saveButton) {
            try {
                if (Utils.getStringPref(context, "table_name", "").equals("Template1")) {
                }

                // Walks every descriptor. The first required field that is visible and empty shows
                // an enter-field toast and stops the save. The required positions are 0, 1, 2, 3
                // and 5; the model and the other fields are optional, and hidden required fields
                // are not checked.
                for (int i = 0; i < metaDataFields.size(); i++) {
                    MetaDataField metaDataFieldModel = metaDataFields.get(i);
                    // maskedVin comes from the descriptor whose label equals the localized VIN
                    // string, not from position 0. Without such a label it keeps its previous
                    // value, which is empty at first.
                    if (metaDataFieldModel.fieldName.equals(context.getResources().getString(R.string.vin))) {
                        // keep only the last 5 characters of the VIN readable
                        maskedVin = Utils.maskText(vinField, 0, vinField.length() - 5, 'x');
                    }
                    if (metaDataFieldModel.position == 0) {
                        if (!Utils.isValidString(vinField) && metaDataFieldModel.isVisible == 1) {
                            Toast.makeText(context, getString(R.string.enter) + " " + metaDataFieldModel.fieldName, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (metaDataFieldModel.position == 1) {
                        if (!Utils.isValidString(modelYearField) && metaDataFieldModel.isVisible == 1) {
                            Toast.makeText(context, getString(R.string.enter) + " " + metaDataFieldModel.fieldName, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (metaDataFieldModel.position == 2) {
                        if (!Utils.isValidString(manufacturerField) && metaDataFieldModel.isVisible == 1) {
                            Toast.makeText(context, getString(R.string.enter) + " " + metaDataFieldModel.fieldName, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (metaDataFieldModel.position == 3) {
                        if (!Utils.isValidString(makeField) && metaDataFieldModel.isVisible == 1) {
                            Toast.makeText(context, getString(R.string.enter) + " " + metaDataFieldModel.fieldName, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (metaDataFieldModel.position == 5) {
                        if (!Utils.isValidString(mileageField) && metaDataFieldModel.isVisible == 1) {
                            Toast.makeText(context, getString(R.string.enter) + " " + metaDataFieldModel.fieldName, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // More than two entries means at least one real photo. Both placeholders are
                // removed from photoItems itself, not a copy. Then every photo whose file has
                // vanished is removed, and the scan restarts from index 0 because i is set to -1
                // before the loop's i++. The remaining list becomes the JSON stored as imagePaths;
                // with no photos, imagePaths keeps its earlier value.
                if (photoItems.size() > 2) {
                    photoItems.remove(0);
                    photoItems.remove(0);

                    for (int i = 0; i < photoItems.size(); i++) {
                        File myFile = new File(photoItems.get(i).image);
                        if (!myFile.exists()) {
                            photoItems.remove(i);
                            i = -1;
                        }
                    }
                    if (photoItems.size() > 0) {
                        imagePaths = Utils.templatesToJson(photoItems);
                    }
                }

                // Remembers these four values for the next Template1 scan, which fillSavedFields
                // reads. Empty values never overwrite a saved one.
                if (Utils.getStringPref(context, "table_name", "").equals("Template1")) {
                    if (Utils.isValidString(testerField)) {
                        Utils.putStringPref(context, "Tester", testerField);
                    }
                    if (Utils.isValidString(locationField)) {
                        Utils.putStringPref(context, "Location", locationField);
                    }
                    if (Utils.isValidString(dealerField)) {
                        Utils.putStringPref(context, "Dealer", dealerField);
                    }
                    if (Utils.isValidString(deviceIdField)) {
                        Utils.putStringPref(context, "Device_ID", deviceIdField);
                    }
                }
                if (isEditMode) {
                    // When the VIN was edited away from the one the screen opened with, image5Path
                    // and field36Value are emptied before the update is written.
                    if (!vin.equals(vinField)) {
                        image5Path = "";
                        field36Value = "";
                    }

                    // The row keeps its original scan time, dateTime, and gets the current time as
                    // the later one. Mileage is saved as number, space and the mileage_unit
                    // preference, so 12500 and Km give 12500 Km, the form populateFields strips
                    // back to a number.
                    Calendar cal = Calendar.getInstance();
                    vehicleDatabase.updateTemplate1Row(context, vehicleId, dateTime, cal.getTimeInMillis(), vinField,
                            modelYearField, manufacturerField, makeField, modelField, mileageField +
                                    " " + Utils.getStringPref(context, "mileage_unit", ""), field7Value,
                            field8Value, field9Value, field10Value, testerField, locationField, dealerField, deviceIdField,
                            field15Value, field16Value, field17Value, field18Value, field19Value,
                            field20Value, field21Value, field22Value, field23Value, field24Value,
                            field25Value, field26Value, field27Value, field28Value, field29Value,
                            field30Value, field31Value, field32Value, field33Value, field34Value,
                            field35Value, field36Value, imagePaths, image2Path, image3Path, image4Path, image5Path, maskedVin);
                    // Two reload broadcasts go out to any registered receivers after an update; an
                    // insert sends none.
                    broadcastVehicleDetails();
                    broadcastDisplayDetails();
                    // OK opens the export screen only when the updated row was found by scan; an
                    // edit opened from a saved record just finishes this screen.
                    showResultDialog(activity, getString(R.string.msg_record_update), getString(R.string.success), hasExistingRecord);
                } else {
                    // A new row uses the scan time for all three date arguments, stores 0 in field
                    // 36 and receives the same photo and image path values as an update.
                    vehicleDatabase.insertTemplate1Row(context, dateTime, dateTime, dateTime, vinField,
                            modelYearField, manufacturerField, makeField, modelField, mileageField + " " + Utils.getStringPref(context, "mileage_unit", ""), field7Value,
                            field8Value, field9Value, field10Value,testerField, locationField, dealerField, deviceIdField,
                            field15Value, field16Value, field17Value, field18Value, field19Value,
                            field20Value, field21Value, field22Value, field23Value, field24Value,
                            field25Value, field26Value, field27Value, field28Value, field29Value,
                            field30Value, field31Value, field32Value, field33Value, field34Value,
                            field35Value, "0", imagePaths, image2Path, image3Path, image4Path, image5Path, maskedVin);
                    // An insert always leads on to the export screen when OK is pressed.
                    showResultDialog(activity, getString(R.string.msg_record_saved), getString(R.string.success), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.saveError(getApplicationContext(), logTag, e);
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install, so the check returns true. Otherwise write
     * storage, read storage and fine location must all be granted, and the first missing one makes
     * the result false.
     */
    public boolean hasStoragePermissions() {
        boolean isCheck = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return isCheck;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            isCheck = false;
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                isCheck = false;
            } else {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    isCheck = false;
                }
            }
        }
        return isCheck;
    }

    /**
     * Asks for write alone when the system suggests showing a rationale for it, otherwise read
     * alone when that one has a rationale, otherwise both together. Fine location is not requested
     * here. The result arrives in onRequestPermissionsResult under the given code.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermissions(int permission_constant) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permission_constant);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    permission_constant);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    permission_constant);
        }
    }


    /**
     * Yes/No dialog. Yes removes photoItems at position, which must already be a photoItems index
     * as mapped by the remove listener, and pushes the list to the adapter. A position out of
     * range throws, and the error is only logged.
     */
    public void showDeletePhotoDialog(Activity context, String message, String Title, int position) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            View view = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));
            tv_dialog_content.setText(message);
            tv_dialog_title.setText(Title);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logDebug(logTag, e.getMessage());
                    }
                }
            });
            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // Removing index 0 or 1 here would take out a placeholder, since those
                        // slots are the camera and gallery entries.
                        photoItems.remove(position);
                        imageAdapter.addAll(photoItems);
                    } catch (Exception e) {
                        LogUtils.logDebug(logTag, e.getMessage());
                    }
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            LogUtils.saveError(getApplicationContext(), logTag, e);
        }
    }
    /**
     * OK-only dialog shown after a save. With isSave set, OK starts the export screen with
     * from=last; otherwise it finishes this screen.
     */
    public void showResultDialog(Activity context, String message, String Title, final boolean isSave) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            View view = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.ok));
            tv_dialog_content.setText(message);
            tv_dialog_title.setText(Title);
            tv_cancel.setVisibility(View.GONE);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logDebug(logTag, e.getMessage());
                    }
                }
            });
            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        if (isSave) {
                            Intent intent = new Intent(context, ExportDataActivity.class);
                            // NEW_TASK with CLEAR_TASK removes every existing activity in the
                            // task, so pressing back on the export screen does not come back here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("from", "last");
                            startActivity(intent);
                        } else {
                            finish();
                        }
                    } catch (Exception e) {
                        LogUtils.logDebug(logTag, e.getMessage());
                    }
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            LogUtils.saveError(getApplicationContext(), logTag, e);
        }
    }

    /**
     * Sends an implicit broadcast with the ACTION_VEHICLE_DETAILS action and a RELOAD_ALL_DATA
     * extra; every receiver registered for that action gets it.
     */
    private void broadcastVehicleDetails() {
        Bundle b = new Bundle();
        b.putString("RELOAD_ALL_DATA", "RELOAD_ALL_DATA");
        Intent i = new Intent();
        i.setAction("ACTION_VEHICLE_DETAILS");
        i.putExtras(b);
        sendBroadcast(i);
    }

    /**
     * Same reload signal under the ACTION_DISPLAY_VEHICLE_DETAILS action, for receivers of the
     * display screen.
     */
    private void broadcastDisplayDetails() {
        Bundle b = new Bundle();
        b.putString("RELOAD_ALL_DATA", "RELOAD_ALL_DATA");
        Intent i = new Intent();
        i.setAction("ACTION_DISPLAY_VEHICLE_DETAILS");
        i.putExtras(b);
        sendBroadcast(i);
    }

    /**
     * Marks that a gallery pick, not a capture, is waiting for the permission result, so the grant
     * resumes the right action.
     */
    private boolean pendingGalleryPick = false;

    /**
     * If write access is missing, it asks through the helper and marks the pick as pending.
     * Otherwise it opens a picker limited to JPEG and PNG, and the result returns with request
     * code 222.
     */
    private void pickPhotoFromGallery() {
        if (!photoPicker.hasWriteStoragePermission()) {
            photoPicker.requestStoragePermission();
            pendingGalleryPick = true;
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                String[] mimeTypes = {"image/jpeg", "image/png"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                startActivityForResult(intent, 222);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the destination file first and passes its URI to the camera app. From API 24 a file
     * URI inside an intent can throw, so a FileProvider content URI under the package name plus
     * .provider is used instead. The result returns with code 111, and the photo is read from
     * cameraImageFile.
     */
    private void capturePhoto() {
        if (!photoPicker.hasWriteStoragePermission()) {
            photoPicker.requestStoragePermission();
        } else {
            try {
                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra("android.intent.extra.finishOnCompletion", true);
                // The file must exist before launch, because the camera app writes into it and
                // onActivityResult finds it only through this field.
                cameraImageFile = Utils.createMediaFile(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName() + ".provider", cameraImageFile));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
                }
                startActivityForResult(intent, 111);
            } catch (Exception e) {
                LogUtils.saveError(getApplicationContext(), logTag, e);
            }
        }
    }

    /**
     * Handles only request code 97. When write storage is among the granted results, it resumes
     * the pending gallery pick or else starts a capture, then clears the pending flag. A denial
     * does nothing and leaves the flag set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 97) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        if (pendingGalleryPick){
                            pickPhotoFromGallery();
                        }else{
                            capturePhoto();
                        }
                        pendingGalleryPick = false;
                    }
                }
            }
        }
    }
    /**
     * The camera app may run long enough for this activity to be destroyed; saving the target path
     * lets onActivityResult find the photo after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraImageFile != null) {
            outState.putString("cameraimage", "" + cameraImageFile.getAbsolutePath());
        }
    }
    /**
     * Restoring happens before onActivityResult delivers a result to a recreated activity, so
     * cameraImageFile is set again in time.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreCameraImage(savedInstanceState);
    }
    private void restoreCameraImage(Bundle savedInstanceState) {
        // see if we were in the middle of capturing an image
        if (savedInstanceState != null && savedInstanceState.containsKey("cameraimage")) {
            try {
                cameraImageFile = new File(savedInstanceState.getString("cameraimage"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Code 111 is a camera capture, whose file was chosen before launch; code 222 is a gallery
     * pick, whose content URI is resolved to a file path here. Cancelled results and other codes
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
                onPhotoChosen();
            } else if (requestCode == 222 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getData() != null) {
                        Uri tmp_fileUri = data.getData();
                        String selectedImagePath = FileUtils.getPath(activity, tmp_fileUri);
                        // If the URI does not resolve to a path, cameraImageFile keeps its earlier
                        // value, and onPhotoChosen works with that file.
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            cameraImageFile = new File(selectedImagePath);
                        }
                    }
                }
                onPhotoChosen();
            }
        } catch (Exception e) {
            LogUtils.saveError(getApplicationContext(), logTag, e);
        }
    }

    /**
     * Adds the current cameraImageFile to the strip only when that file exists on disk; otherwise
     * nothing happens.
     */
    public void onPhotoChosen() {
        if (cameraImageFile != null) {
            if (cameraImageFile.exists()) {
                String file_path = cameraImageFile.getAbsolutePath();
                addCapturedPhoto();
            }
        }
    }

    /**
     * Appends a real photo entry (isString true, absolute path) after the existing ones and
     * refreshes the adapter. The number of photos is not capped here.
     */
    private void addCapturedPhoto() {
        if (cameraImageFile != null && cameraImageFile.exists()) {
            try {
                String file_path = cameraImageFile.getAbsolutePath();
                ImageModel2 imageModel = new ImageModel2();
                imageModel.isString = true;
                imageModel.image = file_path;
                photoItems.add(imageModel);
                imageAdapter.addAll(photoItems);
            } catch (Exception e) {
                LogUtils.logDebug(logTag, "image Exception- " + e.getMessage());
            }
        } else {
            Toast.makeText(context, getString(R.string.msg_image_not_exist), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shows or hides the shared progress dialog. It is created on the first show and reused after
     * that, and hiding it before any show does nothing. Errors are logged, and a failure during
     * logging is caught and logged again.
     */
    private void toggleProgress(boolean isShow) {
        try {
            if (isShow) {
                if (progressDialog == null) {
                    progressDialog = new MaterialProgressDialog(activity);
                }
                // The loader colour is set again on every show, on the same reused dialog.
                int iconColor = Color.parseColor("#009fe3");
                progressDialog.setLoaderColor(iconColor);
                progressDialog.run();
            } else {
                if (progressDialog != null) {
                    progressDialog.ClosePD();
                }
            }
        } catch (Exception e) {
            try {
                LogUtils.logException(e);
                LogUtils.saveError(getApplicationContext(), logTag, e);
            } catch (Exception logError) {
                LogUtils.logException(logError);
                LogUtils.saveError(getApplicationContext(), logTag, logError);
            }
        }
    }

}
