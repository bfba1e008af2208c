/*
 * Checks how HttpUtil.getResultBaseEntity turns a server reply into a BaseEntity for three cases:
 * a success, another status code and text that does not parse. The reply's JSON holds a status
 * object with code and msg, and a data object.
 */
package com.calmeto.mpos.money.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calmeto.mpos.money.bean.BaseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void successCarriesDataAsJsonText() {
        // Code "000" counts as success, and the data object comes back as a JSON string rather
        // than as parsed fields.
        BaseEntity e = HttpUtil.getResultBaseEntity("{\"status\":{\"code\":\"000\",\"msg\":\"成功\"},\"data\":{\"open\":\"1\"}}");
        assertTrue(e.isSuccess());
        assertEquals("{\"open\":\"1\"}", e.getData());
    }

    @Test
    public void otherCodeIsAFailureWithTheServersMessage() {
        BaseEntity e = HttpUtil.getResultBaseEntity("{\"status\":{\"code\":\"998\",\"msg\":\"会话失效\"},\"data\":{}}");
        assertFalse(e.isSuccess());
        assertEquals("998", e.getCode());
        assertEquals("会话失效", e.getMsg());
    }

    @Test
    public void badJsonIsAParseError() {
        // Truncated JSON gives a failed entity with no code and the fixed parse-error message, not
        // an exception.
        BaseEntity e = HttpUtil.getResultBaseEntity("{\"status\":");
        assertFalse(e.isSuccess());
        assertEquals("", e.getCode());
        assertEquals("参数解析错误", e.getMsg());
    }
}
