/*
 * Runs an audio-link calibration of a card reader through MpayLib and saves the tuned parameters
 * for this phone model. startAdapter calls calibrateCommParameter on a new thread and hands it a
 * MyCalibrateParamCallback. That callback's onComplete first stops calibration. On error code 0 it
 * writes an XML file, a text file and the loader's saved copy, then calls onSuccess, then starts
 * uploadData. Subclasses supply onSuccess, onError and showMessage. The upload reads the
 * connection fields when its thread runs, so setFtp only takes effect if it is called before
 * calibration succeeds.
 */
package com.landicorp.landiMposAduioCheck;

import android.content.Context;
import android.util.Log;

import com.landicorp.file.FileCfg;
import com.landicorp.fileload.FileLoad;
import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.setting.AudioCommParam;
import com.landicorp.robert.comm.setting.CommParamLoader;
import com.landicorp.sdcard.SDCard;
import com.landicorp.system.ProductInfo;
import com.landicorp.test.mpaylib.MpayLib;

public abstract class GetConfigAdapter {
	private Context context;
	
	MpayLib mpayLib;
	/**
	 * Built once at class load from the SD card root and the model name, giving
	 * <sdcard>TestApp/<model>/<model>.xml; the folder path below is what uploadData sends.
	 */
	public static final String CONFIG_NAME_XML = new SDCard().getSDCardPath() + "TestApp/" + ProductInfo.getModel() + "/" + ProductInfo.getModel() + ".xml";
	public static final String CONFIG_NAME_TXT = new SDCard().getSDCardPath() + "TestApp/" + ProductInfo.getModel() + "/" + ProductInfo.getModel() + ".txt";
	public static final String CONFIG_NAME_PATH = new SDCard().getSDCardPath() + "TestApp/" + ProductInfo.getModel();
	/**
	 * Defaults for the upload connection; setFtp replaces all four at once.
	 */
	String ip = "203.0.113.10";
	int port = 8989;
	String user = "test";
	String password = "PASSWORD_PLACEHOLDER";
	/**
	 * Target path handed to CommParamLoader.SaveToFileSystem after each successful calibration;
	 * setSavePath replaces it.
	 */
	String savePath = "com/landicorp/robert/comm/setting/M15CommParams.xml";

	public GetConfigAdapter(Context context) {
		this.context = context;
		// This one instance is shared by startAdapter and stopAdapter, so a stop reaches the
		// calibration that start began.
		mpayLib = MpayLib.getInstance(context, 3, 1);
	}
	
	public void setFtp(String ip,int port , String user , String password){
		this.ip = ip;
		this.port = port;
		this.user = user;
		this.password = password;
	}
	
	public void setSavePath(String path){
		this.savePath = path;
	}

	/**
	 * The calibration call runs off the caller's thread and reports back through the callback;
	 * each call starts another thread.
	 */
	public void startAdapter() {
		new Thread() {
			public void run() {
				super.run();
				mpayLib.calibrateCommParameter("", new MyCalibrateParamCallback());
			};
		}.start();
	}

	/**
	 * Also runs on its own thread; onComplete calls this before it handles any result code.
	 */
	public void stopAdapter() {
		new Thread() {
			public void run() {
				super.run();
				mpayLib.stopCalibrate();
			};
		}.start();
	}

	/**
	 * Builds the XML by string concatenation with a single phone element, which carries a
	 * manufacturer attribute only when the brand is non-empty.
	 */
	private void writeConfigXml(CommParameter commParameter) {

		FileCfg fileCfg = new FileCfg();
		// Removes any earlier file before recreating it for this run's output.
		fileCfg.rmFile(CONFIG_NAME_XML);
		fileCfg.mkFile(CONFIG_NAME_XML);
		String adapterInfo = "";
		adapterInfo = adapterInfo + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		adapterInfo = adapterInfo + "<params>";

		adapterInfo += "<audio class=\"com.landicorp.robert.comm.setting.AudioCommParam\">";

		if(ProductInfo.getBrand()==null || ProductInfo.getBrand().equals("")){
			adapterInfo +=" <phone model=\""+ ProductInfo.getModel() +"\">\r\n";
		}else{
			adapterInfo +=" <phone manufacturer = \""+ ProductInfo.getBrand() +"\" model=\""+ ProductInfo.getModel() +"\">\r\n";
		}
		
		adapterInfo += " \t<Wave type=\"int\">" + commParameter.getAudioCommParam().XCP_getWave() + "</Wave>\r\n";
		adapterInfo += " \t<SendBaud type=\"short\">" + commParameter.getAudioCommParam().XCP_getSendBaud() + "</SendBaud>\r\n";
		adapterInfo += " \t<SendVolume type=\"float\">" + commParameter.getAudioCommParam().XCP_getSendVolume() + "</SendVolume>\r\n";
		adapterInfo += " \t<RecvBaud type=\"short\">" + commParameter.getAudioCommParam().XCP_getRecvBaud() + "</RecvBaud>\r\n";
		adapterInfo += " \t<Voltage type=\"short\">" + commParameter.getAudioCommParam().XCP_getVoltage() + "</Voltage>\r\n";
		adapterInfo += " \t<AudioSource type=\"int\">" + commParameter.getAudioCommParam().XCP_getAudioSource() + "</AudioSource>\r\n";
		adapterInfo += " \t<FrameLength type =\"short\">" + commParameter.getAudioCommParam().XCP_getFrameLength()+ "</FrameLength>\r\n";
		adapterInfo += " </phone>";

		adapterInfo += "</audio>";

		adapterInfo += "</params>";
		// The SD card copy is written only if this write to the app's private files dir
		// (adapter.xml) reports success.
		boolean b = fileCfg.writeFile(context.getFilesDir()+"/adapter.xml", adapterInfo, true);
		Log.i("landi_tag_andcomlib_TestLogger", "local addr:" + context.getFilesDir()+"/adapter.xml");
		if (b) {
			boolean b2 = fileCfg.writeFile(CONFIG_NAME_XML, adapterInfo, true);
			Log.i("landi_tag_andcomlib_TestLogger", "写入结果到xml文件：" + b2);
		} else
			Log.i("landi_tag_andcomlib_TestLogger", "create File error." + "fileName:" + CONFIG_NAME_XML);
		
		//写入库里面
		CommParamLoader<AudioCommParam> audioParamLoader = new CommParamLoader<AudioCommParam>("audio");
		// Runs whatever the two file writes returned, so the loader copy is saved even when both
		// fail.
		audioParamLoader.SaveToFileSystem( savePath , commParameter.getAudioCommParam());
	}

	/**
	 * Writes the same values as the XML plus the two sample frequencies, each as name:value
	 * followed by " ^!^ ", e.g. "model:X ^!^ wave:1 ^!^ ...". The text is written only if mkFile
	 * reported that it created the file.
	 */
	private void writeConfigTxt(CommParameter commParameter) {
		FileCfg fileCfg = new FileCfg();
		fileCfg.rmFile(CONFIG_NAME_TXT);
		boolean isCreate = fileCfg.mkFile(CONFIG_NAME_TXT);
		String adapterInfo = "";
		if(ProductInfo.getBrand()!=null && !ProductInfo.getBrand().equals("")){
			adapterInfo += "Manufacturers:" + ProductInfo.getBrand() + " ^!^ ";
		}
		adapterInfo += "model:" + ProductInfo.getModel() + " ^!^ ";
		adapterInfo += "wave:" + commParameter.getAudioCommParam().XCP_getWave() + " ^!^ ";
		adapterInfo += "sendBaud:" + commParameter.getAudioCommParam().XCP_getSendBaud() + " ^!^ ";
		adapterInfo += "sendVolume:" + commParameter.getAudioCommParam().XCP_getSendVolume() + " ^!^ ";
		adapterInfo += "recvBaud:" + commParameter.getAudioCommParam().XCP_getRecvBaud() + " ^!^ ";
		adapterInfo += "voltage:" + commParameter.getAudioCommParam().XCP_getVoltage() + " ^!^ ";
		adapterInfo += "audioSource:" + commParameter.getAudioCommParam().XCP_getAudioSource() + " ^!^ ";
		adapterInfo += "frameLength:" + commParameter.getAudioCommParam().XCP_getFrameLength() + " ^!^ ";

		adapterInfo += "playSampleFrequency:" + commParameter.getAudioCommParam().XCP_getPlaySampleFrequency() + " ^!^ ";

		adapterInfo += "recorderSampleFrequency:" + commParameter.getAudioCommParam().XCP_getRecordSampleFrequency() + " ^!^ ";

		if (isCreate) {
			boolean b = fileCfg.writeFile(CONFIG_NAME_TXT, adapterInfo, true);
			Log.i("landi_tag_andcomlib_TestLogger", "写入到txt文件：" + b);
		} else {
			Log.i("landi_tag_andcomlib_TestLogger", "create File error." + "fileName:" + CONFIG_NAME_TXT);
		}
	}

	class MyCalibrateParamCallback implements CalibrateParamCallback {

		@Override
		public void onProgress(double progress) {
			Log.e("onProgress", "正在适配，请稍后..."+progress);
			showMessage("正在适配，请稍后...");
		}

		@Override
		public void onInformation(String information) {
			Log.e("onInformation", information + "");
		}

		@Override
		public void onComplete(int errorCode, CommParameter commParam) {

			// Stops calibration before branching, for every error code.
			stopAdapter();

			// Code 0 writes both files before onSuccess and starts the upload after it; -1 and -2
			// get fixed messages; any other code is passed on with the number in its message.
			if (errorCode == 0) {
				// success
				writeConfigXml(commParam);
				writeConfigTxt(commParam);
				onSuccess("适配成功");
				uploadData();
			} else if (errorCode == -1) {
				onError(errorCode, "获取适配失败，没有兼容性参数");
			} else if (errorCode == -2) {
				onError(errorCode, "获取适配失败，设备没接入");
			} else {
				onError(errorCode, "其他错误 , code:" + errorCode);
			}

		}
	}
	
	public abstract void onSuccess(String msg);

	public abstract void onError(int errorCode,String msg);
	
	public abstract void showMessage(String message);
	
	/**
	 * synchronized only covers starting the thread. The thread uploads the whole model folder to
	 * /BackUploadAdapter/<model>, and its result is only logged and never reaches onSuccess or
	 * onError.
	 */
	private synchronized void uploadData() {
		new Thread() {
			@Override
			public void run() {
				FileLoad file = new FileLoad(ip,port,user,password);
				
				int result = file.uploadPath(CONFIG_NAME_PATH, "/BackUploadAdapter/"+ProductInfo.getModel(), 20000);
				Log.e("upload result", result+"");
				
			}
		}.start();
	}

}
