package etop.com.sample;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.vtscan.asian.chinese.R;
import etop.com.sample.model.CarDetails;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.model.MetaDataField;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity that exports CarDetails records as CSV files into exportFile.
 */
public class ExportDataActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Also serves as the prefix of the crash report tags, with a stage number appended.
     */
    public static String TAG = "ExportDataActivity";

    Context appContext;
    Activity activity;
    File exportFile;

    CountDownTimer countDownTimer;
    ArrayList<Integer> selectedIds = new ArrayList<>();
    RecyclerView recyclerView;

    String searchQuery = "";

    LoginResponse customer;
    String userName = "";

    long defaultLongValue = 0L;

    /**
     * SimpleDateFormat is not thread-safe. FilesComboTask uses these from a background thread, so
     * they must not be used elsewhere while an export runs.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");

    double latitude = 0, longitude = 0;

    /**
     * Writes every CarDetails in the given list as one row of a single CSV file in exportFile, off
     * the main thread.
     */
    private class FilesComboTask extends AsyncTask<ArrayList<CarDetails>, Integer,
            ArrayList<CarDetails>> {
        @Override
        protected ArrayList<CarDetails> doInBackground(ArrayList<CarDetails>... params) {
            try {
                ArrayList<CarDetails> aryCarDetails = params[0];
                LogUtils.logDebug(TAG, "Id array size = " + aryCarDetails.size());

                ArrayList<String> aryFilepath = new ArrayList<>();
                Calendar cal = Calendar.getInstance();

                // The column set comes from the metadata list for the table named in the
                // "table_name" preference. Its order fixes the column order of the header and of
                // every row.
                ArrayList<MetaDataField> aryMetaDataField = Utils.getCoupleListWithLabel(activity,
                        Utils.getStringPref(appContext, "table_name", ""));

                String createFileText;
                File createFilePath;
                // The name has one-second resolution, so two exports within the same second share
                // one file. FileWriter below opens it without append and replaces its contents.
                createFilePath = new File(exportFile, "multi_" + dateFormat.format(cal.getTime()) + ".csv");
                try {
                    // mkdir creates only the last directory, so the parent of exportFile must
                    // already exist. A failure here is reported under tag 16, and writing still
                    // goes ahead.
                    if (!exportFile.exists()) exportFile.mkdir();
                    if (!createFilePath.exists()) createFilePath.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.reportCrash(getApplicationContext(), TAG + "16", "12 is in CreateComboCSVFile -" + e.getMessage());
                }
                createFileText = createFilePath.getAbsolutePath();
                aryFilepath.add(createFileText);
                LogUtils.logDebug(TAG, "Create file path is- " + createFilePath.toString());

                try {
                    FileWriter fileWriter = new FileWriter(createFilePath);
                    fileWriter.append("Created Date");
                    fileWriter.append(',');
                    fileWriter.append("Modified Date");
                    fileWriter.append(',');
                    fileWriter.append(getString(R.string._original_vin));
                    fileWriter.append(',');
                    // The header gets one column per metadata field. Known field names take their
                    // display label from resources, and other names are written as they are. The
                    // mileage field gets two columns, the value and the unit.
                    for (int i = 0; i < aryMetaDataField.size(); i++) {
                        LogUtils.logDebug(TAG, "data_field==>" + aryMetaDataField.get(i).fieldName);
                        if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.vin)))
                            fileWriter.append(getString(R.string._vin));
                        else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.year)))
                            fileWriter.append(getString(R.string._year));
                        else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.make)))
                            fileWriter.append(getString(R.string._make));
                        else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.brand)))
                            fileWriter.append(getString(R.string._brand));
                        else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.model)))
                            fileWriter.append(getString(R.string._model));
                        else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.mileage))) {
                            fileWriter.append(getString(R.string._mileage));
                            fileWriter.append(',');
                            fileWriter.append(getString(R.string._mileageUnit));
                        } else
                            fileWriter.append(aryMetaDataField.get(i).fieldName);
                        fileWriter.append(',');
                    }
                    fileWriter.append("User Name");
                    fileWriter.append(',');
                    fileWriter.append("Mobile ID");
                    fileWriter.append(',');
                    fileWriter.append("App Version");
                    fileWriter.append(',');
                    fileWriter.append("Device Type");
                    fileWriter.append(',');
                    fileWriter.append("Latitude");
                    fileWriter.append(',');
                    fileWriter.append("Longitude");
                    fileWriter.append(',');
                    fileWriter.append("Phone");
                    fileWriter.append(',');
                    fileWriter.append("Email");
                    fileWriter.append(',');
                    // Every line, header included, ends with a comma before the newline, so each
                    // row carries the same number of separators as the header.
                    fileWriter.append('\n');

                    int curDateCount = 0;

                    for (int i = 0; i < aryCarDetails.size(); i++) {
                        CarDetails carDetailsModel = aryCarDetails.get(i);
                        // Every scanDate must parse as a millisecond count. One that does not
                        // throws NumberFormatException after the header is already written, and
                        // the export stops with only the header in the file.
                        long dateTime = Long.parseLong(carDetailsModel.scanDate);
                        String scanDate = Utils.formatDate(dateTime, "dd-MM-yyyy");
                        String curDate = Utils.formatDate(new Date().getTime(), "dd-MM-yyyy");
                        if (scanDate.equals(curDate)) {
                            curDateCount++;
                        }
                        LogUtils.logDebug(TAG, "858585 scanDate- " + scanDate + " curDate- " + curDate);
                    }

                    for (int i = 0; i < aryCarDetails.size(); i++) {
                        CarDetails carDetailsModel = aryCarDetails.get(i);

                        // createdDate and lastScanDate must be millisecond counts held as strings.
                        // A parse failure stops the export partway, and the rows already written
                        // stay in the file.
                        long createdDateTime = Long.parseLong(carDetailsModel.createdDate);
                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTimeInMillis(createdDateTime);
                        // Date cells are quoted, like every data cell after the original VIN.
                        fileWriter.append("\"" + displayDateFormat.format(cal2.getTime()) + "\"");
                        fileWriter.append(',');
                        long dateTime = Long.parseLong(carDetailsModel.lastScanDate);
                        // A modified date before the created date falls back to the created date
                        if (dateTime < createdDateTime) {
                            // cal2 still holds the created time at this point, so this branch has
                            // to run before cal2 is reassigned below.
                            fileWriter.append("\"" + displayDateFormat.format(cal2.getTime()) + "\"");
                        } else {
                            cal2 = Calendar.getInstance();
                            cal2.setTimeInMillis(dateTime);
                            fileWriter.append("\"" + displayDateFormat.format(cal2.getTime()) + "\"");
                        }
                        fileWriter.append(',');
                        // The original VIN goes into the third column without quotes, ahead of the
                        // per-field cells.
                        fileWriter.append(carDetailsModel.field1);
                        fileWriter.append(',');

                        for (int j = 0; j < aryMetaDataField.size(); j++) {
                            MetaDataField metaDataFieldModel = aryMetaDataField.get(j);

                            LogUtils.logDebug(TAG, "file data-" + carDetailsModel.toString());

                            // Rows pick each value by position, but the header picks its label by
                            // fieldName. The field named by R.string.mileage must therefore sit at
                            // position 5, so that its two header columns line up with the two
                            // cells written there. Positions 0 to 34 map to field1 to field35, and
                            // any other position writes no cell.
                            if (metaDataFieldModel.position == 0) {
                                // The end argument is length - 5, so a 17-character VIN gives 12.
                                // A VIN shorter than five characters gives a negative end. A null
                                // field1 throws here and ends the export.
                                String maskVinNumber = Utils.maskText(carDetailsModel.field1, 0,
                                        carDetailsModel.field1.length() - 5, 'x');
                                // A missing value is written as a quoted dash, so no data cell is
                                // left empty.
                                if (Utils.isValidString(maskVinNumber))
                                    fileWriter.append("\"" + maskVinNumber + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 1) {
                                if (Utils.isValidString(carDetailsModel.field2))
                                    fileWriter.append("\"" + carDetailsModel.field2 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 2) {
                                if (Utils.isValidString(carDetailsModel.field3))
                                    fileWriter.append("\"" + carDetailsModel.field3 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 3) {
                                if (Utils.isValidString(carDetailsModel.field4))
                                    fileWriter.append("\"" + carDetailsModel.field4 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 4) {
                                if (Utils.isValidString(carDetailsModel.field5))
                                    fileWriter.append("\"" + carDetailsModel.field5 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 5) {
                                // Mileage value without its unit, then the raw value with the unit
                                String mileage = carDetailsModel.field6;
                                // Only one unit is stripped, and "Mile" is checked first. Spaces
                                // are removed afterwards, so "12000 Km" becomes "12000". A null
                                // field6 throws here and ends the export.
                                if (carDetailsModel.field6.contains("Mile")) {
                                    mileage = mileage.replace("Mile", "");
                                } else if (carDetailsModel.field6.contains("Km")) {
                                    mileage = mileage.replace("Km", "");
                                }
                                mileage = mileage.replace(" ", "");
                                if (Utils.isValidString(mileage))
                                    fileWriter.append("\"" + mileage + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                                if (Utils.isValidString(carDetailsModel.field6))
                                    fileWriter.append("\"" + carDetailsModel.field6 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 6) {
                                if (Utils.isValidString(carDetailsModel.field7))
                                    fileWriter.append("\"" + carDetailsModel.field7 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 7) {
                                if (Utils.isValidString(carDetailsModel.field8))
                                    fileWriter.append("\"" + carDetailsModel.field8 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 8) {
                                if (Utils.isValidString(carDetailsModel.field9))
                                    fileWriter.append("\"" + carDetailsModel.field9 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 9) {
                                if (Utils.isValidString(carDetailsModel.field10))
                                    fileWriter.append("\"" + carDetailsModel.field10 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 10) {
                                if (Utils.isValidString(carDetailsModel.field11))
                                    fileWriter.append("\"" + carDetailsModel.field11 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 11) {
                                if (Utils.isValidString(carDetailsModel.field12))
                                    fileWriter.append("\"" + carDetailsModel.field12 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 12) {
                                if (Utils.isValidString(carDetailsModel.field13))
                                    fileWriter.append("\"" + carDetailsModel.field13 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 13) {
                                if (Utils.isValidString(carDetailsModel.field14))
                                    fileWriter.append("\"" + carDetailsModel.field14 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 14) {
                                if (Utils.isValidString(carDetailsModel.field15))
                                    fileWriter.append("\"" + carDetailsModel.field15 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 15) {
                                if (Utils.isValidString(carDetailsModel.field16))
                                    fileWriter.append("\"" + carDetailsModel.field16 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 16) {
                                if (Utils.isValidString(carDetailsModel.field17))
                                    fileWriter.append("\"" + carDetailsModel.field17 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 17) {
                                if (Utils.isValidString(carDetailsModel.field18))
                                    fileWriter.append("\"" + carDetailsModel.field18 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 18) {
                                if (Utils.isValidString(carDetailsModel.field19))
                                    fileWriter.append("\"" + carDetailsModel.field19 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 19) {
                                if (Utils.isValidString(carDetailsModel.field20))
                                    fileWriter.append("\"" + carDetailsModel.field20 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 20) {
                                if (Utils.isValidString(carDetailsModel.field21))
                                    fileWriter.append("\"" + carDetailsModel.field21 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 21) {
                                if (Utils.isValidString(carDetailsModel.field22))
                                    fileWriter.append("\"" + carDetailsModel.field22 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 22) {
                                if (Utils.isValidString(carDetailsModel.field23))
                                    fileWriter.append("\"" + carDetailsModel.field23 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 23) {
                                if (Utils.isValidString(carDetailsModel.field24))
                                    fileWriter.append("\"" + carDetailsModel.field24 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 24) {
                                if (Utils.isValidString(carDetailsModel.field25))
                                    fileWriter.append("\"" + carDetailsModel.field25 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 25) {
                                if (Utils.isValidString(carDetailsModel.field26))
                                    fileWriter.append("\"" + carDetailsModel.field26 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 26) {
                                if (Utils.isValidString(carDetailsModel.field27))
                                    fileWriter.append("\"" + carDetailsModel.field27 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 27) {
                                if (Utils.isValidString(carDetailsModel.field28))
                                    fileWriter.append("\"" + carDetailsModel.field28 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 28) {
                                if (Utils.isValidString(carDetailsModel.field29))
                                    fileWriter.append("\"" + carDetailsModel.field29 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 29) {
                                if (Utils.isValidString(carDetailsModel.field30))
                                    fileWriter.append("\"" + carDetailsModel.field30 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 30) {
                                if (Utils.isValidString(carDetailsModel.field31))
                                    fileWriter.append("\"" + carDetailsModel.field31 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 31) {
                                if (Utils.isValidString(carDetailsModel.field32))
                                    fileWriter.append("\"" + carDetailsModel.field32 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 32) {
                                if (Utils.isValidString(carDetailsModel.field33))
                                    fileWriter.append("\"" + carDetailsModel.field33 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 33) {
                                if (Utils.isValidString(carDetailsModel.field34))
                                    fileWriter.append("\"" + carDetailsModel.field34 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 34) {
                                if (Utils.isValidString(carDetailsModel.field35))
                                    fileWriter.append("\"" + carDetailsModel.field35 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            }
                        }
                        fileWriter.append("\"" + userName + "\"");
                        fileWriter.append(',');
                        // Mobile ID is read from the "android_id" preference again for each row.
                        fileWriter.append("\"" + Utils.getStringPref(appContext, "android_id", "") + "\"");
                        fileWriter.append(',');
                        fileWriter.append("\"" + Utils.getAppVersionName(appContext) + "\"");
                        fileWriter.append(',');
                        fileWriter.append("\"Android\"");
                        fileWriter.append(',');
                        // Coordinates go through Double.toString, so values never set appear as
                        // "0.0".
                        fileWriter.append("\"" + latitude + "\"");
                        fileWriter.append(',');
                        fileWriter.append("\"" + longitude + "\"");
                        fileWriter.append(',');
                        if (customer != null) {
                            // Only the first entry of customer.data is used, and an empty list
                            // throws and stops the export. Code and number are joined with no
                            // separator, and a null part becomes the text "null" through Java
                            // string concatenation.
                            String phone = customer.data.get(0).phoneCode + customer.data.get(0).phoneNumber;
                            if (Utils.isValidString(phone))
                                fileWriter.append("\"" + phone + "\"");
                            else
                                fileWriter.append("\"-\"");
                            fileWriter.append(',');
                            if (Utils.isValidString(customer.data.get(0).email))
                                fileWriter.append("\"" + customer.data.get(0).email + "\"");
                            else
                                fileWriter.append("\"-\"");
                            fileWriter.append(',');
                        } else {
                            // Without a customer, both cells are written as empty quotes rather
                            // than "-".
                            fileWriter.append("\"\"");
                            fileWriter.append(',');
                            fileWriter.append("\"\"");
                            fileWriter.append(',');
                        }
                        fileWriter.append('\n');
                    }
                    // Closing flushes the buffered text to the file.
                    fileWriter.close();
                } catch (Exception e) {
                    // Errors while writing are reported under tag 17, and errors in the setup are
                    // reported under tag 18 below, so the number shows which stage failed.
                    LogUtils.reportException(getApplicationContext(), TAG + "17", e);
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.reportException(getApplicationContext(), TAG + "18", e);
            }
            // The input list is returned unchanged whether or not the file was written, so the
            // result cannot tell success from failure. Failures show up only through the reported
            // exceptions.
            return params[0];
        }
    }

}
