package etop.com.sample;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.MileageReportData;
import etop.com.sample.model.MileageSystem;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;
import java.util.ArrayList;

public class ExportDataActivity  extends AppCompatActivity implements View.OnClickListener {
    public static  String TAG = "ExportDataActivity";

    CarDatabaseHelper database;

    Context appContext;

    // Saves the first report of the list, then restarts itself with the rest of the list
    private class InsertAllDataInDataBase extends AsyncTask<ArrayList<MileageReportData>, Integer, ArrayList<MileageReportData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<MileageReportData> doInBackground(ArrayList<MileageReportData>[] arrayLists) {

            try {
                if (arrayLists[0].size() > 0) {
                    MileageReportData mileageReportData = arrayLists[0].get(0);

                    // Old mileage rows for this VIN are deleted first, so a re-import replaces the
                    // stored report instead of adding a second copy.
                    database.deleteMileageByVin(mileageReportData.crc32VinNumber);
                    LogUtils.logDebug(TAG, "45454 1 MileageReportData- " + mileageReportData.toString());

                    if (mileageReportData.diagnosticReport != null)
                        LogUtils.logDebug(TAG, "45454 2 pushModel- " + mileageReportData.diagnosticReport.toString());


                    // Stays "0" only when both the mileage report and the diagnostic report are
                    // null.
                    String status = "0";
                    if (mileageReportData.mileageReport != null) {

                        if (mileageReportData.mileageReport.result.equals("SerialNumberNotMatch") ) {
                            status = "6";
                        } else if ((mileageReportData.mileageReport.mileageSystems != null && mileageReportData.mileageReport.mileageSystems.size() > 0)) {
                            status = "2";
                            // Status is "2" when every system was read, and "3" as soon as any
                            // system has a readCount of zero.
                            for (int i = 0; i < mileageReportData.mileageReport.mileageSystems.size(); i++) {
                                if (mileageReportData.mileageReport.mileageSystems.get(i).readCount == 0) {
                                    status = "3";
                                    break;
                                }
                            }

                            // convert the mileage unit
                            for (int i = 0; i < mileageReportData.mileageReport.mileageSystems.size(); i++) {
                                MileageSystem mileageSystemModel = mileageReportData.mileageReport.mileageSystems.get(i);
                                if (Utils.isValidString(mileageSystemModel.unit)) {
                                    // Only the mileage value is converted, from "Mile" to km or
                                    // from "Km" to miles, and only when the unit differs from the
                                    // "mileage_unit" preference, ignoring case. The unit field
                                    // keeps its old text, and any other unit is left unchanged.
                                    if (!Utils.getStringPref(appContext, "mileage_unit", "").equalsIgnoreCase(mileageSystemModel.unit)) {
                                        if (mileageSystemModel.unit.equalsIgnoreCase("Mile")) {
                                            mileageSystemModel.mileage = Utils.milesToKm(mileageSystemModel.mileage);
                                        } else if (mileageSystemModel.unit.equalsIgnoreCase("Km")) {
                                            mileageSystemModel.mileage = Utils.kmToMiles(mileageSystemModel.mileage);
                                        }
                                        mileageReportData.mileageReport.mileageSystems.set(i, mileageSystemModel);
                                    }
                                }
                            }

                        } else {
                            // Status is "4" when no fault, system or sensor data exists, and "5"
                            // when any of the three is present.
                            if (mileageReportData.diagnosticReport != null) {
                                if (mileageReportData.diagnosticReport.faultData == null &&
                                        mileageReportData.diagnosticReport.systemData == null &&
                                        mileageReportData.diagnosticReport.sensorData == null) {
                                    status = "4";
                                } else {
                                    status = "5";
                                }
                            } else {
                                status = "4";
                            }
                        }
                    } else {
                        if (mileageReportData.diagnosticReport != null) {
                            if (mileageReportData.diagnosticReport.faultData == null &&
                                    mileageReportData.diagnosticReport.systemData == null &&
                                    mileageReportData.diagnosticReport.sensorData == null) {
                                status = "4";
                            } else {
                                status = "5";
                            }
                        }

                    }


                    database.updateStatusByVin(getApplicationContext(), mileageReportData.mileageReport.vinNumber, status);
                    database.insertMileageReport(getApplicationContext(), mileageReportData);
                }
            } catch (Exception ex) {
                // A failure is logged and the whole list is still returned, so the chain goes on
                // to the next report.
                LogUtils.reportException(getApplicationContext(), TAG + "50", ex);

            }
            return arrayLists[0];
        }

        @Override
        protected void onPostExecute(ArrayList<MileageReportData> aryIdList) {
            try {
                // Each task handles only the head of the list. The head must be removed before the
                // next task starts, otherwise the same report is saved again and again. An empty
                // list ends the chain.
                if (aryIdList.size() >= 1) {
                    LogUtils.logDebug(TAG, "11 Array size is- " + aryIdList.size());
                    aryIdList.remove(0);
                    new InsertAllDataInDataBase().execute(aryIdList);
                } else {
                    // Runs on the UI thread. The loader stays visible for 2000 ms more before it
                    // hides and the list refreshes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoader(false);
                            refreshList();
                        }
                    }, 2000);
                }
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "0003 Exception- " + e.getMessage());
                LogUtils.reportException(getApplicationContext(), TAG + "51", e);
            }
        }
    }


}
