package etop.com.sample;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.NotificationAdapter;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.model.Message2;
import etop.com.sample.model.NotificationModel;
import etop.com.sample.progressview.MaterialProgressDialog;
import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the user's notifications from the server, leaving out the ones deleted on this device
 * (their ids are kept by Utils.saveDeletedNotifications). Rows are selected by tapping them; the
 * delete button removes the selected ones after a confirmation. Opening the list clears the
 * unread badge on MainActivity, and a REFRESH_NOTIFICATION broadcast from the push service
 * reloads it.
 */
public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {

    public static String TAG = "NotificationActivity";

    Context context;
    Activity activity;

    ImageView backButton, deleteButton;
    TextView emptyText;
    RecyclerView notificationList;
    NotificationAdapter adapter;

    /** The rows shown, already without the deleted ids. */
    ArrayList<Message2> messages = new ArrayList<>();
    /** Ids of the selected rows, kept across reloads. */
    ArrayList<String> selectedIds = new ArrayList<>();

    MaterialProgressDialog progressDialog;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The push service sends REFRESH_NOTIFICATION with a REFRESH extra. The same action
            // is also used by the serial-number picker with other extras, which are ignored here.
            if (intent != null && "REFRESH_NOTIFICATION".equals(intent.getAction())) {
                Bundle b = intent.getExtras();
                if (b != null && b.containsKey("REFRESH")) {
                    loadNotifications();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        context = this;
        activity = this;
        initViews();
        registerReceiver(refreshReceiver, new IntentFilter("REFRESH_NOTIFICATION"));
        resetNotificationCount();
        loadNotifications();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        notificationList = (RecyclerView) findViewById(R.id.rv_notification);

        notificationList.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new NotificationAdapter(context);
        notificationList.setAdapter(adapter);

        // A tap on the row or on its selection icon toggles the selection.
        NotificationAdapter.NotificationItemClickListener toggleListener = new NotificationAdapter.NotificationItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                toggleSelection(pos);
            }
        };
        adapter.setOnItemClickListener(toggleListener);
        adapter.setOnItemSelectClickListner(toggleListener);

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == deleteButton) {
            if (messages.isEmpty()) {
                Toast.makeText(activity, getString(R.string.msg_no_record_delete), Toast.LENGTH_SHORT).show();
            } else if (selectedIds.isEmpty()) {
                Toast.makeText(activity, getString(R.string.msg_no_record_select), Toast.LENGTH_SHORT).show();
            } else {
                showDeleteDialog();
            }
        }
    }

    private void toggleSelection(int pos) {
        if (pos < 0 || pos >= messages.size())
            return;
        Message2 message = messages.get(pos);
        message.selected = !message.selected;
        if (message.selected) {
            if (!selectedIds.contains(message.messageId))
                selectedIds.add(message.messageId);
        } else {
            selectedIds.remove(message.messageId);
        }
        adapter.notifyItemChanged(pos);
    }

    /**
     * Clears the stored unread ids and tells MainActivity to redraw its badge: its COUNT_NOTIFICATION
     * receiver re-reads the ids when the broadcast carries the "SET" extra.
     */
    private void resetNotificationCount() {
        Utils.saveNotificationIds(context, null);
        Intent intent = new Intent();
        intent.setAction("COUNT_NOTIFICATION");
        Bundle b = new Bundle();
        b.putString("SET", "SET");
        intent.putExtras(b);
        sendBroadcast(intent);
    }

    private void loadNotifications() {
        if (Utils.isNetworkAvailable(context)) {
            setProgressVisible(true);
            requestNotifications();
        } else {
            Toast.makeText(activity, getString(R.string.msg_no_internet_connection), Toast.LENGTH_SHORT).show();
            showList();
        }
    }

    /*called for notification list api */
    private void requestNotifications() {
        StringRequest sr = new StringRequest(Request.Method.POST, AppConstants.NOTIFICATION_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logDebug(TAG, "response- " + response);
                setProgressVisible(false);
                try {
                    NotificationModel model = new Gson().fromJson(response, NotificationModel.class);
                    if (model.statuscode == 1) {
                        setMessages(model.aryMessage);
                        // Pushes that arrived while the list was loading are now shown too.
                        resetNotificationCount();
                    } else if (model.statuscode == 8) {
                        Utils.logoutWithMessage(activity, model.msg);
                    } else if (model.statuscode == 99) {
                        Utils.showErrorDialog(activity, model.msg);
                    } else {
                        Toast.makeText(activity, model.msg, Toast.LENGTH_SHORT).show();
                        showList();
                    }
                } catch (JsonSyntaxException e) {
                    LogUtils.reportException(getApplicationContext(), TAG + " 11 ", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logDebug(TAG, "VolleyError- " + error.getMessage());
                setProgressVisible(false);
                if (error instanceof TimeoutError) {
                    Toast.makeText(activity, getString(R.string.msg_time_out), Toast.LENGTH_SHORT).show();
                }
                showList();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Version", "v1");
                params.put("app_version", "" + Utils.getAppVersionName(context));
                params.put("Ln", "ch");
                LoginResponse loginModel = Utils.getLoginModel(context);
                if (loginModel != null && loginModel.data != null && loginModel.data.size() > 0) {
                    params.put("Auth-Token", loginModel.data.get(0).authToken);
                }
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * Keeps the server's messages except the deleted ids, and restores the selection of the ids
     * still present.
     */
    private void setMessages(ArrayList<Message2> serverMessages) {
        ArrayList<String> deletedIds = Utils.getDeletedNotifications(context);
        if (deletedIds == null)
            deletedIds = new ArrayList<>();
        messages = new ArrayList<>();
        ArrayList<String> keptSelection = new ArrayList<>();
        if (serverMessages != null) {
            for (Message2 message : serverMessages) {
                if (message == null || deletedIds.contains(message.messageId))
                    continue;
                messages.add(message);
                if (selectedIds.contains(message.messageId))
                    keptSelection.add(message.messageId);
            }
        }
        selectedIds = keptSelection;
        adapter.addAll(messages);
        adapter.SelectPosition(selectedIds);
        showList();
    }

    private void showList() {
        emptyText.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        notificationList.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Adds the selected ids to the deleted list kept on the device, so later loads leave them out,
     * and removes them from the screen.
     */
    private void deleteSelected() {
        ArrayList<String> deletedIds = Utils.getDeletedNotifications(context);
        if (deletedIds == null)
            deletedIds = new ArrayList<>();
        ArrayList<Message2> remaining = new ArrayList<>();
        for (Message2 message : messages) {
            if (selectedIds.contains(message.messageId)) {
                if (!deletedIds.contains(message.messageId))
                    deletedIds.add(message.messageId);
            } else {
                remaining.add(message);
            }
        }
        Utils.saveDeletedNotifications(context, deletedIds);
        selectedIds.clear();
        messages = remaining;
        adapter.addAll(messages);
        showList();
    }

    /**
     * Confirmation in the app's dialog_normal style: No only dismisses, Yes deletes.
     */
    private void showDeleteDialog() {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(activity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            View view = activity.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_cancel.setText(getString(R.string.no));
            tv_okey.setText(getString(R.string.yes));
            tv_dialog_title.setText(getString(R.string.title_delete));
            tv_dialog_content.setText(getString(R.string.msg_delete_data, "" + selectedIds.size()));

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        deleteSelected();
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.getMessage());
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
            LogUtils.reportException(getApplicationContext(), TAG + " 22 ", e);
        }
    }

    private void setProgressVisible(boolean isShow) {
        try {
            if (isShow) {
                if (progressDialog == null)
                    progressDialog = new MaterialProgressDialog(activity);
                progressDialog.setLoaderColor(Color.parseColor("#009fe3"));
                progressDialog.run();
            } else {
                if (progressDialog != null)
                    progressDialog.ClosePD();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
