/*
 * Turns a 2xx HTTP response into an instance of a caller-chosen class and stores it on the
 * HttpResult together with a status code. onResult decompresses the body when the Content-Encoding
 * header mentions gzip or the first two bytes carry the gzip signature, decodes it as UTF-8 and
 * hands it to the shared Gson instance. Non-2xx responses and every failure are logged through the
 * public static helpers, which take the log tag as an argument.
 */
package cn.rallatra.mforce.logic.transport.http;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResult;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.protocol.HTTP;

/**
 * Json类型数据Http回复解析
 * 
 */
@SuppressWarnings("rawtypes")
public final class JsonBeanResponseListener implements HttpResultCallback {
	private static final String HTTP_RESP_EVENT = "JsonHttpRespEvent";

	private Class<?> responseClass;

	/**
	 * Static, so one switch covers every instance; when true the body is buffered into a String
	 * and logged before parsing instead of being streamed.
	 */
	private static boolean logBody = false;

	public JsonBeanResponseListener(Class<?> responseClass) {
		this.responseClass = responseClass;
	}

	@Override
	public final void onResult(HttpResult result) {
		int status = result.getHttpStatus();
		// Other codes are only logged; the result's data and status are not touched.
		if (status >= 200 && status <= 299) {
			HttpEntity entity = result.getResponse().getEntity();
			InputStream inputStream = null;
			try {
				inputStream = entity.getContent();
				boolean gzippedContent = false;
				BufferedInputStream bufferedStream = null;
				Header declaredEncoding = entity.getContentEncoding();
				if (declaredEncoding != null) {
					String s = declaredEncoding.getValue();
					if (s != null && s.contains("gzip")) {
						gzippedContent = true;
					}
				}
				// mark(2) and reset push the two peeked bytes back, so the decoder or parser still
				// reads them.
				if (!gzippedContent) {
					bufferedStream = new BufferedInputStream(inputStream);
					bufferedStream.mark(2);
					byte[] header = new byte[2];
					int result1 = bufferedStream.read(header);
					bufferedStream.reset();
					// gzip魔数按小端序存储
					int headerMagic = ((header[1] & 0xff) << 8) | (header[0] & 0xff);
					// Bytes are masked to avoid sign extension, e.g. 0x1f then 0x8b combine
					// little-endian to 0x8b1f; an empty body reads -1 and is never taken as gzip.
					if (result1 != -1 && headerMagic == GZIPInputStream.GZIP_MAGIC) {
						gzippedContent = true;
					}
				}
				// bufferedStream is null only when the header declared gzip; reassigning
				// inputStream lets finally close the outermost wrapper.
				if (gzippedContent) {
					if (bufferedStream != null) {
						inputStream = new GZIPInputStream(bufferedStream);
					} else {
						inputStream = new GZIPInputStream(inputStream);
					}
				} else {
					inputStream = bufferedStream;
				}
				Reader reader = new InputStreamReader(inputStream, HTTP.UTF_8);
				Object responseData;
				if (logBody) {
					BufferedReader br = new BufferedReader(reader);
					StringBuilder sb = new StringBuilder();
					String line = null;
					// readLine drops line breaks, which valid JSON only has between tokens, so
					// joining lines without separators keeps it parseable.
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					String s = sb.toString();
					AppLogger.logInfo("JsonHttpResponseListener",
							String.format("Response length:%d, body:\n\t%s", s.length(), s));
					responseData = GsonHolder.getGsonExcludeStatic().fromJson(s, responseClass);
				} else {
					responseData = GsonHolder.getGsonExcludeStatic().fromJson(reader, responseClass);
				}
				result.setData(responseData);
				result.setStatus(2);
				logOkResponse(result);
			} catch (JsonSyntaxException e) {
				// JsonSyntaxException is a RuntimeException, so it is caught first; malformed JSON
				// and I/O errors set -5, other runtime failures set 0.
				logResponseFailure(HTTP_RESP_EVENT, e, result);
				result.setStatus(-5);
			} catch (IOException e) {
				logResponseFailure(HTTP_RESP_EVENT, e, result);
				result.setStatus(-5);
			} catch (RuntimeException e) {
				logResponseFailure(HTTP_RESP_EVENT, e, result);
				result.setStatus(0);
			} finally {
				FileUtil.closeQuietly(inputStream);
			}
		} else {
			logErrorStatus(HTTP_RESP_EVENT, result);
		}
	}

	/**
	 * The request id comes from the connector and is logged as -1 when it is null.
	 */
	public static void logErrorStatus(final String tag, HttpResult result) {
		HttpRequestSpec requestSpec = result.getRequestSpec();
		Integer currentRequestId = cn.rallatra.android.framework.http.HttpConnector.currentRequestId();
		int status = result.getHttpStatus();
		AppLogger.logErrorMessage(tag,
				String.format("onResponse error(%d), statusCode: %d, uri: %s", currentRequestId == null ? -1
						: currentRequestId, status, requestSpec.getUrl()));
	}

	public static void logResponseFailure(final String tag, Exception e, HttpResult result) {
		HttpRequestSpec requestSpec = result.getRequestSpec();
		int status = result.getHttpStatus();
		Integer currentRequestId = cn.rallatra.android.framework.http.HttpConnector.currentRequestId();
		AppLogger.logErrorMessage(tag,

		String.format("onResponse error(%d), statusCode: %d, uri: %s, %s", currentRequestId == null ? -1
				: currentRequestId, status, requestSpec.getUrl(), e.toString()));
	}

	public static void logOkResponse(HttpResult result) {
		HttpRequestSpec requestSpec = result.getRequestSpec();
		Integer currentRequestId = cn.rallatra.android.framework.http.HttpConnector.currentRequestId();
		AppLogger.logInfo(HTTP_RESP_EVENT,
				String.format("onResponse OK(%d), uri: %s", currentRequestId == null ? -1 : currentRequestId,
						requestSpec.getUrl()));
	}
}
