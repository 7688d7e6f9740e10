package com.nokia.em.bts.coreasset.application.util;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * A remote command or its answer as a JSON object: the command with its mode and arguments,
 * the caller's params echoed back, and the result, either a text or a status with code and message.
 */
public class ResponseBuilder {
    private final JSONObject json;

    public ResponseBuilder() {
        json = new JSONObject();
    }

    public ResponseBuilder(String text) {
        // A text that is not a JSON object throws JSONException.
        json = new JSONObject(text);
    }

    public void setCommand(String command) {
        json.put("command", command);
    }

    public String getCommand() {
        return json.optString("command");
    }

    public void setMode(int mode) {
        json.put("mode", mode);
    }

    public void setArguments(Map<String, String> arguments) {
        json.put("arguments", new JSONObject(arguments));
    }

    /**
     * Returns the command's arguments by name.
     */
    public Map<String, Object> getValues() {
        JSONObject arguments = json.optJSONObject("arguments");
        // Without arguments the map is empty, never null.
        return arguments == null ? Collections.<String, Object> emptyMap() : arguments.toMap();
    }

    public void setParams(Object params) {
        json.put("params", params);
    }

    public Object getParams() {
        return json.opt("params");
    }

    public void setResponse(String response) {
        // setResponse and setResult both write "result", so the last call wins.
        json.put("result", response);
    }

    public void setResult(StatusResult status) {
        json.put("result", new JSONObject().put("code", status.getCode()).put("message", status.getMessage()));
    }

    public Object getResult() {
        return json.opt("result");
    }

    public boolean isSuccess() {
        // Only a JSON object result is a failure status. A text result, or no result at all,
        // counts as success.
        return !(getResult() instanceof JSONObject);
    }

    public StatusResult getError() {
        // Meant for failures only: for a text result or none, getJSONObject throws JSONException.
        // A missing message becomes an empty string.
        JSONObject status = json.getJSONObject("result");
        return new StatusResult(status.getInt("code"), status.optString("message"));
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
