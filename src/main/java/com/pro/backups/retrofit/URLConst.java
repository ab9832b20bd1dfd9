/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface, with two base addresses
 * read from system properties. Retrofit resolves each relative path against the base URL of the
 * Retrofit instance that creates the proxy. The token and user-info calls reach their host only
 * when the proxy comes from a helper built with BASE_URL_FOR_WX. Most calls POST multipart forms
 * built from a string-keyed map, typically via JSONUtils.generateRequestBody. The others send a
 * raw body, no body, or an integer path segment.
 */
package com.pro.backups.retrofit;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

public interface URLConst {

    /**
     * A set system property overrides the built-in default. The trailing slash matters because the
     * paths below have no leading slash and are appended to the base path, so "restApi/upload"
     * resolves under "prod-api/".
     */
    String BASE_URL = System.getProperty("backups.base_url", "http://api.example/prod-api/");


    String BASE_URL_FOR_WX = System.getProperty("backups.wx_url", "https://api.weixin.qq.com/");




    /**
     * The caller's body is sent unchanged, and the reply comes back as raw bytes instead of parsed
     * JSON.
     */
    @POST("restApi/upload")
    Call<ResponseBody> uploadPic(@Body RequestBody requestBody);



    @Multipart
    @POST("sns/oauth2/access_token")
    Call<JsonObject> getWXToken(@PartMap Map<String, RequestBody> value);

    /**
     * 获取用户信息
     */
    @Multipart
    @POST("sns/userinfo")
    Call<JsonObject> getWeiXinUserInfo(@PartMap Map<String, RequestBody> value);



    @Multipart
    @POST("restApi/appUser/sendSms")
    Call<JsonObject> sendSms(@PartMap Map<String, RequestBody> value);

    @Multipart
    @POST("restApi/appUser/forgetPwd")
    Call<JsonObject> forgetPwd(@PartMap Map<String, RequestBody> value);


    @Multipart
    @POST("restApi/appUser/accountRegister")
    Call<JsonObject> accountRegister(@PartMap Map<String, RequestBody> value);



    @Multipart
    @POST("restApi/appUser/accountLogin")
    Call<JsonObject> accountLogin(@PartMap Map<String, RequestBody> value);


    @Multipart
    @POST("restApi/appUser/authLogin")
    Call<JsonObject> authLogin(@PartMap Map<String, RequestBody> value);

    /**
     * This call takes no parameters, so the POST is sent with an empty body.
     */
    @POST("restApi/appUser/getUser")
    Call<JsonObject> getUser();


    @POST("restApi/appUser/delUser")
    Call<JsonObject> delUser();

    @Multipart
    @POST("restApi/appUser/bingUsername")
    Call<JsonObject> bingUsername(@PartMap Map<String, RequestBody> value);

    @POST("restApi/level/getOther")
    Call<JsonObject> getOther();


    @POST("restApi/share/getShare")
    Call<JsonObject> getShare();



    @Multipart
    @POST("restApi/advertising/getImg")
    Call<JsonObject> getImg(@PartMap Map<String, RequestBody> value);



    @POST("restApi/setting/getSetting")
    Call<JsonObject> getSetting();


    @POST("restApi/level/getAll")
    Call<JsonObject> getAll();

    /**
     * As with uploadPic, the caller builds the whole body, for example through JSONUtils, and
     * reads the raw response.
     */
    @POST("restApi/userFile/upload")
    Call<ResponseBody> upload(@Body RequestBody body);

    @Multipart
    @POST("restApi/userFile/getUserFile")
    Call<JsonObject> getUserFile(@PartMap Map<String, RequestBody> value);

    @Multipart
    @POST("restApi/userFile/delUserFile")
    Call<JsonObject> delUserFile(@PartMap Map<String, RequestBody> value);

    @POST("restApi/userFile/getSecurityToken")
    Call<JsonObject> getOssToken();

    @Multipart
    @POST("restApi/userFile/updatePath")
    Call<JsonObject> updatePath(@PartMap Map<String, RequestBody> value);

    @Multipart
    @POST("restApi/userFile/updateUserFile")
    Call<JsonObject> updateUserFile(@PartMap Map<String, RequestBody> value);

    /**
     * The id fills the {id} segment, so id 42 requests "restApi/userFile/download/42" as a GET
     * with no body.
     */
    @GET("restApi/userFile/download/{id}")
    Call<JsonObject> getUrl(@Path("id") int id);

    @Multipart
    @POST("restApi/userFile/uploadBefore")
    Call<JsonObject> uploadBefore(@PartMap Map<String, RequestBody> value);

    @Multipart
    @POST("restApi/userFile/uploadSts")
    Call<JsonObject> uploadStsAfter(@PartMap Map<String, RequestBody> value);


    @Multipart
    @POST("restApi/userFile/updateFileName")
    Call<JsonObject> updateFileName(@PartMap Map<String, RequestBody> value);


    @Multipart
    @POST("restApi/city/byTel")
    Call<JsonObject> byTel(@PartMap Map<String, RequestBody> value);

    @POST("restApi/order/history")
    Call<JsonObject> history();


    @POST("restApi/question/getQuestion")
    Call<JsonObject> getQuestion();


    @GET("restApi/question/detail/{id}")
    Call<JsonObject> getProblemDetail(@Path("id") int id);


    @Multipart
    @POST("restApi/feedback/getHistory")
    Call<JsonObject> getHistory(@PartMap Map<String, RequestBody> value);

    @Multipart
    @POST("restApi/feedback/add")
    Call<JsonObject> addFeedback(@PartMap Map<String, RequestBody> value);

    @Multipart
    @POST("restApi/feedback/reply")
    Call<JsonObject> reply(@PartMap Map<String, RequestBody> value);


    @GET("restApi/feedback/detail/{id}")
    Call<JsonObject> getFeedbackDetail(@Path("id") int id);


    @Multipart
    @POST("restApi/message/getMsg")
    Call<JsonObject> getMsg(@PartMap Map<String, RequestBody> value);


    @Multipart
    @POST("restApi/message/del")
    Call<JsonObject> delMsg(@PartMap Map<String, RequestBody> value);

    @GET("restApi/message/detail/{id}")
    Call<JsonObject> getDetail(@Path("id") int id);

    /**
     * The type number fills the {type} segment in the same way.
     */
    @GET("restApi/rule/getRule/{type}")
    Call<JsonObject> getRule(@Path("type") int type);

    @Multipart
    @POST("restApi/pay/toPay")
    Call<JsonObject> toPay(@PartMap Map<String, RequestBody> value);

    @Multipart
    @POST("restApi/order/createOrder")
    Call<JsonObject> createOrder(@PartMap Map<String, RequestBody> value);


    /**
     * This is a bodiless POST whose answer is parsed as a JsonObject, like getUser.
     */
    @POST("restApi/message/isHasMsg")
    Call<JsonObject> isHasMsg();


    /**
     * This is a GET with no parameters, parsed as a JsonObject.
     */
    @GET("restApi/version/getDetail")
    Call<JsonObject> getVersion();



}
