package cn.rallatra.mforce.logic.transport.http;

/**
 * Parsed response body together with the number of bytes read
 * 
 */
public final class ParsedResponse {

    /**
     * Counted after any gzip decoding, so it may differ from the wire size.
     */
    private int bytesRead;

    private Object body;

    ParsedResponse(final int bytesRead, final Object body) {
        super();

        this.bytesRead = bytesRead;
        this.body = body;
    }

    /**
     * 获取收到的字节数量
     * @return 字节数量
     */
    public final int getBytesRead() {
        return bytesRead;
    }

    public final Object getBody() {
        return body;
    }
}
