package etop.com.sample;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.vtscan.asian.chinese.R;
import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.utils.AppGlobals;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;
import java.io.File;
import java.util.ArrayList;

/**
 * Screen that exports selected records. Every dialog here inflates a shared layout, fills in its
 * title, text and button labels, and blocks back and outside touches unless noted otherwise.
 */
public class ExportDataActivity extends AppCompatActivity implements
    View.OnClickListener {

  public static String TAG = "ExportDataActivity";
  CarDatabaseHelper database;
  Context appContext;
  File exportFile;
  /**
   * Ids of the records chosen for export. A deleted template is also removed from this list, and
   * its size is passed on as SelectionCount.
   */
  ArrayList<Integer> selectedIds = new ArrayList<>();
  /**
   * Start of the export file name. showOtpDialog resets it each time from isAuthenticationMode,
   * and the file-type radio group can change it.
   */
  String filePrefix = "mileage_";
  boolean isAuthenticationMode = false;
  /**
   * Countdown before the code can be resent, 120000 ms = 120 s. onTick overwrites it with the
   * remaining time, so a reopened OTP dialog resumes where the last one stopped. Only resend and
   * cancel put it back to 120000.
   */
  long otpTimeoutMillis = 120000L;

  private void showAddFileDialog(final Activity context) {
    try {
      // Hides any progress indicator so it is not drawn over the dialog.
      showProgress(false);
      final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);

      View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
      TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
      TextView tv_dialog_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
      TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
      tv_cancel.setText(getString(R.string.cancel));
      TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
      tv_okey.setText(getString(R.string.confirm));
      tv_dialog_content.setText(getString(R.string.msg_add_file));
      tv_dialog_title.setText(getString(R.string.add_file));

      tv_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            dialog.dismiss();
          } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
          }
        }
      });

      // Continues only on hosts with USB host support. If exportFile is null, toString() throws,
      // the exception is printed, and no activity starts.
      tv_okey.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            dialog.dismiss();
            //for OTG feature
            if (Utils.isUsbHostSupported(appContext)) {
              Intent intent3 = new Intent(context, OTGActivity.class);
              intent3.putExtra("FilePath", exportFile.toString());
              intent3.putExtra("SelectionCount", selectedIds.size());
              startActivity(intent3);
            } else {
              Toast.makeText(context,
                  getString(R.string.msg_device_not_support),
                  Toast.LENGTH_SHORT).show();
            }

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

      dialog.setContentView(dialogView);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      dialog.show();

      // Applied after show(): the width stays full, and the height shrinks to the content instead
      // of the full-screen layout set above.
      Window window = dialog.getWindow();
      WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
      wlp.copyFrom(window.getAttributes());
      wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
      wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(wlp);
    } catch (Exception e) {
      LogUtils.logDebug(TAG, e.getMessage());
      // The suffix "12" is also used by showExportConfirmDialog, so reports from these two dialogs
      // share a tag.
      LogUtils.reportException(getApplicationContext(), TAG + "12", e);
    }
  }


  private void showFileTypeDialog(final Activity context) {
    try {
      showLoader(false);
      final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);

      View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
      TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
      TextView tv_dialog_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
      TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
      tv_cancel.setText(getString(R.string.sniff_file));
      TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
      tv_okey.setText(getString(R.string.mileage_file));
      tv_dialog_content.setText(getString(R.string.msg_file_type));
      tv_dialog_title.setText(getString(R.string.file_type));

      // The cancel control is relabelled sniff_file here. It sets the global flag to true, while
      // the mileage_file control sets it to false. Both then open OTGActivity with no extras, so
      // the flag is the only thing that tells the two choices apart.
      tv_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {

            AppGlobals.useTestServer = true;
            dialog.dismiss();
            Intent intent = new Intent(appContext, OTGActivity.class);
            startActivity(intent);
          } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
          }
        }
      });

      tv_okey.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {

            AppGlobals.useTestServer = false;
            dialog.dismiss();
            Intent intent = new Intent(appContext, OTGActivity.class);
            startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

      dialog.setContentView(dialogView);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      dialog.show();

      Window window = dialog.getWindow();
      WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
      wlp.copyFrom(window.getAttributes());
      wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
      wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(wlp);
    } catch (Exception e) {
      LogUtils.logDebug(TAG, e.getMessage());
      LogUtils.reportException(getApplicationContext(), TAG + "13", e);
    }
  }


  private void showExportConfirmDialog(final Activity context) {
    try {
      showProgress(false);
      final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);

      View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
      TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
      TextView tv_dialog_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
      TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
      tv_cancel.setText(getString(R.string.no));
      TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
      tv_okey.setText(getString(R.string.yes));
      tv_dialog_content.setText(getString(R.string.msg_export_history_file));
      tv_dialog_title.setText(getString(R.string.export_car_inventory));

      tv_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            dialog.dismiss();
          } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
          }
        }
      });

      tv_okey.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            // Dismisses the dialog before starting the export, so the export runs with no
            // confirmation dialog open.
            dialog.dismiss();
            prepareExport();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

      dialog.setContentView(dialogView);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      dialog.show();

      Window window = dialog.getWindow();
      WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
      wlp.copyFrom(window.getAttributes());
      wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
      wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(wlp);
    } catch (Exception e) {
      LogUtils.logDebug(TAG, e.getMessage());
      LogUtils.reportException(getApplicationContext(), TAG + "12", e);
    }
  }


  /**
   * One-button message dialog: the cancel control is hidden, and OK only dismisses.
   */
  private void showMessageDialog3(Activity context, String title, String message) {
    try {
      final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);

      View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
      TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
      TextView tv_dialog_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
      TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
      tv_cancel.setVisibility(View.GONE);
      TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
      tv_okey.setText(getString(R.string.ok));
      tv_dialog_content.setText(message);
      tv_dialog_title.setText(title);

      tv_okey.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });

      dialog.setContentView(dialogView);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      dialog.show();

      Window window = dialog.getWindow();
      WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
      wlp.copyFrom(window.getAttributes());
      wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
      wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(wlp);
    } catch (Exception e) {
      LogUtils.logDebug(TAG, e.getMessage());
      LogUtils.reportException(getApplicationContext(), TAG + "14", e);
    }
  }


  private void showMileageCancelDialog(Activity context) {
    try {

      final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);

      View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
      TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
      TextView tv_dialog_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
      TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
      tv_cancel.setVisibility(View.GONE);
      TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
      tv_okey.setText(getString(R.string.ok));
      tv_dialog_content.setText(getString(R.string.msg_mileage_report_cancel));
      tv_dialog_title.setText(getString(R.string.title_mileage_report_cancel));

      tv_okey.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });

      dialog.setContentView(dialogView);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      dialog.show();

      Window window = dialog.getWindow();
      WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
      wlp.copyFrom(window.getAttributes());
      wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
      wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(wlp);
    } catch (Exception e) {
      LogUtils.logDebug(TAG, e.getMessage());
      // Shares the suffix "14" with showMessageDialog3.
      LogUtils.reportException(getApplicationContext(), TAG + "14", e);
    }
  }


  /**
   * Unlike the other dialogs, setCancelable(false) is not called here, so the back key still
   * dismisses this one without deleting.
   */
  public void showDeleteConfirmDialog(final Activity context, String message, String title, int templateId) {
    try {
      final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);

      View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
      TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
      TextView tv_dialog_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
      TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
      tv_cancel.setText(getString(R.string.no));
      TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
      tv_okey.setText(getString(R.string.yes));
      tv_dialog_content.setText(message);
      tv_dialog_title.setText(title);

      tv_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            dialog.dismiss();
          } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
          }
        }
      });

      tv_okey.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            dialog.dismiss();
            database.deleteTemplate1ById(context, templateId);
            // indexOf followed by remove(int) removes the element. Passing templateId straight to
            // remove(int) would treat the id as a position.
            if (selectedIds.contains(templateId)) {
              int index = selectedIds.indexOf(templateId);
              selectedIds.remove(index);
            }
            // The delete runs first, then the selection is updated, then other screens are told to
            // reload, and last this list is refreshed.
            sendReloadBroadcast();
            refreshList();
          } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
          }
        }
      });

      dialog.setContentView(dialogView);
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();

      Window window = dialog.getWindow();
      WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
      wlp.copyFrom(window.getAttributes());
      wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
      wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(wlp);
    } catch (Exception e) {
      LogUtils.logDebug(TAG, e.getMessage());
      LogUtils.reportException(getApplicationContext(), TAG + "15", e);
    }
  }

  /**
   * Implicit broadcast: receivers match on the action string and read the RELOAD_ALL_DATA extra,
   * whose key and value are the same text.
   */
  private void sendReloadBroadcast() {
    Bundle bundle = new Bundle();
    bundle.putString("RELOAD_ALL_DATA", "RELOAD_ALL_DATA");
    Intent intent = new Intent();
    intent.setAction("ACTION_VEHICLE_DETAILS");
    intent.putExtras(bundle);
    sendBroadcast(intent);
  }

  /**
   * Countdown of the most recently built OTP dialog. Cancel and submit stop it before dismissing,
   * so no ticks reach a closed dialog.
   */
  CountDownTimer otpTimer;
  /**
   * Prompts for a six-or-more digit code. It prefills otp only when Utils.isValidString accepts
   * it, and passes isOTP through unchanged to verifyOtp.
   */
  private void showOtpDialog(final Activity context, final String otp, boolean isOTP) {
    try {
      showProgress(false);
      final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);

      View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_get_otp, null);
      TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
      EditText et_otp = (EditText) dialogView.findViewById(R.id.et_otp);
      TextView tv_resend_otp = (TextView) dialogView.findViewById(R.id.tv_resend_otp);
      TextView tv_timer = (TextView) dialogView.findViewById(R.id.tv_timer);
      LinearLayout ll_traffic_file = (LinearLayout) dialogView.findViewById(R.id.ll_traffic_file);
      TextView tv_traffic_file = (TextView) dialogView.findViewById(R.id.tv_traffic_file);
      TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
      tv_cancel.setText(getString(R.string.cancel));
      TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
      tv_okey.setText(getString(R.string.submit));
      et_otp.setHint(getString(R.string.get_otp));
      et_otp.setInputType(InputType.TYPE_CLASS_NUMBER);



      if (isAuthenticationMode) {
        tv_dialog_title.setText(getString(R.string.input_authentication_code));
      } else {
        tv_dialog_title.setText(getString(R.string.export_car_inventory));
      }

      if (Utils.isValidString(otp)) {
        et_otp.setText(otp);
      }

      // The traffic-file row is never shown in this dialog.
      ll_traffic_file.setVisibility(View.GONE);

      RadioGroup rg_file_type = (RadioGroup) dialogView.findViewById(R.id.rg_file_type);
      RadioButton rb_sniff = (RadioButton) dialogView.findViewById(R.id.rb_sniff);
      final RadioButton rb_mileage = (RadioButton) dialogView.findViewById(R.id.rb_mileage);

      // Counts down the remaining time before the code can be resent
      otpTimer = new CountDownTimer(otpTimeoutMillis, 1000) {
        public void onTick(long millisUntilFinished) {
          otpTimeoutMillis = millisUntilFinished;
          LogUtils.logDebug(TAG, "5656 - 0 timer is- " + millisUntilFinished);

          // Integer division truncates: 1999 ms gives "1s". The final tick below 1000 ms gives 0,
          // which hides the timer.
          int seconds = (int) (millisUntilFinished / 1000);

          tv_resend_otp.setEnabled(false); // disable button
          tv_resend_otp.setTextColor(ContextCompat.getColor(context, R.color.colorTextHint));
          tv_timer.setVisibility(View.VISIBLE);

          if (seconds == 0) {
            tv_timer.setVisibility(View.GONE);
          }
          tv_timer.setText(seconds + "s");
        }

        public void onFinish() {
          LogUtils.logDebug(TAG, "5656 - 00 timer is Done");
          tv_resend_otp.setEnabled(true);
          tv_resend_otp.setTextColor(ContextCompat.getColor(context, R.color.colorTheme));
          tv_timer.setVisibility(View.GONE);
        }
      };
      otpTimer.start();

      // The radio group is hidden in both branches, so the prefix comes only from
      // isAuthenticationMode unless the group is made visible.
      if (isAuthenticationMode) {
        filePrefix = "mileage_";
        rg_file_type.setVisibility(View.GONE);
      } else {
        filePrefix = "history_";
        rg_file_type.setVisibility(View.GONE);
      }

      rg_file_type.setOnCheckedChangeListener(
          new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
              if (checkedId == R.id.rb_sniff) {
                filePrefix = "sniff_";

                // Sniff export is allowed for one record only. Checking rb_mileage fires this
                // listener again with the mileage id, which sets the prefix back as well.
                if (selectedIds.size() > 1) {
                  Toast.makeText(getApplicationContext(),
                      getString(R.string.msg_sniff_allow_one_car),
                      Toast.LENGTH_SHORT).show();
                  filePrefix = "mileage_";
                  rb_mileage.setChecked(true);
                }


              } else if (checkedId == R.id.rb_mileage) {
                filePrefix = "mileage_";
              }
            }
          });

      tv_resend_otp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            otpTimeoutMillis = 120000L;
            // Calling onFinish directly runs only its body: it re-enables resend and hides the
            // timer. It does not stop or restart the CountDownTimer.
            otpTimer.onFinish();
            et_otp.setText("");
            resendOtp();
          } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
          }
        }
      });

      tv_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            otpTimeoutMillis = 120000L;
            if (et_otp.hasFocus()) Utils.hideKeyboard(context, et_otp);

            // Abandoning the code entry discards the export file prepared for it.
            deleteRecursively(exportFile);


            if (otpTimer != null) {
              otpTimer.cancel();
            }
            dialog.dismiss();
          } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
          }
        }
      });

      tv_okey.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            // Always empty when passed to verifyOtp.
            String info = "";

            // Empty input and input shorter than 6 characters get different messages. The code
            // does not check a maximum length.
            if (et_otp.getText().length() < 1) {
              Toast.makeText(context, getString(R.string.msg_enter_otp), Toast.LENGTH_SHORT).show();
            } else if (et_otp.getText().length() < 6) {
              Toast.makeText(context, getString(R.string.msg_valid_otp), Toast.LENGTH_SHORT).show();
            } else {

              if (et_otp.hasFocus()) Utils.hideKeyboard(context, et_otp);

              // The timer is stopped before dismissing, so onTick no longer updates this dialog's
              // views.
              if (otpTimer != null) {
                otpTimer.cancel();
              }

              dialog.dismiss();

              // The progress indicator stays on while verifyOtp runs. Each dialog here turns it
              // off again when it opens.
              showProgress(true);
              verifyOtp(info, et_otp.getText().toString(), isOTP);
            }
          } catch (Exception e) {
            LogUtils.logException(e);
          }
        }
      });

      dialog.setContentView(dialogView);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      // Showing a dialog for a finishing activity fails, so it is skipped and only logged. The
      // window attributes below are still set on the unshown dialog.
      if (!context.isFinishing()) {
        dialog.show();
      } else {
        LogUtils.logDebug(TAG, "41abc Activity is running");
      }

      Window window = dialog.getWindow();
      WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
      wlp.copyFrom(window.getAttributes());
      wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
      wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(wlp);
    } catch (Exception e) {
      e.printStackTrace();
      LogUtils.reportException(getApplicationContext(), TAG + "25", e);
    }
  }

}
