/*
 * Tests the uni-app OCR module's ocr entry through a Robolectric host. Bad options are each
 * answered at once with code -1 and a message. A refused permission prompt is also answered with
 * code -1, and its message differs between a one-time refusal and a permanent one. A granted
 * request starts OcrDetectActivity and leaves the OCR type and config in the shared
 * SdkCommonCache.Holder.DEFAULT until the host is destroyed. Each test builds a fresh UniHost,
 * calls module.ocr with parsed JSON options and host.callback, then answers the prompt or reads
 * host.replies.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.clip.ClipDialogUtils;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkCommonCache;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OcrStartTest {
    /**
     * The JSON object is left unclosed on purpose, so each use appends either "}" or further
     * fields followed by "}".
     */
    private static final String KEYS = "{\"secretId\":\"AKIDtest\",\"secretKey\":\"key\"";

    /**
     * Runs one ocr call that must fail before any permission answer. It asserts that the first
     * reply has code -1 and returns that reply's msg; null options are passed as null rather than
     * parsed.
     */
    private static String msgOf(String options, boolean pageIsActivity) {
        UniHost host = new UniHost();
        if (!pageIsActivity) {
            host.module.mWXSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        }
        host.module.ocr(options == null ? null : JSON.parseObject(options), host.callback);
        assertEquals(-1, host.replies.get(0).getIntValue("code"));
        return host.replies.get(0).getString("msg");
    }

    @Test
    public void optionChecksReplyMinusOne() {
        assertEquals("请填写参数配置，参数类型为Object", msgOf(null, true));
        assertEquals("请配置您的secretId和secretKey", msgOf("{\"secretId\":\"AKIDtest\",\"secretKey\":\"\"}", true));
        // A missing secretId gets the same message as an empty secretKey.
        assertEquals("请配置您的secretId和secretKey", msgOf("{\"secretKey\":\"key\"}", true));
        assertEquals("上下文类型转换错误，插件初始化失败！", msgOf(KEYS + "}", false));
        // A modeType given as a string is rejected with no permission answer, so the type check of
        // options runs before the prompt.
        assertEquals("非法参数，请检查您配置的属性数据类型是否正确！", msgOf(KEYS + ",\"modeType\":\"fast\"}", true));
    }

    @Test
    public void aRefusalTellsNeverFromOnce() {
        UniHost once = new UniHost();
        once.module.ocr(JSON.parseObject(KEYS + "}"), once.callback);
        once.answerPermissions(false, false);
        UniHost never = new UniHost();
        never.module.ocr(JSON.parseObject(KEYS + "}"), never.callback);
        // The two hosts differ only in the second argument of answerPermissions; only the host
        // answered with true must get a message containing "永久".
        never.answerPermissions(false, true);
        assertEquals(-1, once.replies.get(0).getIntValue("code"));
        assertEquals(-1, never.replies.get(0).getIntValue("code"));
        assertTrue(never.replies.get(0).getString("msg").contains("永久"));
        assertTrue(!once.replies.get(0).getString("msg").contains("永久"));
        // No OCR type is stored in the shared cache after a refusal.
        assertNull(SdkCommonCache.Holder.DEFAULT.ocrType);
    }

    @Test
    public void aColourThatIsNoColourRepliesIllegalParameterAfterTheGrant() {
        UniHost host = new UniHost();
        host.module.ocr(JSON.parseObject(KEYS + ",\"themeColor\":\"blueish\"}"), host.callback);
        host.answerPermissions(true, false);
        assertEquals("非法参数，请检查您配置的属性数据类型是否正确！", host.replies.get(0).getString("msg"));
        assertNull(SdkCommonCache.Holder.DEFAULT.ocrType);
    }

    @Test
    public void aGrantStartsTheScreenWithTheTypeAndConfigUntilTheHostIsDestroyed() {
        UniHost host = new UniHost();
        host.module.ocr(JSON.parseObject(KEYS + ",\"ocrType\":\"bankCard\",\"language\":2}"), host.callback);
        host.answerPermissions(true, false);
        Intent started = shadowOf(host.page).getNextStartedActivity();
        assertEquals(OcrDetectActivity.class.getName(), started.getComponent().getClassName());
        SdkCommonCache cache = SdkCommonCache.Holder.DEFAULT;
        assertEquals(OcrType.BankCardOCR, cache.ocrType);
        assertEquals(2, cache.ocrConfig.getModeType());
        assertEquals(10000, cache.ocrConfig.getAutoTimeout());
        // With language 2 the type name comes out in English, here "bank card".
        assertEquals("bank card", ClipDialogUtils.getOcrTypeName(cache.getSdkContext(), cache.ocrType));
        // A successful start adds no reply to the callback.
        assertTrue(host.replies.isEmpty());
        // Granted already: the screen starts without a prompt.
        host.module.ocr(JSON.parseObject(KEYS + "}"), host.callback);
        UniHost.idle();
        assertEquals(OcrDetectActivity.class.getName(), shadowOf(host.page).getNextStartedActivity().getComponent().getClassName());
        // Destroying the host clears the cached config and SDK context, while the cache object
        // itself stays the same.
        host.module.onActivityDestroy();
        assertNull(cache.ocrConfig);
        assertNull(cache.getSdkContext());
    }

    @Test
    public void chineseIsTheDefaultLanguageAndTimeoutsAreClamped() {
        UniHost host = new UniHost();
        // The config is read back with no permission answer, so it is stored in the cache before
        // the prompt is settled.
        host.module.ocr(JSON.parseObject(KEYS + ",\"modeType\":1,\"autoTimeOut\":500}"), host.callback);
        SdkCommonCache cache = SdkCommonCache.Holder.DEFAULT;
        assertEquals("身份证人像面", ClipDialogUtils.getOcrTypeName(cache.getSdkContext(), OcrType.IDCardOCR_FRONT));
        // A modeType of 1 reads back as 0, and an autoTimeOut of 500 reads back as 180000.
        assertEquals(0, cache.ocrConfig.getModeType());
        assertEquals(180000, cache.ocrConfig.getAutoTimeout());
    }
}
