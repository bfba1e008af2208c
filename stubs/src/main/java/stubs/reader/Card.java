package stubs.reader;

/**
 * Stand-in card readers (WP30 and YD): the reader's serial number and the one card the run presents, from
 * system properties (the same ones the com.newland stand-in reads):
 *   mpos.reader.sn    the serial number; without it, the given prefix followed by the hex digits of the reader's
 *                     Bluetooth address (00:11:22:AA:BB:CC with "WP" gives WP001122AABBCC)
 *   mpos.card.track2  track 2 as on the stripe, e.g. 6222020000001234=25121010000000000000; without it, no card
 *   mpos.card.pan     the card number (default: track 2 up to '=')
 *   mpos.card.expiry  YYMM (default: the 4 digits after '=' in track 2)
 *   mpos.card.pin     the PIN the cardholder types (absent or empty: none)
 *   mpos.card.ic      true: a chip card, inserted; else a stripe card, swiped
 *   mpos.card.seq     chip cards: the card sequence number (tag 5F34), e.g. 001
 */
final class Card {
    private Card() {
    }

    static String serial(String prefix, String address) {
        String sn = System.getProperty("mpos.reader.sn");
        if (sn == null || sn.isEmpty()) {
            sn = prefix + address.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
        }
        return sn;
    }

    /** Track 2 with '=' as separator, or null when the run presents no card. */
    static String track2() {
        String t = System.getProperty("mpos.card.track2");
        return t == null || t.isEmpty() ? null : t.replace('D', '=');
    }

    static String pan() {
        String pan = System.getProperty("mpos.card.pan");
        if ((pan == null || pan.isEmpty()) && track2() != null) {
            pan = track2().split("=")[0];
        }
        return pan;
    }

    /** YYMM */
    static String expiry() {
        String e = System.getProperty("mpos.card.expiry");
        if ((e == null || e.isEmpty()) && track2() != null && track2().matches("\\d+=\\d{4}.*")) {
            e = track2().split("=")[1].substring(0, 4);
        }
        return e;
    }

    /** The three digits after the expiry in track 2, or "000". */
    static String serviceCode() {
        String t = track2();
        return t != null && t.matches("\\d+=\\d{7}.*") ? t.split("=")[1].substring(4, 7) : "000";
    }

    static String pin() {
        return System.getProperty("mpos.card.pin", "");
    }

    static boolean isIc() {
        return Boolean.getBoolean("mpos.card.ic");
    }

    static String sequence() {
        return System.getProperty("mpos.card.seq");
    }
}
