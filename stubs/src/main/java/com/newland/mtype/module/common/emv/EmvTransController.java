// Stand-in for the card-reader SDK's EmvTransController: runs an EMV transaction with the inserted chip card (see
// stubs.reader.Card) and reports it to the app's listener, on the calling thread. The first AID the app loaded is the
// application selected; with none loaded the card falls back (onFallback). The card always asks to go online:
// onRequestOnline gets the card's data, the terminal data objects 9F02/9F03 (amounts), 9A (reader date), 84 and
// 9F09 (the application), 9F1E (last 8 characters of the reader's serial) and 9F37 (random), and the online PIN
// block when an OnlinePinConfig is set and the cardholder types a PIN. Nothing of the transaction comes after that
// (the app sends no host answer back to the card). No chip card inserted: onError.
package com.newland.mtype.module.common.emv;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.PinInput;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;

import stubs.reader.Card;

import static stubs.reader.Keys.unhex;

public class EmvTransController {

    private final EmvModule module;
    private final EmvControllerListener listener;

    EmvTransController(EmvModule module, EmvControllerListener listener) {
        this.module = module;
        this.listener = listener;
    }

    public void startEmv(BigDecimal amount, BigDecimal otherAmount, boolean forceOnline) {
        try {
            String track2 = Card.track2();
            if (track2 == null || !Card.isIc()) {
                listener.onError(this, new IllegalStateException("no chip card inserted"));
                return;
            }
            EmvTransInfo info = new EmvTransInfo();
            info.cardNo = Card.pan();
            String t = track2.replace('=', 'D');
            info.track2 = unhex(t.length() % 2 == 0 ? t : t + "F");
            info.expiry = Card.expiry();
            info.sequence = Card.sequence();
            AIDConfig app;
            OnlinePinConfig pinConfig;
            synchronized (module) {
                app = module.aids.isEmpty() ? null : module.aids.get(0);
                pinConfig = module.onlinePinConfig;
            }
            if (app == null) {
                listener.onFallback(info);
                return;
            }
            info.dedicatedFileName = app.aid;
            info.data.put(0x9F02, unhex(String.format("%012d", amount.movePointRight(2).longValue())));
            info.data.put(0x9F03, unhex(String.format("%012d", otherAmount.movePointRight(2).longValue())));
            info.data.put(0x9A, unhex(new SimpleDateFormat("yyMMdd").format(module.device.getDeviceDate())));
            info.data.put(0x84, app.aid);
            if (app.appVersionNumberTerminal != null) {
                info.data.put(0x9F09, app.appVersionNumberTerminal);
            }
            String sn = module.device.getDeviceInfo().getSN();
            info.data.put(0x9F1E, sn.substring(Math.max(0, sn.length() - 8)).getBytes(StandardCharsets.US_ASCII));
            byte[] unpredictable = new byte[4];
            new SecureRandom().nextBytes(unpredictable);
            info.data.put(0x9F37, unpredictable);
            String pin = Card.pin();
            if (pinConfig != null && !pin.isEmpty()) {
                PinInput pinInput = (PinInput) module.device.getStandardModule(ModuleType.COMMON_PININPUT);
                info.onlinePin = pinInput.onlinePin(pinConfig.workingKey, pin, info.cardNo);
            }
            listener.onRequestOnline(this, info);
        } catch (Exception e) {
            listener.onError(this, e);
        }
    }
}
