/*
 * Seeds the TB_PHONE_PARAMETER table with fixed rows of per-device settings, each naming a model
 * string and an OS string and carrying fourteen further setting columns. Four static methods split
 * the rows into groups, and each one takes an open, writable SQLiteDatabase and issues one INSERT
 * per row through execSQL. The methods share no fields or state, so they can run in any order, but
 * the table must already exist with all sixteen named columns first. Nothing here checks for rows
 * already present, so every extra call inserts its whole group again.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * The class has only static methods and no fields, so there is nothing to construct and callers
 * pass the database handle on each call. A failing statement surfaces as an SQLException from
 * execSQL. No transaction is opened here, so rows inserted before the failure stay unless the
 * caller wraps the call in its own transaction.
 */
public class PhoneParameterSeeder {
    // Seeds the default per-model audio parameters into TB_PHONE_PARAMETER.
    public static void insertPhoneParameters(SQLiteDatabase sqLiteDatabase){
        // Reading this row by position gives OSname '2.3.5', headlength '300', isSoundeffect '0',
        // inSampleF and outSampleF '44100', sendspeed '4' and pausestype '1'. It goes on with
        // lastreading '0', the three old columns '44100', '44100' and '1', streamVolume '85', and
        // decodeprm, playtime and streamVolumeflags '0'. The tab characters between values sit
        // outside the quotes, so SQLite reads them as whitespace and none reach the stored text.
        sqLiteDatabase.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU MEIZU MX',\t'2.3.5',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");
        // Numbers are written as quoted string literals. SQLite applies the declared column
        // affinity, so an INTEGER or NUMERIC column stores '100' as the integer 100, while a TEXT
        // or untyped column keeps the string. Kept as text, values compare character by character,
        // so '8000' sorts after '44100' because '8' follows '4'. This row has the smallest
        // headlength in the file, 100.
        sqLiteDatabase.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU M032',\t\t\t'2.3',\t\t'100',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t\t'44100',\t\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");
        sqLiteDatabase.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU M040',\t'4.1.1',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");
        // Here the current inSampleF, outSampleF and sendspeed are '8000', '8000' and '1', while
        // oldInSampleF, oldOutSampleF and oldSendspeed are '44100', '44100' and '1'. The old
        // columns are therefore stored as their own values rather than copies of the current ones,
        // and neither set can be rebuilt from the other.
        sqLiteDatabase.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU MX4',\t'4.4.2',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        sqLiteDatabase.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU M355',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        // This row has headlength '800', the largest in the file, and turns isSoundeffect on with
        // '1'. Its old rate columns match the current ones at 8000, unlike the row two above,
        // which is at 8000 now but 44100 in its old columns.
        sqLiteDatabase.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU MX4 PRO',\t'4.3.1',\t'800',\t\t'1',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        sqLiteDatabase.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU M1',\t'4.4.4',\t'300',\t\t'1',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        // Across the whole file, every row with inSampleF 8000 has sendspeed '1', and every row
        // with 16000 has '2'. Rows at 44100 mostly use '3' or '4'. This row follows the 8000
        // pairing.
        sqLiteDatabase.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU M460A',\t'5.0.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        sqLiteDatabase.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU MX5',\t'5.0.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        sqLiteDatabase.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU M1 NOTE',\t'4.4.4',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        sqLiteDatabase.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU M2 NOTE',\t'5.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        // This is the one row in this method whose model string starts with a different prefix
        // from its neighbours. No column records which method inserted a row, so the grouping into
        // methods only decides which call writes it.
        sqLiteDatabase.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('TCL M2M',\t'4.4.4',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        sqLiteDatabase.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU M356',\t'4.4.4',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        // This is the last statement of the method. Each execSQL runs as its own statement, so an
        // exception on any earlier row ends the method there and leaves the failing row and all
        // later ones, this one included, unwritten.
        sqLiteDatabase.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU PRO 5',\t'5.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
    }

    /**
     * Inserts the second group of rows with the same sixteen-column layout and the same
     * one-statement-per-row execSQL calls as insertPhoneParameters. It reads and writes nothing
     * else, so it can run before or after the other methods. Its string literals contain raw tab
     * characters instead of \t escapes. Java accepts these inside a literal, and SQLite treats
     * them as whitespace just the same.
     */
    public static void insertMotorolaParameters(SQLiteDatabase db) {
        // This row uses '16000' in inSampleF, outSampleF and the old rate pair. It is the middle
        // of the only three values (8000, 16000, 44100) that inSampleF takes anywhere in the file,
        // and like every 16000 row it pairs with sendspeed '2'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA ME722',	'2.3.4',	'200',		'0',		'16000',	'16000',	'2',		'0',		'0',		'16000',	'16000',	'1',		'85',		'0',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA MB855',			'2.3.4',		'200',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',		'8000',		'1',		'85',		'1',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA ME525',	'2.3.5',	'200',		'0',		'16000',	'16000',	'2',		'0',		'0',		'16000',	'16000',	'1',		'85',		'0',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA ME525+',	'2.3.6',	'200',		'0',		'16000',	'16000',	'2',		'0',		'0',		'16000',	'16000',	'1',		'85',		'0',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA ME600',	'2.3.7',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");
        // headlength is '300' here, while most rows in this method carry '200'. Across the file,
        // headlength takes only the values 100, 200, 300, 600 and 800. This row also has the short
        // OS string '2.2'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA ME860',		'2.2',		'300',		'0',		'8000',		'8000',		'1',		'0',		'0',		'8000',		'8000',		'1',		'85',		'0',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA ME863',	'2.3.5',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA ME865',	'2.3.6',	'200',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA MT788',	'4.0.1',	'200',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");
        // This row has current inSampleF and outSampleF of '44100' with sendspeed '4', but old
        // columns of '8000', '8000' and '1'. That is the reverse of the first method's row that is
        // at 8000 now and 44100 in its old columns. The same split of 44100 now and 8000 in the
        // old columns repeats in three more rows further down this method.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOT MT870',			'2.3.4',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'8000',		'8000',		'1',		'85',		'1',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA XT301',	'2.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA XT317',	'2.3.7',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA XT502',	'2.3.5',	'200',		'0',		'16000',	'16000',	'2',		'0',		'0',		'16000',	'16000',	'1',		'85',		'0',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA XT531',	'2.3.4',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA XT535',			'4.0.4',		'300',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',		'44100',		'1',		'85',		'1',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA XT615',	'2.3.7',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");
        // decodeprm is set per row and does not follow OSname: this '2.3.6' row has '1', while the
        // '4.0' row further down has '0'. A reader cannot infer the flag from the OS string.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA MOT-XT681',	'2.3.6',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA MOT-XT788',	'4.0.4',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
        // OSname is stored as free text rather than a parsed version. A value such as
        // '2.1-update1' cannot be read as a number, so SQLite keeps it as text under any column
        // affinity, and a comparison against this column only works as a string match.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA XT800',	'2.1-update1',	'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");
        // This row and the next two keep '44100' with sendspeed '4' as their current values, but
        // set the old rate columns to '8000'. Together with the row earlier in this method, that
        // makes four rows here whose old columns differ from their current ones.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA XT882',			'2.3.4',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'8000',		'8000',		'1',		'85',		'0',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA XT883',			'2.3.4',		'200',		'0',		'44100',	'44100',	'4',		'0',		'0',		'8000',		'8000',		'1',		'85',		'0',	'0',	'0')  ");
        // isSoundeffect is '1' here, while the rows just around it with the same rates use '0'.
        // The flag is therefore chosen per row and is not derived from inSampleF or sendspeed.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA XT910',			'4.0',		'200',		'1',		'44100',	'44100',	'4',		'0',		'0',		'8000',		'8000',		'1',		'85',		'0',	'0',	'0')  ");
        // The same model string appears again three rows below with OSname '4.1.1', inSampleF
        // 44100 and sendspeed '4', instead of this row's '4.0.4', 8000 and '1'. A lookup that
        // filters on modelnumber alone matches both rows. An index or constraint that is unique on
        // modelnumber alone would make the later insert throw.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA XT928',	'4.0.4',	'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'0',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA XT901',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA MT917',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
        // This is the second row for the model string above. Only OSname ('4.1.1' against '4.0.4')
        // tells the two apart, along with their differing settings.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA XT928',	'4.1.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA XT1021',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
        // The method returns nothing and gives no count of rows written. A caller that needs to
        // confirm the rows landed has to query the table afterwards.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MOTOROLA XT1570',	'5.1.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");
    }

    /**
     * Inserts the third group. Each statement is built from five string literals joined with +.
     * All parts are compile-time constants, so Java folds them into one string, and the SQL sent
     * matches the single-line form the other methods use. Each piece ends in a comma, a
     * parenthesis or a space, so no two SQL words run together across a join.
     */
    public static void insertSonyParameters(SQLiteDatabase db) {
       // SQLite's parser ignores the leading space before Insert and the two trailing spaces after
       // the closing parenthesis. Trimming or keeping them changes nothing.
       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
                "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
                "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
                "streamVolumeflags) " +
                "values('SONY ERICSSON E16I',\t'2.3.7',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");


       // This model string is inserted twice in this method: here with OSname '4.1.2' and
       // sendspeed '2', and later with '4.1.1' and sendspeed '3'. Both rows use 44100. A reader
       // choosing between them has to include OSname, or it gets two rows for one model.
       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
               "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
               "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
               "streamVolumeflags) " +
               "values('SONY L36H',\t'4.1.2',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'2',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");


       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
               "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
               "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
               "streamVolumeflags) " +
               "values('SONY ERICSSON LT15I',\t'2.3.4',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");



       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
               "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
               "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
               "streamVolumeflags) " +
               "values('SONY LT25C',\t'4.1.2',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");


       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
               "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
               "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
               "streamVolumeflags) " +
               "values('SONY ERICSSON LT26I',\t'2.3.7',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");


       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
               "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
               "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
               "streamVolumeflags) " +
               "values('SONY M36H',\t'4.1.2',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");



       // This is the only row in the file with headlength '600', and one of the few with
       // pausestype '1'. Like every row in the file, it still sets streamVolume to '85' and
       // oldSendspeed to '1'; no row varies either value.
       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
               "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
               "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
               "streamVolumeflags) " +
               "values('SONY TABLET S',\t'3.2.1',\t'600',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");



       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
               "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
               "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
               "streamVolumeflags) " +
               "values('SONY ERICSSON LT18I',\t'2.3.4',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");



       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
               "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
               "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
               "streamVolumeflags) " +
               "values('SONY C6602',\t'4.2.2',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");



       // Every row in this method keeps its old rate columns equal to its current ones. For
       // example, this row is '8000' in inSampleF, outSampleF, oldInSampleF and oldOutSampleF,
       // with sendspeed and oldSendspeed both '1'.
       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
               "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
               "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
               "streamVolumeflags) " +
               "values('SONY XM50T',\t'4.1.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
               "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
               "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
               "streamVolumeflags) " +
               "values('SONY L39T',\t'4.1.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

       // This is the second row for this model string. It differs from the earlier one by OSname
       // ('4.1.1' against '4.1.2') and by sendspeed ('3' against '2').
       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
               "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
               "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
               "streamVolumeflags) " +
               "values('SONY L36H',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
        "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
        "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
        "streamVolumeflags) " +
        "values('SONY S39H',\t'4.1.1',\t'300',\t\t'0',\t\t'16000',\t'16000',\t'2',\t\t'0',\t\t'0',\t\t'16000',\t'16000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
        "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
        "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
        "streamVolumeflags) " +
        "values('SONY S36H',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

       // The same model string and the same OSname '4.1.1' appear again two rows below, with 16000
       // and sendspeed '2' instead of this row's 8000 and '1'. Neither modelnumber nor OSname
       // separates the two rows. A query on those columns returns both, and their order is not
       // defined unless the query sets one.
       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
        "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
        "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
        "streamVolumeflags) " +
        "values('SONY M35H',\t'4.1.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
        "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
        "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
        "streamVolumeflags) " +
        "values('SONY M35T',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

       // This row repeats the model and OS strings of an earlier row but with different rate
       // values. Both rows are stored side by side unless a unique constraint covering those
       // columns makes this insert throw an SQLException.
       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
        "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
        "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
        "streamVolumeflags) " +
        "values('SONY M35H',\t'4.1.1',\t'300',\t\t'0',\t\t'16000',\t'16000',\t'2',\t\t'0',\t\t'0',\t\t'16000',\t'16000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");



       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
        "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
        "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
        "streamVolumeflags) " +
        "values('SONY XPERIA S',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");


       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
        "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
        "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
        "streamVolumeflags) " +
        "values('SONY ERICSSON LT26II',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");



       // This row also repeats an earlier model string, here with OSname '4.1.1' and headlength
       // '300' where the earlier row had '4.1.2' and '200'.
       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
        "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
        "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
        "streamVolumeflags) " +
        "values('SONY LT25C',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");



       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
        "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
        "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
        "streamVolumeflags) " +
        "values('SONY LT22I',\t'4.1.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");



       // This is a repeat of an earlier model string with several changed values. The earlier row
       // has OSname '2.3.4', headlength '200', pausestype '1' and decodeprm '0', while this one
       // has '4.1.1', '300', '0' and '1'.
       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
        "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
        "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
        "streamVolumeflags) " +
        "values('SONY ERICSSON LT18I',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");



       // OSname here is the two-part '4.2'. Since the column holds text, a string such as '4.2' is
       // not treated as equal to '4.2.0' or any other spelling of a similar version.
       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
        "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
        "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
        "streamVolumeflags) " +
        "values('SONY C6903',\t'4.2',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        // This row and the next two carry identical settings apart from modelnumber and OSname
        // ('4.4.2', '4.4.2', '4.4.4'). All three use headlength '300', 8000 in every rate column
        // and sendspeed '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
                "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
                "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
                "streamVolumeflags) " +
                "values('SONY S55U',\t'4.4.2',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
                "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
                "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
                "streamVolumeflags) " +
                "values('SONY L50U',\t'4.4.2',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
                "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
                "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
                "streamVolumeflags) " +
                "values('SONY L39H',\t'4.4.4',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

    }

    /**
     * Inserts the fourth group, back in the single-literal style with \t escapes. Like the other
     * methods, it runs each row as its own statement and returns without reporting what it wrote.
     */
    public static void insertOtherModelParameters(SQLiteDatabase db) {
        // The first four rows of this method share headlength '200', pausestype '1' and decodeprm
        // '0'. Most later rows switch to headlength '300', pausestype '0' and decodeprm '1'.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('K-TOUCH E800',\t'2.2.2',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('UNKNOWN W606',\t'2.2.2',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");
        // OSname here is a long build string rather than a short version, and it is stored
        // verbatim as text. Its dots and hyphens never touch SQL syntax because the whole value
        // sits inside single quotes. A value that itself contained a single quote would need it
        // doubled ('') to stay inside the literal.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('UNKNOWN K-TOUCH W619',\t'1.5.1.15-RT-20120714.122512',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('NVIDIA W806',\t'1.6.1',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");
        // This is the only row in this method with sendspeed '3'. It keeps headlength '200' like
        // the rows above it but turns decodeprm on.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('WST K-TOUCH U7',\t'4.0.4',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('K-TOUCH U86',\t'4.1.2',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('UNKNOWN K-TOUCH U6',\t'4.0.4',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        // This is one of only two rows in this method at 8000, and like every 8000 row in the file
        // it uses sendspeed '1'. The other is the row a few statements below.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('K-TOUCH TOUCH 1',\t'4.2.2',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('K-TOUCH W656',\t'4.0.4',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('K-TOUCH W700+',\t'4.0.4',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('UNKNOWN K-TOUCH W719',\t'4.0.4',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('K-TOUCH W95',\t'4.2.2',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('K-TOUCH K-TOUCH V8',\t'4.1.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('K-TOUCH K-TOUCH V9',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('K-TOUCH TY-K TOUCH E616',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('K-TOUCH TY-K TOUCH E80',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('TIANYU K-TOUCH S757',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        // This model string was already inserted earlier in this method with OSname '4.1.2' and
        // pausestype '1'. This row uses '4.1.1' and pausestype '0'. Only OSname and that flag
        // distinguish the two.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('K-TOUCH U86',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('K-TOUCH T87+',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('K-TOUCH U9',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('K-TOUCH T6',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
        // This is the final statement of the file. A new model row goes into one of these methods
        // as another execSQL call with all sixteen values in the listed column order. Nothing here
        // removes or skips existing rows, so running a method again to pick up a new row also
        // inserts every earlier row in that method a second time.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('K-TOUCH S5',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");
    }
}
