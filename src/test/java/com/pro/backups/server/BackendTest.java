package com.pro.backups.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pro.backups.AppTestBase;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.retrofit.URLConst;
import com.pro.backups.utils.Configs;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** The app's backend calls (RetrofitHelper + URLConst) against the stand-in server. */
public class BackendTest extends AppTestBase {
    private final URLConst api = RetrofitHelper.getInstance().getServer();

    private static Map<String, RequestBody> parts(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return JSONUtils.generateRequestBody(map);
    }

    @Test
    public void registeredUserLogsInAndReadsProfileWithToken() throws Exception {
        String phone = registerAndLogin();
        JsonObject user = api.getUser().execute().body();
        assertEquals(200, user.get("code").getAsInt());
        assertEquals(phone, user.getAsJsonObject("data").get("username").getAsString());

        JsonObject wrong = api.accountLogin(parts("username", phone, "password", "nope")).execute().body();
        assertTrue(wrong.get("code").getAsInt() != 200);
    }

    @Test
    public void uploadedFileIsListedThenDeleted() throws Exception {
        registerAndLogin();
        MultipartBody body = new MultipartBody.Builder()
                .addFormDataPart("channelName", Configs.UPPER_PLATFORM)
                .addFormDataPart("settingId", "1")
                .addFormDataPart("dataNum", "3")
                .addFormDataPart("file", "contact_cloud_1.xls",
                        RequestBody.create(MediaType.parse("multipart/form-data"), "abc"))
                .addFormDataPart("path", "/sdcard/PhoneBackups/contact_cloud_1.xls")
                .build();
        JsonObject up = JsonParser.parseString(api.upload(body).execute().body().string()).getAsJsonObject();
        assertEquals(200, up.get("code").getAsInt());

        JsonObject list = api.getUserFile(parts("settingId", "1", "pageNum", "1", "pageSize", "10")).execute().body();
        JsonArray rows = list.getAsJsonObject("data").getAsJsonArray("rows");
        assertEquals(1, rows.size());
        JsonObject row = rows.get(0).getAsJsonObject();
        assertEquals(3, row.get("dataNum").getAsInt());

        JsonObject del = api.delUserFile(parts("ids", row.get("id").getAsString())).execute().body();
        assertEquals(200, del.get("code").getAsInt());
        JsonObject after = api.getUserFile(parts("settingId", "")).execute().body();
        assertEquals(0, after.getAsJsonObject("data").getAsJsonArray("rows").size());
    }

    @Test
    public void uploadBeforeOverQuotaAnswers500() throws Exception {
        registerAndLogin();
        long free = server().getStore().panSize(server().getStore().findUser(
                api.getUser().execute().body().getAsJsonObject("data").get("username").getAsString()));
        JsonObject ok = api.uploadBefore(parts("channelName", Configs.UPPER_PLATFORM, "dataNum", "1",
                "settingId", "5", "size", "1024")).execute().body();
        assertEquals(200, ok.get("code").getAsInt());
        JsonObject over = api.uploadBefore(parts("channelName", Configs.UPPER_PLATFORM, "dataNum", "1",
                "settingId", "5", "size", String.valueOf(free + 1))).execute().body();
        assertEquals(500, over.get("code").getAsInt());
    }

    @Test
    public void unknownTokenAnswers500() throws Exception {
        Configs.loginData = "not-a-token";
        JsonObject r = api.getUser().execute().body();
        assertEquals(500, r.get("code").getAsInt());
        assertFalse(r.get("msg").getAsString().isEmpty());
    }
}
