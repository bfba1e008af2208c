/*
 * Groups the result codes and listener interfaces used to report back from card checking and EMV
 * processing. Plain enums name success or failure, key kinds, card-check and EMV errors, and EMV
 * initialization states. The interfaces are implemented by the caller and invoked with those
 * values. CardCheckCallback covers card detection and check errors, WtEmvExecCallback covers a
 * chip transaction's outcome, errors and online request, and EmvInitCallback delivers an
 * initialization state.
 */
package com.talmeria.sdk.iii;

/*
 * 回调类，通过设置相应结果处理控制
 */

public class WtCallback {
    /*
     * 结果状态机
     * */
    public enum WtResult {
        WT_SUCC,
        WT_FAIL,
    }
    /*
     * 密钥类型
     * */
    public enum WtKeyType {
        /**
         * Key level only; the specific working-key kind is named separately by WtWorkKeyType.
         */
        TYPE_MAIN_KEY,
        TYPE_WORK_KEY,
    }
    /*
     * 工作密钥类型
     * */
    public enum WtWorkKeyType {
        TYPE_PIN_KEY,
        TYPE_TRACK_KEY,
        TYPE_MAC_KEY,
    }

    /**
     * 刷卡监听器
     */
    public interface CardCheckCallback {

        public void onRfExistence();

        /**
         * 检测到IC卡
         **/
        public void onIccExistence();

        /*
         * 检测到磁条卡
         * @param track1 磁道1数据
         * @param track2 磁道2数据
         * @param track3 磁道3数据
         * @param magInfo 磁道信息
         * @param isOnlineTrans 是否联机交易
         */
        public void onTrackExistence(
                String track1, String track2,
                String track3, String[] magInfo,
                boolean isOnlineTrans);

        /**
         * @param wtCardCheckErrResult 检测出错原因
         * @param errCode              错误信息
         */
        public void onCardCheckErr(WtCardCheckErrResult wtCardCheckErrResult, int errCode);
    }

    /*
    * 检测出错原因
    * */
    public enum WtCardCheckErrResult {

        ERR_TIME_OUT,
        /**
         * 读取磁条卡数据出错
         */
        ERR_GET_MAG_DATA_FAIL,
        /**
         * 磁道信息加密失败
         */
        ERR_MAG_DATA_ENCRYPT_FAIL,
        /**
         * IO错误异常
         * */
        ERR_IO,
        ERR_ESC,
    }

    /**
     * EMV交易回调类
     */
    public interface WtEmvExecCallback {

        /**
         * The first three values form a standard accept, deny and terminate set, and the QPBOC
         * values form a parallel accept, deny and online set. FALLBACK stands as a separate
         * outcome.
         */
        public enum TRANS_RESULT {
            EMV_TRANS_ACCEPT,
            EMV_TRANS_DENIAL,
            EMV_TRANS_TERMINATE,

            EMV_TRANS_QPBOC_ACCEPT,
            EMV_TRANS_QPBOC_DENIAL,
            EMV_TRANS_QPBOC_ONLINE,
            EMV_TRANS_FALLBACK
        }

        /**
         * 刷IC后交易类型回调
         */
        public abstract void onIccComplete(TRANS_RESULT transResult, byte[] arrCore, int track);

        /**
         * EMV出错回调接口
         */
        public abstract void onError(WtEmvExecErrResult errResult, int errCode);

        /**
         * EMV联机回调接口
         */
        public abstract void onEmvRequestOnline(String track_2, String ic_data, String aid, byte[] arrPed, String panNo, String pinValue);

    }

    /**
     * EMV回调数据检测出错处理结果状态机
     */
    public enum WtEmvExecErrResult {
        /**
         * 读取emv数据出错
         */
        ERR_GET_DATA_FAIL,
        /**
         * emv磁道信息加密出错
         */
        ERR_TRACK_DATA_ENCRYPT_ERR,
    }

    /**
     * EMV初始化状态回调接口
     */
    public interface EmvInitCallback {
        public void onGetEmvInitState(EmvInitState initState);

    }

    /**
     * EMV参数更新出错原因
     */
    public enum WtEmvParamUpdateErrResult {
        EMV_LIB_LOAD_FAIL,
        EMV_FILE_OPER_FAIL,
        /**
         * EMV参数解析失败
         */
        EMV_PARAM_PARSE_FAIL,
        /**
         * EMV必选参数缺失
         */
        EMV_MUST_ELEM_MISS,
    }

    /**
     * EMV参数初始化状态机
     */
    public enum EmvInitState {
        EMVINIT_SUCC,
        EMVINIT_IO_ERR,
        EMVLIB_LOAD_ERR,
        EMVFILE_LOAD_ERR,
        EMVINIT_OTHER_ERR,
    }
}
