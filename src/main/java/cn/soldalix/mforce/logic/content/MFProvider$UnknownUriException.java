package cn.soldalix.mforce.logic.content;

/**
 * Unchecked, as an IllegalArgumentException, so throwers need not declare it.
 */
public class MFProvider$UnknownUriException extends IllegalArgumentException {

    public MFProvider$UnknownUriException(String detailMessage) {
        super(detailMessage);
    }
}
