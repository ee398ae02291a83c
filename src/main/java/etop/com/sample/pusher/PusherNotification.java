/*
 * Background service that keeps a Pusher connection and turns incoming events into app broadcasts
 * and alerts. onCreate configures the client, subscribes to the channel named in preferences under
 * channel_id, binds the "vtscanlitech" event and connects. Each event's JSON is parsed into a
 * PushModel. When isDisplay is "0", the service broadcasts the VIN list and plays a sound with
 * vibration. When it is "1", the service posts a system notification for each pushId not seen
 * before, keeps the stored id list and broadcasts refresh and count intents. onTaskRemoved
 * schedules a restart of the service, and onDestroy disconnects.
 */
package etop.com.sample.pusher;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionStateChange;
import com.vtscan.asian.chinese.R;

import etop.com.sample.MainActivity;
import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.PushModel;
import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PusherNotification extends Service {

    CarDatabaseHelper helper;
    /**
     * Static so other code can reach the client; each onCreate replaces it.
     */
    public static Pusher pusher;
    private String logTag = PusherNotification.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {


            PusherOptions options = new PusherOptions();
            // Cluster for Asian Chinise app is ap2

            options.setCluster( "ap2");
            // A host setting points the client at another Pusher server (this machine's stand-in).
            if (AppConstants.PUSHER_HOST != null) {
                // With a host set, the client uses that host on the given WebSocket port without
                // TLS. Otherwise the cluster alone picks the server.
                options.setHost(AppConstants.PUSHER_HOST);
                options.setWsPort(AppConstants.PUSHER_PORT);
                options.setEncrypted(false);
            }


            pusher = new Pusher(AppConstants.getApiKey(), options);


            // Subscribing and binding happen before connect(), so the handler is already in place
            // when events start arriving.
            Channel channel = pusher.subscribe(Utils.getStringPref(getApplicationContext(), "channel_id", ""));
            final String eventName = "vtscanlitech";
            channel.bind(eventName, new SubscriptionEventListener() {
                @Override
                public void onEvent(String channelName, String eventName, String data) {

                    LogUtils.logDebug(logTag, "7474 channelName- " + channelName);
                    LogUtils.logDebug(logTag, "7474 eventName- " + eventName);
                    LogUtils.logDebug(logTag, "7474 data- " + data);


                    // fromJson can return null, which the check below skips.
                    PushModel pushModel = new Gson().fromJson(data, PushModel.class);

                    if (pushModel != null) {

                        // isDisplay values other than "0" or "1" cause no action.
                        if (pushModel.isDisplay.equals("0")) {

                            Intent i = new Intent();
                            i.setAction("ACTION_VEHICLE_DETAILS");
                            Bundle b = new Bundle();

                            // The TypeToken gives Gson the generic list type, so the VIN values
                            // travel as one JSON array string under GET_PUSH.
                            Type arraylistCRC = new TypeToken<ArrayList<String>>() {
                            }.getType();
                            String strVIN = new Gson().toJson(pushModel.crc32VinNumber, arraylistCRC);

                            b.putString("GET_PUSH", strVIN);
                            i.putExtras(b);
                            sendBroadcast(i);

                            alertUser();

                        } else if (pushModel.isDisplay.equals("1")) {

                            ArrayList<String> aryIdList = Utils.getNotificationIds(getApplicationContext());

                            // No stored list yet means starting from an empty one.
                            if (aryIdList == null) aryIdList = new ArrayList<>();


                            // An empty list cannot contain the id, so both branches do the same
                            // for a new pushId: add it, broadcast REFRESH_NOTIFICATION and post
                            // the notification. A pushId already stored is ignored.
                            if (aryIdList.size() > 0) {

                                if (!aryIdList.contains(pushModel.pushId)) {


                                    aryIdList.add(pushModel.pushId);

                                    Intent i = new Intent();
                                    i.setAction("REFRESH_NOTIFICATION");
                                    Bundle b = new Bundle();
                                    b.putString("REFRESH", "REFRESH");
                                    i.putExtras(b);
                                    sendBroadcast(i);


                                    showNotification(getApplicationContext(), eventName, pushModel);

                                }

                            } else {

                                aryIdList.add(pushModel.pushId);

                                Intent i = new Intent();
                                i.setAction("REFRESH_NOTIFICATION");
                                Bundle b = new Bundle();
                                b.putString("REFRESH", "REFRESH");
                                i.putExtras(b);
                                sendBroadcast(i);

                                showNotification(getApplicationContext(), eventName, pushModel);

                            }

                            // The list is written back after every "1" event, whether or not it
                            // changed.
                            Utils.saveNotificationIds(getApplicationContext(), aryIdList);


                            // Sent for every "1" event, including duplicates that produced no
                            // notification.
                            Intent i = new Intent();
                            i.setAction("COUNT_NOTIFICATION");
                            Bundle b = new Bundle();
                            b.putString("SET", "SET");
                            i.putExtras(b);
                            sendBroadcast(i);

                        }

                    }
                }
            });

            pusher.connect(new ConnectionEventListener() {
                @Override
                public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {

                }

                @Override
                public void onError(String message, String code, Exception e) {

                }
            });


        } catch (Exception e) {
            // Setup failures are only printed, and the service keeps running without a connection.
            e.printStackTrace();
        }
    }


    /** Stopping the service (logout, upload) closes the connection, and with it the subscription. */
    @Override
    public void onDestroy() {
        // The null check covers an onCreate that failed before the client was created.
        if (pusher != null) pusher.disconnect();
        super.onDestroy();
    }

    private void alertUser() {
        // Any failure in playing the sound or vibrating is silently ignored.
        try {
            // Play Sound
            Uri defaultSoundUri = Uri.parse("android.resource://" + getApplication().getPackageName() + "/raw/eventually");
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), defaultSoundUri);
            r.play();

            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            // API 26 and above take a VibrationEffect, and older versions use vibrate(long). Both
            // vibrate for 500 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(500);
            }

        } catch (Exception e) {

        }

    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, an alarm restarts this service 100 ms later and wakes
        // the device if needed. FLAG_ONE_SHOT lets the PendingIntent fire only once.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 100,
                PendingIntent.getService(
                        getApplicationContext(), 1,
                        restartServiceIntent,
                        PendingIntent.FLAG_ONE_SHOT));
        super.onTaskRemoved(rootIntent);
    }

    public void showNotification(Context context, String message, PushModel pushModel) {
        try {

            // The PushModel is stored before anything else, so it is saved even if building the
            // notification fails.
            Utils.saveLastNotification(context, pushModel);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("fromPush", "fromPush");
            // PendingIntents are matched by action but not by extras. A unique action per
            // notification therefore gives each one its own PendingIntent instead of reusing an
            // earlier one.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.eventually);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                // The channel id and name both come from app_name. The channel is created again on
                // each call, and for an existing id the system keeps the first sound and vibration
                // settings.
                NotificationChannel mChannel = new NotificationChannel(context.getString(R.string.app_name), context.getString(R.string.app_name), importance);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel.setShowBadge(false);
                mChannel.setSound(defaultSoundUri, attributes);
                notificationManager.createNotificationChannel(mChannel);
            }

            // The channel id matches the one created above, and versions before API 26 ignore it.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
            notificationBuilder.setTicker(pushModel.message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(pushModel.message))
                    .setSmallIcon(R.drawable.ic_notify)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setColor(Utils.getColorCompat(context, R.color.colorPrimary))
                    .setColorized(true)
                    .setContentTitle(pushModel.name)
                    .setContentText(pushModel.message)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);


            // The current time in milliseconds, truncated to int, gives each notification a new
            // id, so a later one does not replace an earlier one.
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
