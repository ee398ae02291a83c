package etop.com.sample;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import com.vtscan.asian.chinese.R;

import etop.com.sample.model.CarDetails;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.model.MetaDataField;
import etop.com.sample.model.ImageModel2;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ExportDataActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Also used as the prefix of the keys passed to crash and exception reports.
     */
    public static String TAG = "ExportDataActivity";
    Context appContext;
    Activity activity;
    String currentVin;
    File currentDirectory;
    File exportFile;
    LoginResponse customer;

    ArrayList<CarDetails> carList = new ArrayList<>();
    ArrayList<String> vinList = new ArrayList<>();
    String userName = "";
    long timeMillis = 0L;
    /**
     * Shared formatters. SimpleDateFormat is not thread-safe. Within this chain only one
     * background task uses them at a time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * Twelve-hour clock with AM/PM, so 14:05 prints as 02:05 PM.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");


    /**
     * Each entry pairs a source image path with its destination inside a car's export directory.
     */
    ArrayList<ImageModel2> exportItems = new ArrayList<>();
    double latitude = 0d, longitude = 0d;


    /**
     * Exports the first car of the list it is given: one CSV with a header and a single data row,
     * plus queued image copies. It then restarts itself on the rest of the list.
     */
    private class FilesTask extends AsyncTask<ArrayList<CarDetails>, Integer, ArrayList<CarDetails>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<CarDetails> doInBackground(ArrayList<CarDetails>[] arrayLists) {
            FileWriter fw = null;
            ArrayList<CarDetails> aryIdList = null;
            try {
                if (arrayLists.length > 0) {
                    aryIdList = arrayLists[0];
                    if (aryIdList.size() > 0) {
                        Calendar cal = Calendar.getInstance();
                        CarDetails carDetailsModel = aryIdList.get(0);
                        // The masked value names the directory and fills the VIN column at
                        // position 0. The unmasked field1 goes only into the original-VIN column.
                        String vin_mask = Utils.maskString(carDetailsModel.field1, 0, carDetailsModel.field1.length() - 5, 'x');
                        ArrayList<MetaDataField> aryMetaDataField;
                        // The element type is not checked by this cast. A list of another type
                        // fails at the first get in the loops below and is caught by the outer
                        // catch.
                        aryMetaDataField = (ArrayList<MetaDataField>) (ArrayList) Utils.getMetaDataFields(activity, Utils.getStringPref(appContext, "table_name", ""));

                        // One directory per masked VIN under exportFile. Different cars whose
                        // masks match share a directory.
                        File directory = new File(exportFile + "/" + vin_mask + "/");
                        // currentDirectory and currentVin always refer to the car most recently
                        // processed in the chain.
                        currentDirectory = null;
                        currentDirectory = directory;
                        currentVin = vin_mask;
                        // One entry is added per processed car. Cars that share a mask add
                        // duplicates.
                        vinList.add(vin_mask);
                        LogUtils.logDebug(TAG, "Directory path: " + directory);
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }

                        // The file name has one-second resolution, for example
                        // 2024-01-05-14-05-09.csv.
                        File testFile = new File(directory, dateFormat.format(cal.getTime()) + ".csv");
                        try {
                            // createNewFile returns false when the file already exists. Only a
                            // file that is still absent afterwards is reported. FileWriter below
                            // then throws if the file cannot be created, and the outer catch
                            // handles it.
                            boolean isCreated = testFile.createNewFile();
                            if (!testFile.exists()) {
                                LogUtils.reportCrash(getApplicationContext(), TAG + "6464 0033", "csv is not create- " + testFile.getAbsolutePath() + " - " + isCreated);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // FileWriter without append truncates. A second car with the same masked
                        // VIN, exported in the same second, overwrites the first CSV.
                        fw = new FileWriter(testFile);

                        fw.append("Created Date");
                        fw.append(',');

                        fw.append("Modified Date");
                        fw.append(',');

                        fw.append(getString(R.string._original_vin));
                        fw.append(',');

                        for (int i = 0; i < aryMetaDataField.size(); i++) {
                            LogUtils.logDebug(TAG, "data_field==>" + aryMetaDataField.get(i).fieldName);

                            // Header cells are chosen by field name, but the data row below picks
                            // values by position. The field named as mileage must therefore have
                            // position 5, or the two mileage columns land under the wrong headers.
                            if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.vin)))
                                fw.append(getString(R.string._vin));
                            else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.year)))
                                fw.append(getString(R.string._year));

                            else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.make)))
                                fw.append(getString(R.string._make));
                            else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.brand)))
                                fw.append(getString(R.string._brand));
                            else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.model)))
                                fw.append(getString(R.string._model));
                            else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.mileage))) {
                                // Mileage takes two header cells because position 5 writes two
                                // data cells, the stripped number and the raw text. Header and row
                                // cell counts must stay equal.
                                fw.append(getString(R.string._mileage));
                                fw.append(',');
                                fw.append(getString(R.string._mileageUnit));
                            } else
                                fw.append(aryMetaDataField.get(i).fieldName);
                            fw.append(',');
                        }
                        //Export user name and mobile id to csv file
                        fw.append("User Name");
                        fw.append(',');
                        fw.append("Mobile ID");
                        fw.append(',');
                        fw.append("App Version");
                        fw.append(',');
                        fw.append("Device Type");
                        fw.append(',');
                        fw.append("Latitude");
                        fw.append(',');
                        fw.append("Longitude");
                        fw.append(',');

                        fw.append("Phone");
                        fw.append(',');
                        fw.append("Email");
                        fw.append(',');

                        ArrayList<ImageModel2> aryImg = new ArrayList<>();

                        if (Utils.isValidString(carDetailsModel.image1)) {
                            aryImg = (ArrayList<ImageModel2>) (ArrayList) Utils.parseTemplates(carDetailsModel.image1);
                            if (aryImg != null && aryImg.size() > 0) {
                                // drop images whose file is missing, restarting the scan after each removal
                                for (int i = 0; i < aryImg.size(); i++) {
                                    File myFile = new File(aryImg.get(i).image);
                                    if (!myFile.exists()) {
                                        aryImg.remove(i);
                                        i = -1;
                                    }
                                }

                                for (int i = 0; i < aryImg.size(); i++) {
                                    fw.append("Image_" + (i + 1));
                                    fw.append(',');
                                }
                            }
                        }

                        fw.append('\n');

                        // createdDate and lastScanDate must be epoch milliseconds as decimal text.
                        // Anything else throws NumberFormatException and skips the rest of this
                        // car.
                        long created_dateTime = Long.parseLong(carDetailsModel.createdDate);
                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTimeInMillis(created_dateTime);
                        fw.append("\"" + displayDateFormat.format(cal2.getTime()) + "\"");
                        fw.append(',');

                        long modified_dateTime = Long.parseLong(carDetailsModel.lastScanDate);

                        // The modified column never shows a time earlier than the created column.
                        // An older scan time is replaced by the creation time.
                        if (modified_dateTime >= created_dateTime) {
                            Calendar cal1 = Calendar.getInstance();
                            cal1.setTimeInMillis(modified_dateTime);
                            fw.append("\"" + displayDateFormat.format(cal1.getTime()) + "\"");
                        } else {
                            fw.append("\"" + displayDateFormat.format(cal2.getTime()) + "\"");
                        }
                        fw.append(',');


                        // Written unquoted, unlike the other data cells.
                        fw.append(carDetailsModel.field1);
                        fw.append(',');

                        // Each field must have a position from 0 to 34. Any other position writes
                        // no cell while the header still wrote one, so every later column shifts
                        // left by one.
                        for (int i = 0; i < aryMetaDataField.size(); i++) {
                            MetaDataField metaDataFieldModel = aryMetaDataField.get(i);
                            int pos = metaDataFieldModel.position;
                            // Position 0 writes the masked VIN. Position n from 1 to 34 writes
                            // field n+1, so position 1 reads field2 and position 34 reads field35.
                            if (pos == 0) {
                                fw.append(vin_mask);
                                fw.append(',');
                            } else if (pos == 1) {
                                if (Utils.isValidString(carDetailsModel.field2))
                                    fw.append("\"" + carDetailsModel.field2 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 2) {
                                if (Utils.isValidString(carDetailsModel.field3))
                                    fw.append("\"" + carDetailsModel.field3 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 3) {
                                if (Utils.isValidString(carDetailsModel.field4))
                                    fw.append("\"" + carDetailsModel.field4 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 4) {
                                if (Utils.isValidString(carDetailsModel.field5))
                                    fw.append("\"" + carDetailsModel.field5 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 5) {
                                // A null field6 throws at contains, before any validity check. The
                                // catch below then ends this car's export. Only "Mile" is stripped
                                // when both "Mile" and "Km" appear.
                                String mileage = carDetailsModel.field6;
                                if (carDetailsModel.field6.contains("Mile"))
                                    mileage = mileage.replace("Mile", "");
                                else if (carDetailsModel.field6.contains("Km"))
                                    mileage = mileage.replace("Km", "");

                                // For example, "12 500 Km" gives "12500" in this cell and "12 500
                                // Km" unchanged in the next.
                                mileage = mileage.replace(" ", "");

                                if (Utils.isValidString(mileage))
                                    fw.append("\"" + mileage + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');

                                if (Utils.isValidString(carDetailsModel.field6))
                                    fw.append("\"" + carDetailsModel.field6 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 6) {
                                if (Utils.isValidString(carDetailsModel.field7))
                                    fw.append("\"" + carDetailsModel.field7 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 7) {
                                if (Utils.isValidString(carDetailsModel.field8))
                                    fw.append("\"" + carDetailsModel.field8 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 8) {
                                if (Utils.isValidString(carDetailsModel.field9))
                                    fw.append("\"" + carDetailsModel.field9 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 9) {
                                if (Utils.isValidString(carDetailsModel.field10))
                                    fw.append("\"" + carDetailsModel.field10 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');

                            } else if (pos == 10) {
                                if (Utils.isValidString(carDetailsModel.field11))
                                    fw.append("\"" + carDetailsModel.field11 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 11) {
                                if (Utils.isValidString(carDetailsModel.field12))
                                    fw.append("\"" + carDetailsModel.field12 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 12) {
                                if (Utils.isValidString(carDetailsModel.field13))
                                    fw.append("\"" + carDetailsModel.field13 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 13) {
                                if (Utils.isValidString(carDetailsModel.field14))
                                    fw.append("\"" + carDetailsModel.field14 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');

                            } else if (pos == 14) {
                                if (Utils.isValidString(carDetailsModel.field15))
                                    fw.append("\"" + carDetailsModel.field15 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 15) {
                                if (Utils.isValidString(carDetailsModel.field16))
                                    fw.append("\"" + carDetailsModel.field16 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 16) {
                                if (Utils.isValidString(carDetailsModel.field17))
                                    fw.append("\"" + carDetailsModel.field17 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 17) {
                                if (Utils.isValidString(carDetailsModel.field18))
                                    fw.append("\"" + carDetailsModel.field18 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 18) {
                                if (Utils.isValidString(carDetailsModel.field19))
                                    fw.append("\"" + carDetailsModel.field19 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 19) {
                                if (Utils.isValidString(carDetailsModel.field20))
                                    fw.append("\"" + carDetailsModel.field20 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 20) {
                                if (Utils.isValidString(carDetailsModel.field21))
                                    fw.append("\"" + carDetailsModel.field21 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 21) {
                                if (Utils.isValidString(carDetailsModel.field22))
                                    fw.append("\"" + carDetailsModel.field22 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 22) {
                                if (Utils.isValidString(carDetailsModel.field23))
                                    fw.append("\"" + carDetailsModel.field23 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 23) {
                                if (Utils.isValidString(carDetailsModel.field24))
                                    fw.append("\"" + carDetailsModel.field24 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 24) {
                                if (Utils.isValidString(carDetailsModel.field25))
                                    fw.append("\"" + carDetailsModel.field25 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 25) {
                                if (Utils.isValidString(carDetailsModel.field26))
                                    fw.append("\"" + carDetailsModel.field26 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 26) {
                                if (Utils.isValidString(carDetailsModel.field27))
                                    fw.append("\"" + carDetailsModel.field27 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 27) {
                                if (Utils.isValidString(carDetailsModel.field28))
                                    fw.append("\"" + carDetailsModel.field28 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 28) {
                                if (Utils.isValidString(carDetailsModel.field29))
                                    fw.append("\"" + carDetailsModel.field29 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 29) {
                                if (Utils.isValidString(carDetailsModel.field30))
                                    fw.append("\"" + carDetailsModel.field30 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 30) {
                                if (Utils.isValidString(carDetailsModel.field31))
                                    fw.append("\"" + carDetailsModel.field31 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 31) {
                                if (Utils.isValidString(carDetailsModel.field32))
                                    fw.append("\"" + carDetailsModel.field32 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 32) {
                                if (Utils.isValidString(carDetailsModel.field33))
                                    fw.append("\"" + carDetailsModel.field33 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 33) {
                                if (Utils.isValidString(carDetailsModel.field34))
                                    fw.append("\"" + carDetailsModel.field34 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 34) {
                                if (Utils.isValidString(carDetailsModel.field35))
                                    fw.append("\"" + carDetailsModel.field35 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            }
                        }

                        fw.append("\"" + userName + "\"");
                        fw.append(',');


                        // An empty android_id preference is written as an empty quoted cell.
                        fw.append("\"" + Utils.getStringPref(appContext, "android_id", "") + "\"");
                        fw.append(',');


                        fw.append("\"" + Utils.getAppVersionName(appContext) + "\"");
                        fw.append(',');

                        fw.append("\"Android\"");
                        fw.append(',');

                        //LAT - Lon
                        fw.append("\"" + latitude + "\"");
                        fw.append(',');

                        fw.append("\"" + longitude + "\"");
                        fw.append(',');

                        // A non-null customer must have at least one entry in data. Without a
                        // customer, both contact cells still get "-" so the column count holds.
                        if (customer != null) {
                            String contact = customer.data.get(0).phoneCode+customer.data.get(0).phoneNumber;
                            if (Utils.isValidString(contact))
                                fw.append("\"" + contact + "\"");
                            else
                                fw.append("\"-\"");
                            fw.append(',');

                            if (Utils.isValidString(customer.data.get(0).email))
                                fw.append("\"" + customer.data.get(0).email + "\"");
                            else
                                fw.append("\"-\"");
                            fw.append(',');
                        } else {
                            fw.append("\"-\"");
                            fw.append(',');
                            fw.append("\"-\"");
                            fw.append(',');
                        }


                        // Writes one cell per surviving image, matching the Image_N header count.
                        // The cells hold names built from the masked VIN, not file paths.
                        if (aryImg.size() > 0) {
                            for (int i = 0; i < aryImg.size(); i++) {
                                fw.append(vin_mask + "_Image_" + (i + 1));
                                fw.append(',');
                            }
                        }
                        fw.append('\n');
                        // Closed before the image pairs are queued, so the CSV is complete before
                        // any copying starts.
                        fw.close();
                        if (aryImg.size() > 0) {
                            for (int i = 0; i < aryImg.size(); i++) {
                                LogUtils.logDebug(TAG, "img_found==> " + i + " - " + String.valueOf(aryImg.get(i)));
                                // Uses the same cal as the CSV name, so a car's images and CSV
                                // share one timestamp in the same directory.
                                File dstFile = new File(directory, "Image_" + (i + 1) + "_" + dateFormat.format(cal.getTime()) + ".jpeg");

                                ImageModel2 imageModel = new ImageModel2();
                                imageModel.srcDir = aryImg.get(i).image;
                                imageModel.dstDir = dstFile.getAbsolutePath();

                                // Nothing is copied here. The pairs build up across every car in
                                // the chain and are moved later in one MoveImageFile run.
                                exportItems.add(imageModel);
                            }
                        }

                    } else {
                        LogUtils.reportCrash(getApplicationContext(), TAG + "20", "4 is in FilesTask ary size is-" + aryIdList.size());
                    }
                } else {
                    LogUtils.reportCrash(getApplicationContext(), TAG + "21", "5 is in FilesTask ary size is-" + aryIdList.size());
                }
            } catch (Exception e) {
                LogUtils.reportException(getApplicationContext(), TAG + "22", e);
            }
            // Returns the same list even after a failure, so onPostExecute still removes the head
            // and the chain moves on to the next car.
            return (ArrayList<CarDetails>) arrayLists[0];
        }

        @Override
        protected void onPostExecute(ArrayList<CarDetails> aryIdList) {
            try {
                // Drops the car just processed, which changes the list that was passed in. The
                // chain consumes its input list.
                if (aryIdList != null && aryIdList.size() >= 1)
                    aryIdList.remove(0);

                // Each car gets its own task, started from the previous task's onPostExecute on
                // the main thread. Cars are therefore exported one at a time and in list order.
                if (aryIdList != null && aryIdList.size() > 0)
                    new FilesTask().execute(aryIdList);
                else {
                    // Images are moved only when some car produced them. Otherwise the chain goes
                    // straight to the combined step with carList.
                    if (exportItems.size() > 0)
                        new MoveImageFile().execute(aryIdList);
                    else
                        new FilesComboTask().execute(carList);
                }
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "0004 Exception- " + e.getMessage());
                LogUtils.reportException(getApplicationContext(), TAG + "24", e);
            }
        }

        @Override
        protected void onCancelled() {
            LogUtils.logDebug(TAG, "Cancelled");
            super.onCancelled();
        }
    }

    /**
     * Runs after all cars are written and any images are moved. Its completion starts the zip
     * step.
     */
    private class FilesComboTask extends AsyncTask<ArrayList<CarDetails>, Integer, ArrayList<CarDetails>> {

        @Override
        protected void onPostExecute(ArrayList<CarDetails> aryIdList) {
            try {
                // Started from onPostExecute so the zip begins on the main thread after this task
                // finishes.
                new FilesZipComboTask().execute();
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "00054 Exception- " + e.getMessage());
                LogUtils.reportException(getApplicationContext(), TAG + "124", e);
            }
        }

        @Override
        protected void onCancelled() {
            LogUtils.logDebug(TAG, "Cancelled");
            super.onCancelled();
        }
    }


}
