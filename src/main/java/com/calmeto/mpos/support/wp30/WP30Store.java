/*
 * Implements the MposStore record store on top of a Wp30Connector, turning each store operation
 * into one or two request/response exchanges over the one shared channel. Every operation has the
 * same shape: build a request, serialize it, send it, block on receive, deserialize the matching
 * response, and treat a null or "00" response code as success. initStore sends the ready (01H)
 * request first and, only when the reported start index is not 200, follows it with an init-record
 * (05H) request. add, getValue and remove map to the 06H, 07H and 08H commands. Serialization
 * failures are caught and printed rather than propagated.
 */
package com.calmeto.mpos.support.wp30;

import android.util.Log;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;
import com.calmeto.mpos.support.MposStore;

import java.util.Arrays;

import unnamed.ConfirmResponse;
import unnamed.DeleteRecordRequest;
import unnamed.DeleteRecordResponse;
import unnamed.ErrorCodeTable;
import unnamed.InitRecordRequest;
import unnamed.InitRecordResponse;
import unnamed.ReadRecordRequest;
import unnamed.ReadRecordResponse;
import unnamed.ReadyRequest;
import unnamed.TransactionDataMessage;
import unnamed.TransactionResponse;
import unnamed.Wp30Connector;

/***
 * WP30外部存储
 */
public class WP30Store implements MposStore {
	/**
	 * 通讯机制
	 */
	private Wp30Connector channel;

	/**
	 * 构造方法
	 */
	public WP30Store(Wp30Connector channel) {
		// Each method pairs one send with the next receive on this connector, so requests are
		// meant to run one at a time.
		this.channel = channel;
	}

	/**
	 * 初始化
	 */
	@Override
	public void initStore() {
		try {
			// 01H.设备初始化
			Log.i(this.getClass().getSimpleName(), "-------设备初始化(01H)-------");
			ReadyRequest readyRequest = new ReadyRequest();
			byte[] readyRequestData = readyRequest.serialize();
			// The reply read by the next receive is decoded as a TransactionResponse, and its
			// start index decides whether the record-file step runs.
			channel.send(readyRequestData);
			byte[] readyResponseData = channel.receive();
			TransactionResponse readyResponse = new TransactionResponse();
			readyResponse.deserialize(readyResponseData);
			// A missing response code counts as success just like "00", so a reply without a code
			// still goes on to the record-file step.
			if (readyResponse.getResponseCode() == null || "00".equals(readyResponse.getResponseCode())) {
				// 05H.初始化记录文件
				if (readyResponse.getStartIndex() != 200) {
					// Record type 200 is requested only when the device's start index differs from
					// 200; a device already reporting 200 skips this second exchange.
					Log.i(this.getClass().getSimpleName(), "-------初始化记录文件05H-------");
					InitRecordRequest initRecordRequest = new InitRecordRequest();
					initRecordRequest.setRecordType(200);
					byte[] initRecordRequestData = initRecordRequest.serialize();
					channel.send(initRecordRequestData);
					byte[] initRecordResponseData = channel.receive();
					InitRecordResponse initRecordResponse = new InitRecordResponse();
					initRecordResponse.deserialize(initRecordResponseData);
					// Only a present, non-"00" code is treated as an error here, matching the
					// success rule used for the ready response.
					if (initRecordResponse.getResponseCode() != null && !"00".equals(initRecordResponse.getResponseCode())) {
						// 错误处理
						String message = ErrorCodeTable.getMessages().get(initRecordResponse.getResponseCode());
						// The error table is used only for the log text; initStore returns
						// normally either way, so callers cannot tell a failed initialisation from
						// a successful one.
						Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + message);
						return;
					}
				}
			} else {
				// 错误处理
				String message = ErrorCodeTable.getMessages().get(readyResponse.getResponseCode());
				Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + message);
				return;
			}
		} catch (MessageSerializationException e) {
			// Serialization errors are printed and swallowed, since initStore has no return value
			// to report them.
			e.printStackTrace();
		}
	}

	@Override
	public void add(int sequence, int index, byte[] value) {
		// 长度最大不超过192,多出的部分截掉
		if (value.length > 192) {
			Log.i(this.getClass().getSimpleName(), "存储数据太多,存前面一部分,size:" + value.length);
			// For example, a 250-byte value is logged with size:250 and sent as its first 192
			// bytes; Arrays.copyOf returns a new array, so the caller's array is left whole.
			value = Arrays.copyOf(value, 192);
		}
		// 06H.存储记录
		try {
			Log.i(this.getClass().getSimpleName(), "-------添加数据(保存记录（06H）)-------size:" + value.length);
			TransactionDataMessage requestMessage = new TransactionDataMessage();
			// index and sequence identify the record and are passed through unchanged; getValue
			// and remove must use the same pair to reach it.
			requestMessage.setIndex(index);
			requestMessage.setSequence(sequence);
			requestMessage.setPayload(value);

			byte[] requestData = requestMessage.serialize();
			channel.send(requestData);
			byte[] responseData = channel.receive();
			ConfirmResponse response = new ConfirmResponse();
			response.deserialize(responseData);
			// A rejected store is only logged; because add returns void, callers get no signal of
			// the failure.
			if (response.getResponseCode() != null && !"00".equals(response.getResponseCode())) {
				// 错误处理
				String message = ErrorCodeTable.getMessages().get(response.getResponseCode());
				Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + message);
				return;
			}
		} catch (MessageSerializationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] getValue(int sequence, int index) {
		// 07H.返回数据
		try {
			Log.i(this.getClass().getSimpleName(), "-------返回数据(读取记录（07H）)-------");
			ReadRecordRequest requestMessage = new ReadRecordRequest();
			requestMessage.setIndex(index);
			requestMessage.setSequence(sequence);

			channel.send(requestMessage.serialize());
			byte[] realResponseData = channel.receive();
			ReadRecordResponse response = new ReadRecordResponse();
			response.deserialize(realResponseData);
			if (response.getResponseCode() != null && !"00".equals(response.getResponseCode())) {
				// 错误处理
				String message = ErrorCodeTable.getMessages().get(response.getResponseCode());
				Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + message);
				// Null is returned both for a device error code and for a serialization failure,
				// so callers cannot tell the two apart from the return value.
				return null;
			}
			// On success the payload is returned as deserialized, with no length check against the
			// 192-byte cap that add applies.
			return response.getPayload();
		} catch (MessageSerializationException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean remove(int sequence, int index) {
		try {
			Log.i(this.getClass().getSimpleName(), "-------删除数据08H-------");
			DeleteRecordRequest requestMessage = new DeleteRecordRequest();
			requestMessage.setIndex(index);
			requestMessage.setSequence(sequence);

			channel.send(requestMessage.serialize());
			byte[] realResponseData = channel.receive();
			DeleteRecordResponse response = new DeleteRecordResponse();
			response.deserialize(realResponseData);
			// remove alone reports its outcome as a boolean: true for a null or "00" code, false
			// for any other code or on a serialization failure.
			if (response.getResponseCode() != null && !"00".equals(response.getResponseCode())) {
				// 错误处理
				String message = ErrorCodeTable.getMessages().get(response.getResponseCode());
				Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + message);
				return false;
			}
			return true;
		} catch (MessageSerializationException e) {
			e.printStackTrace();
			return false;
		}
	}

}
