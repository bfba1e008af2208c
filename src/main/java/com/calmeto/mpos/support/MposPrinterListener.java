/*
 * Gives the result of one print call: success, failure with a message, or out of paper.
 */
package com.calmeto.mpos.support;

/**
 * 打印结果
 */
public interface MposPrinterListener {

	void printSuccess();

	void printFailure(String message);

	void outOfPaper();
}
