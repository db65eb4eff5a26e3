/*
 * Fetches a URL with a plain GET and returns the whole body decoded as UTF-8; the connection is
 * disconnected in the finally block whether reading succeeds or throws.
 */
package directions;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection {

    public static String readUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            // read returns -1 only at end of stream, and only the n chars actually read into the
            // buffer are appended.
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            reader.close();
            return sb.toString();
        } finally {
            connection.disconnect();
        }
    }
}
