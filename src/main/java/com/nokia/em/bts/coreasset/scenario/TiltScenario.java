/*
 * Builds XML orders for antenna units, resets and RAD changes when a method is called, and wraps
 * each in a Scenario that does nothing until started. On the scenario's thread the order goes
 * through request and the result code reaches the listener. Unit orders report RESULT_OK as
 * completion and every other code as an error.
 */
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.message.ResultMessage;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.AntennaTiltListener;
import com.nokia.em.bts.coreasset.scenario.btstests.ScenarioListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;

import java.util.Base64;
import java.util.Map;

/**
 * Creates the scenarios that order the antenna units, reset the BTS and change its RAD parameters.
 */
public class TiltScenario extends ScenarioFactory {

    public TiltScenario(BtsConnection connection) {
        super(connection);
    }

    public Scenario startTilt(AntennaTiltListener listener, int unitId, int antenna, float angle) {
        // Numbers become attribute text through String.valueOf, so an angle of 2.5f is written as
        // 2.5.
        return unitOrder(listener, order("tilt", null, "unit", unitId, "antenna", antenna, "angle", angle));
    }

    /**
     * Sets the tilt of the unit to the angle or, when no angle is given, to what the tilt file holds.
     */
    public Scenario setTilt(AntennaTiltListener listener, int unitId, Float angle, Byte[] file) {
        if (angle != null) {
            // An angle that is given is used instead of the file and is sent for antenna 0.
            return startTilt(listener, unitId, 0, angle);
        }
        // With no angle, file must be non-null with no null elements, or unboxing throws
        // NullPointerException on the calling thread.
        byte[] bytes = new byte[file.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = file[i];
        }
        // Base64 text holds no XML special characters, so the body needs no escaping.
        return unitOrder(listener, order("tilt", Base64.getEncoder().encodeToString(bytes), "unit", unitId));
    }

    public Scenario createCalibration(AntennaTiltListener listener, int unitId, int antenna) {
        return unitOrder(listener, order("calibrate", null, "unit", unitId, "antenna", antenna));
    }

    public Scenario setTiltRange(AntennaTiltListener listener, int unitId, float lowerLimit, float upperLimit) {
        return unitOrder(listener, order("tiltRange", null, "unit", unitId, "lower", lowerLimit, "upper", upperLimit));
    }

    private Scenario unitOrder(AntennaTiltListener listener, String order) {
        return new Scenario(() -> {
            // resultOf turns a null answer from request into NO_ANSWER.
            int result = resultOf(request(order));
            if (result == RESULT_OK) {
                listener.onCompleted();
            } else {
                listener.onError(result);
            }
        });
    }

    public Scenario createReset(ScenarioListener listener, boolean kill) {
        return reset(listener, false, kill);
    }

    /**
     * Creates the reset the BTS acks before it restarts.
     */
    public Scenario createAckReset(ScenarioListener listener, boolean kill) {
        return reset(listener, true, kill);
    }

    private Scenario reset(ScenarioListener listener, boolean ack, boolean kill) {
        return new Scenario(() -> {
            // Both flags are written as true or false attributes; the acked reset differs from the
            // plain one only in the ack flag.
            ResultMessage answer = request(order("reset", null, "ack", ack, "kill", kill));
            if (answer == null) {
                // Unlike unit orders, a missing answer goes to onFailure and a refused order to
                // onError.
                listener.onFailure(NO_ANSWER);
            } else if (answer.getResult() == RESULT_OK) {
                listener.onDone();
            } else {
                listener.onError(answer.getResult());
            }
        });
    }

    /**
     * Creates the change of the RAD parameter ranges, each a lower and an upper value, at the address.
     */
    public Scenario prepareChange(com.nokia.em.bts.coreasset.scenario.techlogfiles.ScenarioListener listener,
            String address, int mode, Map<Long, Long> ranges) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<Long, Long> range : ranges.entrySet()) {
            // Each entry becomes a range element with the key as low and the value as high, in the
            // map's iteration order.
            body.append(order("range", null, "low", range.getKey(), "high", range.getValue()));
        }
        return change(listener, order("radChange", body.toString(), "address", address, "mode", mode));
    }

    /**
     * Creates the single RAD parameter change the text describes.
     */
    public Scenario prepare(com.nokia.em.bts.coreasset.scenario.techlogfiles.ScenarioListener listener, String text) {
        // The text is escaped so it stays body text; mode is fixed at 1 and no address is sent.
        return change(listener, order("radChange", escape(text), "mode", 1));
    }

    private Scenario change(com.nokia.em.bts.coreasset.scenario.techlogfiles.ScenarioListener listener, String order) {
        // The listener gets the raw code, NO_ANSWER included.
        return new Scenario(() -> listener.onResponse(resultOf(request(order))));
    }
}
