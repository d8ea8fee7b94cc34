/*
 * Runs one HTTP call through OkHttp, configured with a Builder whose build() constructs the
 * request and starts it immediately. execute checks the URL and activity, fills defaults, makes a
 * client with this request's timeouts and optionally reads a cached reply by cache name. The
 * network work then runs in a background task: a multipart upload when a file is set, otherwise a
 * GET, or a form-body POST, DELETE or PUT. OkHttp's callback stores code, headers and body in
 * fields. callSuccess or callFailure then runs on the activity's UI thread to pick the listener,
 * caching successful JSON replies.
 */
package com.telneno.tracktrace.service.okhttp;

import android.app.Activity;
import android.content.Context;

import com.telneno.tracktrace.util.ValidateUtils;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Inherits the public cacheName field; when caching is on and no name was given, the URL is used
 * as the cache key.
 */
public class HttpRequest extends BaseRequest {
    /**
     * Defaults in seconds, shared by all requests; the constructor reads them, so changing them
     * affects only requests built afterwards.
     */
    public static int connectTimeOut = 20;
    public static int writeTimeout = 20;
    public static int readTimeout = 30;
    /**
     * When true, a cached reply is read before the call and successful JSON replies are written
     * back.
     */
    public boolean cache = false;
    private int requestConnectTimeOut;
    private int requestWriteTimeout;
    private int requestReadTimeout;
    private OkHttpClient client;
    private String url;
    private HttpMethod httpMethod;
    private HttpParams params;
    private HttpParams headers;
    private File image;
    private String key;
    /**
     * Codes treated as success instead of OkHttp's isSuccessful(); null means the default 200-299
     * check.
     */
    private Integer[] customStatusCode;
    /**
     * Codes routed to errorListener instead of the regular failure callback, and only when
     * errorListener is set.
     */
    private Integer[] customErrorCode;
    private ResponseListener responseListener;
    private ErrorListener errorListener;
    private FailureListener failureListener;
    /**
     * Opaque object handed back unchanged to errorListener; nothing here reads it.
     */
    private Object progress;
    private String tag;
    /**
     * Filled on OkHttp's callback thread and read by the Runnable that callSuccess posts to the UI
     * thread.
     */
    private String mResult;
    private Headers mHeaders;
    private int mCode = 0;
    private Response responseData;
    private Activity mActivity;
    /**
     * Kept so Builder.disconnect can cancel it; it stays null until the background task has
     * enqueued the call.
     */
    private Call call;

    private HttpRequest(final Builder builder) {
        this.cacheName = builder.cacheName;
        this.mActivity = builder.mActivity;
        this.url = builder.url;
        this.httpMethod = builder.httpMethod;
        this.params = builder.params;
        this.headers = builder.headers;
        this.image = builder.image;
        this.key = builder.key;
        this.customStatusCode = builder.customStatusCode;
        this.customErrorCode = builder.customErrorCode;
        this.responseListener = builder.responseListener;
        this.errorListener = builder.errorListener;
        this.failureListener = builder.failureListener;
        this.progress = builder.progress;
        this.tag = builder.tag;
        this.cache = builder.cache;

        // A timeout set on the builder holds for this request only; the others keep the defaults.
        this.requestConnectTimeOut = builder.connectTimeOut != 0 ? builder.connectTimeOut : connectTimeOut;
        this.requestWriteTimeout = builder.writeTimeout != 0 ? builder.writeTimeout : writeTimeout;
        this.requestReadTimeout = builder.readTimeout != 0 ? builder.readTimeout : readTimeout;

        // Because the constructor calls execute, a request starts as soon as Builder.build()
        // returns; there is no separate send step.
        this.execute();
    }

    /**
     * A null or empty URL, or a null activity, throws RuntimeException before anything starts; the
     * activity is required because it is passed to the background task and every result is posted
     * through its runOnUiThread.
     */
    public void execute() {
        //Check Loi
        if (this.url == null) {
            throw new RuntimeException("Url not null");
        }
        if (ValidateUtils.empty(this.url)) {
            throw new RuntimeException("Url not empty");
        }

        if (mActivity == null) {
            throw new RuntimeException("Activity not null");
        }

        //Check
        if (this.params == null) {
            // Later steps assume non-null params, method and tag, so missing ones become an empty
            // HttpParams, GET and an empty string.
            this.params = new HttpParams();
        }
        if (this.httpMethod == null) {
            this.httpMethod = HttpMethod.GET;
        }
        if (this.tag == null) {
            this.tag = "";
        }

        //Khoi tao
        this.client = new OkHttpClient.Builder().connectTimeout(requestConnectTimeOut, TimeUnit.SECONDS)
                .writeTimeout(requestWriteTimeout, TimeUnit.SECONDS)
                .readTimeout(requestReadTimeout, TimeUnit.SECONDS)
                .build();
        // The cache read and the network call run independently, so the cached reply may arrive
        // before or after the live one.
        if (this.cache) {
            if (this.cacheName == null) {
                this.cacheName = this.url;
            }

            // Reservoir is initialised on every cached request with the default size of about 1.25
            // MiB.
            CacheLibs.initCaching(mActivity);
            CacheLibs.getObject(cacheName, new CacheLibs.addOnListenerGet() {
                @Override
                public void onSuccess(String resultCache) {
                    // A miss or an entry that ValidateUtils does not accept as JSON is ignored
                    // silently; only valid JSON reaches responseListener.cache.
                    if (ValidateUtils.isJSONValid(resultCache) != ValidateUtils.JSON_TYPE.Invalid) {
                        if (responseListener != null) {
                            responseListener.cache(tag, resultCache);
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        }
        build();
    }

    /**
     * Builds and enqueues the request in a nanotasks background task; the Boolean it returns is
     * always false and onSuccess ignores it.
     */
    private void build() {
        Tasks.executeInBackground(mActivity, new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() throws Exception {
                // A file set with postImage takes precedence: the upload is always a POST,
                // whatever method was chosen.
                if (image != null) {
                    postFile();
                } else {
                    switch (httpMethod) {
                        case GET:
                            get();
                            break;
                        case POST:
                        case DELETE:
                        case PUT:
                            post(httpMethod);
                            break;
                    }
                }
                return false;
            }
        }, new Completion<Boolean>() {
            @Override
            public void onSuccess(Context context, Boolean result) {

            }

            @Override
            public void onError(Context context, Exception e) {
                // Exceptions thrown while the request is being built, such as OkHttp rejecting an
                // unparsable URL, are wrapped in IOException and reported like network failures.
                callFailure(new IOException(e));
            }
        });
    }

    /**
     * Sends only the URL and headers; params are not added to a GET.
     */
    private void get() {
        Request.Builder builder = new Request.Builder();
        if (this.headers != null) {
            for (HttpParams.PartValue keyValueModel : headers.getKeyValueModels()) {
                builder.addHeader(keyValueModel.getKey(), keyValueModel.getValue());
            }
        }
        builder.url(url);
        Request request = builder.build();
        run(request);
    }

    /**
     * Puts params into a URL-encoded form body, which is sent even when empty, including for
     * DELETE.
     */
    private void post(HttpMethod httpMethod) {
        FormBody.Builder formBody = new FormBody.Builder();
        if (this.params != null) {
            for (HttpParams.PartValue keyValueModel : this.params.getKeyValueModels()) {
                formBody.add(keyValueModel.getKey(), keyValueModel.getValue());
            }
        }
        Request.Builder builder = new Request.Builder();
        if (this.headers != null) {
            for (HttpParams.PartValue keyValueModel : this.headers.getKeyValueModels()) {
                builder.addHeader(keyValueModel.getKey(), keyValueModel.getValue());
            }
        }

        builder.url(this.url);
        switch (httpMethod) {
            case POST:
                builder.post(formBody.build());
                break;
            case DELETE:
                builder.delete(formBody.build());
                break;
            case PUT:
                builder.put(formBody.build());
                break;
        }
        Request request = builder.build();
        run(request);
    }

    private void run(final Request request) {
        // enqueue returns at once; OkHttp invokes the callback on its own worker thread.
        this.call = this.client.newCall(request);
        this.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callFailure(e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                responseData = response;
                mCode = response.code();
                mHeaders = response.headers();
                // The body is read into a String here, on the OkHttp thread, before the UI thread
                // gets involved; a response body can be read only once.
                mResult = response.body().string();
                //Call success
                callSuccess();
            }
        });
    }

    private void postFile() {
        // File size in bytes, the denominator for the upload percentage.
        final long totalSize = this.image.length();
        MultipartBody.Builder multipart = new MultipartBody.Builder();
        multipart.setType(MultipartBody.FORM);
        if (this.params != null) {
            for (HttpParams.PartValue keyValueModel : this.params.getKeyValueModels()) {
                multipart.addFormDataPart(keyValueModel.getKey(), keyValueModel.getValue());
            }
        }

        multipart.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + this.key
                        + "\"; filename=\"" + this.image.getName() + "\""),
                new CountingFileRequestBody(this.image, "image/*", new CountingFileRequestBody.ProgressListener() {
                    @Override
                    public void transferred(final long num) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Percent sent: 512 of 2048 bytes gives 25.0; with totalSize 0 the
                                // float division gives NaN or Infinity instead of throwing.
                                float progress = ((float) num / (float) totalSize) * 100;
                                if (responseListener != null) {
                                    responseListener.progress(num, totalSize, progress);
                                }
                            }
                        });
                    }
                }));
        // Headers are added after the body is set; Request.Builder accepts either order.
        final Request.Builder builder = new Request.Builder().url(this.url).post(multipart.build());
        if (this.headers != null) {
            for (HttpParams.PartValue keyValueModel : this.headers.getKeyValueModels()) {
                builder.addHeader(keyValueModel.getKey(), keyValueModel.getValue());
            }
        }
        call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callFailure(e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                responseData = response;
                mCode = response.code();
                mHeaders = response.headers();
                mResult = response.body().string();
                //Call
                callSuccess();
            }
        });
    }

    /**
     * Network and build failures reach only responseListener, with onFailure first and then
     * failure with code 0, null headers and an empty result; failureListener and errorListener are
     * not told.
     */
    private void callFailure(final IOException e) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (responseListener != null) {
                    responseListener.onFailure(tag, e);
                    responseListener.failure(tag, 0, null, "");
                }
            }
        });
    }

    /**
     * Decides the outcome on the UI thread. Example: with customStatusCode(200, 201), a 204 reply
     * counts as a failure. With customErrorCode(401) and an errorListener, a 401 goes to
     * errorListener alone, while a 500 goes to failureListener if set, otherwise to
     * responseListener.
     */
    private void callSuccess() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (customStatusCode != null) {
                    //Check status code custom
                    boolean isSuccess = false;
                    for (int code : customStatusCode) {
                        if (responseData.code() == code) {
                            isSuccess = true;
                            break;
                        }
                    }

                    // If neither responseListener nor failureListener is set, nothing is
                    // delivered, not even to errorListener, and nothing is cached.
                    if (responseListener != null || failureListener != null) {
                        if (isSuccess) {
                            // Caching happens before successfully is called, and even if only
                            // failureListener is set.
                            putCaching(mResult);
                            if (responseListener != null) responseListener.successfully(tag, mCode, mHeaders, mResult);
                        } else {
                            if (errorListener != null) {
                                boolean isCustomErrorCode = false;
                                if (customErrorCode != null) {
                                    for (int code : customErrorCode) {
                                        if (responseData.code() == code) {
                                            isCustomErrorCode = true;
                                            break;
                                        }
                                    }
                                    if (isCustomErrorCode) {
                                        errorListener.failure(tag, mCode, mHeaders, mResult, progress, mActivity);
                                        // The return skips the regular failure callback, so a
                                        // custom error code is reported once.
                                        return;
                                    }
                                }
                            }

                            if (failureListener != null) {
                                failureListener.failure(tag, mCode, mHeaders, mResult);
                            } else {
                                // Reached only when failureListener is null, so the guard above
                                // ensures responseListener is set here.
                                responseListener.failure(tag, mCode, mHeaders, mResult);
                            }
                        }
                    }
                } else {
                    //Check status code default
                    if (responseListener != null || failureListener != null) {
                        // OkHttp's isSuccessful is true for codes 200 to 299.
                        if (responseData.isSuccessful()) {
                            putCaching(mResult);
                            if (responseListener != null) responseListener.successfully(tag, mCode, mHeaders, mResult);
                        } else {
                            if (errorListener != null) {
                                boolean isCustomErrorCode = false;
                                if (customErrorCode != null) {
                                    for (int code : customErrorCode) {
                                        if (responseData.code() == code) {
                                            isCustomErrorCode = true;
                                            break;
                                        }
                                    }
                                    if (isCustomErrorCode) {
                                        errorListener.failure(tag, mCode, mHeaders, mResult, progress, mActivity);
                                        return;
                                    }
                                }
                            }

                            if (failureListener != null) {
                                failureListener.failure(tag, mCode, mHeaders, mResult);
                            } else {
                                responseListener.failure(tag, mCode, mHeaders, mResult);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes the reply under cacheName, defaulting to the URL, when caching is on, the text is
     * longer than six characters and ValidateUtils accepts it as JSON; "{}" or "[]" are too short
     * and are never cached.
     */
    private void putCaching(String result) {
        if (this.cache) {
            if (this.cacheName == null) {
                this.cacheName = this.url;
            }
            if (result != null) {
                if (result.length() > 6) {
                    if (ValidateUtils.isJSONValid(result) != ValidateUtils.JSON_TYPE.Invalid) {
                        CacheLibs.putObject(this.cacheName, result);
                    }
                }
            }
        }
    }

    /**
     * POST, DELETE and PUT share the form-body path; GET sends no body.
     */
    public enum HttpMethod {
        GET,
        POST,
        DELETE,
        PUT
    }

    /**
     * Collects settings for one request; build() both creates and starts it, and keeps it so
     * disconnect can cancel it later.
     */
    public static final class Builder {
        private int connectTimeOut = 0;
        private int writeTimeout = 0;
        private int readTimeout = 0;
        private boolean cache = false;
        private String cacheName;
        private Activity mActivity;
        private String url;
        private HttpMethod httpMethod;
        private HttpParams params;
        private HttpParams headers;
        private File image;
        private String key;
        private Integer[] customStatusCode;
        private Integer[] customErrorCode;
        private ResponseListener responseListener;
        private ErrorListener errorListener;
        private FailureListener failureListener;
        private Object progress;
        private String tag;
        private HttpRequest request;

        /**
         * The deprecated setters are aliases of cacheName, with, load, method, params, headers and
         * callback, writing the same fields.
         */
        @Deprecated
        public Builder withCacheName(String val) {
            cacheName = val;
            return this;
        }

        @Deprecated
        public Builder activity(Activity val) {
            mActivity = val;
            return this;
        }

        @Deprecated
        public Builder withActivity(Activity val) {
            mActivity = val;
            return this;
        }

        @Deprecated
        public Builder withUrl(String val) {
            url = val;
            return this;
        }

        @Deprecated
        public Builder url(String val) {
            url = val;
            return this;
        }

        @Deprecated
        public Builder withHttpMethod(HttpMethod val) {
            httpMethod = val;
            return this;
        }

        @Deprecated
        public Builder withParams(HttpParams val) {
            params = val;
            return this;
        }

        @Deprecated
        public Builder withHeaders(HttpParams val) {
            headers = val;
            return this;
        }

        @Deprecated
        public Builder withCallback(ResponseListener val) {
            responseListener = val;
            return this;
        }

        @Deprecated
        public Builder withCallback(FailureListener val) {
            failureListener = val;
            return this;
        }

        public Builder cacheName(String val) {
            cacheName = val;
            return this;
        }

        public Builder with(Activity val) {
            mActivity = val;
            return this;
        }

        public Builder load(String val) {
            url = val;
            return this;
        }

        public Builder method(HttpMethod val) {
            httpMethod = val;
            return this;
        }

        public Builder params(HttpParams val) {
            params = val;
            return this;
        }

        public Builder headers(HttpParams val) {
            headers = val;
            return this;
        }

        /**
         * Replaces any headers set before with a single Authorization header "token <val>";
         * calling headers() afterwards drops the token again. An empty token leaves headers
         * unchanged.
         */
        public Builder tokenHeader(String val) {
            if (!ValidateUtils.empty(val)) {
                headers = new HttpParams().addPart("Authorization", "token " + val);
            }
            return this;
        }

        /**
         * Setting a file switches the request to a multipart POST upload; key names its form part.
         */
        public Builder postImage(String key, File fileImage) {
            this.key = key;
            image = fileImage;
            return this;
        }

        public Builder callback(ResponseListener val) {
            responseListener = val;
            return this;
        }

        public Builder callback(FailureListener val) {
            failureListener = val;
            return this;
        }

        /**
         * Registers errorListener for the listed codes only; the varargs array is kept as passed.
         */
        public Builder withCustomErrorCallback(ErrorListener val, Object mProgress, Integer... customErrorCode) {
            errorListener = val;
            progress = mProgress;
            this.customErrorCode = customErrorCode;
            return this;
        }

        public Builder customErrorCallback(ErrorListener val, Object mProgress, Integer... customErrorCode) {
            errorListener = val;
            progress = mProgress;
            this.customErrorCode = customErrorCode;
            return this;
        }

        /**
         * Leaves any error codes set earlier in place; with none, errorListener is never called.
         */
        public Builder withCustomErrorCallback(ErrorListener val, Object mProgress) {
            errorListener = val;
            progress = mProgress;
            return this;
        }

        public Builder customErrorCallback(ErrorListener val, Object mProgress) {
            errorListener = val;
            progress = mProgress;
            return this;
        }

        /**
         * Replaces the success rule: only these codes count as success, even if a code such as 204
         * would pass isSuccessful.
         */
        public Builder withStatusCode(Integer... customStatusCode) {
            this.customStatusCode = customStatusCode;
            return this;
        }

        public Builder customStatusCode(Integer... customStatusCode) {
            this.customStatusCode = customStatusCode;
            return this;
        }

        /**
         * The tag is passed unchanged to every listener call, so callers can tell requests apart.
         */
        public Builder tag(int tag) {
            this.tag = String.valueOf(tag);
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Zero, the field's starting value, means the static default is used; each value is in
         * seconds.
         */
        public Builder connectTimeOut(int connectTimeOut) {
            this.connectTimeOut = connectTimeOut;
            return this;
        }

        public Builder writeTimeout(int writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        public Builder readTimeOut(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder cache() {
            this.cache(true);
            return this;
        }

        public Builder cache(boolean cache) {
            this.cache = cache;
            return this;
        }

        public HttpRequest build() {
            request = new HttpRequest(this);
            return request;
        }

        /**
         * Cancels the OkHttp call if it has been enqueued; before the background task reaches
         * enqueue, or if build() was never called, nothing happens. A cancelled OkHttp call
         * reports through onFailure, so responseListener still gets callFailure.
         */
        public void disconnect() {
            if (request != null) {
                if (request.call != null) {
                    request.call.cancel();
                }
            }
        }
    }
}
