/*
 * Sends one tracking event as a UTF-8 POST body to the URL held in the inherited `tag` field,
 * reads the whole reply and reports the HTTP status and a message in a WAResult. The connect
 * timeout comes from the constructor and the read timeout is fixed at 8000 ms. A bad URL is
 * rethrown as SdkWrappedException and any other failure as NetworkException. The finally block
 * releases the streams and the connection on every path.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.track.model.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class HttpEventSender extends TrackEventHandler {
    /**
     * Connect timeout in milliseconds, as HttpURLConnection expects; passed straight to
     * setConnectTimeout for each request.
     */
    private int connectTimeout;
    public HttpEventSender(int ct) {
        connectTimeout = ct;
    }

    @Override
    public WAResult process(Event event) throws SdkWrappedException,NetworkException{

        WAResult result=new WAResult();

        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;

        try {
            // `tag` is inherited from TrackEventHandler and serves as the endpoint; a value that
            // is not a valid URL lands in the MalformedURLException branch.
            URL url = new URL(tag);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(8000);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf8");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // The body is the event's string form; the same string is logged and then written as
            // UTF-8 bytes.
            String requestData = event.toString();
            LogUtil.v(SdkConstants.logTag,"WASdkTrack--url:"+tag+"\nEventName:"+event.getEvent() + "\nRequest data: " + requestData);

            out = conn.getOutputStream();
            out.write(requestData.getBytes("UTF-8"));
            out.flush();


            is = conn.getInputStream();


            int hasRead = 0;
            byte[] buf = new byte[16384];

            baos = new ByteArrayOutputStream(1);


            // Reads until end of stream so the whole reply body is collected, whatever its length,
            // through the 16 KB buffer.
            while ((hasRead = is.read(buf)) != -1) {
                baos.write(buf, 0, hasRead);
            }
            baos.flush();

            byte[] resBytes = baos.toByteArray();//将bos内容转换为字节
            String dataString = new String(resBytes, "UTF-8");

            // A 200 status keeps the server's status text; any other status takes the JSON
            // "errmsg" field, which optString turns into an empty string when absent.
            result.setCode(conn.getResponseCode());
            if(HttpURLConnection.HTTP_OK == result.getCode()){
                result.setMessage(conn.getResponseMessage());
            }else{
                JSONObject jsob = new JSONObject(dataString);
                result.setMessage(jsob.optString("errmsg"));
            }

        } catch (MalformedURLException e) {
            result.setCode(0);
            result.setMessage(e.getMessage());
            throw new SdkWrappedException(e.getMessage(),e);
        } catch (Exception e) {
            result.setCode(0);
            result.setMessage(e.getMessage());
            throw new NetworkException(e.getMessage(),e);
        } finally {
            // Each resource is closed in its own try, so a failed close still lets the others
            // close and the connection disconnect.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }
}
