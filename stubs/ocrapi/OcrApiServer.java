// Plain stand-in of the cloud OCR API server (card recognition can't be had here, and no served
// package does it): an HTTP server on 127.0.0.1 that takes the API's signed requests. It answers an
// AuthFailure Error when the TC3-HMAC-SHA256 signature, recomputed with its own SecretKey, does not
// match or the Credential names another SecretId; else a Response made from the request: the action,
// the card side, the decoded image's width and height, and a new RequestId.
package ocrapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ocr.sdk.net.BestImageRequest;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Serves signed OCR calls on a loopback port and checks the TC3-HMAC-SHA256 credential and
 * signature. Unlike the public service, which returns recognized card fields and rejects stale
 * timestamps, it recognizes nothing, answers only the action, card side, image size and a new
 * RequestId, and ignores timestamp age.
 */
public class OcrApiServer {
    private final HttpServer server;
    private final String secretId;
    private final String secretKey;

    public OcrApiServer(String secretId, String secretKey) throws IOException {
        this.secretId = secretId;
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject response = new JSONObject();
        try {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            long timestamp = Long.parseLong(exchange.getRequestHeaders().getFirst("X-TC-Timestamp"));
            String host = exchange.getRequestHeaders().getFirst("Host");
            String credential = "Credential=" + secretId + "/" + BestImageRequest.date(timestamp) + "/ocr/tc3_request";
            String signature = "Signature=" + BestImageRequest.signature(secretKey, timestamp, host, body);
            if (!authorization.contains(credential)) {
                response.put("Error", error("AuthFailure.SecretIdNotFound", "The SecretId is not found."));
            } else if (!authorization.endsWith(signature)) {
                response.put("Error", error("AuthFailure.SignatureFailure", "The provided credentials could not be validated."));
            } else {
                JSONObject request = new JSONObject(body);
                byte[] image = Base64.getDecoder().decode(request.getString("ImageBase64"));
                BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
                if (decoded == null) {
                    response.put("Error", error("FailedOperation.ImageDecodeFailed", "The image cannot be decoded."));
                } else {
                    response.put("Action", exchange.getRequestHeaders().getFirst("X-TC-Action"));
                    response.put("CardSide", request.optString("CardSide"));
                    response.put("Width", decoded.getWidth());
                    response.put("Height", decoded.getHeight());
                }
            }
            response.put("RequestId", UUID.randomUUID().toString());
            byte[] reply = new JSONObject().put("Response", response).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", BestImageRequest.CONTENT_TYPE);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception e) {
            // A malformed request gets a bare 400 here, whereas the public service reports errors
            // as a JSON Error.
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private static JSONObject error(String code, String message) throws org.json.JSONException {
        return new JSONObject().put("Code", code).put("Message", message);
    }
}
