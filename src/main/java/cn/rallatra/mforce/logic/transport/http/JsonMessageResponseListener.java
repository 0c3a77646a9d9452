/*
 * Parses a 2xx HTTP response into a caller-chosen class after rewriting the JSON tree to fit it.
 * onResult decompresses and decodes the body the same way as JsonBeanResponseListener, parses it
 * into a JsonElement, passes that through normalizeJsonTree, and only then binds it with Gson.
 * Normalization turns string-encoded publisher, commentUser, content and action fields into JSON
 * values and renames a msgList array to data. Failures are logged and recorded as a status code on
 * the HttpResult.
 */
package cn.rallatra.mforce.logic.transport.http;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResult;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
 * 消息类型数据Http回复解析
 * 
 */
@SuppressWarnings("rawtypes")
public final class JsonMessageResponseListener implements HttpResultCallback {

	private Class<?> responseClass;

	private static boolean logBody = false;

	public JsonMessageResponseListener(Class<?> responseClass) {
		this.responseClass = responseClass;
	}

	@Override
	public final void onResult(HttpResult result) {
		int status = result.getHttpStatus();
		// Non-2xx responses return silently: nothing is logged and neither data nor status is set.
		if (status < 200 || status > 299) {
			return;
		}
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
			// Peek two bytes and push them back with reset so gzip is detected even without a
			// Content-Encoding header; an empty body reads -1 and never counts as gzip.
			if (!gzippedContent) {
				bufferedStream = new BufferedInputStream(inputStream);
				bufferedStream.mark(2);
				byte[] header = new byte[2];
				int result1 = bufferedStream.read(header);
				bufferedStream.reset();
				// gzip魔数按小端序存储
				int headerMagic = ((header[1] & 0xff) << 8) | (header[0] & 0xff);
				if (result1 != -1 && headerMagic == GZIPInputStream.GZIP_MAGIC) {
					gzippedContent = true;
				}
			}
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
			JsonParser jsonParser = new JsonParser();
			JsonElement respJsonElement;
			if (logBody) {
				BufferedReader br = new BufferedReader(reader);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				String s = sb.toString();
				AppLogger.logInfo("JsonHttpResponseListener", String.format("Response body:\n\t%s", s));
				respJsonElement = jsonParser.parse(s);
			} else {
				respJsonElement = jsonParser.parse(reader);
			}
			// The tree is rewritten in place before binding, so Gson sees the normalized names and
			// types.
			JsonMessageResponseListener.normalizeJsonTree(jsonParser, respJsonElement);
			Object responseData = GsonHolder.getGsonExcludeStatic().fromJson(respJsonElement, responseClass);
			result.setData(responseData);
			result.setStatus(2);
		} catch (JsonSyntaxException e) {
			// Parse errors, including those raised inside normalizeJsonTree, and I/O errors set
			// -5; other runtime failures set 0.
			logFailure(e, result);
			result.setStatus(-5);
		} catch (IOException e) {
			logFailure(e, result);
			result.setStatus(-5);
		} catch (RuntimeException e) {
			logFailure(e, result);
			result.setStatus(0);
		} finally {
			FileUtil.closeQuietly(inputStream);
		}
	}

	/**
	 * Arrays recurse into every element and stop; primitives and nulls end at once. After msgList
	 * moves to data, element becomes that array and the loop's next pass normalizes its items.
	 * Other nested objects, including a freshly parsed content, are not descended into.
	 */
	private static void normalizeJsonTree(JsonParser jsonParser, JsonElement element) {
		while (true) {
			if (element.isJsonArray()) {
				JsonArray array = element.getAsJsonArray();
				for (int index = 0; index < array.size(); index++) {
					JsonElement e = array.get(index);
					// 递归调用
					normalizeJsonTree(jsonParser, e);
				}
				break;
			}
			if (element.isJsonObject()) {
				JsonObject jsonObject = element.getAsJsonObject();
				// 处理字符串嵌套的Json对象
				parseNestedJsonField(jsonParser, jsonObject, "publisher");
				parseNestedJsonField(jsonParser, jsonObject, "commentUser");
				// 处理字符串嵌套的Json对象
				if (jsonObject.has("content")) {
					element = jsonObject.get("content");
					if (element.isJsonPrimitive()) {
						JsonPrimitive sp = element.getAsJsonPrimitive();
						if (sp.isString()) {
							String s = sp.getAsString();
							// Only strings opening with [ or { are parsed, so plain text content
							// stays a string.
							if (s.startsWith("[") || s.startsWith("{")) {
								JsonElement content = jsonParser.parse(s);
								jsonObject.remove("content");
								jsonObject.add("content", content);
							}
						}
					}
				}
				if (jsonObject.has("action")) {
					element = jsonObject.get("action");
					// 将字符串形式的action转为对象
					if (element.isJsonPrimitive()) {
						JsonPrimitive sp = element.getAsJsonPrimitive();
						if (sp.isString()) {
							String paramStr = sp.getAsString();
							// For example URL:abc becomes an object with type URL and param abc,
							// and WINDOW:id:42 one with type WINDOW and param 42; any other string
							// is left as is.
							if (paramStr.startsWith("URL:")) {
								jsonObject.remove("action");
								JsonObject action = new JsonObject();
								action.add("type", new JsonPrimitive("URL"));
								action.add("param", new JsonPrimitive(paramStr.substring(4)));
								jsonObject.add("action", action);
							} else if (paramStr.startsWith("WINDOW:id:")) {
								jsonObject.remove("action");
								JsonObject action = new JsonObject();
								action.add("type", new JsonPrimitive("WINDOW"));
								action.add("param", new JsonPrimitive(paramStr.substring("WINDOW:id:".length())));
								jsonObject.add("action", action);
							}
						}
					}
				}
				// 将msgList改为data
				if (!jsonObject.has("msgList")) {
					break;
				}
				element = jsonObject.get("msgList");
				// A msgList that is not an array keeps its name and ends the walk.
				if (!element.isJsonArray()) {
					break;
				}
				jsonObject.remove("msgList");
				// JsonObject.add overwrites an existing key, so an existing data field is
				// replaced.
				jsonObject.add("data", element);
				// NOTE:继续循环
				continue;
			} else {
				return;
			}
		}
	}

	private static void parseNestedJsonField(final JsonParser jsonParser, final JsonObject jsonObject,
			final String fieldName) {
		// Unlike content, any string value is parsed whatever its first character; one Gson cannot
		// parse throws out to onResult's handlers.
		if (!jsonObject.has(fieldName)) {
			return;
		}
		JsonElement commentUser = jsonObject.get(fieldName);
		if (commentUser.isJsonPrimitive()) {
			JsonPrimitive sp = commentUser.getAsJsonPrimitive();
			if (sp.isString()) {
				String s = sp.getAsString();
				JsonElement commentUserJe = jsonParser.parse(s);
				jsonObject.remove(fieldName);
				jsonObject.add(fieldName, commentUserJe);
			}
		}
	}

	/**
	 * Passes the exception object itself to the logger under a fixed tag.
	 */
	private static void logFailure(Exception e, HttpResult result) {
		HttpRequestSpec requestSpec = result.getRequestSpec();
		int status = result.getHttpStatus();
		String format = String.format("onResponse error, statusCode: %d, uri: %s", status, requestSpec.getUrl());
		AppLogger.logError("JsonHttpResponseListenerErr", format, e);
	}
}
