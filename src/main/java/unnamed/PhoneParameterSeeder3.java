package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Seeds TB_PHONE_PARAMETER with fixed rows, one per model number and OS version. The method only
 * issues static SQL and never reads anything back.
 */
public class PhoneParameterSeeder3 {
    /**
     * Each execSQL call runs on its own, and no transaction is opened here. If one statement
     * throws SQLException, the rows inserted before it stay unless the caller's transaction is
     * rolled back. Nothing checks for existing rows, so a second run either adds every row again
     * or fails on whatever constraint the table declares.
     */
    public static void insertPhoneParameters(SQLiteDatabase db) {
       // SQL matches the 16 values to the column list by position, not by name, so their order
       // must follow that list. The tabs sit between the quoted literals, so they only align the
       // text and never reach the stored values. Every value is a quoted string, and how it is
       // stored depends on the declared column types. The values are concatenated into the
       // statement, not bound, so a model name containing a single quote would have to write it as
       // two quotes.
       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
                "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
                "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
                "streamVolumeflags) " +
                "values('SONY ERICSSON E16I',\t'2.3.7',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");


       // Every row keeps the same rate in inSampleF, outSampleF, oldInSampleF and oldOutSampleF.
       // Every row also sets oldSendspeed to 1 and streamVolume to 85, and sets isSoundeffect,
       // lastreading, playtime and streamVolumeflags to 0. This model appears again further down
       // with OSname 4.1.1 and a different sendspeed, so one model number can map to several rows
       // that differ by OS version.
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



       // This model returns later under 4.1.1 with headlength 300 instead of 200.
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



       // This is the only row with headlength 600. It also sets pausestype to 1, as do the next
       // two rows.
       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
               "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
               "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
               "streamVolumeflags) " +
               "values('SONY TABLET S',\t'3.2.1',\t'600',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");



       // This model returns later under 4.1.1 with headlength 300 and pausestype 0.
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



       // From here on, sendspeed follows the rate. Rows at 8000 use 1, rows at 16000 use 2, and
       // rows at 44100 use 3 or 4. For example, this row has 8000 in all four rate columns and
       // sendspeed 1.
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



       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
        "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
        "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
        "streamVolumeflags) " +
        "values('SONY ERICSSON LT18I',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");



       db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname," +
        "headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading," +
        "oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime," +
        "streamVolumeflags) " +
        "values('SONY C6903',\t'4.2',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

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
}
