// Stand-in for the Landi reader SDK's BasicReaderListeners: the callbacks of BasicReader's commands (each hears
// onError or its one success) and the kinds of card and printer state.
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.UserData;

/**
 * Groups the callbacks that BasicReader's commands answer; every listener except
 * OpenDeviceListener and CloseDeviceListener extends OnErrorListener, and of those two only
 * OpenDeviceListener can report failure, through openFail.
 */
public class BasicReaderListeners {

    public enum CardType {
        MAGNETIC_CARD, IC_CARD, RF_CARD
    }

    public enum WaitCardType {
        MAGNETIC_IC_CARD_RFCARD
    }

    public enum PrintState {
        PRINT_NORMAL
    }

    public interface OpenDeviceListener {
        void openSucc();

        void openFail();
    }

    public interface CloseDeviceListener {
        void closeSucc();
    }

    public interface GetDeviceInfoListener extends OnErrorListener {
        void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo);
    }

    public interface GetTaximeterDataListener extends OnErrorListener {
        void onGetTaximeterDataSucc(UserData userData);
    }

    public interface SetUserDataListener extends OnErrorListener {
        void onSetUserDataSucc();
    }

    public interface WaitingCardListener extends OnErrorListener {
        void onWaitingCardSucc(CardType cardType);

        void onProgressMsg(String message);
    }

    public interface GetTrackDataPlainListener extends OnErrorListener {
        void onGetTrackDataPlainSucc(String track1, String track2, String track3);
    }

    public interface StartEmvTradeListener extends OnErrorListener {
        void onStartEmvTradeSucc(MPosSelectApplicationResult result);
    }

    public interface EMVProcessListener extends OnErrorListener {
        void onEMVProcessSucc(MPosEMVProcessResult result);
    }

    public interface EMVContinueTradeListener extends OnErrorListener {
        void onEMVContinueTradeSucc(MPosEMVContinueTradeResult result);
    }

    public interface EMVCompleteListener extends OnErrorListener {
        void onEMVCompleteSucc(MPosEMVCompleteResult result);
    }

    public interface InputPinListener extends OnErrorListener {
        void onInputPinSucc(byte[] pinData);
    }

    public interface EncryptPinDataListener extends OnErrorListener {
        void onEncryptPinSucc(String pinBlock);
    }

    public interface CalcMacListener extends OnErrorListener {
        void onCalcMacSucc(byte[] mac);
    }

    public interface LoadMasterKeyListener extends OnErrorListener {
        void onLoadMasterKeySucc(byte[] checkValue);
    }

    public interface LoadPinKeyListener extends OnErrorListener {
        void onLoadPinKeySucc();
    }

    public interface LoadMacKeyListener extends OnErrorListener {
        void onLoadMacKeySucc();
    }

    public interface AddAidListener extends OnErrorListener {
        void onAddAidSucc();
    }

    public interface ClearAidsListener extends OnErrorListener {
        void onClearAidsSucc();
    }

    public interface AddPubKeyListener extends OnErrorListener {
        void onAddPubKeySucc();
    }

    public interface ClearPubKeysListener extends OnErrorListener {
        void onClearPubKeysSucc();
    }

    public interface GetPrintStateListener extends OnErrorListener {
        void onGetPrintStateSucc(PrintState printState);
    }

    /** Only its onError is ever heard here (BasicReader.enterFirmwareUpdateMode). */
    public interface EnterFirmwareUpdateModeListener extends OnErrorListener {
    }
}
