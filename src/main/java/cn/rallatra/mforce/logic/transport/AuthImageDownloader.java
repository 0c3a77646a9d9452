/*
 * Opens image URLs for the image loader with the configured timeouts and with extra headers taken
 * from the current UserInfo. It returns a buffered, flush-wrapped stream. Errors are not wrapped:
 * rethrowUnchecked throws them unchanged, checked ones included, from a method that declares none.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.mforce.logic.UserInfo;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class AuthImageDownloader implements ImageDownloader {
    private int connectTimeout;
    private int readTimeout;
    private String userAgent;

    public AuthImageDownloader(String userAgent, int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.userAgent = userAgent;
    }

    @Override
    public final InputStream getStream(String imageUri, Object extra) {
        try {
            URL url = new URL(imageUri);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            
            // Header values are read from the UserInfo singleton on every call, so a changed login
            // affects the next download without rebuilding this object. A null value leaves that
            // header out.
            String userName = UserInfo.getInstance().getRealName();
            if (userName != null) {
                connection.addRequestProperty("ClientId", userName);
            }
            String tokenId = UserInfo.getInstance().getPhone();
            if (tokenId != null) {
                connection.addRequestProperty("tokenId", tokenId);
            }
            if (userAgent != null) {
                connection.addRequestProperty("User-Agent", userAgent);
            }

            InputStream imageStream = connection.getInputStream();
            // Only a non-null stream is wrapped; a null stream is returned as null.
            if (imageStream != null) {
                return new FlushedInputStream(new BufferedInputStream(imageStream));
            } else {
                return imageStream;
            }
        } catch (Throwable throwable) {
            // rethrowUnchecked never returns, so the throw keyword only satisfies the need to
            // return or throw. The original throwable, such as an IOException from the connection,
            // reaches the caller unchanged.
            throw rethrowUnchecked(throwable);
        }
    }

    public final void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    // Rethrows any throwable without wrapping it, checked or not
    private static <T extends Throwable> RuntimeException rethrowUnchecked(
            Throwable e) throws T {
        // The cast to T is erased at run time, so the same throwable object is thrown without any
        // wrapper.
        throw (T) e;
    }
}
