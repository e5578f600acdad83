import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class OcrModuleFilesTest {

    static byte[] noiseJpeg(int width, int height) {
        int[] pixels = new int[width * height];
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    @Test
    public void base64ToFileWritesTheDecodedBytesWithoutTheDataHeader() throws Exception {
        UniHost host = new UniHost();
        byte[] data = "any bytes \u0000\u00ff".getBytes("UTF-8");
        JSONObject options = new JSONObject();
        options.put("base64", "data:application/octet-stream;base64," + Base64.encodeToString(data, Base64.DEFAULT));
        host.module.base64ToFile(options, host.callback);
        JSONObject reply = host.replies.get(0);
        assertEquals(1, reply.getIntValue("code"));
        assertArrayEquals(data, Files.readAllBytes(Paths.get(reply.getString("result"))));
    }

    @Test
    public void compressBase64ImageFitsTheSizeAndReportsBothSizes() {
        UniHost host = new UniHost();
        byte[] jpeg = noiseJpeg(800, 600);
        JSONObject options = new JSONObject();
        options.put("base64", Base64.encodeToString(jpeg, Base64.NO_WRAP));
        options.put("compressSize", 20);
        host.module.compressBase64Image(options, host.callback);
        JSONObject reply = host.replies.get(0);
        assertEquals(1, reply.getIntValue("code"));
        JSONObject result = reply.getJSONObject("result");
        byte[] compressed = Base64.decode(result.getString("base64"), Base64.DEFAULT);
        assertTrue(compressed.length <= 20 * 1024);
        assertNotNull(BitmapFactory.decodeByteArray(compressed, 0, compressed.length));
        assertEquals(String.valueOf(compressed.length / 1024), result.getString("compressedSize"));
        assertEquals(String.valueOf(jpeg.length / 1024), result.getString("originalSize"));
    }

    @Test
    public void withoutBase64BothJobsReplyMinusOne() {
        UniHost host = new UniHost();
        host.module.base64ToFile(new JSONObject(), host.callback);
        host.module.compressBase64Image(null, host.callback);
        assertEquals(-1, host.replies.get(0).getIntValue("code"));
        assertEquals("请配置需转换的base64数据源", host.replies.get(0).getString("msg"));
        assertEquals(-1, host.replies.get(1).getIntValue("code"));
        assertEquals("请配置需压缩的base64数据源", host.replies.get(1).getString("msg"));
    }
}
