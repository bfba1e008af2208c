/*
 * Stores and queries pushed MessageInfo records through LitePal, with every query, update and
 * delete filtered by the customer number in the static MyReceiver.CustomerNo, so that value
 * decides which rows each call sees. Each method opens the database through Connector and closes
 * it before returning.
 */
package com.calmeto.mpos.money.notify;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

/**
 * Litepal 操作工具类
 * 
 */
public class LitepalDBUtil {

    /**
     * 查询数据库消息
     */
    public static List<MessageInfo> queryDBMsg() {
        SQLiteDatabase db = Connector.getDatabase();
        List<MessageInfo> infoList = null;
        // Returns every stored message of the current customer.
        infoList = DataSupport.where("customerno = ?", MyReceiver.CustomerNo).find(MessageInfo.class);
        db.close();

        return infoList;
    }

    /**
     * 存储数据库消息(判断消息是否已存在)
     */
    public static void checkDBUnredMsg(MessageInfo dbMsg) {
        SQLiteDatabase db = Connector.getDatabase();
        List<MessageInfo> infoList = null;
        infoList = DataSupport.where("customerno = ?", MyReceiver.CustomerNo).find(MessageInfo.class);

        // Deduplicates by msgid: when a stored row has the same id, nothing is saved and dbMsg
        // takes the stored read flag, so a repeated push keeps its read state. A new id is saved
        // as unread. Example: stored id "7" marked read and incoming "7" leads to no save, and
        // dbMsg.isBred() becomes true.
        boolean isSave = true;
        if (infoList != null && infoList.size() > 0) {
            for (MessageInfo info : infoList) {
                if (info.getMsgid().equals(dbMsg.getMsgid())) {
                    isSave = false;
                    dbMsg.setBred(info.isBred());
                    break;
                }
            }
        }

        if (isSave) {
            dbMsg.setBred(false);
            dbMsg.save();
        }
        db.close();
    }

    /**
     * 查询数据库是否存在未读消息
     */
    public static boolean queryUnredMsg() {
        SQLiteDatabase db = Connector.getDatabase();
        List<MessageInfo> infoList = null;
        infoList = DataSupport.where("customerno = ?", MyReceiver.CustomerNo).find(MessageInfo.class);

        boolean hasUnred = false;
        // True as soon as one stored message of the customer is unread; no stored messages give
        // false.
        if (infoList != null && infoList.size() > 0) {
            for (MessageInfo info : infoList) {
                if (!info.isBred()) {
                    hasUnred = true;
                    break;
                }
            }
        }
        db.close();
        return hasUnred;
    }

    /**
     * 更新数据库消息
     */
    public static void updateDBMsg(MessageInfo dbMsg) {
        SQLiteDatabase db = Connector.getDatabase();
        // A fresh MessageInfo with only the read flag set is the update template, so updateAll
        // writes read=true onto each row of this customer with that msgid.
        MessageInfo msg = new MessageInfo();
        msg.setBred(true);
        msg.updateAll("customerno = ? and msgid = ?", MyReceiver.CustomerNo, dbMsg.getMsgid());
        db.close();
    }

    /**
     * 删除数据库消息
     */
    public void deleteDBMsg(MessageInfo dbMsg) {
        SQLiteDatabase db = Connector.getDatabase();
        // Removes all rows of the current customer that carry the given msgid.
        DataSupport.deleteAll(MessageInfo.class, "customerno = ? and msgid = ?", MyReceiver.CustomerNo,
                dbMsg.getMsgid());
        db.close();
    }

}
