package com.landicorp.landiMposAduioCheck;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GetConfigAdapterTest {

    @Test
    public void withoutAReaderTheAdapterReportsDeviceNotAttached() throws Exception {
        BlockingQueue<String> outcome = new ArrayBlockingQueue<>(1);
        new GetConfigAdapter(RuntimeEnvironment.getApplication()) {
            @Override public void onSuccess(String msg) { outcome.add("success " + msg); }
            @Override public void onError(int errorCode, String msg) { outcome.add(errorCode + " " + msg); }
            @Override public void showMessage(String message) { }
        }.startAdapter();

        assertEquals("-2 获取适配失败，设备没接入", outcome.poll(5, TimeUnit.SECONDS));
    }
}
