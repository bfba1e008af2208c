/*
 * Sends one request over a new TCP connection and returns the reply, which is framed by a two-byte
 * big-endian length prefix. sendData runs connect, send and receive in that order, and the three
 * share the socket field. If a step fails, sendData returns a MposConstants failure array instead
 * of reply bytes. Host and port must be set through the setters before sendData is called. The
 * socket is closed in receive's finally block, or when connect or send throws.
 */
package com.calmeto.mpos.support.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DataSender {

  private String host;

  private int port;

  private Socket socket;

  /**
   * Sixty seconds in milliseconds, used both as the connect timeout and as the read timeout
   * (SO_TIMEOUT).
   */
  private final int timeout = 60 * 1000;

  private final String tag = DataSender.class.getName();

  public byte[] sendData(byte[] message) {
    byte[] result = null;
    // The result is the framed reply, a connect or send failure constant, or null when receive
    // finds no connected socket.
    if (connect()) {
      if (send(message)) {
        result = receive();
      } else {
        result = MposConstants.POSP_SEND_DATA_FAIL;
      }
    } else {
      result = MposConstants.POSP_CONNECT_FAIL;
    }
    return result;
  }

  /**
   * 连接主机
   */
  private boolean connect() {
    boolean flag = false;
    // Each call builds a fresh socket, so every sendData opens its own connection.
    socket = new Socket();
    MposLogger.logI(tag, "pos请求地址 ip :  " + host);
    MposLogger.logI(tag, "pos请求端口 port : " + port);
    InetSocketAddress socketAddress = new InetSocketAddress(host, port);
    try {
      socket.connect(socketAddress, timeout);
      if ((socket.isConnected()) && (!socket.isClosed())) {
        flag = true;
        MposLogger.logI(tag, "连接成功");
      }
    } catch (Exception e) {
      e.printStackTrace();
      MposLogger.logI(tag, "连接目标主机失败：" + e.toString());
      // Closing also nulls the socket, so isConnected reports false afterwards.
      closeConnection();
    }
    return flag;
  }

  /**
   * 发送消息
   */
  private boolean send(byte[] message) {
    boolean flag = false;
    if (socket.isConnected()) {
      try {
        OutputStream os = socket.getOutputStream();
        // The read timeout makes later blocking reads in readResponse fail after 60 s instead of
        // waiting forever.
        socket.setSoTimeout(timeout);
        os.write(message);
        os.flush();
        flag = true;
        MposLogger.logI(tag, "数据发送成功");
      } catch (Exception e) {
        MposLogger.logI(tag, "发送数据异常：" + e);
        e.printStackTrace();
        closeConnection();
      }
    } else {
      MposLogger.logI(tag, "网络连接超时，请检查网络");
      closeConnection();
    }
    return flag;
  }

  /**
   * 接收消息
   */
  private byte[] receive() {
    byte[] result = null;
    // When the socket is gone, nothing is read and null is returned.
    if (isConnected()) {
      try {
        result = readResponse();
        MposLogger.logI(tag, "接受数据成功" + result.length);
      } catch (Exception e) {
        result = MposConstants.POSP_RECEIVE_DATA_FAIL;
        MposLogger.logI(tag, "接受数据异常：" + e.toString());
      } finally {
        // Runs after both success and failure, so one sendData never leaves its socket open.
        closeConnection();
      }
    }
    return result;
  }

  /**
   * 读取数据
   */
  private byte[] readResponse() throws IOException {
    socket.setSoTimeout(timeout);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] temp = new byte[2];
    byte[] body = null;
    // 先读取2个长度数据
    int length;
    // If the stream ends before any byte arrives, the receive-fail constant is returned rather
    // than thrown.
    if ((length = socket.getInputStream().read(temp)) == -1) {
      body = MposConstants.POSP_RECEIVE_DATA_FAIL;
    } else {
      // A single read may deliver only one prefix byte, so this loop keeps reading until both
      // bytes are present.
      while (length < 2) {
        int more = socket.getInputStream().read(temp, length, 2 - length);
        if (more == -1) {
          throw new IOException("stream ended inside length bytes");
        }
        length += more;
      }
      // The prefix is kept in the output, so the returned array starts with the two length bytes,
      // followed by the body.
      baos.write(temp);
      // Masking with 0xFF stops bytes of 0x80 and above from sign-extending; for example, 0x01
      // 0x2C gives 256 + 44 = 300 body bytes.
      int reallen = ((temp[0] & 0xFF) << 8 | temp[1] & 0xFF);
      length = 0;
      body = new byte[reallen];
      while (length < reallen) {
        int retlen = socket.getInputStream().read(body);
        baos.write(body, 0, retlen);
        length += retlen;
      }
      baos.flush();
      body = baos.toByteArray();
    }
    return body;
  }

  /**
   * 判断是否连接
   */
  private boolean isConnected() {
    return (socket != null) && (socket.isConnected());
  }

  /**
   * 关闭资源
   */
  private void closeConnection() {
    try {
      if (socket != null) {
        socket.close();
        socket = null;
        MposLogger.logI(tag, "关闭连接成功！");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setPort(int port) {
    this.port = port;
  }
}
