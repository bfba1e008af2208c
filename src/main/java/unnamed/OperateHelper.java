/*
 * Runs a card-reader operation on a new background thread, choosing by the device status from
 * MposManager. WAITING and BUSYING fail at once; CONNECTING first starts a TMS update whose
 * success leads to sign-up, and sign-up can ask for another TMS update. Once the status reads
 * RUNNING, dispatch picks the service by the model's operate type and hands it the same listener
 * cast to that service's listener type. Type 0 first queries the shop's products and then consumes
 * on a further thread.
 */
package unnamed;

import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.LoginBean;
import com.calmeto.mpos.money.bean.mall.ProductCode;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.util.Constants;
import com.calmeto.mpos.support.MposManager;
import com.calmeto.mpos.support.ResultMesg;
import com.calmeto.mpos.support.service.BaseListener;
import com.calmeto.mpos.support.service.CancelListener;
import com.calmeto.mpos.support.service.CancelOuter;
import com.calmeto.mpos.support.service.CancelOuterService;
import com.calmeto.mpos.support.service.CheckBalance;
import com.calmeto.mpos.support.service.CheckBalanceListener;
import com.calmeto.mpos.support.service.CheckBalanceService;
import com.calmeto.mpos.support.service.Consume;
import com.calmeto.mpos.support.service.ConsumeListener;
import com.calmeto.mpos.support.service.ConsumeService;
import com.calmeto.mpos.support.service.DealConfirm;
import com.calmeto.mpos.support.service.DealConfirmListener;
import com.calmeto.mpos.support.service.DealConfirmService;
import com.calmeto.mpos.support.service.ReadCardInfo;
import com.calmeto.mpos.support.service.ReadCardInfoService;
import com.calmeto.mpos.support.service.ReadCardListener;
import com.calmeto.mpos.support.service.SignUp;
import com.calmeto.mpos.support.service.SignUpListener;
import com.calmeto.mpos.support.service.SignUpService;
import com.calmeto.mpos.support.service.TmsUpdate;
import com.calmeto.mpos.support.service.TmsUpdateListener;
import com.calmeto.mpos.support.service.TmsUpdateService;
import com.calmeto.mpos.support.util.MposConstants;

import java.util.List;

public class OperateHelper implements Constants {

	public static void execute(final OperateModel model,
			final BaseListener listener) {

		new Thread() {

			@Override
			public void run() {

				ResultMesg mesg = new ResultMesg();
				try {

					// Any status other than the four checked here leaves the listener uncalled.
					if (MposManager.getStatus().equals(MposManager.MposStatus.WAITING)) {
						Logger2.info("com.calmeto.mpos.money.service.OperateService","设备状态WAITING");
						mesg.setResultMesg("设备未连接");
						listener.fail(mesg);
					}else if (MposManager.getStatus().equals(MposManager.MposStatus.BUSYING)) {
						Logger2.info("com.calmeto.mpos.money.service.OperateService","设备状态");
						mesg.setResultMesg("设备繁忙");
						listener.fail(mesg);
					} else {
						if (MposManager.getStatus().equals(
								MposManager.MposStatus.CONNECTING)) {

							connectAndUpdate(listener);
						}
						// The status is read again after the update chain, so dispatch runs only
						// if it is RUNNING at this point; the sign-up success callback itself does
						// nothing.
						if (MposManager.getStatus().equals(MposManager.MposStatus.RUNNING)) {

							dispatch(model, listener);
						}
					}
				} catch (Exception e) {
					// Any exception on this thread, including a ClassCastException from a listener
					// lacking the interface its operate type needs, ends in fail and a disconnect.
					e.printStackTrace();
					Logger2.info("com.calmeto.mpos.money.service.OperateService",e.toString());
					mesg.setResultMesg("设备连接中断,请重试");
					listener.fail(mesg);
					MposManager.disconnect();
				}
			};
		}.start();
	}

	private static void connectAndUpdate(final BaseListener listener) {


		tmsUpdate2(listener);
	}

	private static void tmsUpdate2(final BaseListener listener) {

		TmsUpdate _tmsUpdate = new TmsUpdateService();
		// The TMS update uses its own host and port, while sign-up and every dispatched service
		// use the POS host and port.
		_tmsUpdate.setIpPort(MposConstants.tmsHost(), MposConstants.tmsPort());
		_tmsUpdate.tmsUpdate(new TmsUpdateListener() {

			@Override
			public void update(String message) {

				listener.update(message);
			}

			@Override
			public void success(ResultMesg mesg) {

				// Sign-up begins only after the TMS update succeeds; update messages and failures
				// pass straight to the caller's listener.
				signUp(listener);
			}

			@Override
			public void fail(ResultMesg mesg) {
				listener.fail(mesg);
			}
		});
	}

	private static void signUp(final BaseListener listener) {

		SignUp signUp = new SignUpService();
		signUp.setIpPort(getServerHost(), getServerPort());
		signUp.signUp(new SignUpListener() {

			@Override
			public void tmsUpdate() {

				// Sign-up can request a fresh TMS update, which on success calls signUp again, so
				// the two can alternate.
				tmsUpdate2(listener);
			}

			@Override
			public void update(String message) {

				listener.update(message);
			}

			@Override
			public void success(ResultMesg mesg) {
			}

			@Override
			public void fail(ResultMesg mesg) {

				listener.fail(mesg);
			}
		});
	}

	private static void dispatch(OperateModel model, BaseListener listener)
			throws Exception {

		// The listener must implement the type its case casts to; type 2 and unlisted values do
		// nothing and never call the listener.
		switch (model.getOperateType()) {
		case 0:
			consumeProduct(model, listener);
			break;
		case 1:
			CancelOuter cancelOuter = new CancelOuterService();
			cancelOuter.setIpPort(getServerHost(), getServerPort());
			cancelOuter.cancel(model.getCancelOuterModel(),
					(CancelListener) listener);
			break;
		case 3:

			CheckBalance checkBalance = new CheckBalanceService();
			checkBalance.setIpPort(getServerHost(), getServerPort());
			checkBalance.checkBalance((CheckBalanceListener) listener);
			break;
		case 4:

			DealConfirm dealConfirm = new DealConfirmService();
			dealConfirm.setIpPort(getServerHost(), getServerPort());
			dealConfirm.confirm(model.getConfirmModel(),
					(DealConfirmListener) listener);
			break;
		case 5:
			ReadCardInfo readCardInfo = new ReadCardInfoService();
			readCardInfo.setIpPort(getServerHost(), getServerPort());
			readCardInfo.readCard(model.getReadCardModel(),
					(ReadCardListener) listener);
			break;
		}
	}

	private static String getServerHost() {

		return MposConstants.posHost();
	}

	private static int getServerPort() {

		return MposConstants.posPort();
	}

	private static void consumeProduct(final OperateModel model,
			final BaseListener listener) {
		// The caller sees a progress message before the shop business query starts.
		listener.update("请稍等");
		TaskCallback callback = new TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(BaseEntity result) {
				if (result.isSuccess()) {
					ProductCode productCode = new JsonParser().fromJson(
							result.getData(), ProductCode.class);
					List<LoginBean.Product> list = productCode.getProductList();
					// Only the first product is used; it qualifies when its type, upper-cased,
					// contains P0, so p0 also matches.
					if (list != null && list.size() > 0) {
						final String productType = list.get(0).getProductType();
						if (productType != null
								&& productType.toUpperCase().contains("P0")) {
							// The consume call runs on its own thread rather than inside this
							// callback; the product type becomes the consume model's product id.
							new Thread() {

								public void run() {
									Consume consume = new ConsumeService();
									consume.setIpPort(getServerHost(),
											getServerPort());
									model.getConsumeModel().setProId(
											productType);
									Logger2.info(
											"com.calmeto.mpos.money.service.OperateService",
											"thread name ："
													+ Thread.currentThread()
															.getName());
									Logger2.info(
											"com.calmeto.mpos.money.service.OperateService",
											"当前产品ID："
													+ model.getConsumeModel()
															.getProId());
									consume.consume(model.getConsumeModel(),
											(ConsumeListener) listener);
								};
							}.start();
						} else {
							ResultMesg mesg = new ResultMesg();
							mesg.setResultMesg("商户配置有误，暂不能交易");
							listener.fail(mesg);
						}
					}
					else {
						// A null or empty product list fails with the same fixed message as a
						// non-matching type.
						ResultMesg mesg = new ResultMesg();
						mesg.setResultMesg("商户配置有误，暂不能交易");
						listener.fail(mesg);
					}
				} else {
					// A failed query forwards the server's own message.
					ResultMesg mesg = new ResultMesg();
					mesg.setResultMesg(result.getMsg());
					listener.fail(mesg);
				}
			}
		};
		QueryShopBizTask shopBizTask = new QueryShopBizTask(callback);
		shopBizTask.queryShopBiz();
	}
}
