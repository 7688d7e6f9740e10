package com.nokia.em.bts.coreasset.application.tools;

/**
 * The outcome of one tool run: success, error code and message, the BTS it ran against and a summary
 * of that BTS's configuration. Its text form is the detail the start prints.
 */
public class OperationResult {
    public static int flag;

    /**
     * A result counts as a success until a tool sets it otherwise.
     */
    private boolean success = true;
    /**
     * 0 until a tool sets a code.
     */
    private int errorCode;
    private String message;
    private String target;
    private String configInfo;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setConfigInfo(String configInfo) {
        this.configInfo = configInfo;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        // Only fields that are set get a line. With neither set, the text is empty.
        if (target != null) {
            text.append("target: ").append(target).append('\n');
        }
        if (configInfo != null) {
            text.append("configuration: ").append(configInfo).append('\n');
        }
        return text.toString();
    }
}
