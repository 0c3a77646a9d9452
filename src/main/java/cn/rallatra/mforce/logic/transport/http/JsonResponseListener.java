/*
 * Parses a 2xx HTTP response body as a JSON object, inflating gzip bodies on the way, and stores
 * it on the HttpResult as a ParsedResponse with the number of bytes read. Gzip is detected from
 * the Content-Encoding header or, failing that, by peeking at the first two bytes through a
 * BufferedInputStream that is then reset. The body is counted by CountingInputStream after
 * decompression, so the byte count is the decoded size. Status 2 marks success, -5 an I/O failure,
 * and 0 malformed JSON or another runtime error.
 */
package cn.rallatra.mforce.logic.transport.http;

import android.os.SystemClock;

import cn.rallatra.android.framework.http.HttpResult;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.mforce.utils.AppLogger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

public final class JsonResponseListener implements HttpResultCallback {
    
    /**
     * When true, the whole body is read into a string so the parse time and the body can be
     * logged; readLine joins lines without their line breaks.
     */
    private static boolean logTiming = false;

    @Override
    public final void onResult(final HttpResult rstl) {
        int status = rstl.getHttpStatus();

        // 204 is rejected along with non-2xx because it carries no body to parse; these cases only
        // log and leave the status untouched.
        if ((status < 200) || (status > 299) || (status == HttpStatus.SC_NO_CONTENT)) {
            JsonBeanResponseListener.logErrorStatus("HttpMqttJsonRespEvent",
                    rstl);

            return;
        }

        HttpEntity entity = rstl.getResponse().getEntity();
        InputStream inputStream = null;

        try {
            inputStream = entity.getContent();
            Header ce = entity.getContentEncoding();
            String encoding = ce == null ? null : ce.getValue();
            boolean gzipped = false;

            if ((encoding != null)) {
                gzipped = encoding.contains("gzip");
            }

            BufferedInputStream bis = null;

            if (!gzipped) {
                bis = new BufferedInputStream(inputStream);
                // The mark lets the two peeked bytes be pushed back, so the parser or
                // GZIPInputStream still sees the stream from its start.
                bis.mark(2);
                // 读取头两个字节
                byte[] header = new byte[2];
                int result = bis.read(header);

                bis.reset();

                if (result != (-1)) {
                    // GZIP 魔数按小端序组合
                    int headerMagic = (header[0] & 0xff) | ((header[1] & 0xff) << 8);

                    // Bytes 0x1f 0x8b combine to 0x1f | 0x8b << 8 = 0x8b1f, which is 35615, the
                    // gzip header.
                    if ((headerMagic == 35615)) {
                        gzipped = true;
                    }
                }
            }

            if (gzipped) {
                if (bis != null) {
                    inputStream = new GZIPInputStream(bis);
                } else {
                    inputStream = new GZIPInputStream(inputStream);
                }
            } else {
                // A body that is not gzip continues through bis so the bytes pushed back by reset
                // are not lost.
                inputStream = bis;
            }

            final JsonObject source;
            /**
             * 避免将所有数据读到内存中
             */
            CountingInputStream countingIs = new CountingInputStream(
                    inputStream);
            InputStreamReader reader = new InputStreamReader(countingIs,
                    "UTF-8");

            if (logTiming) {
                BufferedReader lineReader = new BufferedReader(reader);
                StringBuilder builder = new StringBuilder();

                for (String line = null; (line = lineReader.readLine()) != null;) {
                    builder.append(line);
                }
                
                String text = builder.toString();
                
                long beg = SystemClock.uptimeMillis();
                source = new JsonParser().parse(new StringReader(text)).getAsJsonObject();

                AppLogger.logInfo("HttpMqttJsonResponseListener",
                        String.format(
                                "Parse cost: %dms, length: %d, body: \n\t%s",
                                (SystemClock.uptimeMillis() - beg), text.length(),
                                text));
            } else {
                source = new JsonParser().parse(new JsonReader(reader)).getAsJsonObject();
            }

            // Taken once parsing is done, so it covers every byte the reader pulled from the
            // stream, which can include read-ahead past the JSON itself.
            int bytesRead = countingIs.getBytesRead();
            
            rstl.setData(new ParsedResponse(bytesRead, source));

            rstl.setStatus(2);

            JsonBeanResponseListener.logOkResponse(rstl);
        } catch (final IOException ioe) {
            JsonBeanResponseListener.logResponseFailure("HttpMqttJsonRespEvent", ioe, rstl);
            rstl.setStatus(-5);
        } catch (final JsonSyntaxException e) {
            JsonBeanResponseListener.logResponseFailure("HttpMqttJsonRespEvent", e, rstl);
            rstl.setStatus(0);
        } catch (final RuntimeException e) {
            JsonBeanResponseListener.logResponseFailure("HttpMqttJsonRespEvent", e, rstl);
            rstl.setStatus(0);
        } finally {
            // Closing the outermost wrapper closes the chain down to the entity stream.
            FileUtil.closeQuietly(inputStream);
        }
    }

}
