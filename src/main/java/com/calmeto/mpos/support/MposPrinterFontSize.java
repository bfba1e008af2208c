package com.calmeto.mpos.support;

/**
 * 打印字体大小（打印机接口的参数类型，代码中未使用任何取值）
 */
public enum MposPrinterFontSize {
}
