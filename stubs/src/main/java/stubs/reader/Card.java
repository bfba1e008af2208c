package stubs.reader;

/**
 * Stand-in card readers (StandInReader, Wp30Reader, ArqReader and the com.newland stand-in): the reader's serial
 * number and the one card the run presents, from system properties:
 *   mpos.reader.sn    the serial number; without it, a Bluetooth reader's is the given prefix followed by the hex
 *                     digits of its address (00:11:22:AA:BB:CC with "WP" gives WP001122AABBCC)
 *   mpos.card.track2  track 2 as on the stripe, e.g. 6222020000001234=25121010000000000000; without it, no card
 *   mpos.card.pan     the card number (default: track 2 up to '=')
 *   mpos.card.expiry  YYMM (default: the 4 digits after '=' in track 2)
 *   mpos.card.pin     the PIN the cardholder types (absent or empty: none)
 *   mpos.card.ic      true: a chip card, inserted; else a stripe card, swiped
 *   mpos.card.seq     chip cards: the card sequence number (tag 5F34), e.g. 001
 * Track 2 may have 'D' for '=' as separator.
 */
public final class Card {
    private Card() {
    }

    /** The serial number; without the property, null when there is no address. */
    public static String serial(String prefix, String address) {
        String sn = System.getProperty("mpos.reader.sn");
        if ((sn == null || sn.isEmpty()) && address != null) {
            sn = prefix + address.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
        }
        return sn == null || sn.isEmpty() ? null : sn;
    }

    /** Track 2 as the property gives it, or null when the run presents no card. */
    public static String track2() {
        String t = System.getProperty("mpos.card.track2");
        return t == null || t.isEmpty() ? null : t;
    }

    public static String pan() {
        String pan = System.getProperty("mpos.card.pan");
        if ((pan == null || pan.isEmpty()) && track2() != null) {
            pan = track2().split("[=D]")[0];
        }
        return pan;
    }

    /** YYMM */
    public static String expiry() {
        String e = System.getProperty("mpos.card.expiry");
        if ((e == null || e.isEmpty()) && track2() != null && track2().matches("\\d+[=D]\\d{4}.*")) {
            e = track2().split("[=D]")[1].substring(0, 4);
        }
        return e;
    }

    /** The three digits after the expiry in track 2, or "000". */
    public static String serviceCode() {
        String t = track2();
        return t != null && t.matches("\\d+[=D]\\d{7}.*") ? t.split("[=D]")[1].substring(4, 7) : "000";
    }

    /** The PIN the cardholder types; "" for none. */
    public static String pin() {
        return System.getProperty("mpos.card.pin", "");
    }

    public static boolean isIc() {
        return Boolean.getBoolean("mpos.card.ic");
    }

    /** The chip's card sequence number, or null. */
    public static String sequence() {
        return System.getProperty("mpos.card.seq");
    }
}
