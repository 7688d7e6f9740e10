/*
 * Reads the active alarms of one BTS, opening its own link when no context is given. The run asks
 * the BTS for its alarm list and parses each alarm element into an Alarm. It returns an
 * AlarmCheckingResult, which is marked completed only when the list was read, and it closes only a
 * link it opened itself.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.message.ResultMessage;
import com.nokia.em.bts.coreasset.scenario.ScenarioFactory;
import com.nokia.em.bts.rp.master.alarm.Alarm;
import com.nokia.em.poseidon.util.ToolParams;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the active alarms of a BTS.
 */
public class AlarmChecker extends ToolBase {

    @Override
    public OperationResult execute(OperationContext context, ToolArguments arguments, ToolParams params) {
        // The parameters are applied first so that the timeout read here reaches getConnectOptions
        // below.
        applyParams(params);
        // Tracks whether this run opened the context, so that releaseContext disconnects only a
        // link created here.
        boolean owned = false;
        if (context == null) {
            context = createContext(arguments.getHost(), arguments.getUserName(), arguments.getPassword(), getConnectOptions(params));
            owned = true;
        }
        AlarmCheckingResult result = new AlarmCheckingResult(context.getName());
        // A context created here is disabled when BtsConnection throws, and reportFailure then
        // sets code 6.
        if (!context.isEnabled()) {
            reportFailure(result, context);
            return result;
        }
        result.setMessage(context.getMessage());
        ResultMessage answer = new ScenarioFactory(context.getConnection()).request(ScenarioFactory.order("alarms", null));
        // On a failed answer the code is 8, completed stays false and the alarm list stays null.
        if (ScenarioFactory.resultOf(answer) != ScenarioFactory.RESULT_OK) {
            ToolLog.error("No alarm list from " + context.getName());
            result.setSuccess(false);
            result.setErrorCode(8);
        } else {
            result.setAlarms(readAlarms(answer.getContent()));
            result.setCompleted(true);
        }
        releaseContext(context, owned);
        return result;
    }

    private static List<Alarm> readAlarms(String xml) {
        List<Alarm> alarms = new ArrayList<Alarm>();
        // Collects every alarm element at any depth, in document order.
        NodeList elements = ScenarioFactory.parse(xml).getElementsByTagName("alarm");
        for (int i = 0; i < elements.getLength(); i++) {
            Element alarm = (Element) elements.item(i);
            // The four numeric attributes must parse as int, otherwise a NumberFormatException
            // leaves execute with no result.
            alarms.add(new Alarm(Integer.parseInt(alarm.getAttribute("number")), Integer.parseInt(alarm.getAttribute("faultId")),
                    Integer.parseInt(alarm.getAttribute("code")), Integer.parseInt(alarm.getAttribute("severity")),
                    alarm.getAttribute("time"), alarm.getAttribute("text"), alarm.getAttribute("info")));
        }
        return alarms;
    }
}
