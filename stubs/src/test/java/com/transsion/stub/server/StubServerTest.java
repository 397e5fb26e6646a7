package com.transsion.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * The stand-in backend through real HTTP, with the client side of the envelope done here.
 */
public class StubServerTest {

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private StubServer server;
    private PublicKey publicKey;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(server.publicKey())));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginIsStablePerDeviceAndOrderQueryAnswersFromUploadAndBilling() throws Exception {
        JsonObject device = new JsonObject();
        device.addProperty("uuid", "0123456789abcdef0123456789abcdef");
        device.addProperty("androidId", "a1b2c3d4e5f60718");
        device.addProperty("appKey", "demo-app-key");
        JsonObject first = call("login", device).getAsJsonObject();
        JsonObject second = call("login", device).getAsJsonObject();
        assertEquals(first.get("uid"), second.get("uid"));
        assertNotEquals(first.get("token"), second.get("token"));

        // The game's own claim of paid (2) is not proof: only the billing notification is.
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "ORDER1");
        order.addProperty("paymentStatus", 2);
        JsonObject upload = new JsonObject();
        upload.add("order", order);
        upload.add("user", device);
        assertEquals("ORDER1", call("order/upload", upload).getAsString());
        assertEquals(0, call("order/query", upload).getAsJsonObject().get("status").getAsInt());

        post("stub/billing/notify", "{\"orderNum\":\"ORDER1-c2lnbg==-cp7\",\"status\":2,\"paymentType\":2}");
        JsonObject paid = call("order/query", upload).getAsJsonObject();
        assertEquals(2, paid.get("status").getAsInt());
        assertEquals(2, paid.get("paymentType").getAsInt());
    }

    @Test
    public void paramsUnderAKeyTheServerCannotUnwrapAnswerNon1000() throws Exception {
        byte[] key = bytes(32);
        byte[] iv = bytes(12);
        JsonObject request = new JsonObject();
        request.addProperty("params", aes(Cipher.ENCRYPT_MODE, "{\"app_key\":\"demo-app-key\"}".getBytes(StandardCharsets.UTF_8), key, iv));
        JsonObject wrongKey = new JsonObject();
        wrongKey.addProperty("key", Base64.getEncoder().encodeToString(key));
        wrongKey.addProperty("iv", Base64.getEncoder().encodeToString(iv));
        request.add("decrypt", wrongKey);
        request.add("encrypt", wrap(bytes(32), bytes(12)));

        JsonObject response = JsonParser.parseString(post("game-sdk/api/v1/game/product-gear", request.toString())).getAsJsonObject();
        assertEquals(StubBackend.CODE_BAD_KEY, response.get("code").getAsInt());
        assertFalse(response.get("msg").getAsString().isEmpty());
        assertNull(response.get("result"));
    }

    /** Encrypts body as RequestFormat, posts it and decrypts the result of a 1000 answer. */
    private JsonElement call(String endpoint, Object body) throws Exception {
        byte[] paramsKey = bytes(32);
        byte[] paramsIv = bytes(12);
        byte[] answerKey = bytes(32);
        byte[] answerIv = bytes(12);
        JsonObject request = new JsonObject();
        request.addProperty("params", aes(Cipher.ENCRYPT_MODE, gson.toJson(body).getBytes(StandardCharsets.UTF_8), paramsKey, paramsIv));
        request.add("decrypt", wrap(paramsKey, paramsIv));
        request.add("encrypt", wrap(answerKey, answerIv));
        JsonObject response = JsonParser.parseString(post("game-sdk/api/" + endpoint, request.toString())).getAsJsonObject();
        assertEquals(response.toString(), 1000, response.get("code").getAsInt());
        byte[] plain = Base64.getDecoder().decode(aes(Cipher.DECRYPT_MODE,
                Base64.getDecoder().decode(response.get("result").getAsString()), answerKey, answerIv));
        return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8));
    }

    private JsonObject wrap(byte[] key, byte[] iv) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        JsonObject wrapped = new JsonObject();
        wrapped.addProperty("key", Base64.getEncoder().encodeToString(rsa.doFinal(key)));
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        wrapped.addProperty("iv", Base64.getEncoder().encodeToString(rsa.doFinal(iv)));
        return wrapped;
    }

    /** AES-GCM of input; the answer is Base64 either way. */
    private static String aes(int mode, byte[] input, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.GCMParameterSpec(128, iv));
        return Base64.getEncoder().encodeToString(cipher.doFinal(input));
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private String post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(json.getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
