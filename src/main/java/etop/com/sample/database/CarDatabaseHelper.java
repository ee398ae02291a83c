/*
 * Stores scanned car records and their mileage reports in a local SQLite database through
 * SQLiteOpenHelper. Four template tables share one 45-column layout. Most reads and writes go to
 * whichever template table the "table_name" preference names, falling back to Template1; the batch
 * inserts and deleteAllTemplateRows use fixed table names instead. The mileage table keeps report
 * rows matched by the vin_number column, with the mileage and diagnostic payloads held as JSON
 * text in reused columns. The config table is only created on demand. Readers map columns by
 * position, so the column order in the CREATE statements must match the cursor indexes used in
 * searchCarDetails, getCarDetailsByVin and getCarDetailsById.
 */
package etop.com.sample.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import etop.com.sample.model.CarDetails;
import etop.com.sample.model.MileageData;
import etop.com.sample.model.MileageReportData;
import etop.com.sample.model.MileageSystem;
import etop.com.sample.utils.Utils;
import etop.com.sample.utils.LogUtils;

import java.util.ArrayList;

import org.apache.commons.collections.ArrayStack;

public class CarDatabaseHelper extends SQLiteOpenHelper {

    private static final String FIELD_5_COLUMN = "field_5";
    /**
     * Column names of the config table; that table also reuses field_1 and field_2 as its last two
     * columns.
     */
    private static final String DEFAULT_VALUE_COLUMN = "default_value";
    private static final String FIELD_6_COLUMN = "field_6";
    private static final String MIN_VALUE_COLUMN = "min_value";
    private static final String FIELD_7_COLUMN = "field_7";
    private static final String MAX_VALUE_COLUMN = "max_value";
    private static final String FIELD_8_COLUMN = "field_8";
    private static final String FIELD_9_COLUMN = "field_9";
    private static final String FIELD_10_COLUMN = "field_10";
    private static final String FIELD_11_COLUMN = "field_11";
    private static final String FIELD_12_COLUMN = "field_12";
    private static final String FIELD_13_COLUMN = "field_13";
    private static final String FIELD_14_COLUMN = "field_14";
    private static final String FIELD_15_COLUMN = "field_15";
    private static final String FIELD_16_COLUMN = "field_16";
    private static final String FIELD_17_COLUMN = "field_17";
    private static final String FIELD_18_COLUMN = "field_18";
    private static final String FIELD_19_COLUMN = "field_19";
    private static final String FIELD_20_COLUMN = "field_20";
    private static final String FIELD_21_COLUMN = "field_21";
    private static final String FIELD_22_COLUMN = "field_22";
    private static final String FIELD_23_COLUMN = "field_23";
    private static final String FIELD_24_COLUMN = "field_24";
    private static final String FIELD_25_COLUMN = "field_25";
    private static final String FIELD_26_COLUMN = "field_26";
    private static final String FIELD_27_COLUMN = "field_27";
    private static final String FIELD_28_COLUMN = "field_28";
    private static final String FIELD_29_COLUMN = "field_29";
    private static final String FIELD_30_COLUMN = "field_30";
    private static final String FIELD_31_COLUMN = "field_31";
    private static final String FIELD_32_COLUMN = "field_32";
    private static final String FIELD_33_COLUMN = "field_33";
    private static final String FIELD_34_COLUMN = "field_34";
    private static final String FIELD_35_COLUMN = "field_35";
    /**
     * field_36 doubles as a status column: setRecordStatus writes its status argument here when
     * isMileageDetails is false.
     */
    private static final String FIELD_36_COLUMN = "field_36";
    private static final String IMAGE_1_COLUMN = "image_1";
    /**
     * Version handed to SQLiteOpenHelper; raising it makes existing databases go through
     * onUpgrade, which runs no statements, so their tables keep the layout they were created with.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String IMAGE_2_COLUMN = "image_2";
    /**
     * Fallback value for every lookup of the "table_name" preference, and the fixed target of both
     * batch inserts.
     */
    public static final String TEMPLATE1_TABLE = "Template1";
    private static final String IMAGE_3_COLUMN = "image_3";
    public static final String TEMPLATE2_TABLE = "Template2";
    /**
     * image_4 stores the CRC32 of the VIN rather than an image: both template writers put
     * crc32VinNumber here, and getCrc32VinList, updateStatusByVin and the keyword search in
     * searchCarDetails read it.
     */
    private static final String IMAGE_4_COLUMN = "image_4";
    public static final String TEMPLATE3_TABLE = "Template3";
    /**
     * image_5 acts as a per-row status: getCrc32VinList selects rows where it equals '1', and
     * setRecordStatus and updateStatusByVin overwrite it.
     */
    private static final String IMAGE_5_COLUMN = "image_5";
    public static final String TEMPLATE4_TABLE = "Template4";
    /**
     * In the mileage table this is the lookup key: insertMileageReport stores crc32VinNumber here,
     * and getMileageReportByVin and deleteMileageByVin match on it.
     */
    private static final String VIN_NUMBER_COLUMN = "vin_number";
    public static final String MILEAGE_TABLE = "mileage";
    /**
     * In the mileage table this column carries the diagnostic report as JSON from
     * Utils.mileageRecordToJson, not a price.
     */
    private static final String PURCHASING_PRICE_COLUMN = "purchasing_price";
    public static final String CONFIG_TABLE = "config";
    private static final String DURABLE_YEARS_COLUMN = "durable_years";
    public static final String NOTIFICATION_TABLE = "notification";
    private static final String DASHBOARD_MILEAGE_COLUMN = "dashboard_mileage";
    /**
     * Auto-increment key of the template and mileage tables; the config table has no such column.
     */
    private static final String ID_COLUMN = "_id";
    /**
     * Holds the mileage data serialized by Utils.mileageDataToJson and read back with
     * Utils.parseMileageData.
     */
    private static final String MILEAGE_SYSTEM_COLUMN = "mileageSystem";
    private static final String TITLE_COLUMN = "title";
    private static final String CAR_MODEL_COLUMN = "car_model";
    private static final String MASSAGE_COLUMN = "massage";
    private static final String PRICE_LOSS_COLUMN = "price_loss";
    private static final String IS_DELETE_COLUMN = "is_delete";
    /**
     * Status text written by insertMileageReport ("2", "3" or "4", chosen there) and bound as an
     * empty string by insertMileageReports.
     */
    private static final String FINAL_STATUS_COLUMN = "final_status";
    private static final String CREATED_DATE_COLUMN = "created_date";
    private static final String MODIFIED_DATE_COLUMN = "modifiedDate";
    private static final String SCAN_DATE_COLUMN = "scan_date";
    private static final String DUMMY_COLUMN = "dummy";
    private static final String LAST_SCAN_DATE_COLUMN = "last_scan_date";
    private static final String CATEGORY_COLUMN = "category";
    /**
     * field_1 is the grouping key for template rows: searchCarDetails groups on it, getRecordCount
     * counts its distinct values and getCarDetailsByVin matches it exactly.
     */
    private static final String FIELD_1_COLUMN = "field_1";
    private static final String ITEM_TITLE_COLUMN = "item_title";
    private static final String FIELD_2_COLUMN = "field_2";
    private static final String NAME_COLUMN = "name";
    private static final String FIELD_3_COLUMN = "field_3";
    private static final String OFF_SET_COLUMN = "off_set";
    private static final String FIELD_4_COLUMN = "field_4";
    private static final String SIZE_COLUMN = "size";

    /**
     * Column order here fixes the cursor positions the readers use: _id at 0, scan_date 1,
     * last_scan_date 2, field_1 to field_36 at 3 to 38, created_date 39, image_1 to image_5 at 40
     * to 44. For example, field_20 sits at 3 + 19 = 22. Every column is TEXT, so the long dates
     * given to insertTemplate1Row are stored as their decimal text.
     */
    private String CREATE_TEMPLATE1_SQL = "CREATE TABLE " + TEMPLATE1_TABLE
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + SCAN_DATE_COLUMN + " TEXT,"
            + LAST_SCAN_DATE_COLUMN + " TEXT,"
            + FIELD_1_COLUMN + " TEXT,"
            + FIELD_2_COLUMN + " TEXT,"
            + FIELD_3_COLUMN + " TEXT,"
            + FIELD_4_COLUMN + " TEXT,"
            + FIELD_5_COLUMN + " TEXT,"
            + FIELD_6_COLUMN + " TEXT,"
            + FIELD_7_COLUMN + " TEXT,"
            + FIELD_8_COLUMN + " TEXT,"
            + FIELD_9_COLUMN + " TEXT,"
            + FIELD_10_COLUMN + " TEXT,"
            + FIELD_11_COLUMN + " TEXT,"
            + FIELD_12_COLUMN + " TEXT,"
            + FIELD_13_COLUMN + " TEXT,"
            + FIELD_14_COLUMN + " TEXT,"
            + FIELD_15_COLUMN + " TEXT,"
            + FIELD_16_COLUMN + " TEXT,"
            + FIELD_17_COLUMN + " TEXT,"
            + FIELD_18_COLUMN + " TEXT,"
            + FIELD_19_COLUMN + " TEXT,"
            + FIELD_20_COLUMN + " TEXT,"
            + FIELD_21_COLUMN + " TEXT,"
            + FIELD_22_COLUMN + " TEXT,"
            + FIELD_23_COLUMN + " TEXT,"
            + FIELD_24_COLUMN + " TEXT,"
            + FIELD_25_COLUMN + " TEXT,"
            + FIELD_26_COLUMN + " TEXT,"
            + FIELD_27_COLUMN + " TEXT,"
            + FIELD_28_COLUMN + " TEXT,"
            + FIELD_29_COLUMN + " TEXT,"
            + FIELD_30_COLUMN + " TEXT,"
            + FIELD_31_COLUMN + " TEXT,"
            + FIELD_32_COLUMN + " TEXT,"
            + FIELD_33_COLUMN + " TEXT,"
            + FIELD_34_COLUMN + " TEXT,"
            + FIELD_35_COLUMN + " TEXT,"
            + FIELD_36_COLUMN + " TEXT,"
            + CREATED_DATE_COLUMN + " TEXT,"
            + IMAGE_1_COLUMN + " TEXT,"
            + IMAGE_2_COLUMN + " TEXT,"
            + IMAGE_3_COLUMN + " TEXT,"
            + IMAGE_4_COLUMN + " TEXT,"
            + IMAGE_5_COLUMN + " TEXT)";

    /**
     * Template2 to Template4 repeat Template1's 45 columns in the same order, so pointing the
     * "table_name" preference at any of them keeps every cursor index valid.
     */
    private String CREATE_TEMPLATE2_SQL = "CREATE TABLE " + TEMPLATE2_TABLE
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + SCAN_DATE_COLUMN + " TEXT,"
            + LAST_SCAN_DATE_COLUMN + " TEXT,"
            + FIELD_1_COLUMN + " TEXT,"
            + FIELD_2_COLUMN + " TEXT,"
            + FIELD_3_COLUMN + " TEXT,"
            + FIELD_4_COLUMN + " TEXT,"
            + FIELD_5_COLUMN + " TEXT,"
            + FIELD_6_COLUMN + " TEXT,"
            + FIELD_7_COLUMN + " TEXT,"
            + FIELD_8_COLUMN + " TEXT,"
            + FIELD_9_COLUMN + " TEXT,"
            + FIELD_10_COLUMN + " TEXT,"
            + FIELD_11_COLUMN + " TEXT,"
            + FIELD_12_COLUMN + " TEXT,"
            + FIELD_13_COLUMN + " TEXT,"
            + FIELD_14_COLUMN + " TEXT,"
            + FIELD_15_COLUMN + " TEXT,"
            + FIELD_16_COLUMN + " TEXT,"
            + FIELD_17_COLUMN + " TEXT,"
            + FIELD_18_COLUMN + " TEXT,"
            + FIELD_19_COLUMN + " TEXT,"
            + FIELD_20_COLUMN + " TEXT,"
            + FIELD_21_COLUMN + " TEXT,"
            + FIELD_22_COLUMN + " TEXT,"
            + FIELD_23_COLUMN + " TEXT,"
            + FIELD_24_COLUMN + " TEXT,"
            + FIELD_25_COLUMN + " TEXT,"
            + FIELD_26_COLUMN + " TEXT,"
            + FIELD_27_COLUMN + " TEXT,"
            + FIELD_28_COLUMN + " TEXT,"
            + FIELD_29_COLUMN + " TEXT,"
            + FIELD_30_COLUMN + " TEXT,"
            + FIELD_31_COLUMN + " TEXT,"
            + FIELD_32_COLUMN + " TEXT,"
            + FIELD_33_COLUMN + " TEXT,"
            + FIELD_34_COLUMN + " TEXT,"
            + FIELD_35_COLUMN + " TEXT,"
            + FIELD_36_COLUMN + " TEXT,"
            + CREATED_DATE_COLUMN + " TEXT,"
            + IMAGE_1_COLUMN + " TEXT,"
            + IMAGE_2_COLUMN + " TEXT,"
            + IMAGE_3_COLUMN + " TEXT,"
            + IMAGE_4_COLUMN + " TEXT,"
            + IMAGE_5_COLUMN + " TEXT)";


    private String CREATE_TEMPLATE3_SQL = "CREATE TABLE " + TEMPLATE3_TABLE
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + SCAN_DATE_COLUMN + " TEXT,"
            + LAST_SCAN_DATE_COLUMN + " TEXT,"
            + FIELD_1_COLUMN + " TEXT,"
            + FIELD_2_COLUMN + " TEXT,"
            + FIELD_3_COLUMN + " TEXT,"
            + FIELD_4_COLUMN + " TEXT,"
            + FIELD_5_COLUMN + " TEXT,"
            + FIELD_6_COLUMN + " TEXT,"
            + FIELD_7_COLUMN + " TEXT,"
            + FIELD_8_COLUMN + " TEXT,"
            + FIELD_9_COLUMN + " TEXT,"
            + FIELD_10_COLUMN + " TEXT,"
            + FIELD_11_COLUMN + " TEXT,"
            + FIELD_12_COLUMN + " TEXT,"
            + FIELD_13_COLUMN + " TEXT,"
            + FIELD_14_COLUMN + " TEXT,"
            + FIELD_15_COLUMN + " TEXT,"
            + FIELD_16_COLUMN + " TEXT,"
            + FIELD_17_COLUMN + " TEXT,"
            + FIELD_18_COLUMN + " TEXT,"
            + FIELD_19_COLUMN + " TEXT,"
            + FIELD_20_COLUMN + " TEXT,"
            + FIELD_21_COLUMN + " TEXT,"
            + FIELD_22_COLUMN + " TEXT,"
            + FIELD_23_COLUMN + " TEXT,"
            + FIELD_24_COLUMN + " TEXT,"
            + FIELD_25_COLUMN + " TEXT,"
            + FIELD_26_COLUMN + " TEXT,"
            + FIELD_27_COLUMN + " TEXT,"
            + FIELD_28_COLUMN + " TEXT,"
            + FIELD_29_COLUMN + " TEXT,"
            + FIELD_30_COLUMN + " TEXT,"
            + FIELD_31_COLUMN + " TEXT,"
            + FIELD_32_COLUMN + " TEXT,"
            + FIELD_33_COLUMN + " TEXT,"
            + FIELD_34_COLUMN + " TEXT,"
            + FIELD_35_COLUMN + " TEXT,"
            + FIELD_36_COLUMN + " TEXT,"
            + CREATED_DATE_COLUMN + " TEXT,"
            + IMAGE_1_COLUMN + " TEXT,"
            + IMAGE_2_COLUMN + " TEXT,"
            + IMAGE_3_COLUMN + " TEXT,"
            + IMAGE_4_COLUMN + " TEXT,"
            + IMAGE_5_COLUMN + " TEXT)";

    private String CREATE_TEMPLATE4_SQL = "CREATE TABLE " + TEMPLATE4_TABLE
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + SCAN_DATE_COLUMN + " TEXT,"
            + LAST_SCAN_DATE_COLUMN + " TEXT,"
            + FIELD_1_COLUMN + " TEXT,"
            + FIELD_2_COLUMN + " TEXT,"
            + FIELD_3_COLUMN + " TEXT,"
            + FIELD_4_COLUMN + " TEXT,"
            + FIELD_5_COLUMN + " TEXT,"
            + FIELD_6_COLUMN + " TEXT,"
            + FIELD_7_COLUMN + " TEXT,"
            + FIELD_8_COLUMN + " TEXT,"
            + FIELD_9_COLUMN + " TEXT,"
            + FIELD_10_COLUMN + " TEXT,"
            + FIELD_11_COLUMN + " TEXT,"
            + FIELD_12_COLUMN + " TEXT,"
            + FIELD_13_COLUMN + " TEXT,"
            + FIELD_14_COLUMN + " TEXT,"
            + FIELD_15_COLUMN + " TEXT,"
            + FIELD_16_COLUMN + " TEXT,"
            + FIELD_17_COLUMN + " TEXT,"
            + FIELD_18_COLUMN + " TEXT,"
            + FIELD_19_COLUMN + " TEXT,"
            + FIELD_20_COLUMN + " TEXT,"
            + FIELD_21_COLUMN + " TEXT,"
            + FIELD_22_COLUMN + " TEXT,"
            + FIELD_23_COLUMN + " TEXT,"
            + FIELD_24_COLUMN + " TEXT,"
            + FIELD_25_COLUMN + " TEXT,"
            + FIELD_26_COLUMN + " TEXT,"
            + FIELD_27_COLUMN + " TEXT,"
            + FIELD_28_COLUMN + " TEXT,"
            + FIELD_29_COLUMN + " TEXT,"
            + FIELD_30_COLUMN + " TEXT,"
            + FIELD_31_COLUMN + " TEXT,"
            + FIELD_32_COLUMN + " TEXT,"
            + FIELD_33_COLUMN + " TEXT,"
            + FIELD_34_COLUMN + " TEXT,"
            + FIELD_35_COLUMN + " TEXT,"
            + FIELD_36_COLUMN + " TEXT,"
            + CREATED_DATE_COLUMN + " TEXT,"
            + IMAGE_1_COLUMN + " TEXT,"
            + IMAGE_2_COLUMN + " TEXT,"
            + IMAGE_3_COLUMN + " TEXT,"
            + IMAGE_4_COLUMN + " TEXT,"
            + IMAGE_5_COLUMN + " TEXT)";

    /**
     * One report per row. Both insert methods always write durable_years, dashboard_mileage,
     * car_model and price_loss as empty strings; only the key, mileageSystem, purchasing_price,
     * final_status, modifiedDate and dummy get real values.
     */
    private String CREATE_MILEAGE_SQL = "CREATE TABLE " + MILEAGE_TABLE
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + VIN_NUMBER_COLUMN + " TEXT,"
            + PURCHASING_PRICE_COLUMN + " TEXT,"
            + DURABLE_YEARS_COLUMN + " TEXT,"
            + DASHBOARD_MILEAGE_COLUMN + " TEXT,"
            + MILEAGE_SYSTEM_COLUMN + " TEXT,"
            + CAR_MODEL_COLUMN + " TEXT,"
            + PRICE_LOSS_COLUMN + " TEXT,"
            + FINAL_STATUS_COLUMN + " TEXT,"
            + MODIFIED_DATE_COLUMN + " TEXT,"
            + DUMMY_COLUMN + " TEXT)";


    /**
     * Layout of the config table; onCreate leaves this table out, and createConfigTableIfMissing
     * builds an identical column list on demand.
     */
    private String CREATE_CONFIG_SQL = "CREATE TABLE " + CONFIG_TABLE
            + "(" + CATEGORY_COLUMN + " TEXT,"
            + ITEM_TITLE_COLUMN + " TEXT,"
            + NAME_COLUMN + " TEXT,"
            + OFF_SET_COLUMN + " TEXT,"
            + SIZE_COLUMN + " TEXT,"
            + DEFAULT_VALUE_COLUMN + " TEXT,"
            + MIN_VALUE_COLUMN + " TEXT,"
            + MAX_VALUE_COLUMN + " TEXT,"
            + FIELD_1_COLUMN + " TEXT,"
            + FIELD_2_COLUMN + " TEXT)";


    /**
     * Tag handed to LogUtils.reportException by the two car-detail batch inserts and
     * insertMileageReports.
     */
    private String LOG_TAG = "DBHelper";

    /**
     * Opens nothing yet: SQLiteOpenHelper creates or opens the named database file on the first
     * getWritableDatabase or getReadableDatabase call, running onCreate at that point for a new
     * file. The null cursor factory selects the default cursors.
     */
    public CarDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
        context.getPackageName();
    }

    /**
     * Runs once, when the database file is first created. It makes the four template tables and
     * the mileage table but not the config table, which hasConfigTable and
     * createConfigTableIfMissing deal with later.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TEMPLATE1_SQL);
        db.execSQL(CREATE_TEMPLATE2_SQL);
        db.execSQL(CREATE_TEMPLATE3_SQL);
        db.execSQL(CREATE_TEMPLATE4_SQL);
        db.execSQL(CREATE_MILEAGE_SQL);
    }

    /**
     * From API 28 (Build.VERSION_CODES.P), write-ahead logging is turned off on every open, so the
     * database keeps a rollback journal and committed data lives in the main database file rather
     * than in a separate -wal file.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
    }

    /**
     * Called when an existing file has a lower version than DATABASE_VERSION; it changes nothing,
     * so such databases keep the tables they already have.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes one template row into the table named by the "table_name" preference and returns the
     * new row id, or -1 when SQLiteDatabase.insert fails. The three dates arrive as longs and are
     * kept as text by the TEXT columns. The database is closed afterwards, so the next
     * getWritableDatabase call, here or in any other method, reopens it.
     */
    public long insertTemplate1Row(Context context, long createdDate, long scanDate, long lastScanDate,
                                   String field1,
                                   String field2, String field3, String field4, String field5, String field6,
                                   String field7, String field8, String field9, String field10, String field11,
                                   String field12, String field13, String field14, String field15, String field16,
                                   String field17, String field18, String field19, String field20, String field21,
                                   String field22, String field23, String field24, String field25, String field26,
                                   String field27, String field28, String field29, String field30, String field31,
                                   String field32, String field33, String field34, String field35, String field36,
                                   String image1, String image2, String image3, String image4, String image5, String crc32VinNumber) {

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CREATED_DATE_COLUMN, createdDate);
        values.put(SCAN_DATE_COLUMN, scanDate);
        values.put(LAST_SCAN_DATE_COLUMN, lastScanDate);
        values.put(FIELD_1_COLUMN, field1);
        values.put(FIELD_2_COLUMN, field2);
        values.put(FIELD_3_COLUMN, field3);
        values.put(FIELD_4_COLUMN, field4);
        values.put(FIELD_5_COLUMN, field5);
        values.put(FIELD_6_COLUMN, field6);
        values.put(FIELD_7_COLUMN, field7);
        values.put(FIELD_8_COLUMN, field8);
        values.put(FIELD_9_COLUMN, field9);
        values.put(FIELD_10_COLUMN, field10);
        values.put(FIELD_11_COLUMN, field11);
        values.put(FIELD_12_COLUMN, field12);
        values.put(FIELD_13_COLUMN, field13);
        values.put(FIELD_14_COLUMN, field14);
        values.put(FIELD_15_COLUMN, field15);
        values.put(FIELD_16_COLUMN, field16);
        values.put(FIELD_17_COLUMN, field17);
        values.put(FIELD_18_COLUMN, field18);
        values.put(FIELD_19_COLUMN, field19);
        values.put(FIELD_20_COLUMN, field20);
        values.put(FIELD_21_COLUMN, field21);
        values.put(FIELD_22_COLUMN, field22);
        values.put(FIELD_23_COLUMN, field23);
        values.put(FIELD_24_COLUMN, field24);
        values.put(FIELD_25_COLUMN, field25);
        values.put(FIELD_26_COLUMN, field26);
        values.put(FIELD_27_COLUMN, field27);
        values.put(FIELD_28_COLUMN, field28);
        values.put(FIELD_29_COLUMN, field29);
        values.put(FIELD_30_COLUMN, field30);
        values.put(FIELD_31_COLUMN, field31);
        values.put(FIELD_32_COLUMN, field32);
        values.put(FIELD_33_COLUMN, field33);
        values.put(FIELD_34_COLUMN, field34);
        values.put(FIELD_35_COLUMN, field35);
        values.put(FIELD_36_COLUMN, field36);
        values.put(IMAGE_1_COLUMN, image1);
        values.put(IMAGE_2_COLUMN, image2);
        values.put(IMAGE_3_COLUMN, image3);
        // image_4 holds the CRC32 of the VIN, not the image4 argument
        values.put(IMAGE_4_COLUMN, crc32VinNumber);
        values.put(IMAGE_5_COLUMN, image5);

        // The table name is read from preferences on each call, so changing the preference between
        // calls switches the target table without a new helper.
        long insert = database.insert(Utils.getStringPref(context, "table_name", TEMPLATE1_TABLE), null, values);
        database.close();
        return insert;
    }


    /**
     * Overwrites every column except _id and created_date of the row whose _id equals rowId, in
     * the preference-named table. As in insertTemplate1Row, image_4 takes crc32VinNumber and the
     * image4 argument is not written. Unlike the insert, this method leaves the database open.
     */
    public boolean updateTemplate1Row(Context context, int rowId, long scanDate, long lastScanDate, String field1, String field2, String field3,
                                      String field4, String field5, String field6, String field7, String field8,
                                      String field9, String field10, String field11, String field12, String field13,
                                      String field14, String field15, String field16, String field17, String field18,
                                      String field19, String field20, String field21, String field22, String field23,
                                      String field24, String field25, String field26, String field27, String field28,
                                      String field29, String field30, String field31, String field32, String field33,
                                      String field34, String field35, String field36, String image1, String image2,
                                      String image3, String image4, String image5, String crc32VinNumber) {

        SQLiteDatabase mDb = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SCAN_DATE_COLUMN, scanDate);
        values.put(LAST_SCAN_DATE_COLUMN, lastScanDate);
        values.put(FIELD_1_COLUMN, field1);
        values.put(FIELD_2_COLUMN, field2);
        values.put(FIELD_3_COLUMN, field3);
        values.put(FIELD_4_COLUMN, field4);
        values.put(FIELD_5_COLUMN, field5);
        values.put(FIELD_6_COLUMN, field6);
        values.put(FIELD_7_COLUMN, field7);
        values.put(FIELD_8_COLUMN, field8);
        values.put(FIELD_9_COLUMN, field9);
        values.put(FIELD_10_COLUMN, field10);
        values.put(FIELD_11_COLUMN, field11);
        values.put(FIELD_12_COLUMN, field12);
        values.put(FIELD_13_COLUMN, field13);
        values.put(FIELD_14_COLUMN, field14);
        values.put(FIELD_15_COLUMN, field15);
        values.put(FIELD_16_COLUMN, field16);
        values.put(FIELD_17_COLUMN, field17);
        values.put(FIELD_18_COLUMN, field18);
        values.put(FIELD_19_COLUMN, field19);
        values.put(FIELD_20_COLUMN, field20);
        values.put(FIELD_21_COLUMN, field21);
        values.put(FIELD_22_COLUMN, field22);
        values.put(FIELD_23_COLUMN, field23);
        values.put(FIELD_24_COLUMN, field24);
        values.put(FIELD_25_COLUMN, field25);
        values.put(FIELD_26_COLUMN, field26);
        values.put(FIELD_27_COLUMN, field27);
        values.put(FIELD_28_COLUMN, field28);
        values.put(FIELD_29_COLUMN, field29);
        values.put(FIELD_30_COLUMN, field30);
        values.put(FIELD_31_COLUMN, field31);
        values.put(FIELD_32_COLUMN, field32);
        values.put(FIELD_33_COLUMN, field33);
        values.put(FIELD_34_COLUMN, field34);
        values.put(FIELD_35_COLUMN, field35);
        values.put(FIELD_36_COLUMN, field36);
        values.put(IMAGE_1_COLUMN, image1);
        values.put(IMAGE_2_COLUMN, image2);
        values.put(IMAGE_3_COLUMN, image3);
        values.put(IMAGE_4_COLUMN, crc32VinNumber);
        values.put(IMAGE_5_COLUMN, image5);
        // update returns the number of matched rows, so a rowId with no row yields 0 and therefore
        // false; rowId is written into the WHERE text directly.
        return mDb.update(Utils.getStringPref(context, "table_name", TEMPLATE1_TABLE), values, ID_COLUMN + "=" + rowId, null) > 0;
    }


    /**
     * Empties all four template tables by their fixed names, whatever the "table_name" preference
     * says. The tables and their AUTOINCREMENT counters remain, so rows inserted later keep
     * receiving larger ids.
     */
    public void deleteAllTemplateRows() {
        SQLiteDatabase mDb = getWritableDatabase();
        mDb.execSQL("delete from " + TEMPLATE1_TABLE);
        mDb.execSQL("delete from " + TEMPLATE2_TABLE);
        mDb.execSQL("delete from " + TEMPLATE3_TABLE);
        mDb.execSQL("delete from " + TEMPLATE4_TABLE);
    }

    /**
     * Collects image_4, the CRC32 of the VIN, from the preference-named table. When the
     * IS_IMPORT_DATA preference is true, every row is returned; otherwise only rows whose image_5
     * equals '1', a value that setRecordStatus and updateStatusByVin can write. Rows come back in
     * cursor order with duplicates kept, and an empty table gives an empty list.
     */
    public ArrayList<String> getCrc32VinList(Context context) {
        String selectQuery;
        if (Utils.getBooleanPref(context, "IS_IMPORT_DATA", false)) {
            selectQuery = "select image_4 from " + Utils.getStringPref(context, "table_name", TEMPLATE1_TABLE);
        } else {
            selectQuery = "select image_4 from " + Utils.getStringPref(context, "table_name", TEMPLATE1_TABLE) + " where image_5 = '1';";
        }
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // ArrayStack from commons-collections extends ArrayList, which lets it fill the declared
        // return type; add appends, so the list keeps cursor order.
        ArrayList<String> aryCrc32VinNumber = new ArrayStack();
        while (c.moveToNext()) {
            aryCrc32VinNumber.add(c.getString(c.getColumnIndex("image_4")));
        }

        c.close();
        return aryCrc32VinNumber;
    }

    /**
     * Writes status into one column of the row with _id rowId in the preference-named table:
     * image_5 when isMileageDetails is true, field_36 otherwise. The status is bound to the single
     * placeholder, while rowId is placed in the SQL text.
     */
    public void setRecordStatus(Context context, int rowId, String status, boolean isMileageDetails) {
        String updateQuery;
        if (isMileageDetails) {
            updateQuery = "UPDATE " + Utils.getStringPref(context, "table_name", TEMPLATE1_TABLE) + " SET " + IMAGE_5_COLUMN + " = ? WHERE " + ID_COLUMN + " = " + rowId;
        } else {
            updateQuery = "UPDATE " + Utils.getStringPref(context, "table_name", TEMPLATE1_TABLE) + " SET " + FIELD_36_COLUMN + " = ? WHERE " + ID_COLUMN + " = " + rowId;
        }
        SQLiteDatabase db = getWritableDatabase();
        // rawQuery only prepares the statement, and the UPDATE actually runs when the cursor is
        // first moved. That is why moveToFirst follows even though no rows come back. The database
        // is closed afterwards.
        Cursor c = db.rawQuery(updateQuery, new String[]{String.valueOf(status)});
        c.moveToFirst();
        c.close();
        db.close();
    }


    /**
     * Stores one report row in the mileage table under mileageDetails.crc32VinNumber. The mileage
     * data and the diagnostic report are kept as JSON, each first tagged with reportId so
     * getMileageReportByVin can restore the id. Any exception, including one from
     * getWritableDatabase or the JSON helpers, is printed and swallowed, so nothing reaches the
     * caller.
     */
    public void insertMileageReport(Context context, MileageReportData mileageDetails) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(VIN_NUMBER_COLUMN, mileageDetails.crc32VinNumber);
            values.put(DURABLE_YEARS_COLUMN, "");
            values.put(DASHBOARD_MILEAGE_COLUMN, "");
            values.put(CAR_MODEL_COLUMN, "");
            values.put(PRICE_LOSS_COLUMN, "");
            values.put(MODIFIED_DATE_COLUMN, mileageDetails.modifiedDate);
            values.put(DUMMY_COLUMN, mileageDetails.dummy);
            // final_status starts at "4"; that value stays when there is no mileage data or its
            // system list is empty.
            String status = "4";
            // Both the report and its system list must be non-null for the JSON to be stored; a
            // report whose list is null is handled exactly like a missing report.
            if (mileageDetails.mileageReport != null && mileageDetails.mileageReport.mileageSystems != null) {
                MileageData reportData = mileageDetails.mileageReport;
                // reportId is written onto the caller's own MileageData object before serializing,
                // so the id travels inside the stored JSON.
                reportData.dataId = mileageDetails.reportId;
                values.put(MILEAGE_SYSTEM_COLUMN, Utils.mileageDataToJson(reportData));
                // With at least one system, the status becomes "2", and the first system whose
                // status is 0 turns it into "3" and ends the scan. Example: statuses 1, 0, 1 give
                // "2", then "3" at index 1, then break.
                if (reportData.mileageSystems.size() > 0) {
                    status = "2";
                    for (int i = 0; i < reportData.mileageSystems.size(); i++) {
                        MileageSystem system = reportData.mileageSystems.get(i);
                        if (system.status == 0) {
                            status = "3";
                            break;
                        }
                    }
                }
            } else {
                // Without mileage data the column holds an empty string rather than NULL.
                values.put(MILEAGE_SYSTEM_COLUMN, "");
            }

            // When there is no diagnostic report, purchasing_price is left out of the values and
            // stays NULL in the new row.
            if (mileageDetails.diagnosticReport != null) {
                mileageDetails.diagnosticReport.diagnosticId = mileageDetails.reportId;
                values.put(PURCHASING_PRICE_COLUMN, Utils.mileageRecordToJson(mileageDetails.diagnosticReport));
            }

            values.put(FINAL_STATUS_COLUMN, status);
            // The new row id is not returned; SQLiteDatabase.insert reports a failed insert by
            // returning -1 rather than throwing.
            db.insert(MILEAGE_TABLE, null, values);
        } catch (Exception exe) {
            exe.printStackTrace();
        }

    }

    /**
     * Drops the mileage reports that an imported database brought, so that the next report pull
     * stores them afresh for every imported car.
     */
    public void clearImportedData() {
        SQLiteDatabase mDb = this.getWritableDatabase();
        // Removes every mileage row, whether saved by insertMileageReport or insertMileageReports;
        // the table itself and its id counter remain.
        mDb.execSQL("delete from " + MILEAGE_TABLE);
    }

    /**
     * Saved cars of a template table, one per VIN as the list shows them.
     */
    public int getRecordCount(String tableName) {
        // count(distinct field_1) skips NULL values and counts repeats once: rows with field_1
        // 'A', 'A', 'B' and NULL give 2. tableName goes into the SQL text as given.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "select count(distinct " + FIELD_1_COLUMN + ") from " + tableName, null);
    }

    /**
     * Saved cars of the active table scanned between the two times, both bounds exclusive and
     * compared as searchCarDetails compares them.
     */
    public int getRecordCount(Context context, long startDate, long endDate) {
        // The bounds are bound as strings, so scan_date text is compared with text. With equal
        // digit counts this matches numeric order: '1500' lies between '1000' and '2000'. However,
        // '999' sorts after '1000'.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "select count(distinct " + FIELD_1_COLUMN + ") from " + Utils.getStringPref(context, "table_name", TEMPLATE1_TABLE)
                        + " where " + SCAN_DATE_COLUMN + " > ? AND " + SCAN_DATE_COLUMN + " < ?",
                new String[]{String.valueOf(startDate), String.valueOf(endDate)});
    }

    /**
     * Inserts many reports in one transaction with a single compiled statement, passing over the
     * first list entry. Either every remaining report is committed, or, if any bind or insert
     * throws, the exception goes to LogUtils.reportException and endTransaction rolls the whole
     * batch back. Unlike insertMileageReport, final_status is written as an empty string and
     * reportId is not copied into the JSON.
     */
    public void insertMileageReports(Context context, ArrayList<MileageReportData> aryMileageDetails) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.beginTransaction();

            // Placeholder positions follow this column list: 1 vin_number, 2 purchasing_price, 3
            // durable_years, 4 dashboard_mileage, 5 mileageSystem, 6 car_model, 7 price_loss, 8
            // final_status, 9 modifiedDate, 10 dummy.
            final String INSERT = "INSERT INTO " + MILEAGE_TABLE + " (" + VIN_NUMBER_COLUMN + ", " + PURCHASING_PRICE_COLUMN + ", "
                    + DURABLE_YEARS_COLUMN + ", " + DASHBOARD_MILEAGE_COLUMN + ", " + MILEAGE_SYSTEM_COLUMN + ", "
                    + CAR_MODEL_COLUMN + ", " + PRICE_LOSS_COLUMN + ", " + FINAL_STATUS_COLUMN + ", " + MODIFIED_DATE_COLUMN
                    + ", " + DUMMY_COLUMN + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

            // The INSERT is compiled once and rebound for each report instead of being parsed per
            // entry.
            SQLiteStatement stmt = database.compileStatement(INSERT);
            for (int i = 0; i < aryMileageDetails.size(); i++) {
                // The first entry of the list is not stored
                if (i == 0)
                    continue;

                MileageReportData model = aryMileageDetails.get(i);
                // clearBindings drops the previous report's values so no argument carries over
                // from one iteration to the next.
                stmt.clearBindings();
                // The VIN comes from the nested mileageData when there is one, else from the
                // report's own crc32VinNumber as in insertMileageReport. bindString throws on null,
                // so a null VIN aborts the whole batch.
                stmt.bindString(1, model.mileageReport != null ? model.mileageReport.crc32VinNumber : model.crc32VinNumber);

                // Concatenating onto "" turns a null JSON result into the text "null" before it
                // reaches bindString.
                if (model.diagnosticReport != null)
                    stmt.bindString(2, "" + Utils.mileageRecordToJson(model.diagnosticReport));
                else
                    stmt.bindString(2, "");
                stmt.bindString(3, "");
                stmt.bindString(4, "");

                // Position 5 is first bound to an empty string and rebound with JSON only when the
                // report has at least one system. An empty or missing list is therefore stored as
                // "", whereas insertMileageReport stores the JSON even for an empty list.
                stmt.bindString(5, "");
                if (model.mileageReport != null && model.mileageReport.mileageSystems != null && model.mileageReport.mileageSystems.size() > 0)
                    stmt.bindString(5, Utils.mileageDataToJson(model.mileageReport));

                stmt.bindString(6, "");
                stmt.bindString(7, "");
                stmt.bindString(8, "");
                // String concatenation turns a null modifiedDate or dummy into the text "null"
                // rather than a NULL column.
                stmt.bindString(9, "" + model.modifiedDate);
                stmt.bindString(10, "" + model.dummy);
                stmt.executeInsert();
            }
            stmt.close();

            // Reached only when every insert succeeded; without this mark, endTransaction rolls
            // everything back.
            database.setTransactionSuccessful();
        } catch (Exception ex) {

            LogUtils.reportException(context, LOG_TAG, ex);
        } finally {

            database.endTransaction();
        }

    }

    /**
     * Looks up the report stored under the masked form of vin, produced by Utils.maskText over the
     * range 0 to vin.length() - 5 with 'x'. Only rows whose vin_number already holds that masked
     * text match, ignoring case through COLLATE NOCASE. Returns null when no row matches or any
     * exception occurs, including one from a null vin. With several matches, the last row read
     * wins, since each iteration replaces model.
     */
    public MileageReportData getMileageReportByVin(Context mContext, String vin) {
        try {
            String query = "select * from " + MILEAGE_TABLE + " where " + VIN_NUMBER_COLUMN + " = ? COLLATE NOCASE;";
            String maskedVin = Utils.maskText(vin, 0, (vin.length() - 5), 'x');
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(maskedVin)});
            MileageReportData model = null;
            while (cursor.moveToNext()) {
                model = new MileageReportData();
                // Each JSON column is parsed only when Utils.isValidString accepts its text;
                // otherwise the matching field of the model stays null.
                if (Utils.isValidString(cursor.getString(cursor.getColumnIndex(MILEAGE_SYSTEM_COLUMN)))) {
                    model.mileageReport = Utils.parseMileageData(cursor.getString(cursor.getColumnIndex(MILEAGE_SYSTEM_COLUMN)));
                }
                if (Utils.isValidString(cursor.getString(cursor.getColumnIndex(PURCHASING_PRICE_COLUMN))))
                    model.diagnosticReport = Utils.parseMileageRecord(cursor.getString(cursor.getColumnIndex(PURCHASING_PRICE_COLUMN)));
                // The report's id travels inside the stored JSON, as insertMileageReport put it there.
                model.reportId = model.mileageReport != null ? model.mileageReport.dataId : model.diagnosticReport != null ? model.diagnosticReport.diagnosticId : null;

                // modifiedDate and dummy come back as the stored text, which for rows from
                // insertMileageReports may be "null".
                model.modifiedDate = cursor.getString(cursor.getColumnIndex(MODIFIED_DATE_COLUMN));
                model.dummy = cursor.getString(cursor.getColumnIndex(DUMMY_COLUMN));
                model.finalStatus = cursor.getString(cursor.getColumnIndex(FINAL_STATUS_COLUMN));
            }
            cursor.close();
            return model;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes the mileage row whose _id equals id. The id is bound as text, and the integer
     * affinity of _id lets "5" match row 5.
     */
    public void deleteMileageById(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(MILEAGE_TABLE, ID_COLUMN + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes every mileage row whose vin_number equals vinNumber exactly. Unlike
     * getMileageReportByVin, there is no NOCASE collation and no masking, so the caller must pass
     * the text as stored. The count returned by delete is not used.
     */
    public void deleteMileageByVin(String vinNumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db.delete(MILEAGE_TABLE, VIN_NUMBER_COLUMN + "=?", new String[]{String.valueOf(vinNumber)}) > 0) {
        }
    }

    /**
     * Sets image_5 to s on every row of the preference-named table whose image_4 equals vinNumber,
     * so vinNumber must be the CRC32 text stored by the template writers. As in setRecordStatus,
     * moveToFirst is what runs the UPDATE issued through rawQuery, and the database is closed
     * afterwards.
     */
    public void updateStatusByVin(Context context, String vinNumber, String s) {
        String updateQuery = "UPDATE " + Utils.getStringPref(context, "table_name", TEMPLATE1_TABLE) + " SET " + IMAGE_5_COLUMN + " = ? WHERE " + IMAGE_4_COLUMN + " = ?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(updateQuery, new String[]{String.valueOf(s), String.valueOf(vinNumber)});
        c.moveToFirst();
        c.close();
        db.close();
    }

    /**
     * Deletes the row with _id rowId from the preference-named table; the count returned by delete
     * is not used.
     */
    public void deleteTemplate1ById(Context context, long rowId) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db.delete(Utils.getStringPref(context, "table_name", TEMPLATE1_TABLE), ID_COLUMN + "=" + rowId + ";", null) > 0) {
        }
    }

    /**
     * Builds one query over the preference-named table from three optional parts: a keyword
     * filter, a scan_date window, and a sort order from the "sorting" preference. Results are
     * grouped by field_1, so each field_1 value yields one CarDetails, and SQLite takes the other
     * columns of a group from one of its rows. No match gives an empty list rather than null.
     */
    public ArrayList<CarDetails> searchCarDetails(Context mContext, String keyword, long startDate, long endDate) {
        StringBuilder query = new StringBuilder();
        String[] selectionArgs = null;
        String defaultQuery = "select * from " + Utils.getStringPref(mContext, "table_name", TEMPLATE1_TABLE);
        // The keyword is matched as a substring of field_1, field_3, field_4 or image_4: keyword
        // "AB" becomes the pattern "%AB%", bound to all four placeholders. SQLite's LIKE ignores
        // ASCII case, and a % or _ inside the keyword acts as a wildcard.
        if (Utils.isValidString(keyword)) {
            query.append(defaultQuery);
            query.append(" where (" + FIELD_1_COLUMN + " LIKE ? OR " + FIELD_3_COLUMN + " LIKE ? OR " +
                    "" + FIELD_4_COLUMN + " LIKE ? OR " + IMAGE_4_COLUMN + " LIKE ?)");
            String pattern = "%" + keyword + "%";
            selectionArgs = new String[]{pattern, pattern, pattern, pattern};
        } else {
            query.append(defaultQuery);
        }
        // Query by date
        if (startDate > 0 && endDate > 0) {
            // A query longer than defaultQuery means the keyword clause was appended, so the date
            // filter joins it with AND; otherwise the filter opens the WHERE. The filter applies
            // only when both bounds are positive; both bounds are exclusive and compared as quoted
            // text.
            if (query.length() > defaultQuery.length()) {
                query.append(" AND " + SCAN_DATE_COLUMN + " > '" + startDate + "' AND " + SCAN_DATE_COLUMN + " < '" + endDate + "'");
            } else {
                query.append(" where " + SCAN_DATE_COLUMN + " > '" + startDate + "' AND " + SCAN_DATE_COLUMN + " < '" + endDate + "'");
            }

        }
        // GROUP BY has to come after the WHERE parts and before ORDER BY, so it is appended once
        // both filters are in place.
        query.append(" GROUP BY " + FIELD_1_COLUMN);

        // Add sorting value
        String sortOrder = Utils.getStringPref(mContext, "sorting", "ascending");
        // Any preference value other than "ascending" gives descending scan_date order.
        if (sortOrder.equals("ascending")) {
            query.append(" ORDER BY " + SCAN_DATE_COLUMN + " ASC");
        } else {
            query.append(" ORDER BY " + SCAN_DATE_COLUMN + " DESC");
        }

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query.toString(), selectionArgs);
        ArrayList<CarDetails> aryCarDetails = new ArrayList<>();
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    CarDetails model = new CarDetails();
                    // select * returns columns in CREATE order, so position n + 2 holds field_n;
                    // for example, field_36 is read at 38. Adding or reordering columns in the
                    // CREATE statements shifts every index in this block.
                    model.itemId = cursor.getInt(0);
                    model.scanDate = cursor.getString(1);
                    model.lastScanDate = cursor.getString(2);
                    model.field1 = cursor.getString(3);
                    model.field2 = cursor.getString(4);
                    model.field3 = cursor.getString(5);
                    model.field4 = cursor.getString(6);
                    model.field5 = cursor.getString(7);
                    model.field6 = cursor.getString(8);
                    model.field7 = cursor.getString(9);
                    model.field8 = cursor.getString(10);
                    model.field9 = cursor.getString(11);
                    model.field10 = cursor.getString(12);
                    model.field11 = cursor.getString(13);
                    model.field12 = cursor.getString(14);
                    model.field13 = cursor.getString(15);
                    model.field14 = cursor.getString(16);
                    model.field15 = cursor.getString(17);
                    model.field16 = cursor.getString(18);
                    model.field17 = cursor.getString(19);
                    model.field18 = cursor.getString(20);
                    model.field19 = cursor.getString(21);
                    model.field20 = cursor.getString(22);
                    model.field21 = cursor.getString(23);
                    model.field22 = cursor.getString(24);
                    model.field23 = cursor.getString(25);
                    model.field24 = cursor.getString(26);
                    model.field25 = cursor.getString(27);
                    model.field26 = cursor.getString(28);
                    model.field27 = cursor.getString(29);
                    model.field28 = cursor.getString(30);
                    model.field29 = cursor.getString(31);
                    model.field30 = cursor.getString(32);
                    model.field31 = cursor.getString(33);
                    model.field32 = cursor.getString(34);
                    model.field33 = cursor.getString(35);
                    model.field34 = cursor.getString(36);
                    model.field35 = cursor.getString(37);
                    model.field36 = cursor.getString(38);
                    model.createdDate = cursor.getString(39);
                    model.image1 = cursor.getString(40);
                    model.image2 = cursor.getString(41);
                    model.image3 = cursor.getString(42);
                    model.image4 = cursor.getString(43);
                    model.image5 = cursor.getString(44);

                    aryCarDetails.add(model);

                }
                while (cursor.moveToNext());

            }
        }
        cursor.close();
        return aryCarDetails;
    }

    /**
     * Returns the row whose field_1 equals vinNumber exactly, from the preference-named table, or
     * null when none matches. Without GROUP BY, all matching rows are read and the last one wins,
     * since each iteration replaces model.
     */
    public CarDetails getCarDetailsByVin(Context mContext, String vinNumber) {
        String query = "select * from " + Utils.getStringPref(mContext, "table_name", TEMPLATE1_TABLE) + " where " + FIELD_1_COLUMN + " = ?;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(vinNumber)});
        CarDetails model = null;
        while (cursor.moveToNext()) {
            model = new CarDetails();
            model.itemId = cursor.getInt(0);
            model.scanDate = cursor.getString(1);
            model.lastScanDate = cursor.getString(2);
            model.field1 = cursor.getString(3);
            model.field2 = cursor.getString(4);
            model.field3 = cursor.getString(5);
            model.field4 = cursor.getString(6);
            model.field5 = cursor.getString(7);
            model.field6 = cursor.getString(8);
            model.field7 = cursor.getString(9);
            model.field8 = cursor.getString(10);
            model.field9 = cursor.getString(11);
            model.field10 = cursor.getString(12);
            model.field11 = cursor.getString(13);
            model.field12 = cursor.getString(14);
            model.field13 = cursor.getString(15);
            model.field14 = cursor.getString(16);
            model.field15 = cursor.getString(17);
            model.field16 = cursor.getString(18);
            model.field17 = cursor.getString(19);
            model.field18 = cursor.getString(20);
            model.field19 = cursor.getString(21);
            model.field20 = cursor.getString(22);
            model.field21 = cursor.getString(23);
            model.field22 = cursor.getString(24);
            model.field23 = cursor.getString(25);
            model.field24 = cursor.getString(26);
            model.field25 = cursor.getString(27);
            model.field26 = cursor.getString(28);
            model.field27 = cursor.getString(29);
            model.field28 = cursor.getString(30);
            model.field29 = cursor.getString(31);
            model.field30 = cursor.getString(32);
            model.field31 = cursor.getString(33);
            model.field32 = cursor.getString(34);
            model.field33 = cursor.getString(35);
            model.field34 = cursor.getString(36);
            model.field35 = cursor.getString(37);
            model.field36 = cursor.getString(38);
            model.createdDate = cursor.getString(39);
            model.image1 = cursor.getString(40);
            model.image2 = cursor.getString(41);
            model.image3 = cursor.getString(42);
            model.image4 = cursor.getString(43);
            model.image5 = cursor.getString(44);
        }
        cursor.close();
        return model;
    }

    /**
     * Counts rows of whatever follows "select * from", so the argument can be a bare table name or
     * a table name with a WHERE clause. getCount steps through the whole result to produce the
     * number.
     */
    public int countRowsByTable(String selectQuery) {
        String query = "select * from " + selectQuery;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts every row of the preference-named table; unlike getRecordCount, repeated field_1
     * values are each counted.
     */
    public int countTemplate1Rows(Context activity) {
        String selectQuery = "select * from " + Utils.getStringPref(activity, "table_name", TEMPLATE1_TABLE);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts rows whose scan_date lies strictly between the two bounds, compared as quoted text as
     * in searchCarDetails, with repeats of field_1 counted separately. Zero or negative bounds are
     * used as given rather than dropping the filter as searchCarDetails does.
     */
    public int countTemplate1ByDateRange(Context context, long StartDate, long endDate) {
        String selectQuery = "select * from " + Utils.getStringPref(context, "table_name", TEMPLATE1_TABLE) + " where " + SCAN_DATE_COLUMN + " > '" + StartDate + "' AND " + SCAN_DATE_COLUMN + " < '" + endDate + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Reads the row with _id rowId from the preference-named table. When no row matches, an empty
     * CarDetails with default fields is returned rather than null; null comes back only when an
     * exception is thrown. The quoted '5' still matches row 5 because the integer affinity of _id
     * converts the text.
     */
    public CarDetails getCarDetailsById(Context mContext, int rowId) {
        try {
            String query = "select * from " + Utils.getStringPref(mContext, "table_name", TEMPLATE1_TABLE) + " where _id = '" + rowId + "'";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            CarDetails model = new CarDetails();
            while (cursor.moveToNext()) {
                model.itemId = cursor.getInt(0);
                model.scanDate = cursor.getString(1);
                model.lastScanDate = cursor.getString(2);
                model.field1 = cursor.getString(3);
                model.field2 = cursor.getString(4);
                model.field3 = cursor.getString(5);
                model.field4 = cursor.getString(6);
                model.field5 = cursor.getString(7);
                model.field6 = cursor.getString(8);
                model.field7 = cursor.getString(9);
                model.field8 = cursor.getString(10);
                model.field9 = cursor.getString(11);
                model.field10 = cursor.getString(12);
                model.field11 = cursor.getString(13);
                model.field12 = cursor.getString(14);
                model.field13 = cursor.getString(15);
                model.field14 = cursor.getString(16);
                model.field15 = cursor.getString(17);
                model.field16 = cursor.getString(18);
                model.field17 = cursor.getString(19);
                model.field18 = cursor.getString(20);
                model.field19 = cursor.getString(21);
                model.field20 = cursor.getString(22);
                model.field21 = cursor.getString(23);
                model.field22 = cursor.getString(24);
                model.field23 = cursor.getString(25);
                model.field24 = cursor.getString(26);
                model.field25 = cursor.getString(27);
                model.field26 = cursor.getString(28);
                model.field27 = cursor.getString(29);
                model.field28 = cursor.getString(30);
                model.field29 = cursor.getString(31);
                model.field30 = cursor.getString(32);
                model.field31 = cursor.getString(33);
                model.field32 = cursor.getString(34);
                model.field33 = cursor.getString(35);
                model.field34 = cursor.getString(36);
                model.field35 = cursor.getString(37);
                model.field36 = cursor.getString(38);
                model.createdDate = cursor.getString(39);
                model.image1 = cursor.getString(40);
                model.image2 = cursor.getString(41);
                model.image3 = cursor.getString(42);
                model.image4 = cursor.getString(43);
                model.image5 = cursor.getString(44);

            }
            cursor.close();
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an open cursor over every row of the preference-named table. The caller owns it and
     * must close it, and it stays usable only while the database remains open.
     */
    public Cursor getTemplate1Cursor(Context mContext) {
        String query = "select * from " + Utils.getStringPref(mContext, "table_name", TEMPLATE1_TABLE);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }


    /**
     * Inserts each CarDetails into Template1 by fixed name, not the preference-named table, inside
     * one transaction. A failure on any entry reports the exception through LogUtils and rolls
     * back the whole batch. Each value is concatenated onto "", so a null field is stored as the
     * text "null" rather than NULL.
     */
    public void insertCarDetailsBatch(Context context, ArrayList<CarDetails> aryCarDetails) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.beginTransaction();

            // The 44 placeholders, four lines of eleven, cover every column but _id, which
            // AUTOINCREMENT supplies. Position n + 2 binds field_n, 39 binds created_date, and 40
            // to 44 bind image_1 to image_5.
            final String INSERT = "INSERT INTO " + TEMPLATE1_TABLE
                    + " (" + SCAN_DATE_COLUMN + ", " + LAST_SCAN_DATE_COLUMN + ", " + FIELD_1_COLUMN + ", "
                    + FIELD_2_COLUMN + ", "
                    + FIELD_3_COLUMN + ", " + FIELD_4_COLUMN + ", " + FIELD_5_COLUMN + ", "
                    + FIELD_6_COLUMN + ", "
                    + FIELD_7_COLUMN + ", " + FIELD_8_COLUMN + ", " + FIELD_9_COLUMN + ", "
                    + FIELD_10_COLUMN + ", "
                    + FIELD_11_COLUMN + ", " + FIELD_12_COLUMN + ", " + FIELD_13_COLUMN + ", "
                    + FIELD_14_COLUMN + ", "
                    + FIELD_15_COLUMN + ", " + FIELD_16_COLUMN + ", " + FIELD_17_COLUMN + ", "
                    + FIELD_18_COLUMN + ", "
                    + FIELD_19_COLUMN + ", " + FIELD_20_COLUMN + ", " + FIELD_21_COLUMN + ", "
                    + FIELD_22_COLUMN + ", "
                    + FIELD_23_COLUMN + ", " + FIELD_24_COLUMN + ", " + FIELD_25_COLUMN + ", "
                    + FIELD_26_COLUMN + ", "
                    + FIELD_27_COLUMN + ", " + FIELD_28_COLUMN + ", " + FIELD_29_COLUMN + ", "
                    + FIELD_30_COLUMN + ", "
                    + FIELD_31_COLUMN + ", " + FIELD_32_COLUMN + ", " + FIELD_33_COLUMN + ", "
                    + FIELD_34_COLUMN + ", "
                    + FIELD_35_COLUMN + ", " + FIELD_36_COLUMN + ", " + CREATED_DATE_COLUMN + ", "
                    + IMAGE_1_COLUMN + ", "
                    + IMAGE_2_COLUMN + ", " + IMAGE_3_COLUMN + ", " + IMAGE_4_COLUMN + ", " + IMAGE_5_COLUMN + ") VALUES ("
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            SQLiteStatement stmt = database.compileStatement(INSERT);
            for (int i = 0; i < aryCarDetails.size(); i++) {
                CarDetails model = aryCarDetails.get(i);
                stmt.clearBindings();

                stmt.bindString(1, "" + model.scanDate);
                stmt.bindString(2, "" + model.lastScanDate);
                stmt.bindString(3, "" + model.field1);
                stmt.bindString(4, "" + model.field2);
                stmt.bindString(5, "" + model.field3);
                stmt.bindString(6, "" + model.field4);
                stmt.bindString(7, "" + model.field5);
                stmt.bindString(8, "" + model.field6);
                stmt.bindString(9, "" + model.field7);
                stmt.bindString(10, "" + model.field8);
                stmt.bindString(11, "" + model.field9);
                stmt.bindString(12, "" + model.field10);
                stmt.bindString(13, "" + model.field11);
                stmt.bindString(14, "" + model.field12);
                stmt.bindString(15, "" + model.field13);
                stmt.bindString(16, "" + model.field14);
                stmt.bindString(17, "" + model.field15);
                stmt.bindString(18, "" + model.field16);
                stmt.bindString(19, "" + model.field17);
                stmt.bindString(20, "" + model.field18);
                stmt.bindString(21, "" + model.field19);
                stmt.bindString(22, "" + model.field20);
                stmt.bindString(23, "" + model.field21);
                stmt.bindString(24, "" + model.field22);
                stmt.bindString(25, "" + model.field23);
                stmt.bindString(26, "" + model.field24);
                stmt.bindString(27, "" + model.field25);
                stmt.bindString(28, "" + model.field26);
                stmt.bindString(29, "" + model.field27);
                stmt.bindString(30, "" + model.field28);
                stmt.bindString(31, "" + model.field29);
                stmt.bindString(32, "" + model.field30);
                stmt.bindString(33, "" + model.field31);
                stmt.bindString(34, "" + model.field32);
                stmt.bindString(35, "" + model.field33);
                stmt.bindString(36, "" + model.field34);
                stmt.bindString(37, "" + model.field35);
                stmt.bindString(38, "" + model.field36);
                stmt.bindString(39, "" + model.createdDate);
                stmt.bindString(40, "" + model.image1);
                stmt.bindString(41, "" + model.image2);
                stmt.bindString(42, "" + model.image3);
                // image_4 is copied from the model as it is; unlike the single-row writers, no
                // separate CRC32 argument replaces it.
                stmt.bindString(43, "" + model.image4);
                stmt.bindString(44, "" + model.image5);
                stmt.executeInsert();
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {

            LogUtils.reportException(context, LOG_TAG, ex);
        } finally {

            database.endTransaction();
        }

    }

    /**
     * Same insert as insertCarDetailsBatch, into Template1 within one transaction, except that
     * index 0 of the list is passed over; a list with zero or one entry inserts nothing.
     */
    public void insertCarDetailsBatchSkipFirst(Context context, ArrayList<CarDetails> aryCarDetails) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.beginTransaction();

            final String INSERT = "INSERT INTO " + TEMPLATE1_TABLE
                    + " (" + SCAN_DATE_COLUMN + ", " + LAST_SCAN_DATE_COLUMN + ", " + FIELD_1_COLUMN + ", "
                    + FIELD_2_COLUMN + ", "
                    + FIELD_3_COLUMN + ", " + FIELD_4_COLUMN + ", " + FIELD_5_COLUMN + ", "
                    + FIELD_6_COLUMN + ", "
                    + FIELD_7_COLUMN + ", " + FIELD_8_COLUMN + ", " + FIELD_9_COLUMN + ", "
                    + FIELD_10_COLUMN + ", "
                    + FIELD_11_COLUMN + ", " + FIELD_12_COLUMN + ", " + FIELD_13_COLUMN + ", "
                    + FIELD_14_COLUMN + ", "
                    + FIELD_15_COLUMN + ", " + FIELD_16_COLUMN + ", " + FIELD_17_COLUMN + ", "
                    + FIELD_18_COLUMN + ", "
                    + FIELD_19_COLUMN + ", " + FIELD_20_COLUMN + ", " + FIELD_21_COLUMN + ", "
                    + FIELD_22_COLUMN + ", "
                    + FIELD_23_COLUMN + ", " + FIELD_24_COLUMN + ", " + FIELD_25_COLUMN + ", "
                    + FIELD_26_COLUMN + ", "
                    + FIELD_27_COLUMN + ", " + FIELD_28_COLUMN + ", " + FIELD_29_COLUMN + ", "
                    + FIELD_30_COLUMN + ", "
                    + FIELD_31_COLUMN + ", " + FIELD_32_COLUMN + ", " + FIELD_33_COLUMN + ", "
                    + FIELD_34_COLUMN + ", "
                    + FIELD_35_COLUMN + ", " + FIELD_36_COLUMN + ", " + CREATED_DATE_COLUMN + ", "
                    + IMAGE_1_COLUMN + ", "
                    + IMAGE_2_COLUMN + ", " + IMAGE_3_COLUMN + ", " + IMAGE_4_COLUMN + ", " + IMAGE_5_COLUMN + ") VALUES ("
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            SQLiteStatement stmt = database.compileStatement(INSERT);
            for (int i = 0; i < aryCarDetails.size(); i++) {
                // The first entry of the list is not stored
                if (i == 0) continue;
                CarDetails model = aryCarDetails.get(i);
                stmt.clearBindings();

                stmt.bindString(1, "" + model.scanDate);
                stmt.bindString(2, "" + model.lastScanDate);
                stmt.bindString(3, "" + model.field1);
                stmt.bindString(4, "" + model.field2);
                stmt.bindString(5, "" + model.field3);
                stmt.bindString(6, "" + model.field4);
                stmt.bindString(7, "" + model.field5);
                stmt.bindString(8, "" + model.field6);
                stmt.bindString(9, "" + model.field7);
                stmt.bindString(10, "" + model.field8);
                stmt.bindString(11, "" + model.field9);
                stmt.bindString(12, "" + model.field10);
                stmt.bindString(13, "" + model.field11);
                stmt.bindString(14, "" + model.field12);
                stmt.bindString(15, "" + model.field13);
                stmt.bindString(16, "" + model.field14);
                stmt.bindString(17, "" + model.field15);
                stmt.bindString(18, "" + model.field16);
                stmt.bindString(19, "" + model.field17);
                stmt.bindString(20, "" + model.field18);
                stmt.bindString(21, "" + model.field19);
                stmt.bindString(22, "" + model.field20);
                stmt.bindString(23, "" + model.field21);
                stmt.bindString(24, "" + model.field22);
                stmt.bindString(25, "" + model.field23);
                stmt.bindString(26, "" + model.field24);
                stmt.bindString(27, "" + model.field25);
                stmt.bindString(28, "" + model.field26);
                stmt.bindString(29, "" + model.field27);
                stmt.bindString(30, "" + model.field28);
                stmt.bindString(31, "" + model.field29);
                stmt.bindString(32, "" + model.field30);
                stmt.bindString(33, "" + model.field31);
                stmt.bindString(34, "" + model.field32);
                stmt.bindString(35, "" + model.field33);
                stmt.bindString(36, "" + model.field34);
                stmt.bindString(37, "" + model.field35);
                stmt.bindString(38, "" + model.field36);
                stmt.bindString(39, "" + model.createdDate);
                stmt.bindString(40, "" + model.image1);
                stmt.bindString(41, "" + model.image2);
                stmt.bindString(42, "" + model.image3);
                stmt.bindString(43, "" + model.image4);
                stmt.bindString(44, "" + model.image5);
                stmt.executeInsert();
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {

            LogUtils.reportException(context, LOG_TAG, ex);
        } finally {

            database.endTransaction();
        }
    }

    /**
     * Empties only the table the "table_name" preference names, while deleteAllTemplateRows clears
     * all four.
     */
    public void deleteTemplate1Rows(Context context) {
        SQLiteDatabase mDb = this.getWritableDatabase();
        mDb.execSQL("delete from " + Utils.getStringPref(context, "table_name", TEMPLATE1_TABLE));
    }

    /**
     * Checks sqlite_master for a table named config. The query only reads, though
     * getWritableDatabase may still create the database file and run onCreate on first use.
     */
    public boolean hasConfigTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT name FROM sqlite_master WHERE type='table' AND name='" + CONFIG_TABLE + "'";
        Cursor mCursor = db.rawQuery(query, null);
        if (mCursor.getCount() > 0) {
            mCursor.close();
            return true;
        }
        mCursor.close();
        return false;
    }

    /**
     * Returns true when the config table already exists or has just been created, and false after
     * logging the message of any SQLException. Because of the earlier sqlite_master check, CREATE
     * TABLE IF NOT EXISTS runs only when the table was absent.
     */
    public boolean createConfigTableIfMissing() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "SELECT name FROM sqlite_master WHERE type='table' AND name='" + CONFIG_TABLE + "'";
            Cursor mCursor = db.rawQuery(query, null);
            if (mCursor.getCount() > 0) {
                mCursor.close();
                return true;
            }
            mCursor.close();
            // This column list matches CREATE_CONFIG_SQL; a change to one has to be made to the
            // other as well.
            String CREATE_TABLE_CONFIG = "CREATE TABLE IF NOT EXISTS " + CONFIG_TABLE
                    + "(" + CATEGORY_COLUMN + " TEXT,"
                    + ITEM_TITLE_COLUMN + " TEXT,"
                    + NAME_COLUMN + " TEXT,"
                    + OFF_SET_COLUMN + " TEXT,"
                    + SIZE_COLUMN + " TEXT,"
                    + DEFAULT_VALUE_COLUMN + " TEXT,"
                    + MIN_VALUE_COLUMN + " TEXT,"
                    + MAX_VALUE_COLUMN + " TEXT,"
                    + FIELD_1_COLUMN + " TEXT,"
                    + FIELD_2_COLUMN + " TEXT)";
            db.execSQL(CREATE_TABLE_CONFIG);
            return true;
        } catch (SQLException se) {
            LogUtils.logDebug("8585 Exception:", se.getMessage());
            return false;
        }
    }

    /**
     * Returns a new list holding a single empty string.
     */
    private ArrayList<String> createBrandList() {
        ArrayList<String> aryBrand = new ArrayList<>();
        aryBrand.add("");
        return aryBrand;
    }
}
