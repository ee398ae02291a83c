/*
 * Static helpers used across the app: typed SharedPreferences access, Gson and Base64 wrappers
 * that save and load model objects under fixed keys, date, unit and text conversions, USB file
 * sorting and detection, dialog, keyboard, email and share helpers, and storage, cache and root
 * checks. Every preference helper opens the same private file named after the package, so each
 * save/get pair shares one key space and resetPreferences wipes all of it except the help-user
 * list and the "is_first" flag. The fileComparator and getSortLabel both read
 * ExplorerFragment.sortMode, so one field drives both the order and its label. Helpers that read
 * the login, such as getDatabaseName, need saveLoginModel to have stored one first.
 */
package etop.com.sample.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.github.mjdev.libaums.fs.UsbFile;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vtscan.asian.chinese.R;

import etop.com.sample.LoginActivity;
import etop.com.sample.fragments.ExplorerFragment;
import etop.com.sample.model.ConfigItem;
import etop.com.sample.model.ConfigManage;
import etop.com.sample.model.DiagnosticData;
import etop.com.sample.model.ImageModel2;
import etop.com.sample.model.LoginHelp;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.model.MetaDataField;
import etop.com.sample.model.MileageData;
import etop.com.sample.model.MileageSystem;
import etop.com.sample.model.PositionedItem;
import etop.com.sample.model.PushModel;
import etop.com.sample.model.VehicleModel;
import etop.com.sample.pusher.PusherNotification;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;

public class Utils {
    /**
     * Process-wide list of USB files; being static final only fixes the reference, so any caller
     * can add to or clear the same list.
     */
    public static final ArrayList<UsbFile> usbFiles = new ArrayList();
    /**
     * Root app folder on external storage; createMediaFile builds its "VTScan/saveImage" path
     * under the same root.
     */
    public static final File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VTScan");
    /**
     * Hidden cache folder inside appDir; trimCache deletes it on every call, whatever path it is
     * given.
     */
    public static final File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VTScan/.cache");
    private static String logTag = "Utils";
    /**
     * Gates the Log.d calls in trimCache and getMimeType; it starts false.
     */
    private static boolean debugEnabled = false;
    public static boolean isEnabled = false;
    /**
     * Orders UsbFile entries by ExplorerFragment.sortMode: 0 by name, 1 by date, 2 by size, each
     * putting directories ahead of files. Any other mode makes every pair compare equal, so a
     * stable sort keeps the list in its current order.
     */
    public static Comparator<UsbFile> fileComparator = new Comparator<UsbFile>() {
        public int compare(UsbFile lhs,
                           UsbFile rhs) {
            // The mode is read on each compare call, not once per sort.
            switch (ExplorerFragment.sortMode) {
                case 0:
                    return this.sortByName(lhs,
                            rhs);
                case 1:
                    return this.sortByDate(lhs,
                            rhs);
                case 2:
                    return this.sortBySize(lhs,
                            rhs);
            }

            return 0;
        }

        // Directories are ordered before files.
        int checkIfDirectory(UsbFile lhs, UsbFile rhs) {
            if (lhs.isDirectory() && (!rhs.isDirectory())) {
                return -1;
            } else {
                if (rhs.isDirectory() && (!lhs.isDirectory())) {
                    return 1;
                }

                // Both are directories or both are files: 0 hands the decision to the caller's own
                // key.
                return 0;
            }
        }

        int sortByName(UsbFile lhs, UsbFile rhs) {

            int dir;
            String lhsNum;
            String rhsNum;
            dir = this.checkIfDirectory(lhs,
                    rhs);
            if (dir != 0) {
                return dir;
            } else {
                // Stripping non-digits keeps leading zeros in the text, but BigInteger drops them,
                // so "IMG_0012" and "IMG_12" both count as 12 and fall through to the name
                // comparison.
                lhsNum = lhs.getName().replaceAll("\\D",
                        "");
                rhsNum = rhs.getName().replaceAll("\\D",
                        "");
                // Numeric ordering applies only when both names contain a digit. All digits in a
                // name are joined into one number, so "a1b2" counts as 12. Example: "img9" (9)
                // sorts before "img10" (10). Names with digits sort before names without; equal
                // numbers and names without digits use a case-insensitive name comparison.
                if ((!lhsNum.isEmpty()) && (!rhsNum.isEmpty())) {
                    // BigInteger keeps digit runs longer than a long can hold comparable, such as
                    // a 25-digit serial in a file name.
                    int numRes = new BigInteger(lhsNum).compareTo(new BigInteger(rhsNum));
                    if (numRes != 0) {
                        return numRes;
                    }
                } else if (lhsNum.isEmpty() != rhsNum.isEmpty()) {
                    return lhsNum.isEmpty() ? 1 : -1;
                }
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        }

        int sortByDate(UsbFile lhs, UsbFile rhs) {
            int dir = this.checkIfDirectory(lhs,
                    rhs);
            if (dir != 0) {
                return dir;
            } else {
                // Ascending by last-modified time, so older entries come first; Long.compare
                // yields only -1, 0 or 1, so the int cast loses nothing.
                long result = Long.compare(lhs.lastModified(), rhs.lastModified());
                return (int) result;
            }
        }

        int sortBySize(UsbFile lhs, UsbFile rhs) {
            long result;
            int dir;
            result = 0;
            dir = this.checkIfDirectory(lhs,
                    rhs);
            if (dir != 0) {
                return dir;
            } else {
                // If getLength throws, the empty catch leaves result at 0 and the pair compares as
                // equal.
                try {
                    result = Long.compare(lhs.getLength(), rhs.getLength());
                    return (int) result;
                } catch (Exception ne) {
                }
            }
            return (int) result;
        }
    };

    /**
     * Builds a plain-text SEND intent for one recipient and, when a Gmail activity is among the
     * resolvers, pins the intent to it; otherwise the system resolves it as usual. The result
     * returns to the activity with request code 108, and any failure, such as no activity to
     * handle it, is logged and dropped.
     */
    public static void sendEmail(Activity activity,
                                 String mailId,
                                 String subject,
                                 String textMessage) {
        try {
            Intent mailIntent;
            PackageManager packageManager;
            List resInfo;
            ResolveInfo best;
            Iterator iterator;
            mailIntent = new Intent("android.intent.action.SEND");
            mailIntent.setType("text/plain");
            mailIntent.putExtra("android.intent.extra.EMAIL",
                    new String[]{mailId});
            mailIntent.putExtra("android.intent.extra.SUBJECT",
                    subject);
            mailIntent.putExtra("android.intent.extra.TEXT",
                    textMessage);
            packageManager = activity.getPackageManager();
            resInfo = packageManager.queryIntentActivities(mailIntent,
                    0);
            best = null;
            iterator = resInfo.iterator();

            // Prefer the Gmail app when it is installed.
            while (iterator.hasNext()) {
                ResolveInfo info = (ResolveInfo) iterator.next();
                // The loop keeps going after a match, so when several resolvers qualify the last
                // one in queryIntentActivities order wins.
                if ((info.activityInfo.packageName.endsWith(".gm")) || (info.activityInfo.name.toLowerCase().contains("gmail"))) {
                    best = info;
                }
            }

            if (best != null) {
                // Naming the exact activity skips the app chooser.
                mailIntent.setClassName(best.activityInfo.packageName,
                        best.activityInfo.name);
            }

            activity.startActivityForResult(mailIntent,
                    108);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static boolean isUsbHostSupported(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.usb.host");
    }

    /**
     * Example: a stored login whose first data entry has userId 42 gives "VTScan_42.db". It relies
     * on getLoginModel, so a login with at least one data entry must already be saved.
     */
    public static String getDatabaseName(Context context) {
        LoginResponse loginModel = getLoginModel(context);
        return "VTScan_" + loginModel.data.get(0).userId + ".db";
    }

    public static int dpToPx(int dp,
                             Context context) {
        DisplayMetrics displayMetrics;
        displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the logical display density. Example: 10 dp at density 2.0 gives 20 px.
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Judges by the file name only, using URLConnection's extension table: "scan.png" gives
     * "image/png" and true, while an unknown extension gives null and false.
     */
    public static boolean isImagePath(String path) {
        String type;
        type = URLConnection.guessContentTypeFromName(path);
        return type != null && type.startsWith("image");
    }

    /**
     * Divides by 0.621371 and appends a space plus the stored "mileage_unit" preference, which may
     * be empty. Example: "10" gives 16.0934… and prints as "16.09" followed by the unit. Unlike
     * the one-argument overload, a non-numeric value throws NumberFormatException to the caller.
     */
    public static String milesToKm(Context context,
                                   String value) {
        Double douMile;
        douMile = Double.parseDouble(value);
        float flKm = (float) ((double) douMile.doubleValue() / 0.621371D);
        // "##.##" keeps at most two decimals with half-even rounding and drops trailing zeros, so
        // 5.0 prints as "5"; the decimal separator follows the default locale.
        String conKm = (new DecimalFormat("##.##"))
                .format(flKm) + " " + getStringPref(context,
                "mileage_unit", "");
        LogUtils.logDebug(logTag, "Miles- " + value + " to Km- " + conKm);
        return conKm;
    }

    /**
     * Multiplies by 0.621371: "10" gives 6.21371, printed as "6.21" plus a space and the stored
     * unit. Non-numeric input throws.
     */
    public static String kmToMiles(Context context,
                                   String value) {
        Double douKm;
        douKm = Double.parseDouble(value);
        float flMile = (float) ((double) douKm.doubleValue() * 0.621371D);
        String conMile = (new DecimalFormat("##.##"))
                .format(flMile) + " " + getStringPref(context,
                "mileage_unit", "");
        LogUtils.logDebug(logTag, "Km- " + value + " to Mile- " + conMile);
        return conMile;
    }

    /**
     * Same conversion without a unit suffix: "5" gives 8.0467… and returns "8.05". An unparseable
     * value is logged and returned unchanged, so "abc" stays "abc".
     */
    public static String milesToKm(String value) {
        try {
            float e = Float.parseFloat(value);
            double e1 = (double) e / 0.621371D;
            float res1 = (float) e1;
            String res = (new DecimalFormat("##.##"))
                    .format(res1);
            LogUtils.logDebug(logTag, "Miles- " + value + " to Km- " + res);
            return res;
        } catch (NumberFormatException nfe) {
            LogUtils.logDebug(logTag, "96965 2 NumberFormatException- " + nfe.getMessage());
            return value;
        }
    }

    /**
     * "10" returns "6.21"; unparseable input is returned as given, so callers can't tell a failed
     * conversion from the result by type alone.
     */
    public static String kmToMiles(String value) {
        try {
            float e = Float.parseFloat(value);
            double e1 = (double) e * 0.621371D;
            float res1 = (float) e1;
            String res = (new DecimalFormat("##.##"))
                    .format(res1);
            LogUtils.logDebug(logTag, "Km- " + value + " to Mile- " + res);
            return res;
        } catch (NumberFormatException nfe) {
            LogUtils.logDebug(logTag, "96965 1 NumberFormatException- " + nfe.getMessage());
            return value;
        }
    }

    /**
     * Hashes the platform-default-charset bytes of input and writes each digest byte as two
     * lowercase hex digits, giving 32 characters. If MD5 is not available the stack trace is
     * printed and "" is returned.
     */
    public static String md5(String input) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[]
                    messageDigest = md.digest();
            StringBuilder hexString = new StringBuilder();
            int b;
            for (byte data : messageDigest) {
                // Masking with 255 turns the signed byte into 0..255, so -1 becomes 255 and prints
                // as "ff" rather than the sign-extended "ffffffff".
                b = data & 255;
                String h;
                // Left-pads single-digit values: 10 gives "a", padded to "0a", so every byte takes
                // exactly two characters.
                for (h = Integer.toHexString(b); h.length() < 2; h = "0" + h) {
                }

                hexString.append(h);
            }

            String md52 = hexString.toString();
            return md52;
        } catch (NoSuchAlgorithmException ne) {
            ne.printStackTrace();
            return "";
        }
    }

    /**
     * Reinterprets text whose UTF-8 bytes were read as Latin-1: each char becomes one byte, and
     * the bytes are then decoded as UTF-8, so "Ã©" (bytes C3 A9) becomes "é". Chars above U+00FF
     * have no Latin-1 byte and are encoded as '?'.
     */
    public static String latin1ToUtf8(String latin) {
        String jsonString;
        try {
            jsonString = new String(latin.getBytes("ISO-8859-1"),
                    "UTF-8");
            return jsonString;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Inverse of latin1ToUtf8: "é" is encoded to the UTF-8 bytes C3 A9 and each byte is read back
     * as one Latin-1 char, giving "Ã©". Every byte maps to a char, so latin1ToUtf8 restores the
     * original text.
     */
    public static String utf8ToLatin1(String latin) {

        String out;
        try {
            out = new String(latin.getBytes("UTF-8"),
                    "ISO-8859-1");
            return out;
        } catch (UnsupportedEncodingException e) {
            return null;
        }


    }

    /**
     * Reads dateTime as UTC "yyyy-MM-dd HH:mm:ss" and prints it in the device time zone, on one
     * line or with a newline between date and time when isSingle is false. A null input gives "",
     * while a string that fails to parse leaves date null, and the exception this causes reaches
     * the outer catch, which returns null.
     */
    public static String formatUtcToLocal(String dateTime, boolean isSingle) {
        SimpleDateFormat fmt;
        SimpleDateFormat formatter;
        String formatDate = null;
        try {
            Date date = null;
            if (dateTime != null) {
                fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                // Parsing in UTC and formatting in the default zone is what shifts the clock time:
                // 12:00:00 in the input shows as 17:30:00 on a device set to UTC+5:30.
                fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    date = fmt.parse(dateTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (isSingle) {
                    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                } else {
                    formatter = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
                }

                TimeZone pstTime = TimeZone.getDefault();
                formatter.setTimeZone(pstTime);
                return formatter.format(date.getTime());
            } else {
                return "";
            }
        } catch (Exception pe) {

            LogUtils.logDebug(logTag, "566565 ParseException- " + pe.getMessage());
            pe.printStackTrace();
            return formatDate;
        }
    }

    /**
     * From API 23 on, ContextCompat.getColor resolves the resource with the context's theme; older
     * devices use Resources.getColor. Both return an ARGB int.
     */
    public static int getColorCompat(Context context,
                                     int color) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ContextCompat.getColor(context,
                color) : context.getResources().getColor(color);
    }

    /**
     * Every typed put/get helper opens the same private file named after the package, so keys
     * share one space across types. apply() updates the in-memory values at once and writes to
     * disk in the background; any exception is printed and the value is not stored.
     */
    public static void putStringPref(Context context,
                                     String prefName,
                                     String data) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(prefName,
                    data);
            editor.apply();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns defValue when the key is absent; a key stored with another type makes getString
     * throw ClassCastException, which is not caught here.
     */
    public static String getStringPref(Context context,
                                       String prefName,
                                       String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        String prefVal = prefs.getString(prefName,
                defValue);
        return prefVal;
    }

    public static void putIntPref(Context context,
                                  String prefName,
                                  int data) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(prefName,
                    data);
            editor.apply();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static int getIntPref(Context context,
                                 String prefName,
                                 int defValue) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        int prefVal = prefs.getInt(prefName,
                defValue);
        return prefVal;
    }

    public static void putFloatPref(Context context,
                                    String prefName,
                                    float data) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(prefName,
                    data);
            editor.apply();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static float getFloatPref(Context context,
                                     String prefName,
                                     float defValue) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        float prefVal = prefs.getFloat(prefName,
                defValue);
        return prefVal;
    }

    public static void putLongPref(Context context,
                                   String prefName,
                                   long data) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(prefName,
                    data);
            editor.apply();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static long getPrefLong(Context context,
                                   String prefName,
                                   long defValue) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        long prefVal = prefs.getLong(prefName,
                defValue);
        return prefVal;
    }

    /**
     * data is unboxed inside the try, so a null Boolean throws there and nothing is stored.
     */
    public static void putBooleanPref(Context context,
                                      String prefName,
                                      Boolean data) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(prefName,
                    (boolean) data);
            editor.apply();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * defValue is unboxed before the lookup and outside any try, so a null default throws even
     * when the key exists.
     */
    public static boolean getBooleanPref(Context context,
                                         String prefName,
                                         Boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        boolean prefVal = prefs.getBoolean(prefName,
                (boolean) defValue);
        return prefVal;
    }

    /**
     * Stores the list as JSON under "meta_data_field", the key also read by getCoupleList and
     * getCoupleListFromPrefs. The anonymous TypeToken subclass keeps the generic element type, so
     * Gson writes and reads MetaDataField entries.
     */
    public static void saveCoupleList(Activity activity,
                                      ArrayList<MetaDataField> couple_list) {
        Type type = (new TypeToken<ArrayList<MetaDataField>>()
        {

        }).getType();
        String s = (new Gson()).toJson(couple_list,
                type);
        LogUtils.logDebug(logTag, "s: " + s);
        putStringPref(activity,
                "meta_data_field",
                s);
    }

    /**
     * When nothing is saved, the empty default makes Gson return null, so callers get null rather
     * than an empty list; malformed JSON throws JsonSyntaxException to the caller.
     */
    public static ArrayList<MetaDataField> getCoupleList(Activity activity) {
        String s = getStringPref(activity,
                "meta_data_field",
                "");
        Type type = (new TypeToken<ArrayList<MetaDataField>>()
        {

        }).getType();
        return (new Gson()).fromJson(s,
                type);
    }

    /**
     * Same as saveCoupleList but under a caller-chosen key; passing "meta_data_field" overwrites
     * the list that saveCoupleList keeps.
     */
    public static void saveCoupleListWithLabel(Activity activity,
                                               ArrayList<MetaDataField> couple_list,
                                               String label) {
        Type type = (new TypeToken<ArrayList<MetaDataField>>()
        {

        }).getType();
        String s = (new Gson()).toJson(couple_list,
                type);
        LogUtils.logDebug(logTag, "s: " + s);
        putStringPref(activity,
                label,
                s);
    }

    /**
     * Returns null when nothing is stored under label; malformed JSON is not caught.
     */
    public static ArrayList<MetaDataField> getCoupleListWithLabel(Activity activity,
                                                                  String label) {
        String s = getStringPref(activity,
                label,
                "");
        Type type = (new TypeToken<ArrayList<MetaDataField>>()
        {

        }).getType();
        return (new Gson()).fromJson(s,
                type);
    }

    /**
     * Serializes without storing anything; parseTemplates reads the result back.
     */
    public static String templatesToJson(ArrayList<ImageModel2> template_list) {
        Type type = (new TypeToken<ArrayList<ImageModel2>>()
        {

        }).getType();
        String s = (new Gson()).toJson(template_list,
                type);
        return s;
    }

    /**
     * Malformed JSON is caught and gives null, and Gson also returns null for a null or empty
     * string, so null covers every failed or blank input.
     */
    public static ArrayList<ImageModel2> parseTemplates(String imageString) {
        try {
            Type type = (new TypeToken<ArrayList<ImageModel2>>()
            {

            }).getType();
            return (new Gson()).fromJson(imageString,
                    type);
        } catch (JsonSyntaxException ex) {

        }

        return null;
    }

    /**
     * Stored under "template_list"; getTemplates reads it back and gives null while the key is
     * empty.
     */
    public static void saveTemplateList(Activity activity,
                                        ArrayList<PositionedItem> template_list) {
        Type type = (new TypeToken<ArrayList<PositionedItem>>()
        {

        }).getType();
        String s = (new Gson()).toJson(template_list,
                type);
        LogUtils.logDebug(logTag, "s: " + s);
        putStringPref(activity,
                "template_list",
                s);
    }

    public static ArrayList<PositionedItem> getTemplates(Activity activity) {
        String s = getStringPref(activity,
                "template_list",
                "");
        Type type = (new TypeToken<ArrayList<PositionedItem>>()
        {

        }).getType();
        return (new Gson()).fromJson(s,
                type);
    }

    /**
     * A null or empty list gives "", which parseMileageSystems treats as blank and turns into
     * null, so an empty list comes back as null after a round trip.
     */
    public static String mileageSystemsToJson(ArrayList<MileageSystem> aryMileageSystem) {
        if (aryMileageSystem != null && aryMileageSystem.size() > 0) {
            Type type = (new TypeToken<ArrayList<MileageSystem>>()
            {

            }).getType();
            String s = (new Gson()).toJson(aryMileageSystem,
                    type);
            return s;
        } else {
            return "";
        }
    }

    /**
     * Blank or whitespace-only input gives null; other malformed JSON throws JsonSyntaxException.
     */
    public static ArrayList<MileageSystem> parseMileageSystems(String mileage) {
        if (isValidString(mileage)) {
            Type type = (new TypeToken<ArrayList<MileageSystem>>()
            {

            }).getType();
            return (new Gson()).fromJson(mileage,
                    type);
        } else {
            return null;
        }
    }

    /**
     * A null or empty list stores "", which getNotificationIds then reads back as null.
     */
    public static void saveNotificationIds(Context context,
                                           ArrayList<String> template_list) {
        if (template_list != null && template_list.size() > 0) {
            Type type = (new TypeToken<ArrayList<String>>()
            {

            }).getType();
            String s = (new Gson()).toJson(template_list,
                    type);
            LogUtils.logDebug(logTag, "s: " + s);
            putStringPref(context,
                    "NOTIFICATION_ID",
                    s);
        } else {
            putStringPref(context,
                    "NOTIFICATION_ID",
                    "");
        }
    }

    /**
     * Returns null while "NOTIFICATION_ID" is empty; malformed JSON is not caught.
     */
    public static ArrayList<String> getNotificationIds(Context context) {
        String s = getStringPref(context,
                "NOTIFICATION_ID",
                "");
        Type type = (new TypeToken<ArrayList<String>>()
        {

        }).getType();
        return (new Gson()).fromJson(s,
                type);
    }

    /**
     * Saved under "Last File"; null stores "". Any exception while serializing is logged, and the
     * preference keeps its previous value.
     */
    public static void saveLastUsbFile(Context context,
                                       UsbFile str) {
        try {
            if (str != null) {
                Type type = (new TypeToken<UsbFile>()
                {

                }).getType();
                String s = (new Gson()).toJson(str,
                        type);
                putStringPref(context,
                        "Last File",
                        s);
            } else {
                putStringPref(context,
                        "Last File",
                        "");
            }
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "123 1 Exception Last SYS File" + e.getMessage());
        }
    }

    /**
     * An empty key gives null; only JsonSyntaxException is caught, so other exceptions reach the
     * caller.
     */
    public static UsbFile getLastUsbFile(Context context) {
        try {
            String s = getStringPref(context,
                    "Last File",
                    "");
            Type type = (new TypeToken<UsbFile>()
            {

            }).getType();
            return (UsbFile) (new Gson()).fromJson(s,
                    type);
        } catch (JsonSyntaxException ne) {
            LogUtils.logDebug(logTag, "123 2 Exception Last SYS File" + ne.getMessage());
            return null;
        }

    }

    /**
     * Stored under "LAST_NOTIFICATION"; null clears it to "", which getLastNotification reads back
     * as null.
     */
    public static void saveLastNotification(Context context,
                                            PushModel str) {
        if (str != null) {
            Type type = (new TypeToken<PushModel>()
            {

            }).getType();
            String s = (new Gson()).toJson(str,
                    type);
            putStringPref(context,
                    "LAST_NOTIFICATION",
                    s);
        } else {
            putStringPref(context,
                    "LAST_NOTIFICATION",
                    "");
        }
    }

    public static PushModel getLastNotification(Context context) {
        String s = getStringPref(context,
                "LAST_NOTIFICATION",
                "");
        Type type = (new TypeToken<PushModel>()
        {

        }).getType();
        return (PushModel) (new Gson()).fromJson(s,
                type);
    }

    /**
     * Even a null list is written: Gson renders it as "null", which getDeletedNotifications reads
     * back as null.
     */
    public static void saveDeletedNotifications(Context context,
                                                ArrayList<String> test) {
        Type type = (new TypeToken<ArrayList<String>>()
        {

        }).getType();
        String s = (new Gson()).toJson(test,
                type);
        LogUtils.logDebug(logTag, "s: " + s);
        putStringPref(context,
                "delete_notification",
                s);
    }

    public static ArrayList<String> getDeletedNotifications(Context context) {
        String s = getStringPref(context,
                "delete_notification",
                "");
        Type type = (new TypeToken<ArrayList<String>>()
        {

        }).getType();
        return (new Gson()).fromJson(s,
                type);
    }

    /**
     * A null input returns null, not the text "null"; parseMileageData treats null as blank.
     */
    public static String mileageDataToJson(MileageData aryMileageData) {
        if (aryMileageData != null) {
            Type type = (new TypeToken<MileageData>()
            {

            }).getType();
            String s = (new Gson()).toJson(aryMileageData,
                    type);
            return s;
        } else {
            return null;
        }
    }

    public static MileageData parseMileageData(String mileage) {
        if (isValidString(mileage)) {
            Type type = (new TypeToken<MileageData>()
            {

            }).getType();
            return (MileageData) (new Gson()).fromJson(mileage,
                    type);
        } else {
            return null;
        }
    }

    /**
     * A null record and any serialization exception both give null; the exception's stack trace is
     * printed first.
     */
    public static String mileageRecordToJson(DiagnosticData aryMileageData) {
        if (aryMileageData != null) {

            try {
                Type type = (new TypeToken<DiagnosticData>()
                {

                }).getType();
                String s = (new Gson()).toJson(aryMileageData,
                        type);
                return s;
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Blank input gives null; malformed JSON throws.
     */
    public static DiagnosticData parseMileageRecord(String mileage) {
        if (isValidString(mileage)) {
            Type type = (new TypeToken<DiagnosticData>()
            {

            }).getType();
            return (DiagnosticData) (new Gson()).fromJson(mileage,
                    type);
        } else {
            return null;
        }
    }

    /**
     * Serializes and logs the JSON without storing it.
     */
    public static String coupleListToJson(ArrayList<MetaDataField> couple_list) {
        Type type = (new TypeToken<ArrayList<MetaDataField>>()
        {

        }).getType();
        String s = (new Gson()).toJson(couple_list,
                type);
        LogUtils.logDebug(logTag, "s: " + s);
        return s;
    }

    /**
     * Reads the same "meta_data_field" key as getCoupleList, with the same null result when
     * nothing is saved.
     */
    public static ArrayList<MetaDataField> getCoupleListFromPrefs(Activity activity) {
        String s = getStringPref(activity,
                "meta_data_field",
                "");
        Type type = (new TypeToken<ArrayList<MetaDataField>>()
        {

        }).getType();
        return (new Gson()).fromJson(s,
                type);
    }

    /**
     * Stored under "Condition_list"; getConditionList returns null until something is saved.
     */
    public static void saveConditionList(Activity activity,
                                         ArrayList<VehicleModel> StudentList) {
        Type type = (new TypeToken<ArrayList<VehicleModel>>()
        {

        }).getType();
        String s = (new Gson()).toJson(StudentList,
                type);
        putStringPref(activity,
                "Condition_list",
                s);
    }

    public static ArrayList<VehicleModel> getConditionList(Context context) {
        String s = getStringPref(context,
                "Condition_list",
                "");
        Type type = (new TypeToken<ArrayList<VehicleModel>>()
        {

        }).getType();
        return (new Gson()).fromJson(s,
                type);
    }

    /**
     * Stored under "Config_list"; getConfigList returns null until something is saved.
     */
    public static void saveConfigList(Context activity,
                                      ArrayList<ConfigItem> configList) {
        Type type = (new TypeToken<ArrayList<ConfigItem>>()
        {

        }).getType();
        String s = (new Gson()).toJson(configList,
                type);
        putStringPref(activity,
                "Config_list",
                s);
    }

    public static ArrayList<ConfigItem> getConfigList(Context context) {
        String s = getStringPref(context,
                "Config_list",
                "");
        Type type = (new TypeToken<ArrayList<ConfigItem>>()
        {

        }).getType();
        return (new Gson()).fromJson(s,
                type);
    }

    /**
     * The token is stored Base64-encoded under "auth_token"; getAuthToken reverses the encoding.
     */
    public static void saveAuthToken(Context context,
                                     String auth_token) {
        putStringPref(context,
                "auth_token",
                base64Encode(auth_token));
    }

    /**
     * With nothing stored, decoding "" gives "", so the result is an empty string rather than
     * null.
     */
    public static String getAuthToken(Context context) {
        String auth_token = getStringPref(context,
                "auth_token",
                "");
        return base64Decode(auth_token);
    }

    /**
     * JSON first, then Base64, then stored under "user_details"; a null model stores "", which
     * clears the login.
     */
    public static void saveLoginModel(Context context,
                                      LoginResponse model) {
        if (model != null) {
            Type type = (new TypeToken<LoginResponse>()
            {

            }).getType();
            String s = (new Gson()).toJson(model,
                    type);
            s = base64Encode(s);
            LogUtils.logDebug(logTag, "User details in String- " + s);
            putStringPref(context,
                    "user_details",
                    s);
        } else {
            putStringPref(context,
                    "user_details",
                    "");
        }
    }

    /**
     * Reverses saveLoginModel. The debug line reads data.get(0), so a login with a non-null,
     * non-empty data list must have been saved first; with an empty key the model is null at that
     * line.
     */
    public static LoginResponse getLoginModel(Context context) {
        String s = getStringPref(context,
                "user_details",
                "");
        s = base64Decode(s);
        LogUtils.logDebug(logTag, "User details in base- " + s);
        Type type = (new TypeToken<LoginResponse>()
        {

        }).getType();
        LoginResponse model = (LoginResponse) (new Gson()).fromJson(s,
                type);
        LogUtils.logDebug(logTag, "User details in base- " + model.data.get(0).userName);
        return model;
    }

    /**
     * Decodes the Base64 text to bytes and reads them as UTF-8; malformed Base64 makes
     * Base64.decode throw IllegalArgumentException, which is not caught.
     */
    public static String base64Decode(String baseString) {
        try {
            byte[] data = Base64.decode(baseString,
                    0);
            String text = new String(data,
                    "UTF-8");
            return text;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Encodes the UTF-8 bytes of text, the form that base64Decode reads back.
     */
    public static String base64Encode(String text) {
        try {
            byte[] data = text.getBytes("UTF-8");
            String base64 = Base64.encodeToString(data,
                    0);
            return base64;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Reads "Config_details" and returns null while it is blank.
     */
    public static ConfigManage getConfigManageModel(Context context) {
        String s;

        s = getStringPref(context,
                "Config_details",
                "");
        if (isValidString(s)) {
            Type type = (new TypeToken<ConfigManage>()
            {

            }).getType();
            return (ConfigManage) (new Gson()).fromJson(s,
                    type);
        } else {
            return null;
        }
    }

    public static void saveConfigManageModel(Context context,
                                             ConfigManage configManageModel) {
        // A null model stores "", which getConfigManageModel treats as blank.
        if (configManageModel != null) {
            Type type = (new TypeToken<ConfigManage>()
            {

            }).getType();
            String s = (new Gson()).toJson(configManageModel,
                    type);
            putStringPref(context,
                    "Config_details",
                    s);
        } else {
            putStringPref(context,
                    "Config_details",
                    "");
        }
    }

    /**
     * Replaces the whole "is_help_screen" list; saveHelpUser builds on this list one entry at a
     * time.
     */
    public static void saveHelpUsers(Context context,
                                     ArrayList<LoginHelp> StudentList) {
        try {
            Type type = (new TypeToken<ArrayList<LoginHelp>>()
            {

            }).getType();
            String s = (new Gson()).toJson(StudentList,
                    type);
            putStringPref(context,
                    "is_help_screen",
                    s);
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "111 3 JsonSyntaxException- " + e.getMessage());
        }
    }

    /**
     * An empty key gives null, and any exception, such as malformed JSON, is logged and also gives
     * null.
     */
    public static ArrayList<LoginHelp> getHelpUsers(Context context) {
        try {
            String s = getStringPref(context,
                    "is_help_screen",
                    "");
            Type type = (new TypeToken<ArrayList<LoginHelp>>()
            {

            }).getType();
            return (new Gson()).fromJson(s,
                    type);
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "111 4 JsonSyntaxException- " + e.getMessage());
            return null;
        }
    }

    // Replaces any stored entry for the same user with the given one.
    public static void saveHelpUser(Activity activity,
                                    LoginHelp StudentList) {
        try {
            LogUtils.logDebug(logTag, "11AA11 1 User Details - " + StudentList.toString());
            ArrayList aryUser = getHelpUsers(activity);
            if (aryUser != null) {
                Iterator iterator;
                iterator = aryUser.iterator();

                while (iterator.hasNext()) {
                    LoginHelp existing = (LoginHelp) iterator.next();
                    // Matching is by exact, case-sensitive userName, and only the first match is
                    // removed.
                    if (existing.userName.equals(StudentList.userName)) {
                        aryUser.remove(existing);
                        // Breaking right after remove stops the iterator before its next call,
                        // which would otherwise throw ConcurrentModificationException.
                        break;
                    }
                }
            } else {
                aryUser = new ArrayList();
            }

            LogUtils.logDebug(logTag, "111 51 array is null- " + (aryUser == null));
            // The new or replacing entry is appended, so the updated user moves to the end of the
            // list.
            aryUser.add(StudentList);
            Iterator userIterator;
            userIterator = aryUser.iterator();

            // Only logs each stored user; the list is not changed.
            while (userIterator.hasNext()) {
                LoginHelp user = (LoginHelp) userIterator.next();
                LogUtils.logDebug(logTag, "11AA11 User Details - " + user.toString());
            }

            Type type = (new TypeToken<ArrayList<LoginHelp>>()
            {

            }).getType();
            String s = (new Gson()).toJson(aryUser,
                    type);
            putStringPref(activity,
                    "is_help_screen",
                    s);
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "111 1 JsonSyntaxException- " + e.getMessage());
        }
    }

    /**
     * Returns helpEnabled of the first entry whose userName equals userName exactly; no stored
     * list, no match, or any exception gives false.
     */
    public static boolean isHelpUser(Context context,
                                     String userName) {
        try {
            ArrayList aryUser = getHelpUsers(context);
            LogUtils.logDebug(logTag, "111 5 array size- " + aryUser);
            if (aryUser != null && aryUser.size() > 0) {
                Iterator iterator;
                iterator = aryUser.iterator();

                while (iterator.hasNext()) {
                    LoginHelp loginHelpModel = (LoginHelp) iterator.next();
                    if (loginHelpModel.userName.equals(userName)) {
                        return loginHelpModel.helpEnabled;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "111 2 JsonSyntaxException- " + e.getMessage());
            return false;
        }
    }

    // Clears all preferences but keeps the help-screen users and the "is_first" flag.
    public static void resetPreferences(Context context) {
        try {
            // Both values are read before the wipe so they can be written back after it.
            ArrayList aryUser = getHelpUsers(context);
            boolean isFirst = getBooleanPref(context,
                    "is_first",
                    Boolean.valueOf(false));
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // apply() updates the in-memory values at once, so the two restores below land after
            // the wipe and survive it.
            editor.clear();
            editor.apply();
            LogUtils.logDebug(logTag, "111 8 saved value- " + aryUser);
            // If no help list was stored, aryUser is null and Gson writes "null", which reads back
            // as null, so the state is unchanged.
            saveHelpUsers(context,
                    aryUser);
            putBooleanPref(context,
                    "is_first",
                    Boolean.valueOf(isFirst));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the font from assets on each call, creating a new Typeface each time; a missing asset
     * is caught and gives null, so callers must handle null.
     */
    public static Typeface getMontserratBold(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(),
                    "fonts/Montserrat-Bold.ttf");
        } catch (Exception ex) {
            return null;
        }
    }

    public static Typeface getMontserratRegular(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(),
                    "fonts/Montserrat-Regular.ttf");
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Parses in the device time zone and default locale; text that fails to parse gives 0.
     */
    public static long parseDateToMillis(String toString) {
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;

        try {
            date = spf.parse(toString);
            return date.getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    public static String formatShortTimestamp(long datetime) {
        // Two-digit year with colons and a dash between fields, in the device zone and default
        // locale.
        SimpleDateFormat spf = new SimpleDateFormat("yy:MM:dd-HH:mm:ss");
        // DateFormat.format accepts a Number and treats it as epoch milliseconds.
        String newDateString = spf.format(Long.valueOf(datetime));
        return newDateString;
    }

    public static String formatMultilineDateTime(long datetime) {
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
        String newDateString = spf.format(Long.valueOf(datetime));
        return newDateString;
    }

    /**
     * Reads Settings.Secure's "android_id" value; null, empty or an exception all give "No
     * DeviceId".
     */
    public static String getDeviceId(Context context) {
        String aid;
        try {
            aid = Settings.Secure.getString(context.getContentResolver(),
                    "android_id");
            if (aid == null) {
                aid = "No DeviceId";
            } else if (aid.length() <= 0) {
                aid = "No DeviceId";
            }

        } catch (Exception e) {
            LogUtils.logException(e);
            aid = "No DeviceId";
        }
        LogUtils.logDebug(logTag, "Device id- " + aid);
        return aid;

    }

    /**
     * Returns the manifest versionName of this package, or "" if the lookup fails.
     */
    public static String getAppVersionName(Context context) {

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            String version = pInfo.versionName;
            return version;
        } catch (Exception e) {
            LogUtils.logException(e);
            return "";
        }

    }

    /**
     * The order is: toast, stop the PusherNotification service, wipe preferences (keeping help
     * users and "is_first"), then start LoginActivity. NEW_TASK together with CLEAR_TASK discards
     * the existing back stack, so the current screens are removed without this method finishing
     * them.
     */
    public static void logoutWithMessage(Activity activity,
                                         String message) {
        Toast.makeText(activity,
                message,
                Toast.LENGTH_SHORT).show();
        Intent stopServiceIntent = new Intent(activity,
                PusherNotification.class);
        activity.stopService(stopServiceIntent);
        resetPreferences(activity);
        Intent intent = new Intent(activity,
                LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Shows the dialog_normal layout as an error box whose only visible button is cancel, labelled
     * with R.string.no. Touching outside does not close it; any failure is logged and reported
     * through LogUtils.
     */
    public static void showErrorDialog(final Activity activity,
                                       String message) {

        try {
            final Dialog dialog = new Dialog(getDialogThemeContext(activity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The transparent window background lets the layout's own background show.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_normal,
                    null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setVisibility(View.GONE);
            tv_cancel.setText(activity.getString(R.string.no));
            tv_dialog_content.setText(message);
            tv_dialog_title.setText(activity.getString(R.string.error));
            // Dismissing the dialog sends the user to the home screen and closes the activity.
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent homeIntent = new Intent("android.intent.action.MAIN");
                    homeIntent.addCategory("android.intent.category.HOME");
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(homeIntent);
                    activity.finish();
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // After show(), the width is set to fill the screen and the height to wrap the
            // content, replacing the full-height layout set before the content view was added.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e1) {
            LogUtils.logDebug(logTag,
                    e1.getMessage());
            LogUtils.reportException(activity,
                    logTag,
                    e1);
        }

    }

    /**
     * From Honeycomb on, dialogs get the device default theme; older versions get a full-screen
     * theme without a title bar.
     */
    public static ContextThemeWrapper getDialogThemeContext(Activity activity) {
        ContextThemeWrapper themedContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            themedContext = new ContextThemeWrapper(activity,
                    android.R.style.Theme_DeviceDefault);
        } else {
            themedContext = new ContextThemeWrapper(activity,
                    android.R.style.Theme_NoTitleBar_Fullscreen);
        }

        return themedContext;
    }

    /**
     * Returns a path only; the file itself is not created. The name is the current epoch
     * milliseconds plus ".jpg". With isSave it goes under VTScan/saveImage; otherwise under a
     * hidden ".VehicleCAN" folder on external storage when mounted, or under the system root
     * directory when not. It returns null if the folder can't be made or any exception occurs.
     */
    public static File createMediaFile(boolean isSave) {

        try {
            File mediaStorageDir;
            if (isExternalStorageMounted()) {
                if (isSave) {
                    mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                            "VTScan/saveImage");
                } else {
                    mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                            ".VehicleCAN");
                }
            } else if (isSave) {
                mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                        "VTScan/saveImage");
            } else {
                mediaStorageDir = new File(Environment.getRootDirectory(),
                        ".VehicleCAN");
            }

            // The exists check comes first, so an existing folder passes without calling mkdirs,
            // which also creates missing parent folders.
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                return null;
            } else {
                File mediaFile = new File(mediaStorageDir.getPath() + File.separator + new Date().getTime() + ".jpg");
                LogUtils.logDebug(logTag,
                        "Image path is- " + mediaFile.getAbsolutePath());
                return mediaFile;
            }

        } catch (Exception ex) {

        }
        return null;

    }

    public static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * Uses the window token of the currently focused view; with no focused view the resulting null
     * is caught and logged.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService("input_method");
            // Skips the call when no text editor is connected to the input method.
            if (inputManager.isAcceptingText()) {
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        0);
            }
        } catch (Exception e1) {
            LogUtils.logDebug(logTag,
                    "456 4 Exception in hide keyboard- " + e1.getMessage());
        }
    }

    /**
     * Takes the token from the given EditText, so it works without any focused view in an
     * activity.
     */
    public static void hideKeyboard(Context activity,
                                    EditText v) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService("input_method");
            if (inputManager.isAcceptingText()) {
                inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                        0);
            }
        } catch (Exception e1) {
            LogUtils.logDebug(logTag,
                    "456 45 Exception in hide keyboard- " + e1.getMessage());
        }
    }

    /**
     * Toggles rather than shows, so the result depends on whether the keyboard is already up.
     */
    public static void showKeyboard(Context context,
                                    View v) {
        try {
            ((InputMethodManager) context.getSystemService("input_method")).toggleSoftInput(2,
                    1);
        } catch (Exception e) {
            LogUtils.logDebug(logTag,
                    "456 4 Exception in show keyboard- " + e.getMessage());
        }
    }

    /**
     * Blank means null, empty or whitespace only: "  " gives false, while " a " gives true.
     */
    public static boolean isValidString(String data) {
        try {
            if (data != null && data.trim().length() > 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.logDebug(logTag,
                    "Exception in IsValidString- " + e.getMessage());
        }

        return false;
    }

    /**
     * Same conversion as utf8ToLatin1: each UTF-8 byte becomes one Latin-1 char.
     */
    public static String utf8ToLatin1Bytes(String utf8) {
        String latin;
        try {
            latin = new String(utf8.getBytes("UTF-8"),
                    "ISO-8859-1");
            return latin;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Turns a UTC "yyyy-MM-dd HH:mm:ss" string into a relative label: under a minute gives
     * just_now, under an hour N plus minute_ago, under a day N plus hours_ago (or yesterday when
     * the day count is 1), up to six days N plus days_ago, up to four whole weeks N plus week_ago,
     * and anything older gives the date as dd-MM-yyyy.
     */
    public static String timeAgo(Context activity,
                                 String created_date) {
        String result = "";
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
        Date then;
        Date now;
        Calendar calnow;
        // An unparseable created_date makes parseDate return the current time, so the elapsed time
        // is about zero.
        then = parseDate(created_date,
                "yyyy-MM-dd HH:mm:ss");
        now = new Date();
        calnow = Calendar.getInstance();
        calnow.setTime(now);
        calnow.clear(14);
        Calendar calthen = Calendar.getInstance();
        calthen.setTime(then);
        calnow.clear(14);
        // Any exception in this block, such as a created_date shorter than ten characters or a
        // first ten characters that don't parse, returns the empty result.
        try {
            long nowMs = now.getTime();
            long thenMs = then.getTime();
            long diff = nowMs - thenMs;
            long diffSec = diff / DateUtils.SECOND_IN_MILLIS;
            long diffMin = diff / DateUtils.MINUTE_IN_MILLIS;
            long diffHours = diff / DateUtils.HOUR_IN_MILLIS;
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
            // The day count uses only the first ten characters, read in the device zone, so it
            // counts from that date's midnight. Example on a UTC device: at 09:00 today, an entry
            // from 22:00 yesterday has diffHours 11 but diffDays 1, so it shows as yesterday.
            Date then_onlydate = sdf3.parse(created_date.substring(0,
                    10));
            calthen.setTime(then_onlydate);
            // Integer division truncates, so 47 hours from that midnight still counts as 1 day.
            long diffDays = (now.getTime() - then_onlydate.getTime()) / DateUtils.DAY_IN_MILLIS;
            long diffWeeks = diff / DateUtils.WEEK_IN_MILLIS;
            if (diffSec < 3L) {
                return activity.getString(R.string.just_now);
            } else if (diffSec <= 59L) {
                return activity.getString(R.string.just_now);
            } else if (diffMin <= 59L) {
                return diffMin > 1L ? diffMin + " " + activity.getString(R.string.minute_ago) : diffMin + " " + activity.getString(R.string.minute_ago);
            } else if (diffHours <= 23L) {
                if (diffDays == 1L) {
                    result = activity.getString(R.string.yesterday);
                } else {
                    result = diffHours > 1L ? diffHours + " " + activity.getString(R.string.hours_ago) : "1 " + activity.getString(R.string.hours_ago);
                }
            } else if (diffDays <= 1L) {
                result = activity.getString(R.string.yesterday);
            } else if (diffDays <= 6L) {
                result = diffDays + " " + activity.getString(R.string.days_ago);
            } else if (diffWeeks <= 4L) {
                result = diffWeeks > 1L ? diffWeeks + " " + activity.getString(R.string.week_ago) : "1 " + activity.getString(R.string.week_ago);
            } else {
                // Reached once diffWeeks reaches 5, that is 35 days or more, and prints the parsed
                // time in the device zone.
                result = sdf2.format(then);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Parses time as UTC, then formats and reparses that instant in the device zone, which gives
     * back the same instant down to the pattern's precision; the result is therefore the input
     * read as UTC. Any failure prints the trace and returns the current time.
     */
    public static Date parseDate(String time,
                                 String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern,
                Locale.getDefault());

        try {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(time);
            sdf = new SimpleDateFormat(pattern,
                    Locale.getDefault());
            sdf.setTimeZone(Calendar.getInstance().getTimeZone());
            return sdf.parse(sdf.format(date));
        } catch (Exception ex) {
            ex.printStackTrace();
            return new Date();
        }
    }

    /**
     * Uses the default locale and device zone; an exception while formatting is logged and gives
     * "".
     */
    public static String formatDate(long time,
                                    String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern,
                Locale.getDefault());

        try {
            return sdf.format(new Date(time));
        } catch (Exception e) {
            LogUtils.logException(e);
            return "";
        }
    }

    /**
     * Counts only mobile and Wi-Fi, and treats a connecting network as available; other network
     * types are not checked. A missing service or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context mContext) {

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService("connectivity");
            if (connectivityManager != null) {
                NetworkInfo resultMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo resultWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                return resultMobile != null && resultMobile.isConnectedOrConnecting() || resultWifi != null && resultWifi.isConnectedOrConnecting();
            } else {
                return false;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
            return false;
        }
    }

    /**
     * Glide options that center-crop each image and load it at size × size pixels, so 200 gives a
     * 200 × 200 square.
     */
    public static RequestOptions buildImageRequestOptions(int size) {
        return (new RequestOptions()).centerCrop().override(size,
                size);
    }

    // Returns the CRC32 of the text in hex, followed by "xxxx" and the last five characters.
    public static String maskText(String strText,
                                  int startPos,
                                  int endPos,
                                  char maskChar) {
        if (strText != null && !strText.equals("")) {
            CRC32 crc = new CRC32();
            crc.update(strText.getBytes());
            Long.toHexString(crc.getValue()).toUpperCase();
            // %08X pads to eight uppercase hex digits, so a CRC of 0x1A2B becomes "00001A2B".
            String enc = String.format("%08X",
                    new Object[]{Long.valueOf(crc.getValue())});
            // The text needs at least five characters, since the substring starts five from the
            // end. Example: "ABCDEFGH" gives the eight-digit CRC, then "xxxx", then "DEFGH". The
            // CRC is taken over the default-charset bytes.
            return enc + "xxxx" + strText.substring(strText.length() - 5,
                    strText.length());
        } else {
            return "";
        }
    }

    /**
     * Accepts any of three key codes and ignores the action, so both the press and the release of
     * such a key return true.
     */
    public static boolean isEnterKey(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        return keyCode == 23 || keyCode == 66 || keyCode == 96;
    }

    /**
     * Uses the comparator's mode numbers; unknown modes fall back to the name label, while the
     * comparator leaves them unordered.
     */
    public static String getSortLabel(Context context) {
        switch (ExplorerFragment.sortMode) {
            case 0:
                return context.getString(R.string.name);
            case 1:
                return context.getString(R.string.date);
            case 2:
                return context.getString(R.string.size);
            default:
                return context.getString(R.string.name);
        }
    }

    /**
     * Directories are never images; files are judged by extension only, and a failed substring is
     * caught and gives false.
     */
    public static boolean isImageEntry(UsbFile entry) {
        if (entry.isDirectory())
        {
            return false;
        }

        try {
            return hasImageExtension(entry.getName());
        } catch (StringIndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean isImageFile(File entry) {
        return hasImageExtension(entry.getName());
    }

    /**
     * The extension is taken from the last dot: "scan.v2.PNG" gives ".PNG" and true. index > 0
     * rejects names without a dot and names whose only dot is the first char, such as ".jpg".
     */
    private static boolean hasImageExtension(String name) {
        boolean result = false;
        int index = name.lastIndexOf(".");
        if (index > 0) {
            String ext = name.substring(index);
            result = ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".png") || ext.equalsIgnoreCase(".jpeg");
        }
        return result;
    }

    // Looks for a mass storage interface (SCSI, bulk-only) with both bulk endpoints.
    public static boolean hasUsbMassStorage(UsbDevice device) {
        boolean result = false;
        // Every interface is scanned; one qualifying interface is enough, and later ones never
        // reset the result.
        for (int interfaceCount = device.getInterfaceCount(), i = 0;
             i < interfaceCount;
             ++i) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == 8
                    && intf.getInterfaceSubclass() == 6
                    && intf.getInterfaceProtocol() == 80) {
                UsbEndpoint inEndpoint = null;
                UsbEndpoint outEndpoint = null;
                for (int endpointCount = intf.getEndpointCount(), j = 0;
                     j < endpointCount;
                     ++j) {
                    UsbEndpoint endPoint = intf.getEndpoint(j);
                    // Endpoints of type 2 are split by direction: direction 0 goes to outEndpoint
                    // and any other to inEndpoint; if there are several of a kind, the last one
                    // wins.
                    if (endPoint.getType() == 2) {
                        if (endPoint.getDirection() == 0) {
                            outEndpoint = endPoint;
                        } else {
                            inEndpoint = endPoint;
                        }
                    }
                }
                if (inEndpoint != null && outEndpoint != null) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Deletes cachePath entirely when its files total more than 20971520 bytes (20 × 1024 × 1024),
     * then always deletes the fixed cacheDir. The size is measured twice, once for the log and
     * once for the check.
     */
    public static void trimCache(File cachePath) {
        long cacheSize = getDirectorySize(cachePath);
        if (debugEnabled) {
            Log.d(logTag,
                    "cacheSize: " + cacheSize);
        }

        if (getDirectorySize(cachePath) > 20971520L) {
            if (debugEnabled) {
                Log.d(logTag,
                        "Erasing cache folder");
            }

            deleteRecursive(cachePath);
        }

        deleteRecursive(cacheDir);
    }

    /**
     * Sums file lengths recursively and skips entries that are neither files nor directories. dir
     * must be a readable directory, because listFiles returns null otherwise and reading its
     * length then throws NullPointerException.
     */
    public static long getDirectorySize(File dir) {
        long size = 0L;
        File[] files = dir.listFiles();
        int len = files.length;

        for (int i = 0; i < len; ++i) {
            File file = files[i];
            if (file != null && file.isDirectory()) {
                size += getDirectorySize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }

        return size;
    }

    /**
     * Works depth-first: children are deleted before their parent because File.delete fails on a
     * non-empty directory. The first failure stops the walk and returns false, leaving the
     * remaining entries in place.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();

            for (int i = 0;
                 i < children.length;
                 ++i) {
                boolean success = deleteRecursive(new File(fileOrDirectory,
                        children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return fileOrDirectory.delete();
    }

    /**
     * Expects the extension without its dot: "png" gives "image/png", and unknown extensions give
     * null.
     */
    public static String getMimeType(String extension) {
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (debugEnabled) {
            Log.d(logTag,
                    "mimetype is: " + mimetype);
        }

        return mimetype;
    }

    /**
     * Shares through a content URI from FileProvider with authority "<package>.provider", which
     * must match a provider declared in the manifest whose paths cover mediaPath; otherwise
     * getUriForFile throws and the error is only logged. The read-permission flag lets the
     * receiving app open the URI, and the chooser result returns with request code 101.
     */
    public static void shareImage(Activity activity,
                                  String mediaPath) {
        try {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            Uri imageUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".provider",
                    new File(mediaPath));
            shareIntent.putExtra("android.intent.extra.STREAM",
                    imageUri);
            shareIntent.putExtra("android.intent.extra.SUBJECT",
                    "" + activity.getString(R.string.app_name));
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(Intent.createChooser(shareIntent,
                    "Share image by..."),
                    101);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Looks for a file named "su" in each directory listed in the PATH environment variable; the
     * first hit returns true.
     */
    public static boolean hasSuBinary() {
        String[] paths = System.getenv("PATH").split(":");
        int len = paths.length;

        for (int i = 0; i < len; ++i) {
            String p = paths[i];
            if ((new File(p,
                    "su")).exists()) {
                return true;
            }
        }

        return false;
    }

    // Runs "su -c id" and checks whether the command ran as uid 0.
    public static boolean isRooted() {

        // The binary check comes first, so no process is started when no su file exists.
        if (hasSuBinary()) {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(new String[]{"su",
                        "-c",
                        "id"
                });
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String output = in.readLine();
                // Only the first output line is checked; no output, an exception, or a line
                // without "uid=0" gives false.
                if (output != null && output.toLowerCase().contains("uid=0")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block destroys the process on every path, including after the early
                // true return.
                if (process != null) {
                    process.destroy();
                }

            }
        }

        return false;
    }
}
