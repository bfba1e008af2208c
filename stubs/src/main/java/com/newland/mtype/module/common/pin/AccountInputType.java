// Stand-in for the card-reader SDK's AccountInputType: how PinInput gets the card number for the PIN block;
// USE_ACCT_HASH names the last swiped account by its hash id (SwipResult.Account.getAcctHashId).
package com.newland.mtype.module.common.pin;

public enum AccountInputType {
    USE_ACCT_HASH
}
