/*
 * Holds the tag identifiers used to label fields exchanged with the reader, each written as an
 * uppercase hexadecimal string of a BER-TLV tag. The class has only public static final String
 * constants and no methods, so callers read the values directly, as MPosTerminalInfo does when it
 * passes TAG_MERCHANT_NO and others to the BERTLV constructor. Most values are two-byte tags in
 * the FFxx and DFxx ranges, beside EMV-numbered tags such as 9F02 and 5F20. Several names share
 * one value, so a map or switch keyed on these strings sees them as a single tag.
 */
package com.landicorp.mpos.reader.model;

/**
 * The values are compile-time constants, so the compiler copies them into each class that reads
 * them; a changed value here reaches other classes only once they are recompiled as well.
 */
public class MPosTag {
    /**
     * MPosTerminalInfo.toTLVs files its traceNo under this tag, so trace numbers go out as FF02.
     */
    public static final String TAG_SWIFT_NUM="FF02";
    public static final String TAG_PAN="FF03";
    public static final String TAG_AMOUNT="FF04";
    public static final String TAG_PIN_INPUT_TIMEOUT="FF05";
    public static final String TAG_READCARD_TIMEOUT="FF06";
    public static final String TAG_PIN="FF07";
    public static final String TAG_TRACK_CIPHER="FF08";
    public static final String TAG_OPER_MODE="FF09";

    /**
     * The three track tags run FF0B, FF0C, FF0D in order, and the TRACK1_CIPHER to TRACK3_CIPHER
     * constants keep the same order at FF23 to FF25.
     */
    public static final String TAG_TRACK1="FF0B";
    public static final String TAG_TRACK2="FF0C";
    public static final String TAG_TRACK3="FF0D";

    public static final String TAG_MAC="FF0E";

    public static final String TAG_PAN_CIPHER="FF0F";

    public static final String TAG_MAC_DATAIN="FF10";

    public static final String TAG_PRINT_DATA="FF12";
    public static final String TAG_DISPLAY_TEXT_BY_LINE_COLUMN="FF13";

    public static final String TAG_FORMATTED_DISPLAY_CONTENG="FF15";

    public static final String TAG_DISPLAY_TIMEOUT="FF16";
    
    public static final String TAG_CLEAR_SCREEN_FLAG="FF17";
    public static final String TAG_FORMATTED_PAN_BLOCK="FF18";
    public static final String TAG_FORMATTED_MAC_BLOCK="FF19";
    public static final String TAG_FORCE_READ_CARD_FLAG="FF1A";
    public static final String TAG_BACKUP_PAN_FLAG="FF1B";

    public static final String TAG_MANUFACTURER_CODE="FF1C";

    /**
     * The hardware and product identity tags run FF1E to FF22, with TAG_ABILITY listed among them
     * but valued FF2F.
     */
    public static final String TAG_HARDWARE_SN = "FF1E";
    public static final String TAG_HARDWARE_PRODUCT_TYPE = "FF1F";
    public static final String TAG_HARDWARE_PRODUCT_VERSION = "FF20";
    public static final String TAG_PRODUCT_SN = "FF21";
    public static final String TAG_ABILITY = "FF2F";
    public static final String TAG_PINPAD_SN = "FF22";

    public static final String TAG_TRACK1_CIPHER="FF23";
    public static final String TAG_TRACK2_CIPHER="FF24";
    public static final String TAG_TRACK3_CIPHER="FF25";
    public static final String TAG_SOFTWARE_VER_USER = "FF26";
    public static final String TAG_SOFTWARE_VER_CTRL = "FF27";
    public static final String TAG_SOFTWARE_VER_BOOT = "FF28";
    public static final String TAG_HARDWARE_VER = "FF29";

    public static final String TAG_SOFTWARE_VER_FILESYS = "FF2A";
    public static final String TAG_IDLE_SCROLL_LINE  = "FF2B";
    public static final String TAG_TPDU = "FF2C";
    /**
     * TAG_REFERENCE_NUM (FF2E) is listed before TAG_BATCH_NUM (FF2D), so the listing order does
     * not follow the values; when adding a tag, search for its value rather than trusting its
     * neighbours.
     */
    public static final String TAG_REFERENCE_NUM  = "FF2E";
    public static final String TAG_BATCH_NUM  = "FF2D";
    public static final String TAG_SET_INPUTTYPE  = "FF32";
    /**
     * FF37 is also the value of TAG_BLOCK_NO further down, so the two strings are equal.
     */
    public static final String TAG_PRINT_STATE = "FF37";


    /**
     * TAG_SIGN_DATA and TAG_ATTRIBUTE_CODE are both FF34, and TAG_SIGN_IMAGE and
     * TAG_SIGNATURE_DATA are both FF35, so equals between either pair returns true.
     */
    public static final String TAG_SIGN_DATA = "FF34";
    public static final String TAG_ORDER_NUM = "FF33";

    public static final String TAG_ATTRIBUTE_CODE = "FF34";
    public static final String TAG_SIGN_IMAGE = "FF35";
    public static final String TAG_SIGNATURE_DATA = "FF35";
    /**
     * FF36 is shared with TAG_PUPKEY_CIPHER further down.
     */
    public static final String TAG_QRCODE_CONTENT = "FF36";

    public static final String TAG_BLOCK_NO="FF37";

    public static final String TAG_WRITE_M1CARD="FF38";

    public static final String TAG_ADD_M1CARD="FF39";

    public static final String TAG_DEVICE_ELECTRICITY_PERCENT="FF30";
    public static final String TAG_USER_DATA="FF31";
    
    public static final String TAG_MASTERKEY128_ID = "FF41";
    public static final String TAG_PIN_KEY_INDEX = "FF42";
    public static final String TAG_MAC_KEY_INDEX = "FF43";
    public static final String TAG_TRACK_KEY_INDEX = "FF44";
    public static final String TAG_DATA_KEY_INDEX = "FF45";
    public static final String TAG_X509_CERT_ID = "FF46";
    public static final String TAG_X509_CERT = "FF47";
    public static final String TAG_X509_PIN = "FF48";

    public static final String TAG_EMV_FORCE_ONLINE = "FF49";

    /**
     * The 5Fxx and 9Fxx values follow EMV tag numbering rather than the FFxx range used for most
     * tags here.
     */
    public static final String TAG_CARDHOLDERNAME = "5F20";
    public static final String TAG_PANSERIAL = "5F34";
    public static final String TAG_EXPIREDATA = "5F24";
    public static final String TAG_MONEY_CODE = "5F2A";

    public static final String TAG_AID = "9F06";
    public static final String TAG_APP_VERSION = "9F09";

    public static final String TAG_FLOOR_LIMIT = "9F1B";

    public static final String TAG_ICC_ATR = "FF4F";
    public static final String TAG_CARD_TYPE = "FF4E";
    public static final String TAG_APDU_CMD = "FF4C";
    
    /**
     * DF01 is the value of TAG_SIGN_FLAG, TAG_QIANFANG_TRADE_SN and TAG_KSN alike, so all three
     * strings compare equal.
     */
    public static final String TAG_SIGN_FLAG = "DF01";


    public static final String TAG_QIANFANG_TRADE_SN = "DF01";
    /**
     * DF02 and DF03 recur below as TAG_SETTLE_FLAG and TAG_PARAM_VER.
     */
    public static final String TAG_QIANFANG_REMOTE_KEY = "DF02";
    public static final String TAG_QIANFANG_RANDOM = "DF03";


    public static final String TAG_PARAM_ID = "DF04";
    public static final String TAG_SOFT_VER = "DF05";
    public static final String TAG_SOFT_ID = "DF06";
    public static final String TAG_DEBIT_AMOUNT = "DF07";
    public static final String TAG_DEBIT_COUNT = "DF08";
    public static final String TAG_CREDIT_AMOUT = "DF09";
    public static final String TAG_CREDIT_COUNT = "DF0A";
    public static final String TAG_SIGNED_DATE = "DF0B";
    public static final String TAG_MERCH_CODE = "DF0D";
    public static final String TAG_WORKKEY_ID = "DF24";

    /**
     * The file tags fill DF20 to DF23, and TAG_WORKKEY_ID at DF24 follows them directly in value.
     */
    public static final String TAG_FILE_NAME = "DF20";
    public static final String TAG_FILE_MAX_LENGTH = "DF21";
    public static final String TAG_FILE_CONTEXT = "DF22";
    public static final String TAG_FILE_RECORD_NO = "DF23";

    public static final String TAG_SETTLE_FLAG = "DF02";
    public static final String TAG_PRINT_PAGES = "FF11";
    public static final String TAG_PARAM_VER = "DF03";
    public static final String TAG_LAST_STATUS = "DF0C";
    public static final String TAG_POS_YEAR = "DF0E";
    public static final String TAG_UPDATE_URL = "DF0F";
    public static final String TAG_POS_DATE = "DF10";
    public static final String TAG_UNCONFIRM_RECORD = "DF11";
    public static final String TAG_TMS_FLAG = "DF12";
    public static final String TAG_KSN = "DF01";

    public static final String TAG_REVERSAL_INFO="FF5E";
    /**
     * FF51 to FF53 are the tags MPosTerminalInfo.toTLVs writes for merchant number, merchant name
     * and terminal number.
     */
    public static final String TAG_DATE_TIME = "FF50";
    public static final String TAG_MERCHANT_NO = "FF51";
    public static final String TAG_MERCHANT_NAME = "FF52";
    public static final String TAG_TERMINAL_NO = "FF53";
    public static final String TAG_DEVICE_ELECTRICITY="FF54";

    public static final String TAG_DOL_TYPE = "FF55";
    public static final String TAG_DOL_DATA = "FF56";

    /**
     * The public key tags are spread over FF57 to FF5B, FF67, FF68 and FF6A, with TAG_RID at FF5A
     * listed apart from the rest.
     */
    public static final String TAG_PUBLICKEY_TYPE = "FF57";
    public static final String TAG_PUBLICKEY_MOD = "FF58";
    public static final String TAG_PUBLICKEY_INDEX = "FF59";
    public static final String TAG_PUBLICKEY_EXPIRE_DATE = "FF5B";
    public static final String TAG_AID_TYPE = "FF5C";
    
    public static final String TAG_AID_VERSION = "FF69";
    
    public static final String TAG_PUBLICKEY_EXP = "FF68";
    public static final String TAG_RID = "FF5A";

    public static final String TAG_PUBLICKEY_HASH_CHECKVALUE = "FF67";
    public static final String TAG_DDOL = "FF66";



    public static final String TAG_ASI = "FF5D";

    public static final String TAG_TAC_DEFAULT = "FF60";
    public static final String TAG_TAC_ONLINE = "FF61";
    public static final String TAG_RANDOM_PERCENT_MAX = "FF64";
    public static final String TAG_RANDOM_PERCENT = "FF65";
    public static final String TAG_RANDOM_LIMIT = "FF63";
    public static final String TAG_TAC_Denial = "FF62";

     /**
      * These tags are one byte, two hex characters long: in BER-TLV a first byte whose low five
      * bits are all ones means another tag byte follows, as 0xFF & 0x1F = 0x1F, while 0x71 & 0x1F
      * = 0x11 ends the tag after one byte.
      */
     public static final String TAG_EMV_71_SCRIPT = "71";
     public static final String TAG_EMV_72_SCRIPT = "72";
     public static final String TAG_EMV_ISS_AUTH = "91";
     public static final String TAG_EMV_TRADE_RESULT = "FF71";
     public static final String TAG_EMV_TRANSACTION_TYPE="9C";
     public static final String TAG_EMV_TRANSACTION_DATE="9A";
     public static final String TAG_EMV_AUTH_CODE="89";
     public static final String TAG_EMV_AUTH_RESP_CODE="8A";
     public static final String TAG_EMV_AUTHORIZED_AMOUNT="9F02";
     public static final String TAG_EMV_OTHER_AMOUNT="9F03";
     public static final String TAG_EMV_TRANSACTION_TIME="9F21";
     public static final String TAG_MASTERKEY_KCV = "FF75";
     public static final String TAG_CLIENT_SN = "FF76";

     public static final String TAG_QPBOC_OFFLINEFLOW = "FF74";
    public static final String TAG_SETCIPHER_DATA = "FF72";
    public static final String TAG_GETCIPHER_DATA = "FF73";
    /**
     * FF78 is also the value of TAG_QRCODE_PUBKEY a few constants down.
     */
    public static final String TAG_CREATE_KEYPAIR = "FF78";     
    public static final String TAG_PUBKEY_MODEL = "FF7A";
    public static final String TAG_OFFLINE_PIN = "FF70";
    public static final String TAG_TARGET_BLOCL_NO = "DF4A";

    public static final String TAG_QRCODE_PUBKEY = "FF78";
    public static final String TAG_MASTERKEY_INFO = "FF79";

    public static final String TAG_CARDHOLDER_VALID_STEP = "FF6F";
    public static final String TAG_CREDENTIAL_TYPE = "FF6D";
    public static final String TAG_CREDENTIAL_NO = "FF6E"; 
    public static final String TAG_CIPHET_TYPE = "FF7B";
    public static final String TAG_PUBLICKEY_VERSION = "FF6A";
    
    
    
    /**
     * The DF30 to DF32 group lies in the same DF range as the parameter tags above without sharing
     * any of their values.
     */
    public static final String TAG_M1CARD_ATQ="DF30";
    public static final String TAG_M1CARD_SERIAL="DF31";
    public static final String TAG_M1CARD_TYPE="DF32";
    
    
    public static final String TAG_PUPKEY_CIPHER="FF36";
    
    
    public static final String TAG_CRYPT_RANDOM="FF40";
    public static final String TAG_CARDHOLDER_AUTH_WAY = "FF6C";
    
}
