/*
 * Fetches pictures, opens response bodies and sends form posts over HttpURLConnection. Every
 * request passes through checkStatus, which disconnects and throws HttpException for any status
 * other than 200. getBitmap builds on getMediaSrc and turns its failures into null. post builds
 * its own body, checks the status and reads the whole reply as UTF-8 text.
 */
package dick.example.com.tripleapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The app's HTTP over HttpURLConnection: pictures, media streams and form posts.
 */
public class HttpApiImpl {

    /**
     * Returns the decoded picture, or null when it can't be fetched or decoded.
     */
    public Bitmap getBitmap(String url) {
        try {
            InputStream inputStream = getMediaSrc(url);
            try {
                // decodeStream returns null for bytes it can't decode; the finally closes the
                // stream whether decoding succeeds or not.
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the body of url; the caller reads and closes it.
     */
    public InputStream getMediaSrc(String url) throws IOException, HttpException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The status check comes first, so a non-200 reply surfaces as HttpException instead of
        // handing back a body.
        checkStatus(connection);
        return connection.getInputStream();
    }

    /**
     * Posts the parameters as a UTF-8 form, leaving out those whose value is null, and returns the
     * reply as text.
     */
    public String post(String url, Map<String, String> params) throws IOException, HttpException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are encoded separately, in the map's iteration order, so that '&' or
            // '=' inside them can't split pairs; {a="x y", b=null, c="1"} gives the body
            // a=x+y&c=1.
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream outputStream = connection.getOutputStream();
        outputStream.write(body.toString().getBytes("UTF-8"));
        outputStream.close();
        // The body must be written and closed before the status is read, because asking for the
        // response code sends the request.
        checkStatus(connection);
        InputStream inputStream = connection.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = inputStream.read(buffer)) != -1; ) {
            reply.write(buffer, 0, n);
        }
        inputStream.close();
        // The bytes are gathered first and decoded only at the end, so a multi-byte UTF-8
        // character split across two reads stays whole.
        return reply.toString("UTF-8");
    }

    private void checkStatus(HttpURLConnection connection) throws IOException, HttpException {
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            // Any other 2xx code, such as 201 or 204, also lands here.
            throw new HttpException("HTTP " + status + " from " + connection.getURL());
        }
    }
}
