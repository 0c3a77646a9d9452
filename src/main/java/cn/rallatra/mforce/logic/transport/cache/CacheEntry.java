package cn.rallatra.mforce.logic.transport.cache;

/**
 * One record read back from the per-user message cache file: its topic, its payload and the
 * number of bytes the whole record takes in the file (headers included), by which the read
 * offset advances.
 */
final class CacheEntry {
    private final String topic;
    private final byte[] data;
    private final int size;

    CacheEntry(String topic, byte[] data, int size) {
        this.topic = topic;
        this.data = data;
        this.size = size;
    }

    final String getTopic() {
        return topic;
    }

    final byte[] getData() {
        return data;
    }

    final int getSize() {
        return size;
    }
}
