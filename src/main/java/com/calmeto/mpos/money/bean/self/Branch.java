/*
 * A read-only wrapper around the list of bank branches returned by a search, each with a name and
 * a code; the list is null when the reply lacks it.
 */
package com.calmeto.mpos.money.bean.self;

import java.util.List;

/**
 * Bank branches found by GET_BRANCH.
 */
public class Branch {
    private List<BranchInfo> branchInfoList;

    public List<BranchInfo> getBranchInfoList() {
        return branchInfoList;
    }

    /**
     * A bank branch.
     */
    public static class BranchInfo {
        private String branchName;
        private String branchCode;

        public String getBranchName() {
            return branchName;
        }

        public String getBranchCode() {
            return branchCode;
        }
    }
}
