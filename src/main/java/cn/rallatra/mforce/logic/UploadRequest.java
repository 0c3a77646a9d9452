/*
 * OperationTransport used for file uploads; resolveId maps every event to 0.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.OperationTransport;

/**
 * 上传文件使用
 */
final class UploadRequest extends OperationTransport {

    @Override
    protected final int resolveId(int event, Request request) {
        return 0;
    }

}
