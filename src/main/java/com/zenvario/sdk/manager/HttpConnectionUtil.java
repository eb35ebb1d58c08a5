/*
 * Sends form-encoded POST or plain GET requests and hands the response body to a callback.
 * asyncConnect runs syncConnect on a new thread. syncConnect builds the request through
 * getRequest, reads a 200 response into one string for onComplete and calls onFault on other
 * statuses or I/O errors.
 */
package com.zenvario.sdk.manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache HttpClient helper. Each request builds a new client with its own timeouts and shuts it
 * down when the request ends.
 */
public class HttpConnectionUtil
{
    /**
     * Milliseconds, as HttpConnectionParams expects: up to 30 s to connect and 30 s of silence
     * while reading.
     */
    public static final int CONN_TIMEOUT = 30000;
    public static final int READ_TIMEOUT = 30000;

    /**
     * Anything but POST becomes a bare GET on the url, ignoring param. For POST each value goes
     * through String.valueOf, so Integer 5 is sent as 5 and a null value as the text null; a null
     * map gives an empty body.
     */
    private static HttpUriRequest getRequest(String url, Map<String, Object> param, HttpMethod httpMethod)
    {
        if (httpMethod.equals(HttpMethod.POST))
        {
            List<NameValuePair> pairParams = new ArrayList<NameValuePair>();
            UrlEncodedFormEntity encodedFormEntity;
            try
            {
                if (param != null)
                {
                    Iterator<String> keys = param.keySet().iterator();
                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        String value = String.valueOf(param.get(key));
                        pairParams.add(new BasicNameValuePair(key, value));
                    }
                }
                // Only an unsupported charset name can throw here; it is rethrown unchecked, so
                // the IOException catch in syncConnect does not handle it.
                encodedFormEntity = new UrlEncodedFormEntity(pairParams, "UTF-8");
                encodedFormEntity.setContentType("application/x-www-form-urlencoded");
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(encodedFormEntity);
                return httpPost;
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                throw new RuntimeException(e.getMessage(), e);
            }

        }
        else
        {
            return new HttpGet(url);
        }

    }

    /**
     * Returns at once; the callback later runs on the new thread, so callers that touch UI must
     * hand off to their own thread, as both managers do with their handlers.
     */
    public static void asyncConnect(final String url, final Map<String, Object> params, final HttpMethod method, final Object custom, final HttpConnectionCallback callback)
    {
        Runnable run = new Runnable()
        {

            @Override
            public void run()
            {
                syncConnect(url, params, method, custom, callback);

            }
        };
        new Thread(run).start();
    }

    /**
     * Blocks the calling thread until the response is read, a timeout passes or an I/O error
     * occurs.
     */
    public static void syncConnect(String url, Map<String, Object> params, HttpMethod method, Object custom, HttpConnectionCallback callback)
    {
        BufferedReader reader = null;
        HttpClient httpClient = null;
        try
        {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
            httpClient = new DefaultHttpClient(httpParams);
            HttpUriRequest request = getRequest(url, params, method);
            HttpResponse response = httpClient.execute(request);
            // Any status other than 200 ends in onFault.
            if (response.getStatusLine().getStatusCode() == 200)
            {
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuilder sb = new StringBuilder();
                String line = "";
                // readLine strips line endings, so a multi-line body is joined into one line; JSON
                // parsing is unaffected.
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
                // Runs on this thread before the reader is closed.
                callback.onComplete(sb.toString(), custom);

            }
            else
            {
                callback.onFault();
            }
            if (reader != null)
            {
                reader.close();
            }
        }

        catch (IOException e)
        {
            // Connect and read timeouts are IOExceptions too, so they also end in onFault, with no
            // detail passed on.
            e.printStackTrace();
            callback.onFault();
        }
        finally
        {
            // Closes the connection, and with it the response stream, whatever the status.
            if (httpClient != null)
            {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    public enum HttpMethod
    {GET, POST}

    /**
     * custom is handed back exactly as passed to asyncConnect or syncConnect, which lets one
     * implementation tell its requests apart.
     */
    public interface HttpConnectionCallback
    {
        void onComplete(String content, Object custom);

        void onFault();
    }
}
