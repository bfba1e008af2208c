// Stand-in for the Landi reader SDK's CardHolderValidationStep: how far the app got verifying the cardholder.
package com.landicorp.mpos.reader.model;

public enum CardHolderValidationStep {
    COMPLETE
}
