/*
 * Serializable carrier for one card-payment operation: an operation type plus one slot each for
 * the order, card-read, consume, balance, confirm and cancel models, and a re-sign flag. Callers
 * set the slots that their operation needs and read them back later. Java serialization of an
 * instance also writes every non-null model it holds, so each model set here must itself be
 * serializable.
 */
package com.calmeto.mpos.money.service;

import com.calmeto.mpos.support.OrderModel;
import com.calmeto.mpos.support.model.BalanceModel;
import com.calmeto.mpos.support.model.CancelOuterModel;
import com.calmeto.mpos.support.model.ConfirmModel;
import com.calmeto.mpos.support.model.ConsumeModel;
import com.calmeto.mpos.support.model.ReadCardModel;

import java.io.Serializable;

public class OperateModel implements Serializable {

    /**
     * Re-sign flag; false until setIsReSign is called.
     */
    private boolean isReSign;

    public boolean isReSign() {
        return isReSign;
    }

    public void setIsReSign(boolean isReSign) {
        this.isReSign = isReSign;
    }

    /**
     * -1 until setOperateType is called, so callers can tell an unset type from any type they
     * assign.
     */
    private int operateType = -1;

    private OrderModel orderModel;
    private ReadCardModel readCardModel;
    private ConsumeModel consumeModel;
    private BalanceModel balanceModel;
    private ConfirmModel confirmModel;
    private CancelOuterModel cancelOuterModel;

    public void setOperateType(int type) {
        operateType = type;
    }

    public int getOperateType() {
        return operateType;
    }

    public ConfirmModel getConfirmModel() {
        return confirmModel;
    }

    public void setConfirmModel(ConfirmModel confirmModel) {
        this.confirmModel = confirmModel;
    }

    public CancelOuterModel getCancelOuterModel() {
        return cancelOuterModel;
    }

    public void setCancelOuterModel(CancelOuterModel cancelOuterModel) {
        this.cancelOuterModel = cancelOuterModel;
    }

    public OrderModel getOrderModel() {
        return orderModel;
    }

    public void setOrderModel(OrderModel orderModel) {
        this.orderModel = orderModel;
    }

    public ConsumeModel getConsumeModel() {
        return consumeModel;
    }

    public void setConsumeModel(ConsumeModel consumeModel) {
        this.consumeModel = consumeModel;
    }

    public ReadCardModel getReadCardModel() {
        return readCardModel;
    }

    public void setReadCardModel(ReadCardModel readCardModel) {
        this.readCardModel = readCardModel;
    }

    public BalanceModel getBalanceModel() {
        return balanceModel;
    }

    public void setBalanceModel(BalanceModel balanceModel) {
        this.balanceModel = balanceModel;
    }

}
