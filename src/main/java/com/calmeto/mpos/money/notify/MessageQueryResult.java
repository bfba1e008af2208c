package com.calmeto.mpos.money.notify;

import java.util.List;

/**
 * One page of pushed messages (QUERY_JMESSAGE_LIST); count is the total.
 */
public class MessageQueryResult {
    private int count;
    private List<QueryMsgInfo> list;

    public int getCount() {
        return count;
    }

    public List<QueryMsgInfo> getList() {
        return list;
    }
}
