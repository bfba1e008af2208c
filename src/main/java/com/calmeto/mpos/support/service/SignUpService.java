/*
 * Signs the device in to the host and loads its working keys. signUp first decides from the stored
 * sign flag and signed date whether a sign-in is needed, and reports success at once if it is not.
 * Otherwise it packs a request from the device parameters, sends it and hands the reply to
 * handleSignUpResponse. A code 00 reply leads either to a TMS update request or to loading the PIN
 * and MAC keys, then saving the sign-in date, flag and batch number. The overridden notify methods
 * set the device status to RUNNING on success and CONNECTING on failure.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MposManager;
import com.calmeto.mpos.support.MposWorkingKeyType;
import com.calmeto.mpos.support.ResultMesg;
import com.calmeto.mpos.support.util.MesgReq;
import com.calmeto.mpos.support.util.MesgResp;
import com.calmeto.mpos.support.util.MesgUtil;
import com.calmeto.mpos.support.util.MposLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SignUpService extends BaseService implements SignUp{
	
	/**
	 * Set in signUp before the request is sent, and used by every later callback, including
	 * requestTmsUpdate.
	 */
	private SignUpListener			listener;

	@Override
	public void signUp(SignUpListener signUpListener) {
		
		if(!init(signUpListener))
			return;
		
		// The already-signed path reports success without setting the success flag or result code
		// and without drawing on the device.
		if(!needSignUp()){
			resultMesg.setResultMesg("设备已签到");
			notifySucc(resultMesg, signUpListener);
			return;
		}
		
		update("就绪中...", signUpListener);
		listener	= signUpListener;

		String trmnlNo	= getDeviceParamter(DeviceParamter.DeviceParamTrmnlNo);
		String merchNo	= getDeviceParamter(DeviceParamter.DeviceParamMerchNo);
		String posSN	= getDeviceParamter(DeviceParamter.DeviceParamPosSN);
		String appVer	= getDeviceParamter(DeviceParamter.DeviceParamSoftVersion);
		String paramVer	= getDeviceParamter(DeviceParamter.DeviceParamParamterVersion);
		String batchNo	= getBatchNo();
		
		mesgReq = new MesgReq();
		mesgReq
			.add(11, getIncreaseFlowNo())			// 凭证号
			.add(41, trmnlNo)						// 终端号
			.add(42, merchNo)						// 商户号
			.add(46, "01|123456|123456")
			.add(59, "009")
			.add(56, posSN)						// posSN
			.add(57, "00|" + appVer + "|"+paramVer) // 应用及参数版本号
			.add(60, "00|" + batchNo + "|001")		// 批次|通道标识
			.add(63, "001")
			;
		
		// 组包
		byte[] toSend = MesgUtil.packMesg(11, mesgReq.toString(), 1);
		// Only a null result from packing is treated as a failure here. The packed bytes are then
		// sent as they are.
		if(toSend == null){
			resultMesg.setErrXXXXXX("991004-数据处理出错");
			notifyFail(resultMesg, listener);
			return;
		}

		byte[] recData = send(toSend);
		handleSignUpResponse(recData);
		
	}
	
	private void handleSignUpResponse(byte[] bs){
		
		// isRespOk checks only for the send failure markers. Other replies, including null, go on
		// to unpacking.
		if (!isRespOk(bs,listener)){
		    return;
		}
		
		String messageStr = MesgUtil.unPackMesg(21, bs,1);
		if(messageStr == null){
			resultMesg.setSuccessFlag(false);
			resultMesg.setResultMesg("991003-数据接收失败(空)");
			notifyFail(resultMesg, listener);
			return;
		}		
		MesgResp resp = new MesgResp(messageStr);

		String code = resp.get(39);
		if("00".equals(code)){
			
			// When field 57 is 01 or 02, no keys are loaded and no success or failure is reported.
			// Control passes to requestTmsUpdate.
			if("01".equals(resp.get(57))||"02".equals(resp.get(57))){
				requestTmsUpdate();
			}else{
				//签到成功提取工作密钥
				//加载返回的工作密钥
				MposLogger.logI(tag,"加载工作密钥");
				// Field 62 carries two parts: part 0 is the encrypted PIN key and part 1 is the
				// encrypted MAC key, each as hex.
				byte[] encTPK = MesgUtil.hex2byte(resp.get(62, 0));
				byte[] encTAK = MesgUtil.hex2byte(resp.get(62, 1));
				
				if(encTPK == null||encTAK == null){
					resultMesg.setErrXXXXXX("110001-工作密钥加载错误");
					notifyFail(resultMesg, listener);
					return;
				}
				
				// Both keys must load before saveSignInfo runs, so the sign flag becomes "1" only
				// after the device accepts both keys.
				if(!loadWorkingKey(0,	encTPK)){
					resultMesg.setErrXXXXXX("110002-工作密钥检验码不符");
					notifyFail(resultMesg, listener);
					return ;
				}
				if(!loadWorkingKey(1,   encTAK)){
					resultMesg.setErrXXXXXX("110002-工作密钥检验码不符");
					notifyFail(resultMesg, listener);
					return ;
				}
				MposLogger.logI(tag,"加载工作密钥成功");
				// The previous signed date is read from the device before saveSignInfo overwrites
				// it. This lets the batch number be reset when the day changes.
				if(!saveSignInfo(getYear(),resp.get(13), resp.get(12),mposDevice.getParameter(DeviceParamter.DeviceParamSignedDate))){
					resultMesg.setErrXXXXXX("110003-初始化POS数据出错");
					notifyFail(resultMesg, listener);
					return ;
				}
				resultMesg.setResultCode("000000");
				resultMesg.setSuccessFlag(true);
				resultMesg.setResultMesg(getSuccHint());
				
				notifySucc(resultMesg, listener);
				//显示签到结果
				drawWords(resultMesg.getResultMesg(), 2);
			}
			
		}else{
			// Code 03 gets a fixed hint instead of the text from field 56.
			if ("03".equals(code)) {
				resultMesg.setResultMesg(getErrMesg(code,"请重置POS机"));
			} else {
				resultMesg.setResultMesg(getErrMesg(code, resp.get(56)));
			}
			
			notifyFail(resultMesg, listener);
		}

	}
	
	
	
	private void requestTmsUpdate(){
		// Both flags are set to "0", so the next signUp call will need a sign-in again.
		addDeviceParamter(DeviceParamter.DeviceParamTmsFlag, "0");
		addDeviceParamter(DeviceParamter.DeviceParamSignFlag, "0");
		setMposStatus(MposManager.MposStatus.CONNECTING);
		listener.tmsUpdate();
	}
	
	
	@Override
	protected void notifyFail(ResultMesg result,BaseListener listener){
		setMposStatus(MposManager.MposStatus.CONNECTING);
		listener.fail(result);
		//提示失败
		drawWords(result.getResultMesg(), 2);
	}
	
	@Override
	protected void notifySucc(ResultMesg result,BaseListener listener) {
		setMposStatus(MposManager.MposStatus.RUNNING);
		listener.success(result);
	}

	
	@Override
	protected String getErrHint() {
		return "签到失败";
	}

	@Override
	protected String getSuccHint() {
		return "签到成功";
	}

	//==========KEY区域=======================
	
	private boolean saveSignInfo(String year,String md, String hms,String lastSignDate) {
        // Returns false only when a step throws. The checkSignExpired call cannot cause this,
        // because it handles its own exceptions.
        boolean result = true;    
        try {
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String sinDatetime = String.format("%s%s%s",year,md,hms);
            String sinDate = String.format("%s%s",year,md);
            MposLogger.logI( tag, "初始化POS机日期时间 :" + sinDatetime);
            // The batch number is reset only when the day differs from the last sign-in. It
            // becomes md followed by 01, so a four-character md gives a six-character batch. With
            // no earlier signed date, the check returns false and the batch is left unchanged.
            if( checkSignExpired(lastSignDate, sinDate)){
                 sinDate = String.format("%s01",md);
                MposLogger.logI(tag, "批次号 ： " + sinDate);
                addDeviceParamter(DeviceParamter.DeviceParamBatchNo, sinDate);
            }
            addDeviceParamter(DeviceParamter.DeviceParamSignFlag, "1");
            MposLogger.logI(tag,"签到成功存入时间:" + sinDatetime);
            addDeviceParamter(DeviceParamter.DeviceParamSignedDate, sinDatetime);
        } catch (Exception e) {
            MposLogger.logI(this.tag, "初始化信息异常: " + e.toString());
            result = false;
        }

        return result;
    }
	
	// 0 加载PIN密钥，1 加载MAC密钥；数据为密钥加4字节校验值
	private boolean loadWorkingKey(int type, byte[] key) {
        boolean result = false;
        byte[] pinCheck = null;
        byte[] macCheck = null;
        // A 12-byte value splits into an 8-byte key and a 4-byte check value, and a 20-byte value
        // into a 16-byte key and a 4-byte check value. Any other length returns false. The array
        // names pinCheck and macCheck hold the key and the check value, whichever key type is
        // loaded.
        int kl = key.length;
        if(kl == 12) {
            pinCheck = new byte[8];
            macCheck = new byte[4];
            System.arraycopy(key, 0, pinCheck, 0, 8);
            System.arraycopy(key, 8, macCheck, 0, 4);
        } else {
            if(kl != 20) {
            	MposLogger.logI(tag,"工作密钥长度不符，长度为：" + kl);
                return result;
            }

            pinCheck = new byte[16];
            macCheck = new byte[4];
            System.arraycopy(key, 0, pinCheck, 0, 16);
            System.arraycopy(key, 16, macCheck, 0, 4);
        }

        // Any type other than 0 or 1 leaves result false.
        if(type == 0) {
        	result = mposDevice.loadWorkingKey(MposWorkingKeyType.PIN_KEY, pinCheck, macCheck);
        } else if(1 == type) {
        	result = mposDevice.loadWorkingKey(MposWorkingKeyType.MAC_KEY, pinCheck, macCheck);
        }

        return result;

    }

	private boolean needSignUp(){
		//是否已签到
		String isSigned = getDeviceParamter(DeviceParamter.DeviceParamSignFlag);
		//当日日期
		String curDate = new SimpleDateFormat("yyyyMMdd").format(new Date());

		MposLogger.logI(tag, "pos 机时间 ："+ curDate);
		//上次签到日期
		String signedDate = getDeviceParamter(DeviceParamter.DeviceParamSignedDate);
		MposLogger.logI(tag, "最后的签到时间 ："+ signedDate);
		
		// A sign-in is needed when the flag is not "1", or when the stored date's first eight
		// characters name a different day from today's yyyyMMdd string.
		if(!"1".equals(isSigned) || checkSignExpired(signedDate,curDate)){
			return true;
		}else{
			return false;
		} 
		
	}
	
	private boolean checkSignExpired(String lastSignDate,String curSignDate) {
        
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
            // A null or short lastSignDate, or a parse error, is caught below and counts as not
            // expired. So a flag of "1" with no signed date means no sign-in is needed.
            Date last_ptime = sf.parse(lastSignDate.substring(0, 8));
            Date cur_ptime = sf.parse(curSignDate);
            // Only the calendar day is compared. Any other day, earlier or later, counts as
            // expired.
            if(cur_ptime.compareTo(last_ptime) != 0) {
            	MposLogger.logI(tag, "pos签到已超时，需要重新签到");
                return true;
            }
            MposLogger.logI(tag, "pos签到未超时");
        } catch (Exception e) {
            ;
        }

        return false;
    }
	
	//==========KEY区域结束=======================
	
	@Override
	protected boolean isRespOk(byte[] bs,BaseListener listener) {
		// The comparisons use == against the marker arrays, so only those exact instances returned
		// by send are recognised as failures.
		if(POSP_CONNECT_FAIL == bs){
			resultMesg.setErrXXXXXX("991000-网络连接失败");
		}else if(POSP_SEND_DATA_FAIL == bs){
			resultMesg.setErrXXXXXX("991001-数据发送失败");
		}else if(POSP_RECEIVE_DATA_FAIL == bs){
			resultMesg.setErrXXXXXX("991006-网络请求超时,请重试");
		}else {
			return true;
		}
		
		notifyFail(resultMesg, listener);
		return false;
	} 	
	

}
