/*
 * Base that each online operation extends; it gives the operation the host IP and port.
 */
package com.calmeto.mpos.support.service;

/**
 * 联机操作：设置POS主机地址
 */
public interface BaseOperate {

	void setIpPort(String ip, int port);
}
