/*
 * Holds the SQL text and column-name constants for an Android SQLite database. Each nested table
 * class pairs a TABLE_NAME with a static getCreateString() that joins names from its own Columns
 * class and the shared type suffixes into one CREATE TABLE statement. The strings are only built
 * here, so a table exists only after something runs its statement. Queries and ContentValues keys
 * must use the same Columns strings to match the created schema. Every table starts with
 * BaseColumns._ID declared INTEGER PRIMARY KEY, which SQLite treats as the rowid, so a row
 * inserted without an _id gets one assigned.
 */
package com.prisarix.mdlmobile.data;

import android.content.ContentValues;
import android.provider.BaseColumns;

/**
 * All members are static, so callers reach the table classes as DBSchema.Appointment,
 * DBSchema.Location and so on without any instance.
 */
public final class DBSchema {

    /**
     * Each type suffix starts with a space so that appending it straight to a column name gives a
     * valid definition, e.g. "VIN" + TYPE_TEXT becomes "VIN text" and "Year"+ TYPE_TEXT becomes
     * "Year text" even with no space in the source.
     */
    static final String TYPE_TEXT = " text";

    /**
     * Columns declared integer get INTEGER affinity; text that looks like a whole number is stored
     * as a number when written to them.
     */
    static final String TYPE_INT = " integer";

    static final String TYPE_BLOB = " blob";

    /**
     * Columns declared real get REAL affinity, so whole numbers written to them, such as epoch
     * times, are read back as floating point values.
     */
    static final String TYPE_REAL = " real";

    /**
     * Placed between column definitions only; the last column of every create string is followed
     * by ")" instead, so a column added at the end needs a COMMA_SEP after the previous last one.
     */
    static final String COMMA_SEP = ",";

    static final String PRIMARY_KEY = " PRIMARY KEY ";

    /**
     * Base of every table class. Its methods are static, so subclasses hide rather than override
     * them: Location.getCreateString() runs Location's own version, while a call through
     * BaseTable, or through an expression typed as BaseTable, is bound at compile time and gets
     * this class's result.
     */
    static public class BaseTable {
        /**
         * Returns the empty string; reached only when the call resolves to BaseTable itself, since
         * each subclass declares its own getCreateString().
         */
        static public String getCreateString() {
            return "";
        }
        /**
         * None of the table classes declares this method, so Appointment.getEmptyContentValues()
         * and every other subclass call resolve here and return null; callers must build their own
         * ContentValues.
         */
        static public ContentValues getEmptyContentValues() {
            return null;
        }
    }

    /**
     * Appointment is the only table class that also implements BaseColumns itself, so
     * Appointment._ID works directly as well as Appointment.Columns._ID.
     */
    public static class Appointment extends BaseTable implements BaseColumns {
        /**
         * Package-private, so only classes in com.prisarix.mdlmobile.data can name this table
         * through the constant.
         */
        static final String TABLE_NAME = "appointment";

        public static String getCreateString() {
            // Builds "CREATE TABLE appointment (_id INTEGER PRIMARY KEY,EventId
            // text,CustomerFullName text,...,HatNumber text)" with 21 columns counting _id. Table
            // column order follows this concatenation, not the order of the constants below, so
            // CustomerNotes comes after WarrantyExpiration; reading a SELECT * cursor by index
            // must follow this order.
            return
                    "CREATE TABLE " + TABLE_NAME +
                            " (" +
                            Columns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                            Columns.EVENT_ID + TYPE_TEXT + COMMA_SEP +
                            Columns.CUSTOMER_FULL_NAME + TYPE_TEXT + COMMA_SEP +
                            Columns.VIN + TYPE_TEXT + COMMA_SEP +
                            Columns.MAKE + TYPE_TEXT + COMMA_SEP +
                            Columns.MODEL + TYPE_TEXT + COMMA_SEP +
                            Columns.UTC_APPOINTMENT + TYPE_REAL + COMMA_SEP +
                            Columns.UTC_ARRIVAL + TYPE_REAL + COMMA_SEP +
                            Columns.SALES_ADVISOR + TYPE_TEXT + COMMA_SEP +
                            Columns.SERVICE_ADVISOR + TYPE_TEXT + COMMA_SEP +
                            Columns.CUSTOMER_NUMBER + TYPE_TEXT + COMMA_SEP +
                            Columns.LAST_RO_NUMBER + TYPE_TEXT + COMMA_SEP +
                            Columns.UTC_LAST_SERVICE_DATE + TYPE_REAL + COMMA_SEP +
                            Columns.LAST_SERVICE_MILES + TYPE_TEXT + COMMA_SEP +
                            Columns.UTC_PURCHASE_DATE + TYPE_REAL + COMMA_SEP +
                            Columns.RFTAG_ID + TYPE_TEXT + COMMA_SEP +
                            Columns.DEAL_INFO + TYPE_TEXT + COMMA_SEP +
                            Columns.WARRANTY_EXPIRATION + TYPE_INT + COMMA_SEP +
                            Columns.CUSTOMER_NOTES + TYPE_TEXT + COMMA_SEP +
                            Columns.UTC_LAST_CARWASH + TYPE_REAL + COMMA_SEP +
                            Columns.HAT_NUMBER + TYPE_TEXT +
                            ")";
        }

        /**
         * Column names for the appointment table; _ID ("_id") comes from BaseColumns. Changing a
         * string here only affects databases created afterwards, because an existing table keeps
         * the names it was created with.
         */
        static final class Columns implements BaseColumns {
            static final String EVENT_ID = "EventId";
            static final String CUSTOMER_FULL_NAME = "CustomerFullName";
            static final String VIN = "VIN";
            static final String MAKE = "Make";
            static final String MODEL = "Model";
            static final String CUSTOMER_NOTES =  "CustomerNotes";
            /**
             * Declared real, like the other UTC columns of this table, so the stored times come
             * back as floating point values.
             */
            static final String UTC_APPOINTMENT = "UTCAppointment";
            static final String UTC_ARRIVAL = "UTCArrival";
            static final String SALES_ADVISOR = "SalesAdvisor";
            static final String SERVICE_ADVISOR = "ServiceAdvisor";
            static final String CUSTOMER_NUMBER = "CustomerNumber";
            static final String LAST_RO_NUMBER = "LastRoNumber";
            static final String UTC_LAST_SERVICE_DATE = "UTCLastServiceDate";
            /**
             * Declared text, so comparisons and ORDER BY on this column are lexical: "9000" sorts
             * after "10000".
             */
            static final String LAST_SERVICE_MILES = "LastServiceMiles";
            static final String UTC_PURCHASE_DATE = "UTCPurchaseDate";
            static final String RFTAG_ID = "RfTagId";
            static final String DEAL_INFO = "DealInfo";
            /**
             * Declared integer, unlike the real UTC columns around it.
             */
            static final String WARRANTY_EXPIRATION = "WarrantyExpiration";
            static final String UTC_LAST_CARWASH = "UTCLastCarWash";
            /**
             * Last column in the create string, which is why its definition has no trailing
             * separator.
             */
            static final String HAT_NUMBER = "HatNumber";
        }
    }

    /**
     * Uses the appointment column set minus WarrantyExpiration and CustomerNotes, plus
     * UTCLastROOpen placed before UTCLastCarWash.
     */
    public static class CarWash extends BaseTable {
        static final String TABLE_NAME = "carwash";

        public static String getCreateString() {
            // Builds a 20-column statement for table "carwash", _id included, ending with
            // HatNumber text.
            return
                    "CREATE TABLE " + TABLE_NAME +
                            " (" +
                            Columns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                            Columns.EVENT_ID + TYPE_TEXT + COMMA_SEP +
                            Columns.CUSTOMER_FULL_NAME + TYPE_TEXT + COMMA_SEP +
                            Columns.VIN + TYPE_TEXT + COMMA_SEP +
                            Columns.MAKE + TYPE_TEXT + COMMA_SEP +
                            Columns.MODEL + TYPE_TEXT + COMMA_SEP +
                            Columns.UTC_APPOINTMENT + TYPE_REAL + COMMA_SEP +
                            Columns.UTC_ARRIVAL + TYPE_REAL + COMMA_SEP +
                            Columns.SALES_ADVISOR + TYPE_TEXT + COMMA_SEP +
                            Columns.SERVICE_ADVISOR + TYPE_TEXT + COMMA_SEP +
                            Columns.CUSTOMER_NUMBER + TYPE_TEXT + COMMA_SEP +
                            Columns.LAST_RO_NUMBER + TYPE_TEXT + COMMA_SEP +
                            Columns.UTC_LAST_SERVICE_DATE + TYPE_REAL + COMMA_SEP +
                            Columns.LAST_SERVICE_MILES + TYPE_TEXT + COMMA_SEP +
                            Columns.UTC_PURCHASE_DATE + TYPE_REAL + COMMA_SEP +
                            Columns.RFTAG_ID + TYPE_TEXT + COMMA_SEP +
                            Columns.DEAL_INFO + TYPE_TEXT + COMMA_SEP +
                            Columns.UTC_LAST_RO_OPEN + TYPE_REAL + COMMA_SEP +
                            Columns.UTC_LAST_CARWASH + TYPE_REAL + COMMA_SEP +
                            Columns.HAT_NUMBER + TYPE_TEXT +
                            ")";

        }

        /**
         * A separate copy of the shared names rather than a reference to Appointment.Columns, so
         * renaming a string in one class leaves the other table unchanged.
         */
        static final class Columns implements BaseColumns {
            static final String EVENT_ID = "EventId";
            static final String CUSTOMER_FULL_NAME = "CustomerFullName";
            static final String VIN = "VIN";
            static final String MAKE = "Make";
            static final String MODEL = "Model";
            static final String UTC_APPOINTMENT = "UTCAppointment";
            static final String UTC_ARRIVAL = "UTCArrival";
            static final String SALES_ADVISOR = "SalesAdvisor";
            static final String SERVICE_ADVISOR = "ServiceAdvisor";
            static final String CUSTOMER_NUMBER = "CustomerNumber";
            static final String LAST_RO_NUMBER = "LastRoNumber";
            static final String UTC_LAST_SERVICE_DATE = "UTCLastServiceDate";
            static final String LAST_SERVICE_MILES = "LastServiceMiles";
            static final String UTC_PURCHASE_DATE = "UTCPurchaseDate";
            static final String RFTAG_ID = "RfTagId";
            static final String DEAL_INFO = "DealInfo";
            /**
             * The column this table has that appointment lacks; declared real like the other UTC
             * times here.
             */
            static final String UTC_LAST_RO_OPEN = "UTCLastROOpen";
            static final String UTC_LAST_CARWASH = "UTCLastCarWash";
            static final String HAT_NUMBER = "HatNumber";
        }
    }

    public static class Location extends BaseTable {
        static final String TABLE_NAME = "location";

        public static String getCreateString() {
            // Builds "CREATE TABLE location (_id INTEGER PRIMARY KEY,LocationOid text,LocationName
            // text,DealerCode integer,selected integer)".
            return
                    "CREATE TABLE " + TABLE_NAME +
                            " (" +
                            Columns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                            Columns.LOCATION_OID + TYPE_TEXT + COMMA_SEP +
                            Columns.LOCATION_NAME + TYPE_TEXT + COMMA_SEP +
                            Columns.DEALER_CODE + TYPE_INT + COMMA_SEP +
                            Columns.SELECTED + TYPE_INT +
                            ")";
        }

        static final class Columns implements BaseColumns {
            /**
             * Same string as AssignTag.Columns.LOCATION_ID, so tagassignment rows carry a value
             * from this column under the same name.
             */
            static final String LOCATION_OID = "LocationOid";
            static final String LOCATION_NAME = "LocationName";
            /**
             * Declared integer here while dealer.DealerCode is declared text, so the same code may
             * be stored as a number in one table and as a string in the other.
             */
            static final String DEALER_CODE = "DealerCode";
            /**
             * SQLite has no boolean type; whatever flag is written here is stored in an integer
             * column, and SQLite matches column names case-insensitively, so "Selected" would
             * address it too.
             */
            static final String SELECTED = "selected";
        }
    }

    public static class Dealer extends BaseTable {
        static final String TABLE_NAME = "dealer";

        public static String getCreateString() {
            // Builds "CREATE TABLE dealer (_id INTEGER PRIMARY KEY,DealerName text,DealerCode
            // text) "; the trailing space after ")" has no effect on SQLite.
            return
                    "CREATE TABLE " + TABLE_NAME +
                            " (" +
                            Columns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                            Columns.DEALER_NAME + TYPE_TEXT + COMMA_SEP +
                            Columns .DEALER_CODE + TYPE_TEXT +
                            ") ";
        }

        /**
         * Public class with public constants, so code outside this package can use these column
         * names even though TABLE_NAME stays package-private.
         */
        public static final class Columns implements BaseColumns {
            public static final String DEALER_NAME  = "DealerName";
            public static final String DEALER_CODE = "DealerCode";
        }
    }

    public static class UntaggedRo extends BaseTable {
        static final String TABLE_NAME = "untaggedro";

        public static String getCreateString() {
            // Builds a 16-column statement for table "untaggedro", _id included; Year is stored as
            // text and LastRoDateTime as integer.
            return
                    "CREATE TABLE " + TABLE_NAME +
                            " (" +
                            Columns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                            Columns.VIN + TYPE_TEXT + COMMA_SEP +
                            Columns.RFID_TAG_ID + TYPE_TEXT + COMMA_SEP +
                            Columns.MAKE + TYPE_TEXT + COMMA_SEP +
                            Columns.MODEL + TYPE_TEXT + COMMA_SEP +
                            Columns.COLOR + TYPE_TEXT + COMMA_SEP +
                            Columns.YEAR+ TYPE_TEXT + COMMA_SEP +
                            Columns.STOCK_NUMBER + TYPE_TEXT + COMMA_SEP +
                            Columns.CUSTOMER_LAST_NAME+ TYPE_TEXT + COMMA_SEP +
                            Columns.CUSTOMER_FIRST_NAME + TYPE_TEXT + COMMA_SEP +
                            Columns.CUSTOMER_FULL_NAME  + TYPE_TEXT + COMMA_SEP +
                            Columns.CUSTOMER_NUMBER  + TYPE_TEXT + COMMA_SEP +
                            Columns.LAST_RO_NUMBER  + TYPE_TEXT + COMMA_SEP +
                            Columns.SERVICE_ADVISOR  + TYPE_TEXT + COMMA_SEP +
                            Columns.LAST_RO_DATETIME  + TYPE_INT + COMMA_SEP +
                            Columns.HAT_NUMBER + TYPE_TEXT +
                            ")";
        }

        /**
         * The class is public but its constants are package-private, so code outside this package
         * can name the type yet cannot read these strings.
         */
        public static final class Columns implements BaseColumns {
            static final String ID = "Id";
            static final String VIN = "Vin";
            static final String RFID_TAG_ID = "RfidTagId";
            static final String MAKE = "Make";
            static final String MODEL = "Model";
            static final String COLOR = "Color";
            static final String YEAR = "Year";
            static final String STOCK_NUMBER = "StockNumber";
            static final String CUSTOMER_LAST_NAME = "CustomerLastName";
            static final String CUSTOMER_FIRST_NAME = "CustomerFirstName";
            static final String CUSTOMER_FULL_NAME = "CustomerFullName";
            static final String CUSTOMER_NUMBER = "CustomerNumber";
            static final String LAST_RO_NUMBER = "LastRoNumber";
            static final String SERVICE_ADVISOR = "ServiceAdvisor";
            /**
             * Declared integer, so this time value is stored as a whole number, not as the real
             * used by appointment's UTC columns.
             */
            static final String LAST_RO_DATETIME = "LastRoDateTime";
            static final String HAT_NUMBER = "HatNumber";
        }
    }

    public static class AssignTag extends BaseTable {
        static final String TABLE_NAME = "tagassignment";

        /**
         * Values defined for the status column; as boxed Integer objects they can be passed
         * straight to ContentValues.put(String, Integer).
         */
        static final Integer STATUS_QUEUED = 1;
        static final Integer STATUS_ARCHIVED = 2;

        public static String getCreateString() {
            // Builds "CREATE TABLE tagassignment (_id INTEGER PRIMARY KEY,ScanDateTimeUtc
            // integer,RfidTag text,Vin text,TagType text,LocationOid text,status integer)".
            return
                    "CREATE TABLE " + TABLE_NAME +
                            " (" +
                            Columns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                            Columns.SCAN_DATE_TIME + TYPE_INT + COMMA_SEP +
                            Columns.TAG_ID + TYPE_TEXT + COMMA_SEP +
                            Columns.VIN_NUMBER + TYPE_TEXT + COMMA_SEP +
                            Columns.TAG_TYPE + TYPE_TEXT + COMMA_SEP +
                            Columns.LOCATION_ID + TYPE_TEXT + COMMA_SEP +
                            Columns.STATUS + TYPE_INT +
                            ")";
        }

        /**
         * Constant names differ from the stored strings here, e.g. TAG_ID is the column "RfidTag"
         * and VIN_NUMBER is "Vin"; raw SQL must use the strings, not the constant names.
         */
        static final class Columns implements BaseColumns {
            static final String SCAN_DATE_TIME = "ScanDateTimeUtc";
            static final String TAG_ID = "RfidTag";
            static final String VIN_NUMBER = "Vin";
            static final String TAG_TYPE = "TagType";
            static final String LOCATION_ID = "LocationOid";
            /**
             * Holds the STATUS_QUEUED (1) and STATUS_ARCHIVED (2) numbers defined above.
             */
            static final String STATUS = "status";
        }
    }

    public static class Notification extends BaseTable {
        static final String TABLE_NAME = "unacknowledgednotification";

        public static String getCreateString() {
            // Builds a 9-column statement for table "unacknowledgednotification", with the
            // acknowledgement time as real and the sent flag as integer.
            return
                    "CREATE TABLE " + TABLE_NAME +
                            " (" +
                            Columns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                            Columns.NOTIFICATION_TYPE + TYPE_INT + COMMA_SEP +
                            Columns.NOTIFICATION_TYPE_TEXT + TYPE_TEXT + COMMA_SEP +
                            Columns.NOTIFICATION_ID + TYPE_TEXT + COMMA_SEP +
                            Columns.ACKNOWLEDGED_DATETIME + TYPE_REAL + COMMA_SEP +
                            Columns.SENT + TYPE_INT + COMMA_SEP +
                            Columns.EVENT_ID + TYPE_TEXT + COMMA_SEP +
                            Columns.TITLE + TYPE_TEXT + COMMA_SEP +
                            Columns.BODY + TYPE_TEXT +
                            ")";
        }

        static final class Columns implements BaseColumns {
            /**
             * The type is kept twice, as an integer here and as text in NotificationTypeText;
             * nothing in the schema keeps the two in step.
             */
            static final String NOTIFICATION_TYPE = "NotificationType";
            static final String NOTIFICATION_TYPE_TEXT = "NotificationTypeText";
            static final String NOTIFICATION_ID = "NotificationId";
            static final String ACKNOWLEDGED_DATETIME = "AcknowledgedDateTimeUtc";
            /**
             * Integer column named "sentToApi"; the constant name SENT is not the column name.
             */
            static final String SENT = "sentToApi";
            static final String EVENT_ID = "EventId";
            static final String TITLE = "Title";
            static final String BODY = "Body";
        }
    }

    public static class Loaner extends BaseTable {
        static final String TABLE_NAME = "loaner";

        public static String getCreateString() {
            // Builds a 22-column statement for table "loaner", _id included. Unlike appointment
            // and carwash, HatNumber is not last here: the four loaner time columns and UnitNumber
            // follow it.
            return
                    "CREATE TABLE " + TABLE_NAME +
                            " (" +
                            Columns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                            Columns.EVENT_ID + TYPE_TEXT + COMMA_SEP +
                            Columns.CUSTOMER_FULL_NAME + TYPE_TEXT + COMMA_SEP +
                            Columns.VIN + TYPE_TEXT + COMMA_SEP +
                            Columns.MAKE + TYPE_TEXT + COMMA_SEP +
                            Columns.MODEL + TYPE_TEXT + COMMA_SEP +
                            Columns.UTC_APPOINTMENT + TYPE_REAL + COMMA_SEP +
                            Columns.SALES_ADVISOR + TYPE_TEXT + COMMA_SEP +
                            Columns.SERVICE_ADVISOR + TYPE_TEXT + COMMA_SEP +
                            Columns.CUSTOMER_NUMBER + TYPE_TEXT + COMMA_SEP +
                            Columns.LAST_RO_NUMBER + TYPE_TEXT + COMMA_SEP +
                            Columns.UTC_LAST_SERVICE + TYPE_REAL + COMMA_SEP +
                            Columns.LAST_SERVICE_MILES + TYPE_TEXT + COMMA_SEP +
                            Columns.UTC_PURCHASE_DATE + TYPE_REAL + COMMA_SEP +
                            Columns.RFID_TAGID + TYPE_TEXT + COMMA_SEP +
                            Columns.DEAL_INFO + TYPE_TEXT + COMMA_SEP +
                            Columns.HAT_NUMBER + TYPE_TEXT + COMMA_SEP +
                            Columns.UTC_LOANER_LAST_CHECKEDOUT + TYPE_REAL + COMMA_SEP +
                            Columns.UTC_LOANER_RETURNED + TYPE_REAL + COMMA_SEP +
                            Columns.UTC_LOANER_CONTRACT_CLOSED + TYPE_REAL + COMMA_SEP +
                            Columns.UTC_GUEST_RETURNED_TOLANE + TYPE_REAL + COMMA_SEP +
                            Columns.UNIT_NUMBER + TYPE_TEXT +
                            ")";
        }

        static final class Columns implements BaseColumns {
            static final String EVENT_ID = "EventId";
            static final String CUSTOMER_FULL_NAME = "CustomerFullName";
            static final String VIN = "VIN";
            static final String MAKE = "Make";
            static final String MODEL = "Model";
            static final String UTC_APPOINTMENT = "UTCAppointment";
            static final String SALES_ADVISOR = "SalesAdvisor";
            static final String SERVICE_ADVISOR = "ServiceAdvisor";
            static final String CUSTOMER_NUMBER = "CustomerNumber";
            static final String LAST_RO_NUMBER = "LastRoNumber";
            /**
             * The string is "UTCLastService", not the "UTCLastServiceDate" used by appointment and
             * carwash, so a query shared across these tables cannot use one name for the
             * last-service time.
             */
            static final String UTC_LAST_SERVICE = "UTCLastService";
            static final String LAST_SERVICE_MILES = "LastServiceMiles";
            static final String UTC_PURCHASE_DATE = "UTCPurchaseDate";
            /**
             * Constant named RFID_TAGID but the column string is "RfTagId", the same string as
             * RFTAG_ID in appointment and carwash.
             */
            static final String RFID_TAGID = "RfTagId";
            static final String DEAL_INFO = "DealInfo";
            static final String HAT_NUMBER = "HatNumber";
            static final String UTC_LOANER_LAST_CHECKEDOUT = "UTCLoanerLastCheckedOut";
            static final String UTC_LOANER_RETURNED = "UTCLoanerReturned";
            static final String UTC_LOANER_CONTRACT_CLOSED = "UTCLoanerContractClosed";
            static final String UTC_GUEST_RETURNED_TOLANE = "UTCGuestReturnedToLane";
            static final String UNIT_NUMBER = "UnitNumber";
        }
    }

    public static class UserPreference extends BaseTable {
        static final String TABLE_NAME = "userpreference";

        public static String getCreateString() {
            // The key is written as lowercase " integer PRIMARY KEY "; SQLite type names are
            // case-insensitive, so _id still aliases the rowid as in the other tables.
            return
                    "CREATE TABLE " + TABLE_NAME +
                            " (" +
                            Columns._ID + " integer PRIMARY KEY " + COMMA_SEP +
                            Columns.LABEL + TYPE_TEXT + COMMA_SEP +
                            Columns.CONFIG_ID + TYPE_INT + COMMA_SEP +
                            Columns.PARENT_ID + TYPE_INT + COMMA_SEP +
                            Columns.VALUE + TYPE_INT + COMMA_SEP +
                            Columns.ISMETHOD + TYPE_INT + COMMA_SEP +
                            Columns.SORT + TYPE_INT +
                            ")";
        }

        /**
         * Apart from Label, every column of this table is declared integer.
         */
        static final class Columns implements BaseColumns {
            static final String LABEL = "Label";
            static final String CONFIG_ID = "ConfigId";
            static final String PARENT_ID = "ParentId";
            static final String VALUE = "Value";
            static final String ISMETHOD = "IsMethod";
            static final String SORT= "Sort";
        }
    }

    public static class HomePageStatus extends BaseTable {
        static final String TABLE_NAME = "homepagestatus";

        public static String getCreateString() {
            // Builds a 9-column statement for table "homepagestatus": seven integer columns after
            // _id plus LastRepairOrderNumber as text.
            return
                    "CREATE TABLE " + TABLE_NAME +
                            " (" +
                            Columns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                            Columns.UNTAGGED_RETAIL_UNITS + TYPE_INT + COMMA_SEP +
                            Columns.CURRENT_OPENROS_UNTAGGED + TYPE_INT + COMMA_SEP +
                            Columns.UTC_LAST_REPAIR_ORDER_RECEIVED + TYPE_INT + COMMA_SEP +
                            Columns.LAST_REPAIR_ORDER_NUMBER + TYPE_TEXT + COMMA_SEP +
                            Columns.APPOINTMENTS_ARRIVALS + TYPE_INT + COMMA_SEP +
                            Columns.CAR_WASHES + TYPE_INT + COMMA_SEP +
                            Columns.LOANERS + TYPE_INT + COMMA_SEP +
                            Columns.ZONAL_MOVEMENTS + TYPE_INT +
                            ") ";
        }

        static final class Columns implements BaseColumns {
            static final String UNTAGGED_RETAIL_UNITS ="UntaggedRetailUnits";
            /**
             * The stored column name is the string value, spelled exactly as written here, so raw
             * SQL must copy these strings rather than rebuild them from the constant names.
             */
            static final String CURRENT_OPENROS_UNTAGGED = "CurrenOpenRosUntagged";
            static final String UTC_LAST_REPAIR_ORDER_RECEIVED = "UTCLastRepairOrderRecieved";
            static final String LAST_REPAIR_ORDER_NUMBER = "LastRepairOrderNumber";
            static final String APPOINTMENTS_ARRIVALS = "AppointmentsAndArrivals";
            static final String CAR_WASHES = "CarWashes";
            static final String LOANERS = "Loaners";
            static final String ZONAL_MOVEMENTS = "ZonalMovements";
        }
    }

    public static class ZonalMovement extends BaseTable {
        static final String TABLE_NAME = "zonalmovement";

        public static String getCreateString() {
            // Builds a 21-column statement for table "zonalmovement"; the UTC and service-date
            // columns here are declared integer, not real, so their values come back as whole
            // numbers.
            return
                    "CREATE TABLE " + TABLE_NAME +
                            " (" +
                            Columns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                            Columns.ID + TYPE_TEXT +COMMA_SEP +
                            Columns.CUSTOMER_FULL_NAME + TYPE_TEXT +COMMA_SEP +
                            Columns.VIN + TYPE_TEXT +COMMA_SEP +
                            Columns.MAKE + TYPE_TEXT +COMMA_SEP +
                            Columns.MODEL + TYPE_TEXT +COMMA_SEP +
                            Columns.UTC_APPOINTMENT + TYPE_INT +COMMA_SEP +
                            Columns.SALES_ADVISOR + TYPE_TEXT + COMMA_SEP +
                            Columns.SERVICE_ADVISOR + TYPE_TEXT +COMMA_SEP +
                            Columns.CUSTOMER_NUMBER + TYPE_TEXT +COMMA_SEP +
                            Columns.LAST_RO_NUMBER + TYPE_TEXT +COMMA_SEP +
                            Columns.LAST_SERVICE_DATE + TYPE_INT +COMMA_SEP +
                            Columns.LAST_SERVICE_MILES + TYPE_TEXT +COMMA_SEP +
                            Columns.UTC_PURCHASE_DATE + TYPE_INT +COMMA_SEP +
                            Columns.RFTAG_ID + TYPE_TEXT +COMMA_SEP +
                            Columns.DEAL_INFO + TYPE_TEXT + COMMA_SEP +
                            Columns.HAT_NUMBER + TYPE_TEXT +COMMA_SEP +
                            Columns.LAST_ZONAL_NAME + TYPE_TEXT +COMMA_SEP +
                            Columns.UTC_LAST_ZONE_READ + TYPE_TEXT +COMMA_SEP +
                            Columns.UTC_LAST_RO_OPEN + TYPE_INT +
                            ")";
        }

        static final class Columns implements BaseColumns {
            /**
             * Text column "Id" kept next to the integer _id key, so a row has both a local numeric
             * key and this string identifier.
             */
            static final String ID = "Id";
            static final String CUSTOMER_FULL_NAME = "CustomerFullName";
            static final String VIN = "VIN";
            static final String MAKE = "Make";
            static final String MODEL = "Model";
            static final String UTC_APPOINTMENT = "UTCAppointment";
            static final String SALES_ADVISOR = "SalesAdvisor";
            static final String SERVICE_ADVISOR = "ServiceAdvisor";
            static final String CUSTOMER_NUMBER = "CustomerNumber";
            static final String LAST_RO_NUMBER = "LastRoNumber";
            static final String LAST_SERVICE_DATE = "LastServiceDate";
            static final String LAST_SERVICE_MILES = "LastServiceMiles";
            /**
             * Each table's constants must be used for its own columns; the purchase-date string
             * here is not identical to the one in Appointment, CarWash and Loaner.
             */
            static final String UTC_PURCHASE_DATE = "UTCPurchaeDate";
            static final String RFTAG_ID = "RfTagId";
            static final String DEAL_INFO = "DealInfo";
            static final String HAT_NUMBER = "HatNumber";
            static final String LAST_ZONAL_NAME = "LastZonalName";
            /**
             * Declared text, unlike the integer UTC columns beside it, so values keep the string
             * form they were written in and sort lexically.
             */
            static final String UTC_LAST_ZONE_READ = "URCLastZonalRead";
            static final String UTC_LAST_RO_OPEN = "UTCLastROOpen";
        }
    }
}
