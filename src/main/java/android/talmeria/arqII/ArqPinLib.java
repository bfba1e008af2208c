/*
 * Collects card PINs for a payment terminal in three ways and turns each outcome into callbacks.
 * The mpos methods start an AsyncTask that blocks in mArqInput or mArqEncryption off the UI
 * thread, then reports to mPinListener from onPostExecute. The pinProcess and emvPinProcess
 * methods register a receiver stub and return at once. That stub answers each provider
 * notification and posts a numbered message to mHandler, and mHandler's switch turns the number
 * into an mPinProcessListener call. Each End method must follow its matching Exe call, because it
 * uses the ArqInput or ArqEmvLib that the Exe call set up.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class ArqPinLib {

    /**
     * Kept so that each ArqEmvLib built later in case 10 or in emvPinProcessExe gets the same
     * context and service.
     */
    private Context mContext;
    private ArqService mArqService;

    private ArqEncryption mArqEncryption;
    private ArqInput mArqInput;

    /**
     * Each mpos entry point overwrites this field before starting its task, and a task reads it
     * only in onPostExecute, so an earlier task that finishes late reports to the newest listener.
     */
    private onPinListener mPinListener;
    /**
     * Written by pinProcessExe and the four-argument emvPinProcessExe and read by mHandler on
     * every message; if it is null, every case except 10 is silently skipped.
     */
    private onPinProcessListener mPinProcessListener;

    /**
     * Holds only the most recently started task; starting another one replaces the reference
     * without cancelling the earlier task.
     */
    private AsyncTask<String, Integer, Drawable[]> itask = null;

    /**
     * Shared by both receiver stubs: each passes this same array to RecvPinFinishNotification, and
     * case 1 hands the array itself, not a copy, to onGetPinData, so a later finish notification
     * reuses it.
     */
    byte[] mPinBuf = new byte[8];
    ArqEmvLib mArqEmvLib;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates ArqPinLib, and every mPinProcessListener callback runs on that thread. Codes 0 to 9
     * come from the receiver stubs, and code 10 comes from emvPinProcessExe.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {

            switch (msg.what) {
                case 0:
                    if (mPinProcessListener != null) {
                        // arg1 carries RecvPinInputCnt from the stub; if that returns 3, the
                        // listener gets onPinInputReturn(3).
                        mPinProcessListener.onPinInputReturn(msg.arg1);
                    }
                    break;

                case 1:
                    if (mPinProcessListener != null) {
                        mPinProcessListener.onGetPinData(mPinBuf);
                    }
                    break;

                case 2:
                    if (mPinProcessListener != null) {
                        mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_BYPASS, "跳过PIN输入");
                    }
                    break;

                case 3:
                    if (mPinProcessListener != null) {
                        mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_QUIT, "取消PIN输入");
                    }
                    break;

                case 4:
                    if (mPinProcessListener != null) {
                        mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_TIMEOUT, "超时");
                    }
                    break;

                case 5:
                    if (mPinProcessListener != null) {
                        mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "密码加密失败");
                    }
                    break;

                case 6:
                    if (mPinProcessListener != null) {
                        mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "获取PIN加密密钥失败");
                    }
                    break;

                case 7:
                    if (mPinProcessListener != null) {
                        mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "PIN加密次数超限");
                    }
                    break;

                case 8:
                    if (mPinProcessListener != null) {
                        mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "获取PIN失败");
                    }
                    break;

                case 9:
                    if (mPinProcessListener != null) {
                        mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "密钥未设置");
                    }
                    break;

                case 10:
                    //new mArqEmvLib to process the next process
                    mArqEmvLib = new ArqEmvLib(mContext, mArqService, mEmvLisetener);
                    // arg1 carries type and arg2 carries minLen,
                    // both set in emvPinProcessExe. A new ArqEmvLib replaces any earlier one, so
                    // emvPinProcessEnd always acts on the instance made by the latest call.
                    mArqEmvLib.respPinInputNotice(msg.arg1, msg.arg2);
                    break;

                // Any code other than 0 to 10 is reported as STATE_PIN_FAIL.
                default:
                    if (mPinProcessListener != null) {
                        mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "加密错误");
                    }
                    break;
            }
        }
    };


    /**
     * mposPinTask需要启动线程，非阻塞，异步
     * @param context
     * @param arqService
     */
    public ArqPinLib(Context context, ArqService arqService) {
        // Both helpers are created once here and reused by every later call, so every task and
        // every pinProcess round shares one ArqInput and one ArqEncryption.
        mContext = context;
        mArqService = arqService;
        mArqEncryption = new ArqEncryption(mContext, mArqService);
        mArqInput = new ArqInput(mContext, mArqService);
    }

    /**
     * 功    能: 加密PIN数据
     */
    public int encryptPinData(int index, String input, String output, byte[] outData) {
        // Passes the request straight through and returns pinCipherText's int result unchanged;
        // outData is the caller's buffer to receive the result.
        return mArqEncryption.pinCipherText(index, input, output, outData);
    }

    /**
     * mpos 接口
     * @param minLen  最小密码长度
     * @param maxLen  最大密码长度
     * @param flag    minLen及maxLen是否有效
     * @param pan     主账号
     * @param listener  PIN回调
     */
    public void mposStandPinInputExe(int minLen, int maxLen, int flag, String pan, onPinListener listener) {
        // Returns as soon as the task is queued; the PIN or error arrives later through listener
        // on the UI side. minLen and maxLen are passed through as the task's X and Y, and flag as
        // its type.
        mPinListener = listener;
        itask = new MposPinTask(minLen, maxLen, flag, pan);
        itask.execute(new String[] {});
    }

    /**
     * pos 接口
     * @param timeout	PIN 输入超时时间（秒）
     * @param pinMaxLen     PIN 最大长度
     * @param pan   	随机整数
     * @param listener  PIN回调
     */
    public void mposUnStandPinInputExe(int timeout, int pinMaxLen, String pan, byte[] enterPinData, onPinListener listener) {
        // This overload leaves the task's index and type at their default of 1, and timeout and
        // pinMaxLen become the task's X and Y. enterPinData must be non-null, because the task
        // reads its length.
        mPinListener = listener;
        itask = new MposPinTaskII(timeout, pinMaxLen, pan, enterPinData);
        itask.execute(new String[] {});
    }

    /**
     * pos 接口
     * @param timeout  PIN 输入超时时间（秒）
     * @param pinMaxLen     PIN 最大长度
     * @param key_type  密钥类型
     * @param algFlag   算法类型
     * @param pan   随机整数
     * @param listener  PIN回调
     */
    public void mposUnStandPinInputExe(int timeout, int pinMaxLen, int key_type, int algFlag, String pan, byte[] enterPinData, onPinListener listener) {
        // key_type becomes the task's index and algFlag becomes its type, following the
        // MposPinTaskII constructor's parameter order.
        mPinListener = listener;
        itask = new MposPinTaskII(timeout, pinMaxLen, key_type, algFlag, pan, enterPinData);
        itask.execute(new String[] {});
    }

    /**
     * @param dukptKeyINum 工作密钥在DUKPT 密钥组中的位置，若使用
     *                        ANSI 算法，则该参数为0；若使用Origin1_3，则该参数从1-6
     *                        中取值
     * @param pan  主账号
     * @param limitLen 银行卡密密码最大长度
     * @param enterPinData 在线写入数据
     * @param reserved 未使用
     * @param listener PIN回调
     */
    public void pinProcessExe(int dukptKeyINum, String pan, int limitLen, byte[] enterPinData, int reserved, onPinProcessListener listener) {
        mPinProcessListener = listener;

        // limitLen is narrowed to a byte, so 12 stays 12 but 300 becomes 44.
        PinInput pinInput = new PinInput();
        pinInput.setType(dukptKeyINum);
        pinInput.setPan(pan);
        pinInput.setLimitLen((byte) limitLen);
        // The stub is registered before input starts, so the first count or finish notification is
        // not missed.
        mArqInput.registerListener(mLisetener);
        mArqInput.startPinInput(pinInput, enterPinData);
    }

    /**
     * Completes the round started by pinProcessExe on the same mArqInput; result is handed on
     * unchanged.
     */
    public void pinProcessEnd(ArqEmvLib.ConfirmRes result) {
        mArqInput.reqPinInputDone(result);
    }

    public void emvPinProcessExe(int type, int minLen, int maxLen, onPinProcessListener listener) {

        mPinProcessListener = listener;
        // The EMV step itself runs later on the handler's thread, not inside this call.
        mHandler.obtainMessage(10, type, minLen).sendToTarget();
    }

    /**
     * Unlike the four-argument overload, this runs synchronously on the caller's thread and does
     * not set mPinProcessListener, so handler callbacks go to whichever listener was stored last.
     */
    public void emvPinProcessExe(int type, int pinMaxlen, String pan) {
        mArqEmvLib = new ArqEmvLib(mContext, mArqService, mEmvLisetener);
        mArqEmvLib.respPinInputNotice(type, pinMaxlen, pan);
    }

    /**
     * Also runs synchronously and leaves mPinProcessListener as it was; each call replaces
     * mArqEmvLib with a fresh instance bound to mEmvLisetener.
     */
    public void emvPinProcessExe(int type, byte[] expPinData) {
        mArqEmvLib = new ArqEmvLib(mContext, mArqService, mEmvLisetener);
        mArqEmvLib.respPinInputNotice(type, expPinData);
    }

    /**
     * mArqEmvLib must already exist; after the four-argument emvPinProcessExe it is set only once
     * mHandler has processed message 10, so calling this earlier uses an older instance or a null
     * field.
     */
    public void emvPinProcessEnd(ArqEmvLib.ConfirmRes result) {
        mArqEmvLib.reqPinInputDone(result);
    }

    /**
     * MPOS PIN输入的异步任务
     */
    class MposPinTask extends AsyncTask<String, Integer, Drawable[]> {

        /**
         * mX and mY are sent to PinInput_II as X and Y, and mType as its type; the default of 1 is
         * always overwritten by the constructor.
         */
        int mX;
        int mY;
        String mPan;
        /**
         * A fresh 8-byte buffer for each task; on success this array goes to onGetPinData.
         */
        byte[] pin = new byte[8];
        int pinRet = 0;
        int mType = 1;

        public MposPinTask(int x, int y, int type, String pan) {
            mX = x;
            mY = y;
            mPan = pan;
            mType = type;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread and blocks inside mArqInput.pinInput until it returns; the
         * timeout is fixed at 60 seconds whatever the caller asked for. The result is kept in
         * pinRet rather than returned, so onPostExecute can read it.
         */
        @Override
        protected Drawable[] doInBackground(String... params) {
            PinInput_II pinInput = new PinInput_II();
            pinInput.setX(mX);
            pinInput.setY(mY);
            pinInput.setTimeOutS(60);
            pinInput.setType(mType);
            pinInput.setPan(mPan);

            pinRet = mArqInput.pinInput(pinInput, pin);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread. A pinRet of 0 delivers pin; -3048, -3049 and -3046 map to
         * timeout, quit and bypass; for any other code, such as -1, the listener gets
         * STATE_PIN_FAIL with the code added to the message and passed as the last argument.
         */
        @Override
        protected void onPostExecute(final Drawable[] result) {

            switch (pinRet) {
                case 0:
                    mPinListener.onGetPinData(pin);
                    break;
                case -3048:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_TIMEOUT, "超时", pinRet);
                    break;
                case -3049:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_QUIT, "取消PIN输入", pinRet);
                    break;
                case -3046:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_BYPASS, "跳过PIN输入", pinRet);
                    break;
                default:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "PIN输入失败,返回码:" + pinRet, pinRet);
                    break;
            }

        }

    }

    /**
     * POS PIN输入的异步任务
     */
    class MposPinTaskII extends AsyncTask<String, Integer, Drawable[]> {

        /**
         * mX and mY go to PinInput_II as X and Y, and mIndex is passed as the first argument of
         * commPinInput.
         */
        int mX;
        int mY;
        int mType = 1;              //密钥类型
        int mIndex = 1;             //密钥索引
        byte mParam[];              //在线 ：写入数据
                                    //离线 ：密钥组在DUKPT 密钥组中的位置，若使用ANSI 算法，则该参数为0；若使用Origin1_3，则该参数从1-6中取值
        String mPan;
        byte[] pin = new byte[8];
        int pinRet = 0;

        /**
         * 
         * @param x PIN 输入软键盘左上角坐标的x 值（像素进行计算）
         * @param y PIN 输入软键盘左上角坐标的y 值（像素进行计算）
         * @param index 密钥索引
         * @param type 密钥类型
         * @param pan  主账号
         * @param Param 在线 ：写入数据
         *              离线 ：密钥组在DUKPT 密钥组中的位置，若使用ANSI 算法，则该参数为0；若使用Origin1_3，则该参数从1-6中取值
         */
        public MposPinTaskII(int x, int y, int index, int type, String pan, byte[] Param) {
            // Every field used in doInBackground is set here, so later entry points do not change
            // what this task sends.
            mX = x;
            mY = y;
            mPan = pan;
            mIndex = index;
            mType = type;
            mParam = Param;
        }


        /**
         * 
         * @param x PIN 输入软键盘左上角坐标的x 值（像素进行计算）
         * @param y PIN 输入软键盘左上角坐标的y 值（像素进行计算）
         * @param pan  主账号
         * @param Param 在线 ：写入数据
         *              离线 ：密钥组在DUKPT 密钥组中的位置，若使用ANSI 算法，则该参数为0；若使用Origin1_3，则该参数从1-6中取值
         */
        public MposPinTaskII(int x, int y, String pan, byte[] Param) {
            // mIndex and mType keep their default of 1 here, so this constructor always runs
            // commPinInput with index 1 and type 1.
            mX = x;
            mY = y;
            mPan = pan;
            mParam = Param;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable[] doInBackground(String... params) {
            PinInput_II pinInput = new PinInput_II();
            pinInput.setX(mX);
            pinInput.setY(mY);
            pinInput.setTimeOutS(60);
            pinInput.setType(mType);
            pinInput.setPan(mPan);

            // Unlike MposPinTask, this goes through mArqEncryption and sends mParam with its
            // length. A null Param therefore fails here on the worker thread, and an empty array
            // sends length 0.
            pinRet = mArqEncryption.commPinInput(mIndex, pinInput, mParam.length, mParam, pin);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final Drawable[] result) {

            // Uses the same code-to-state mapping as MposPinTask, so one listener can handle
            // results from either task the same way.
            switch (pinRet) {
                case 0:
                    mPinListener.onGetPinData(pin);
                    break;
                case -3048:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_TIMEOUT, "超时", pinRet);
                    break;
                case -3049:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_QUIT, "取消PIN输入", pinRet);
                    break;
                case -3046:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_BYPASS, "跳过PIN输入", pinRet);
                    break;
                default:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "PIN输入失败,返回码:" + pinRet, pinRet);
                    break;
            }

        }

    }


    /**
     * Listens for ArqInput's notifications in the pinProcessExe round. It never calls the listener
     * directly; it posts codes to mHandler, so callbacks run on the handler's thread.
     */
    ArqReceiverListener.Stub mLisetener = new ArqReceiverListener.Stub() {

        @Override
        public void actionPerformed(final ArqMessage msg) {

            Log.i(ArqPinLib.class.getName(), "msg getAction() equals:" + msg.getAction());

            if (msg.getAction().equals("emv.provider.pin_input_count")) {
                // The count notification is answered before the count is posted, so the provider
                // gets its reply without waiting for the handler.
                mArqInput.respNumOfPinNotice();

                mHandler.obtainMessage(0, msg.RecvPinInputCnt(), -1).sendToTarget();
            } else if (msg.getAction().equals("emv.provider.pin_finish_notification")) {
                // The finish notification is answered first and then decoded; the decoded result
                // picks one handler code from 1 to 9.
                mArqInput.respPinInputDoneNotice();

                ArqInput.PinInputRes ret = msg.RecvPinFinishNotification(mPinBuf);

                // Each PinInputRes value maps to exactly one handler code. A value outside these
                // nine posts nothing, so the listener is not told about it.
                if (ret == ArqInput.PinInputRes.PIN_ENTER) {

                    mHandler.obtainMessage(1, -1, -1).sendToTarget();

                } else if (ret == ArqInput.PinInputRes.PIN_BYPASS) {
                    mHandler.obtainMessage(2, -1, -1).sendToTarget();
                } else if (ret == ArqInput.PinInputRes.PIN_CANCEL) {
                    mHandler.obtainMessage(3, -1, -1).sendToTarget();
                } else if (ret == ArqInput.PinInputRes.PIN_TIMEOUT) {
                    mHandler.obtainMessage(4, -1, -1).sendToTarget();
                } else if (ret == ArqInput.PinInputRes.PIN_ENCRYPT_FAIL) {
                    mHandler.obtainMessage(5, -1, -1).sendToTarget();
                } else if (ret == ArqInput.PinInputRes.PIN_ENCRYPT_KEY_FAIL) {
                    mHandler.obtainMessage(6, -1, -1).sendToTarget();
                } else if (ret == ArqInput.PinInputRes.PIN_ENCRYPT_TIMES_EXCEED) {
                    mHandler.obtainMessage(7, -1, -1).sendToTarget();
                } else if (ret == ArqInput.PinInputRes.PIN_GET_FAIL) {
                    mHandler.obtainMessage(8, -1, -1).sendToTarget();
                } else if (ret == ArqInput.PinInputRes.PIN_KEY_NOT_SET) {
                    mHandler.obtainMessage(9, -1, -1).sendToTarget();
                }

            }
        }
    };

    /**
     * Works the same way as mLisetener but replies through mArqEmvLib, so it relies on that field
     * holding the instance that raised the notification. This holds because each new ArqEmvLib is
     * built with this stub.
     */
    ArqReceiverListener.Stub mEmvLisetener = new ArqReceiverListener.Stub() {

        @Override
        public void actionPerformed(final ArqMessage msg) {

            Log.i(ArqPinLib.class.getName(), "msg getAction() equals:" + msg.getAction());

            if (msg.getAction().equals("emv.provider.pin_input_count")) {
                // If emvPinProcessExe was never called, mArqEmvLib is null and this reply fails on
                // the thread that delivers the notification.
                mArqEmvLib.respNumOfPinNotice();

                mHandler.obtainMessage(0, msg.RecvPinInputCnt(), -1).sendToTarget();
            } else if (msg.getAction().equals("emv.provider.pin_finish_notification")) {
                mArqEmvLib.respPinInputDoneNotice();

                // Decodes into the same shared mPinBuf that mLisetener uses, so an EMV finish and
                // a pinProcess finish overwrite each other's PIN data.
                ArqInput.PinInputRes ret = msg.RecvPinFinishNotification(mPinBuf);

                if (ret == ArqInput.PinInputRes.PIN_ENTER) {

                    mHandler.obtainMessage(1, -1, -1).sendToTarget();

                } else if (ret == ArqInput.PinInputRes.PIN_BYPASS) {
                    mHandler.obtainMessage(2, -1, -1).sendToTarget();
                } else if (ret == ArqInput.PinInputRes.PIN_CANCEL) {
                    mHandler.obtainMessage(3, -1, -1).sendToTarget();
                } else if (ret == ArqInput.PinInputRes.PIN_TIMEOUT) {
                    mHandler.obtainMessage(4, -1, -1).sendToTarget();
                } else if (ret == ArqInput.PinInputRes.PIN_ENCRYPT_FAIL) {
                    mHandler.obtainMessage(5, -1, -1).sendToTarget();
                } else if (ret == ArqInput.PinInputRes.PIN_ENCRYPT_KEY_FAIL) {
                    mHandler.obtainMessage(6, -1, -1).sendToTarget();
                } else if (ret == ArqInput.PinInputRes.PIN_ENCRYPT_TIMES_EXCEED) {
                    mHandler.obtainMessage(7, -1, -1).sendToTarget();
                } else if (ret == ArqInput.PinInputRes.PIN_GET_FAIL) {
                    mHandler.obtainMessage(8, -1, -1).sendToTarget();
                } else if (ret == ArqInput.PinInputRes.PIN_KEY_NOT_SET) {
                    mHandler.obtainMessage(9, -1, -1).sendToTarget();
                }
            }
        }
    };

}
