/*
 * Holds the outcome of a table check: a value to store when the check passed, or an error message
 * when it failed. The empty constructor leaves both null.
 */
package cn.rallatra.mforce.widget.adapter;

/**
 * 校验结果。
 *
 */
public final class ValidationResult {
    /**
     * 校验值。
     */
    private String value;

    /**
     * 错误信息。
     */
    private String error;

    public ValidationResult() {
    }

    public ValidationResult(String value, String error) {
        this.value = value;
        this.error = error;
    }

    /**
     * 得到校验值。
     *
     * @return 返回校验值。
     */
    public final String getValue() {
        return value;
    }

    /**
     * 得到错误信息。
     *
     * @return 返回错误信息。
     */
    public final String getError() {
        return error;
    }
}
