/*
 * Exercises the PusherNotification service that MainActivity starts. A test logs in and builds
 * MainActivity, then runs the started service by hand through a ServiceController. It waits until
 * StubPusher reports a subscriber on the user's channel. Events are then pushed either directly
 * with pusher.trigger or through server().addNotification, whose listener forwards each new
 * notification as a push. Results are read from Robolectric shadows (broadcasts, notifications,
 * vibrator, media players, dialogs) and from Utils preferences, mostly inside idleUntil, since
 * they appear only after the push is handled. The pusher and its listener are static and shared by
 * all tests in the JVM, while the service controller belongs to one test and is destroyed in
 * tearDown.
 */
package etop.com.sample;

import static etop.com.sample.AppTestSupport.click;
import static etop.com.sample.AppTestSupport.context;
import static etop.com.sample.AppTestSupport.idleUntil;
import static etop.com.sample.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.client.connection.ConnectionState;
import com.vtscan.asian.chinese.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import etop.com.sample.pusher.PusherNotification;
import etop.com.sample.utils.Utils;
import stubs.pusher.StubPusher;
import stubs.server.StubServer;

/** Push notifications: the service MainActivity starts, against the Pusher and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /** The event PusherNotification binds. */
    private static final String EVENT = "vtscanlitech";
    /**
     * Shared by all tests and created lazily by pusher(); null until the first setUp runs.
     */
    private static StubPusher pusher;

    /**
     * The service run by the current test. tearDown destroys it, and the logout test nulls it
     * after destroying it itself, so it is not destroyed twice.
     */
    private ServiceController<PusherNotification> service;

    /**
     * The push stand-in, started once per test JVM on the port of vinscan.pusher.port. Each
     * notification the server stand-in adds for a user is pushed on that user's channel as the
     * app's event, in the shape of model.PushModel.
     */
    private static synchronized StubPusher pusher() throws IOException {
        // Synchronized lazy creation keeps one pusher and registers the notification listener once
        // for the whole JVM, however many tests call setUp.
        if (pusher == null) {
            pusher = StubPusher.start(Integer.getInteger("vinscan.pusher.port"));
            server().setNotificationListener((user, channel, json) -> {
                // Maps the server's notification onto the push fields: id and modifiedDate are
                // kept, messageTitle becomes name, and messageDec becomes message. is_display is
                // always "1" with an empty crc32_vin_number list, so every server notification
                // arrives as a displayed notice.
                JsonObject m = new JsonParser().parse(json).getAsJsonObject();
                JsonObject push = new JsonObject();
                push.add("id", m.get("id"));
                push.add("name", m.get("messageTitle"));
                push.add("message", m.get("messageDec"));
                push.add("modifiedDate", m.get("modifiedDate"));
                push.addProperty("is_display", "1");
                push.add("crc32_vin_number", new JsonArray());
                // The listener reads the static field, which is assigned before the listener is
                // registered, so it is set whenever a notification is added.
                pusher.trigger(channel, EVENT, push.toString());
            });
        }
        return pusher;
    }

    @Before
    public void setUp() throws IOException {
        AppTestSupport.phone();
        pusher();
    }

    @After
    public void tearDown() {
        // Null when a test never ran the service or already destroyed it.
        if (service != null) service.destroy();
    }

    /** Logs the user in and opens MainActivity as the app does after a login. */
    private static MainActivity home(String user) {
        AppTestSupport.logIn(user);
        // The intent carries no extras, so this is the plain home launch rather than the fromPush
        // path a tapped notification takes.
        return Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class)).setup().get();
    }

    /** Runs the service that MainActivity.onResume started, as the system would. */
    private void runStartedService() {
        // getNextStartedService removes the intent it returns, so this reads what MainActivity
        // started; the assert fails if anything other than PusherNotification came first.
        Intent started = shadowOf((Application) context()).getNextStartedService();
        assertEquals(PusherNotification.class.getName(), started.getComponent().getClassName());
        // Only create() runs, with no start command, so the subscription the tests wait for must
        // come from onCreate.
        service = Robolectric.buildService(PusherNotification.class, started).create();
    }

    /** Runs the started service and waits until it is subscribed to the user's channel; returns the channel. */
    private String subscribed(String user) throws InterruptedException {
        runStartedService();
        // The channel is the one the server holds for this user; the assert fails if no subscriber
        // appears on it within 10000 ms.
        String channel = server().channelIdOf(user);
        assertTrue(pusher.awaitSubscriber(channel, 10000));
        return channel;
    }

    private static List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        // Collects every broadcast action the application has sent so far, in order and with
        // duplicates, so tests can count repeats.
        for (Intent i : shadowOf((Application) context()).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> shown() {
        return shadowOf(notifications()).getAllNotifications();
    }

    private static String badge(MainActivity home) {
        TextView count = home.findViewById(R.id.tv_noti_count);
        // A hidden badge reads as "", so "" means no unread count is displayed, not an empty text
        // view.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static String idOf(String message2Json) {
        // Reads the id field from the JSON that server().addNotification returned.
        return new JsonParser().parse(message2Json).getAsJsonObject().get("id").getAsString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The first four bytes of what the uri opens: "RIFF" for the raw wav. */
    private static String head(Uri uri) throws IOException {
        // The stream is closed by try-with-resources; the assert requires all four bytes to come
        // back from a single read.
        try (InputStream in = context().getContentResolver().openInputStream(uri)) {
            byte[] b = new byte[4];
            assertEquals(4, in.read(b));
            return new String(b, "US-ASCII");
        }
    }

    @Test
    public void silentUpdateBroadcastsVinListAndAlertsUser() throws Exception {
        // The raw sound as the service names it; a media player for anything else fails.
        Uri sound = Uri.parse("android.resource://" + context().getPackageName() + "/raw/eventually");
        // Media info is given only for the raw sound's data source (1000 ms long, no preparation
        // delay); any other source gets null, so a player for it cannot reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(DataSource.toDataSource(context(), sound))
                ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
        AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0); // a phone with its ringer on
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // A concurrent list, because players may be added by the create listener while the test
        // reads them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        home("pushsilent1");
        String channel = subscribed("pushsilent1");

        String crc = StubServer.crc32Vin("LSVAU2180N2183294");
        // A silent update: is_display "0" with a list of CRC32 VIN values, built here from one VIN
        // by StubServer.crc32Vin.
        pusher.trigger(channel, EVENT, "{\"is_display\":\"0\",\"crc32_vin_number\":[\"" + crc + "\"]}");

        Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
        // The 500 ms vibration marks the push as handled; the broadcast and player checks below
        // rely on this wait.
        idleUntil(() -> shadowOf(vibrator).getMilliseconds() == 500);
        Intent update = null;
        // Keeps the last ACTION_VEHICLE_DETAILS broadcast. Its GET_PUSH extra must be the
        // crc32_vin_number array written back as JSON, and a missing broadcast fails the test with
        // a NullPointerException.
        for (Intent i : shadowOf((Application) context()).getBroadcastIntents()) {
            if ("ACTION_VEHICLE_DETAILS".equals(i.getAction())) update = i;
        }
        assertEquals("[\"" + crc + "\"]", update.getStringExtra("GET_PUSH"));
        // The first media player created must be the one playing the raw sound.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals("RIFF", head(sound));
        assertEquals(2131689473, R.raw.eventually);
        // a silent update shows nothing and counts nothing
        assertTrue(shown().isEmpty());
        // getNotificationIds is null when nothing has been counted.
        assertNull(Utils.getNotificationIds(context()));
    }

    @Test
    public void notificationIsCountedShownAndOpensTheList() throws Exception {
        // Adding notifications through the server goes through the listener set in pusher(), so
        // this test also covers that JSON mapping.
        MainActivity home = home("pushnote1");
        subscribed("pushnote1");

        String first = server().addNotification("pushnote1", "Service due", "Your car is due for service");
        idleUntil(() -> "1".equals(badge(home)));
        // The one push also stores its id and last notification, sends both refresh and count
        // broadcasts, and posts a system notification carrying its title and text.
        assertEquals(Arrays.asList(idOf(first)), Utils.getNotificationIds(context()));
        assertEquals("Service due", Utils.getLastNotification(context()).name);
        assertTrue(broadcastActions().containsAll(Arrays.asList("REFRESH_NOTIFICATION", "COUNT_NOTIFICATION")));
        Notification n = shown().get(0);
        assertEquals("Service due", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your car is due for service", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("RIFF", head(notifications().getNotificationChannel(n.getChannelId()).getSound())); // the raw sound at its numeric id

        // Tapping it opens MainActivity with fromPush, which opens the list and shows no dialog.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasExtra("fromPush"));
        // Clears the dialog left from earlier, so the null check below shows that the fromPush
        // launch opened none.
        ShadowDialog.reset();
        MainActivity fromPush = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(NotificationActivity.class.getName(), shadowOf(fromPush).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());

        // A second notification: the badge counts both, and MainActivity opened next shows it.
        server().addNotification("pushnote1", "Report ready", "Mileage report LSVAU is ready");
        // home is still shown, so the badge counts both notifications.
        idleUntil(() -> "2".equals(badge(home)));
        assertEquals(2, shown().size());
        // A MainActivity opened without fromPush shows the last notification in a dialog; OK opens
        // the list and clears the stored last notification.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Report ready", text(dialog, R.id.tv_dialog_title));
        assertEquals("Mileage report LSVAU is ready", text(dialog, R.id.tv_dialog_content));
        dialog.findViewById(R.id.tv_okey).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(Utils.getLastNotification(context()));
    }

    @Test
    public void repeatedIdAndEmptyOrUnknownIsDisplayShowNothingMore() throws Exception {
        MainActivity home = home("pushdup1");
        String channel = subscribed("pushdup1");
        String first = server().addNotification("pushdup1", "Service due", "Your car is due for service");
        idleUntil(() -> "1".equals(badge(home)));

        // Three pushes that must add nothing: one repeats an id already shown, one has an empty
        // is_display, and one has is_display "2".
        pusher.trigger(channel, EVENT, "{\"id\":\"" + idOf(first) + "\",\"is_display\":\"1\",\"name\":\"Again\",\"message\":\"m\"}");
        pusher.trigger(channel, EVENT, "{\"id\":\"9901\",\"is_display\":\"\",\"name\":\"Empty\",\"message\":\"m\"}");
        pusher.trigger(channel, EVENT, "{\"id\":\"9902\",\"is_display\":\"2\",\"name\":\"Unknown\",\"message\":\"m\"}");
        // events are handled in order: once this silent update is broadcast, the three are done
        pusher.trigger(channel, EVENT, "{\"is_display\":\"0\",\"crc32_vin_number\":[]}");
        idleUntil(() -> broadcastActions().contains("ACTION_VEHICLE_DETAILS"));

        // Still one system notification and one refresh broadcast, with the stored ids, last
        // notification and badge unchanged.
        assertEquals(1, shown().size());
        assertEquals(1, Collections.frequency(broadcastActions(), "REFRESH_NOTIFICATION"));
        assertEquals(Arrays.asList(idOf(first)), Utils.getNotificationIds(context()));
        assertEquals("Service due", Utils.getLastNotification(context()).name);
        assertEquals("1", badge(home));
    }

    @Test
    public void noChannelId_pushServiceRefusesIt_serviceStaysConnected() throws Exception {
        home("pushnochan1");
        // a login answer without a channel id leaves no channel_id preference
        Utils.putStringPref(context(), "channel_id", null);
        runStartedService();
        // The service still connects with no channel; the connection is read through the static
        // PusherNotification.pusher field.
        idleUntil(() -> PusherNotification.pusher.getConnection().getState() == ConnectionState.CONNECTED);
        // No subscriber appears within 1000 ms, and the connection is still CONNECTED afterwards.
        assertFalse(pusher.awaitSubscriber("", 1000));
        assertEquals(ConnectionState.CONNECTED, PusherNotification.pusher.getConnection().getState());
    }

    @Test
    public void notificationScreenListsPushedLessDeleted_deletesAndRefreshes() throws Exception {
        MainActivity home = home("pushlist1");
        subscribed("pushlist1");
        server().addNotification("pushlist1", "First", "one");
        String second = server().addNotification("pushlist1", "Second", "two");
        idleUntil(() -> "2".equals(badge(home)));

        click(home, R.id.fl_notification);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_notification);
        // Rows are listed newest first.
        idleUntil(() -> titles(rows).equals(Arrays.asList("Second", "First")));
        // Opening the list marks everything read: the badge hides and the stored ids become null.
        idleUntil(() -> "".equals(badge(home)));
        assertNull(Utils.getNotificationIds(context()));

        // select "Second" and delete it
        rows.getChildAt(0).performClick();
        // Tapping the first row selects it. Delete asks for confirmation, and the removed
        // notification's id is kept in the deleted list.
        click(list, R.id.iv_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_okey).performClick();
        idleUntil(() -> titles(rows).equals(Arrays.asList("First")));
        assertEquals(Arrays.asList(idOf(second)), Utils.getDeletedNotifications(context()));

        // a new push reloads the list from the server, still without the deleted one
        server().addNotification("pushlist1", "Third", "three");
        // The new push reloads the list from the server; the deleted notification stays out, and
        // since the list is open, the unread count clears again.
        idleUntil(() -> titles(rows).equals(Arrays.asList("Third", "First")));
        idleUntil(() -> "".equals(badge(home)) && Utils.getNotificationIds(context()) == null);
    }

    private static List<String> titles(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        // Reads the rows currently attached as children, which for these short lists are all of
        // them.
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_noti_title)).getText().toString());
        }
        return out;
    }

    @Test
    public void logoutStopsTheServiceAndItsSubscription() throws Exception {
        MainActivity home = home("pushout1");
        String channel = subscribed("pushout1");

        click(home, R.id.iv_profile);
        // The profile is built from the intent the profile icon started.
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        click(profile, R.id.tv_log_out);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_okey).performClick(); // "yes"
        Intent[] stopped = new Intent[1];
        // The one-element array lets the lambda store the stopped-service intent while idleUntil
        // polls.
        idleUntil(() -> (stopped[0] = shadowOf((Application) context()).getNextStoppedService()) != null);
        assertEquals(PusherNotification.class.getName(), stopped[0].getComponent().getClassName());

        service.destroy(); // as the system does on stopService
        service = null;
        // After destroy, the channel must lose its subscriber within 10000 ms; trigger must then
        // report 0 for an event sent to nobody.
        assertTrue(pusher.awaitNoSubscriber(channel, 10000));
        assertEquals(0, pusher.trigger(channel, EVENT, "{\"is_display\":\"0\"}"));
    }
}
