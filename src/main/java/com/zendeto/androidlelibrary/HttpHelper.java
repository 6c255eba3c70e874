package com.zendeto.androidlelibrary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP calls for HttpTask. Each call uses its own client with the task's parameters
 * (timeouts) and credentials. A status of 300 or more throws, so the task reports a failure and
 * the data stays queued for the next run.
 */
@SuppressWarnings("deprecation")
public final class HttpHelper {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private HttpHelper() {
    }

    /**
     * Posts the parameters as a form. The action names the server operation and is sent as the
     * form field "action".
     */
    public static Object post(String url, List<NameValuePair> parameters, String action, HttpParams params, HttpTask task) throws IOException {
        List<NameValuePair> form = new ArrayList<>();
        if (parameters != null)
            form.addAll(parameters);
        if (action != null)
            form.add(new BasicNameValuePair("action", action));
        HttpPost request = new HttpPost(url);
        request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        return new String(execute(request, params, task), UTF8);
    }

    /**
     * Posts the bytes as the request body and returns the response body as bytes.
     */
    public static Object postBinary(String url, byte[] data, HttpParams params, HttpTask task) throws IOException {
        HttpPost request = new HttpPost(url);
        ByteArrayEntity entity = new ByteArrayEntity(data);
        entity.setContentType("application/octet-stream");
        request.setEntity(entity);
        return execute(request, params, task);
    }

    public static Object getUrlResponse(String url, HttpParams params, HttpTask task) throws IOException {
        return new String(execute(new HttpGet(url), params, task), UTF8);
    }

    /**
     * Posts the parameters and one file as multipart/form-data; the file goes in the part "file".
     */
    public static Object postFile(String url, List<NameValuePair> parameters, HttpParams params, String fileName, byte[] fileData, HttpTask task) throws IOException {
        String boundary = "----HttpHelper" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (parameters != null) {
            for (NameValuePair pair : parameters) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n\r\n"
                        + pair.getValue() + "\r\n").getBytes(UTF8));
            }
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
        body.write(fileData);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(UTF8));
        HttpPost request = new HttpPost(url);
        ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        request.setEntity(entity);
        return new String(execute(request, params, task), UTF8);
    }

    private static byte[] execute(HttpRequestBase request, HttpParams params, HttpTask task) throws IOException {
        task.setCredentials(request);
        DefaultHttpClient client = new DefaultHttpClient(params);
        try {
            HttpResponse response = client.execute(request);
            byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            int status = response.getStatusLine().getStatusCode();
            if (status >= 300)
                throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
            return body;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
