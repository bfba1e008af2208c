package stubs.server;

import static stubs.server.AccountCommands.map;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import stubs.server.StandInServer.Fail;

/**
 * Stand-in back end: the e-receipts of the card transactions that the POS host recorded (State.trxs).
 * UPLOAD_SIGNATURE (multipart, the JPEG in part "fileName") keeps the cardholder's signature of the transaction that
 * its terminalNo, batchNo and serialNo (flow number) name, and answers the receipt's address (receiptUrl2);
 * the app signs before it sends the transaction, so the receipt is drawn at each fetch, from the transaction as
 * recorded by then (none yet: 404). SEND_RECEIPT answers the receipt of the merchant's transaction with that
 * reference number (qrCodeUrl, qrCodeUrl2); getType "1" texts it to telPhone (the log stands in for the message).
 * A receipt's address ends in "?data=" and its key (terminal, batch and flow number).
 */
final class ReceiptCommands {
    private ReceiptCommands() {
    }

    static void register(StandInServer s, State st) {
        // signatures (JPEG) by receipt key
        Map<String, byte[]> signs = new ConcurrentHashMap<>();
        s.on("UPLOAD_SIGNATURE", req -> {
            State.User u = req.user();
            byte[] sign = req.files.get("fileName");
            State.Terminal t = null;
            for (State.Terminal x : st.terminals.values()) {
                if (x.merchant == u && x.termNo.equals(req.get("terminalNo"))) {
                    t = x;
                }
            }
            if (t == null || sign == null || sign.length == 0) {
                throw new Fail("001", t == null ? "终端不存在" : "签名为空");
            }
            String key = t.termNo + req.get("batchNo") + req.get("serialNo");
            signs.put(key, sign);
            return map("receiptUrl2", url(s, st, signs, key));
        });
        s.on("SEND_RECEIPT", req -> {
            State.User u = req.user();
            State.Trx trx = null;
            for (State.Trx x : st.trxs) {
                if (u.merchId.equals(x.merchId) && x.referNo.equals(req.get("referNo"))) {
                    trx = x;
                }
            }
            if (trx == null) {
                throw new Fail("001", "交易不存在");
            }
            String url = url(s, st, signs, trx.termNo + trx.batchNo + trx.flowNo);
            if ("1".equals(req.get("getType"))) {
                System.out.println("[stand-in] receipt for " + req.get("telPhone") + ": " + url);
            }
            return map("qrCodeUrl", url, "qrCodeUrl2", url);
        });
    }

    private static String url(StandInServer s, State st, Map<String, byte[]> signs, String key) {
        return s.serveFile("/mpos/receipt/" + key + ".png", () -> receipt(st, signs.get(key), key)) + "?data=" + key;
    }

    /** The receipt as a PNG: the latest transaction of the key, then its signature; null before there is one. */
    private static byte[] receipt(State st, byte[] sign, String key) {
        State.Trx trx = null;
        for (State.Trx x : st.trxs) {
            if (key.equals(x.termNo + x.batchNo + x.flowNo)) {
                trx = x;
            }
        }
        if (trx == null) {
            return null;
        }
        try {
            BufferedImage image = new BufferedImage(384, 480, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(Color.BLACK);
            String[] lines = { "MERCHANT " + trx.merchId, "TERMINAL " + trx.termNo,
                    ("VOID".equals(trx.type) ? "VOID" : "SALE") + "  " + trx.status, "CARD " + trx.maskedPan,
                    "AMOUNT RMB " + TradeCommands.yuan(trx.amountFen), "BATCH " + trx.batchNo + "  TRACE " + trx.flowNo,
                    "REF " + trx.referNo + "  AUTH " + trx.authNo, "DATE " + trx.date + " " + trx.time };
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 16, 28 + 24 * i);
            }
            BufferedImage signature = sign == null ? null : ImageIO.read(new ByteArrayInputStream(sign));
            if (signature != null) {
                g.drawImage(signature, 16, 232, 352, 232, null);
            }
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
