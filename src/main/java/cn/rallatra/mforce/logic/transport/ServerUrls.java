/*
 * Builds server URLs from two bases. API paths go to the address from UserInfo.getAddress, or to
 * baseUrl when that is empty. File paths go to the value of UserInfo.getAvatarUrl, or to fileUrl
 * when that is empty. The public constants are fixed at class load from baseUrl alone and ignore
 * both UserInfo values, while the methods read UserInfo on each call and so follow the current
 * session.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;

public final class ServerUrls {
    // The back end; the system property mforce.baseUrl points it at another host.
    private static final String baseUrl = System.getProperty("mforce.baseUrl", "http://m.server.example");

    public static final String authUrl = baseUrl + "/rest/aas/auth.json";
    public static final String tryAuthUrl = baseUrl + "/rest/aas/try.json";
    /**
     * Templates like this one carry %1$s-style placeholders that callers must fill with
     * String.format before use.
     */
    public static final String registerUrl = baseUrl + "/rest/org/register/%1$s.json?t=%2$s";
    public static final String registerByTokenUrl = baseUrl + "/rest/org/register.json?t=%1$s";
    public static final String vcodeCheckUrl = baseUrl
            + "/rest/aas/vcode/check/%1$s/%2$s.json";
    public static final String vcodeCheckMobileUrl =
            baseUrl + "/rest/aas/mobile/vcode_check_mobile/%1$s.json";
    public static final String mobileCheckUrl = baseUrl + "/rest/aas/mobile/check/%1$s.json";
    public static final String changePasswordUrl = baseUrl + "/rest/aas/changepwd/%1$s.json";
    public static final String vcodeUrl = baseUrl + "/rest/aas/vcode/%1$s.json";
    public static final String vcodeVerifyUrl = baseUrl + "/rest/aas/vcode/check/%1$s/%2$s.json";
    public static final String versionCheckUrl = baseUrl + "/rest/sys/v/check.json";
    public static final String errorReportUrl = baseUrl + "/rest/sys/f/error.json";
    public static final String licenseUrl = baseUrl + "/common/licence.html";
    public static final String packageListUrl = baseUrl + "/rest/packages/list.json?p";
    public static final String guideUrl = baseUrl + "/common/guide/guide.html";
    public static final String demosListUrl = baseUrl + "/rest/support/list_demos.json";
    public static final String tryVcodeUrl = baseUrl + "/rest/aas/try/vcode/%1$s.json";
    
    private static final String uploadUrl = baseUrl + "/rest/file/upload.json";
    private static final String fileUrl = baseUrl + "/rest/file";
    
    public static String getUploadUrl() {
        // When getAvatarUrl is empty, the fixed upload URL on baseUrl is used. Otherwise
        // "/upload.json" is appended to that value.
        return StringUtil.isEmpty(UserInfo.getInstance().getAvatarUrl()) ? uploadUrl : StringUtil
                .join(new String[] {UserInfo.getInstance().getAvatarUrl(), "/upload.json"});
    }

    public static String resolveUrl(String url) {
        // Only null, empty or non-http values get a base prefix. Anything starting with http,
        // which also matches https, passes through unchanged. For example, "a/b.png" with an empty
        // getAvatarUrl value becomes fileUrl, then "/", then "a/b.png".
        if (StringUtil.isEmpty(url) || (!url.startsWith("http"))) {
            String cloudUrl = UserInfo.getInstance().getAvatarUrl();
            url = StringUtil.join(StringUtil.isEmpty(cloudUrl) ? fileUrl : cloudUrl, "/", url);
        }
        return url;
    }

    public static String formatUrl(String urlTemplated, Object... args) {
        String serviceUrl = UserInfo.getInstance().getAvatarUrl();
        // The file base and the template are joined first and the whole string is then formatted.
        // formatApiUrl, by contrast, works on the API base.
        String resolvedUrl = StringUtil.join(
                new String[] {StringUtil.isEmpty(serviceUrl) ? fileUrl : serviceUrl,
                urlTemplated});
        
        return String.format(resolvedUrl, args);
    }

    public static String getUploadOriginalUrl() {
        return StringUtil.isEmpty(UserInfo.getInstance().getAvatarUrl()) ? uploadUrl : StringUtil
                .join(new String[] {UserInfo.getInstance().getAvatarUrl(), "/upload.json?original"});
    }
    
    public static String formatApiUrl(String urlTemplated, Object... args) {
        // formatServiceUrl has the identical body, so the two return the same URL for the same
        // arguments.
        return String.format(buildUrl(urlTemplated), args);
    }

    public static boolean isLocalUrl(String url) {
        // This is true only when both values are non-null and url starts with the getAvatarUrl
        // value. An empty value therefore matches every non-null url.
        return url != null && UserInfo.getInstance().getAvatarUrl() != null
                && url.startsWith(UserInfo.getInstance().getAvatarUrl());
    }
    
    public static String getThumbnailUrl(String url) {
        // Uses the same test as resolveUrl but appends ?thumb. For example, "a.png" becomes the
        // base, then "/a.png?thumb". A url that already starts with http is returned as is,
        // without ?thumb.
        if (StringUtil.isEmpty(url) || (!url.startsWith("http"))) {
            String cloudUrl = UserInfo.getInstance().getAvatarUrl();
            url = String.format("%1$s/%2$s?thumb", StringUtil.isEmpty(cloudUrl) ? fileUrl : cloudUrl, url);
        }
        return url;
    }

    public static String formatServiceUrl(String urlTemplated, Object... args) {
        return String.format(buildUrl(urlTemplated), args);
    }

    public static String buildUrl(String path) {
        // A non-empty address from UserInfo takes precedence over baseUrl. That address is looked
        // up again on every call.
        String serviceUrl = UserInfo.getInstance().getAddress();
        return StringUtil.join(new String[] {
            StringUtil.isEmpty(serviceUrl) ? baseUrl : serviceUrl, path
        });
    }

    public static String buildPathUrl(String path) {
        return buildUrl(path);
    }
}
