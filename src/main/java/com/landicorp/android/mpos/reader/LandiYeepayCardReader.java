/*
 * Drives one card transaction on the reader. readCard zero-pads the amount to 12 digits and waits
 * for a swiped, inserted or tapped card. Magnetic cards are answered from plain track data, while
 * chip and contactless cards go through chained EMV start, process and continue steps before the
 * listener receives the card info. After online authorization, emvSecondIssuance passes the host's
 * answer back into EMV completion. readCard must come first, because it sets the listener and the
 * card info object that later callbacks fill in and report.
 */
package com.landicorp.android.mpos.reader;

import android.util.Log;

import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.android.mpos.reader.util.MposLibUtils;
import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.CardHolderValidationStep;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.robert.comm.util.StringUtil;
import com.calmeto.mpos.support.MPosCardReader;
import com.calmeto.mpos.support.MposCardInfo;
import com.calmeto.mpos.support.MposCardListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LandiYeepayCardReader implements MPosCardReader {
	protected BasicReader basicReader = BasicReader.getInstance();
	/**
	 * Set by readCard; the reader callbacks report every outcome through this listener.
	 */
	private MposCardListener mPosCardListener = null;

	/**
	 * Replaced by a fresh object on each readCard and filled in by the magnetic or EMV path.
	 * emvSecondIssuance later reuses it for the approval callback.
	 */
	MposCardInfo cardInfo = null;

	MPosEMVProcessResult mPosEMVProcessResult;

	private static final byte LOAD_KEY_INDEX = 0;

	// 交易公共数据
	private String date;
	private String time;
	private String transactionMoney; // 交易金额
	/**
	 * Overwritten with 0x00 each time an EMV trade starts, so a value set beforehand is not used
	 * on that path.
	 */
	private Byte transactionType; // 交易类型

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTransactionMoney() {
		return transactionMoney;
	}

	public void setTransactionMoney(String transactionMoney) {
		this.transactionMoney = transactionMoney;
	}

	public Byte getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(Byte transactionType) {
		this.transactionType = transactionType;
	}

	/**
	 * Aborts the reader's current exchange through BasicReader.
	 */
	@Override
	public void cancel() {
		basicReader.cancelExchange();

	}

	/**
	 * Completes the EMV transaction once the online host has answered. The response code is sent
	 * as the bytes of the given string, and issuer scripts 71 and 72 are copied into the reader's
	 * request only when they are present.
	 */
	@Override
	public void emvSecondIssuance(String authRespCode2, byte[] issuerScript71,
			byte[] issuerScript72, byte[] ic55data) {

		MPosPBOCOnlineData pbocOnlineData = new MPosPBOCOnlineData();
		PBOCOnlineData pbocOnlineData1 = new PBOCOnlineData();
		pbocOnlineData1.setAuthRespCode(authRespCode2.getBytes());
		pbocOnlineData1.setOnlineData(ic55data);
		pbocOnlineData1.setIssuerScript71(issuerScript71);
		pbocOnlineData1.setIssuerScript72(issuerScript72);

		pbocOnlineData.setAuthorizationRespCode(pbocOnlineData1
				.getAuthRespCode());
		if (pbocOnlineData1.getIssuerScript71() != null) {
			pbocOnlineData.setScript71(pbocOnlineData1.getIssuerScript71());
		}
		if (pbocOnlineData1.getIssuerScript72() != null)
			pbocOnlineData.setScript72(pbocOnlineData1.getIssuerScript72());

		this.basicReader
				.EMVComplete(
						pbocOnlineData,
						new BasicReaderListeners.EMVCompleteListener() {

							@Override
							public void onError(int errorCode,
									String message) {
								mPosCardListener.failReadCard();
							}

							@Override
							public void onEMVCompleteSucc(
									MPosEMVCompleteResult emvCompleteResult) {
								OnlineDataProcessResult onlineDataProcessResult = new OnlineDataProcessResult();

								if (emvCompleteResult.getResponDOL() != null
										&& emvCompleteResult.getResponDOL().length > 0) {
									byte[] by_55 = new byte[emvCompleteResult
											.getResponDOL().length - 1];
									System.arraycopy(emvCompleteResult
											.getResponDOL(), 1, by_55, 0,
											emvCompleteResult.getResponDOL().length - 1);
									onlineDataProcessResult
											.setICCardData(by_55);
								}

								// Approval reports success with the card info kept from the last
								// readCard. Denial and a failed IC trade report failure, and any
								// other AC value calls no listener method.
								if (emvCompleteResult
										.getAc()
										.compareTo(
												MPosEMVCompleteResult.AC.AC_APPROVE) == 0) {

									mPosCardListener
											.emvSecondIssuanceSuccess(cardInfo);
									onlineDataProcessResult
											.setOnlineDataProcessOption(OnlineDataProcessResult.OnlineDataProcessOption.APPROVE);
								} else if (emvCompleteResult
										.getAc()
										.compareTo(
												MPosEMVCompleteResult.AC.AC_DENIAL) == 0) {
									mPosCardListener.failReadCard();
									onlineDataProcessResult
											.setOnlineDataProcessOption(OnlineDataProcessResult.OnlineDataProcessOption.DENIAL);
								} else if (emvCompleteResult
										.getAc()
										.compareTo(
												MPosEMVCompleteResult.AC.IC_TRADE_FAILED) == 0) {
									mPosCardListener.failReadCard();
									onlineDataProcessResult
											.setOnlineDataProcessOption(OnlineDataProcessResult.OnlineDataProcessOption.IC_TRADE_FAILED);
								}

							}

						});

	}

	/**
	 * Each call replaces the listener and card info, so a second call during a transaction
	 * redirects all later callbacks to the new listener.
	 */
	@Override
	public void readCard(long amount, int timeout, MposCardListener l) {
		mPosCardListener = l;
		cardInfo = new MposCardInfo();

		String tempAmount = String.valueOf(amount);
		// Left-pads the amount with zeros to 12 characters: 1500 gives "000000001500". A value
		// longer than 12 characters makes the substring end negative, which throws.
		tempAmount = new StringBuilder("000000000000".substring(0,
				12 - tempAmount.length()))
				.append(tempAmount).toString();
		setTransactionMoney(tempAmount);

		waitCard(tempAmount, timeout);

	}

	@Override
	public void setInputPinMsg(String arg0) {

	}

	@Override
	public void setReadCardMsg(String arg0) {

	}

	/**
	 * Waits for a magnetic, contact or contactless card. A detected card is dispatched on its
	 * type, and an error ends the read with failReadCard.
	 */
	private void waitCard(String amount, int timeout) {
		basicReader.waitingCard(
				BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD,
				amount, null, timeout,
				new BasicReaderListeners.WaitingCardListener() {

					@Override
					public void onError(int errorCode, String message) {
						mPosCardListener.failReadCard();
					}

					@Override
					public void onWaitingCardSucc(
							BasicReaderListeners.CardType cardType) {
						processWaitCard(cardType);
					}

					@Override
					public void onProgressMsg(String progressMessage) {
						// Only the swipe-or-insert prompt, compared case-insensitively, is
						// forwarded as notifyReadCard; other progress messages are ignored.
						if (progressMessage.equalsIgnoreCase("请刷卡或插入IC卡")) {
							if (mPosCardListener != null) {
								mPosCardListener.notifyReadCard();
							}
						}

					}
				});

	}

	/**
	 * Contact and contactless cards both take the EMV path and are flagged as IC cards. A card
	 * type outside these three gets no listener call.
	 */
	private void processWaitCard(BasicReaderListeners.CardType cardType) {

		switch (cardType) {
		case MAGNETIC_CARD:

			cardInfo.setICCard(false);
			getTrackData();

			break;
		case IC_CARD:
			cardInfo.setICCard(true);
			processICCardType();

			break;
		case RF_CARD:
			cardInfo.setICCard(true);
			processICCardType();

			break;
		default:

			break;
		}

	}

	/**
	 * Runs EMV as three asynchronous steps, each started only from the previous step's success
	 * callback: start the trade, process it to read the card data, then continue past cardholder
	 * verification. An error at any step ends with failReadCard.
	 */
	private void processICCardType() {
		MPosEMVStartParameter mPosEMVStartParameter = new MPosEMVStartParameter();

		// Date and time set earlier through the setters are used; otherwise the current ones are
		// passed to the EMV start parameters.
		Date now = new Date();
		String emvDate = getDate() != null ? getDate()
				: new SimpleDateFormat("yyMMdd", Locale.US).format(now);
		String emvTime = getTime() != null ? getTime()
				: new SimpleDateFormat("HHmmss", Locale.US).format(now);
		setTransactionType((byte) 0x00);

		mPosEMVStartParameter.setAuthorizedAmount(getTransactionMoney());
		mPosEMVStartParameter.setDate(emvDate);
		mPosEMVStartParameter.setForbidContactCard(false);
		mPosEMVStartParameter.setForbidContactlessCard(false);
		mPosEMVStartParameter.setForbidMagicCard(false);
		// Online processing is forced, and the continue step below treats only an online request
		// as success.
		mPosEMVStartParameter.setForceOnline(true);
		mPosEMVStartParameter.setOtherAmount("000000000000");
		mPosEMVStartParameter.setTime(emvTime);
		mPosEMVStartParameter.setTransactionType(getTransactionType());

		List<String> listTag = new ArrayList<String>();
		listTag.add("9F26");
		listTag.add("9F27");
		listTag.add("9F10");
		listTag.add("9F37");
		listTag.add("9F36");
		listTag.add("95");
		listTag.add("9A");
		listTag.add("9C");
		listTag.add("9F02");
		listTag.add("5F2A");
		listTag.add("82");
		listTag.add("9F1A");
		listTag.add("9F03");
		listTag.add("9F33");
		listTag.add("9F34");
		listTag.add("9F35");
		listTag.add("9F1E");
		listTag.add("84");
		listTag.add("9F09");
		listTag.add("9F41");

		basicReader.startEMVTrade(mPosEMVStartParameter,
				new BasicReaderListeners.StartEmvTradeListener() {

					@Override
					public void onError(int errorCode, String message) {
						mPosCardListener.failReadCard();

					}

					@Override
					public void onStartEmvTradeSucc(
							MPosSelectApplicationResult result) {
						basicReader
								.EMVProcess(
										null,
										new BasicReaderListeners.EMVProcessListener() {

											@Override
											public void onError(int errorCode,
													String message) {
												mPosCardListener.failReadCard();
											}

											@Override
											public void onEMVProcessSucc(
													MPosEMVProcessResult mPosEMVProcessResult) {
												LandiYeepayCardReader.this.mPosEMVProcessResult = mPosEMVProcessResult;

												cardInfo.setAccount(mPosEMVProcessResult
														.getPan());
												// EMV track 2 equivalent data uses the hex digit D
												// as its separator. Replacing it with '=' gives the
												// magnetic track 2 layout, so
												// "1234567890123456D2512…" becomes
												// "1234567890123456=2512…".
												cardInfo.setTrack2Data(mPosEMVProcessResult
														.getTrack2()
														.replace('D', '=')
														.replace('d', '=')
														.getBytes());
												cardInfo.setIcCardExpDate(mPosEMVProcessResult
														.getExpireData());
												cardInfo.setIcCardSeqNumber(mPosEMVProcessResult
														.getPanSerial());

												// Cardholder verification is reported to the reader
												// as already completed by online PIN; no PIN is
												// collected on this path before the trade continues.
												MPosCardHolderValidResult mPosCardHolderValidResult = new MPosCardHolderValidResult();
												mPosCardHolderValidResult
														.setStep(CardHolderValidationStep.COMPLETE);
												mPosCardHolderValidResult
														.setWay(MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH);

												basicReader
														.EMVContinueTrade(
																mPosCardHolderValidResult,
																new BasicReaderListeners.EMVContinueTradeListener() {

																	@Override
																	public void onError(
																			int errorCode,
																			String message) {
																		mPosCardListener
																				.failReadCard();
																	}

																	@Override
																	public void onEMVContinueTradeSucc(
																			MPosEMVContinueTradeResult emvContinueTradeResult) {

																		StartPBOCResult startPBOCResult = new StartPBOCResult();
																		// The DOL from the continue step is stored as tag 55
																		// data only when it is non-empty.
																		if (emvContinueTradeResult
																				.getDol() != null
																				&& emvContinueTradeResult
																						.getDol().length > 0) {
																			startPBOCResult
																					.setICCardData(emvContinueTradeResult
																							.getDol());

																			cardInfo.setIcTag55Data(emvContinueTradeResult
																					.getDol());
																		}
																		// Only an online request counts as success; every
																		// other option is reported as failure.
																		if (emvContinueTradeResult
																				.getOption()
																				.compareTo(
																						MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST) == 0) {
																			startPBOCResult
																					.setOption(StartPBOCResult.StartPBOCResultOption.ONLINE_REQUEST);

																			mPosCardListener.readCardSuccess(cardInfo);

																		} else {
																			 mPosCardListener.failReadCard();
																		}
																	}
																});

											}
										});
					}
				});
	}

	/**
	 * Reads the magnetic tracks as plain text, using LOAD_KEY_INDEX as the key index, and passes
	 * them to processGetTrackData. An error ends the read with failReadCard.
	 */
	private void getTrackData() {
		MPosTrackParameter mPosTrackParameter = new MPosTrackParameter();
		mPosTrackParameter.setPanCache((byte) 1);
		mPosTrackParameter.setTimeout((byte) 0x60);
		mPosTrackParameter.setTrackKeyIndex(LOAD_KEY_INDEX);
		mPosTrackParameter.setManufacturerCode((byte) 1);
		this.basicReader.getTrackDataPlain(mPosTrackParameter,
				new BasicReaderListeners.GetTrackDataPlainListener() {

					@Override
					public void onError(int errorCode, String message) {
						mPosCardListener.failReadCard();
					}

					@Override
					public void onGetTrackDataPlainSucc(String tk1, String tk2,
							String tk3) {
						
						// 只记录磁道是否存在, 不记录磁道内容
						Log.e("[dev]>>>获取磁道数据成功", (tk1 != null)+"+"+(tk2 != null)+"+"+(tk3 != null));
						processGetTrackData(tk1, tk2, tk3);

					}
				});

	}

	/**
	 * Track 2 is required: without it the read fails, even if track 1 was already stored. Tracks 1
	 * and 3 are copied only when present.
	 */
	private void processGetTrackData(String tk1, String tk2, String tk3) {

		cardInfo.setICCard(false);

		if (tk1 != null) {
			cardInfo.setTrack1Data(tk1.getBytes());
		}

		int index = 0;
		if (tk2 != null) {

			// 没有分隔符时卡号取整个二磁道(最多19位)
			index = tk2.length();
			// The four characters after '=' are the expiry date, and the next character is the
			// first service-code digit, where 2 or 6 marks a chip card. Example: for
			// "1234567890123456=2512201…", '=' is at index 16, the expiry is "2512" and the '2' at
			// index 21 flags the card as IC. Fewer than five characters after '=' make substring
			// or charAt throw.
			for (int i = 0; i < tk2.length(); i++) {
				if (tk2.charAt(i) == '=') {
					index = i;
					cardInfo.setIcCardExpDate(tk2.substring(i + 1, i + 1 + 4));
					Log.e("cardlog", "setIcCardExpDate");
					char s_index0 = tk2
							.charAt(index + 4 + 1);
					if (s_index0 == '2' || s_index0 == '6') {
						cardInfo.setICCard(true);
					}
					break;
				}

			}
			// Caps the account at 19 characters, the longest PAN; this matters mostly when no
			// separator was found.
			if (index > 19) {
				index = 19;
			}
			cardInfo.setAccount(tk2.substring(0, index));

			cardInfo.setTrack2Data(tk2.getBytes());

		} else {
			mPosCardListener.failReadCard();
			return;
		}

		if (tk3 != null) {
			cardInfo.setTrack3Data(tk3.getBytes());
		}

		mPosCardListener.readCardSuccess(cardInfo);
	}

	/**
	 * Tells the listener that PIN entry is starting, then asks the reader for a PIN using the
	 * stored amount and the account from the current card info. Returned PIN data is stored in the
	 * card info and reported with inputPinSuccess.
	 */
	private void inputPin() {
		if (mPosCardListener != null)
			mPosCardListener.notifyPinInput();

		InputPinParameter inputPinParameter = new InputPinParameter();
		inputPinParameter.setAmount(getTransactionMoney());
		inputPinParameter.setCardNO(cardInfo.getAccount());
		inputPinParameter.setTimeout(6000L);

		// 组装密码输入参数
		MPosInputPinDataIn mPosInputPinDataIn = new MPosInputPinDataIn();

		// Casting the timeout to byte keeps only its low eight bits, so 6000 becomes 112.
		mPosInputPinDataIn = MposLibUtils.createMPosInputPinDataIn(
				(byte) 0x01, (byte) 0x00,
				(byte) inputPinParameter.getTimeout(),
				StringUtil.hexStr2Bytes(inputPinParameter.getAmount()),
				inputPinParameter.getCardNO());

		basicReader.inputPin(mPosInputPinDataIn,
				new BasicReaderListeners.InputPinListener() {

					@Override
					public void onError(int errorCode, String message) {

						if (errorCode == 0x8E03) {
							// 此错误码按无密码继续

							cardInfo.setEncrypPin(null);
							mPosCardListener.inputPinSuccess(cardInfo);

						} else {
							// Any other error code is reported as a cancelled PIN entry.
							mPosCardListener.cancelPinInput();
						}
					}

					@Override
					public void onInputPinSucc(byte[] pinData) {

						cardInfo.setEncrypPin(pinData);
						mPosCardListener.inputPinSuccess(cardInfo);

					}
				});

	}

}
