package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.message.ResultMessage;
import com.nokia.em.bts.coreasset.message.ScenarioMessage;
import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.BackhaulParamKey;
import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.BackhaulParamsListener;
import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.NonOpBackhaulParams;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.SoftwareManagementAdapter;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;
import com.nokia.em.bts.rp.master.message.BtsAckMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Creates the scenarios that give orders to the BTS. An order is an XML element sent in a
 * {@link ScenarioMessage}; the BTS acks it, then answers with a {@link ResultMessage}.
 */
public class ScenarioFactory implements IScenarioFactory {
    /** The result code of an order the BTS carried out. */
    public static final int RESULT_OK = 36;
    /** The code of an order the BTS did not answer in time. */
    public static final int NO_ANSWER = 68;
    /** The result code of an order to a unit or address the BTS does not have. */
    public static final int UNKNOWN_TARGET = 86;
    /** The result code of an order with a value the BTS refuses. */
    public static final int INVALID_VALUE = 28;

    protected final BtsConnection connection;

    public ScenarioFactory(BtsConnection connection) {
        this.connection = connection;
    }

    /**
     * Gives the order to the BTS and returns its result, or null when the BTS does not take the order
     * or does not answer in time.
     */
    public ResultMessage request(String order) {
        // The scenario id pairs the order with its ack and its result. It is deleted in finally,
        // even when sending or receiving throws.
        int scenarioId = connection.createScenario();
        try {
            connection.sendToBTS(new ScenarioMessage(scenarioId, order, BtsMessage.Target.BTS));
            // The first message for the scenario must be an accepted ack. Anything else, or a
            // refused ack, returns null without waiting for a result.
            BtsMessage ack = connection.receiveFromBTS(scenarioId);
            if (!(ack instanceof BtsAckMessage) || !((BtsAckMessage) ack).isAccepted()) {
                return null;
            }
            // The second message must be the result; any other message type also reads as no
            // answer.
            BtsMessage result = connection.receiveFromBTS(scenarioId);
            return result instanceof ResultMessage ? (ResultMessage) result : null;
        } finally {
            connection.deleteScenario(scenarioId);
        }
    }

    /**
     * Returns the result code of an answer, {@link #NO_ANSWER} for none.
     */
    public static int resultOf(ResultMessage answer) {
        // Turns a missing answer into a code, so callers can handle it like any other failing
        // result.
        return answer == null ? NO_ANSWER : answer.getResult();
    }

    /**
     * Writes an order: an element with the attributes, given as name and value pairs, and the body.
     */
    public static String order(String name, String body, Object... attributes) {
        // Attributes come as name and value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException. Values are escaped and a null value is written as
        // "null". Names are not escaped, so order("tilt", null, "unit", 3) gives <tilt
        // unit="3"></tilt>.
        StringBuilder xml = new StringBuilder("<").append(name);
        for (int i = 0; i < attributes.length; i += 2) {
            xml.append(' ').append(attributes[i]).append("=\"").append(escape(String.valueOf(attributes[i + 1]))).append('"');
        }
        // The body goes in as it is, so callers must escape a text body themselves. A null body
        // gives an empty element.
        return xml.append('>').append(body == null ? "" : body).append("</").append(name).append('>').toString();
    }

    public static String escape(String text) {
        // & is replaced first, so the entities added after it are not escaped twice. Apostrophes
        // stay as they are, so escaped values belong only in double-quoted attributes or in
        // element text.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Parses an XML text into its root element.
     */
    public static Element parse(String xml) {
        try {
            // A new builder with default settings is made on each call.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            // Any setup or parse failure, a null text included, becomes IllegalArgumentException
            // carrying the whole text.
            throw new IllegalArgumentException("Not an XML text: " + xml, e);
        }
    }

    @Override
    public Scenario createGetScenario(BackhaulParamsListener listener, boolean planned) {
        // The order is sent only once the scenario starts. The listener hears exactly one of
        // error, params or rejection.
        return new Scenario(() -> {
            ResultMessage answer = request(order("backhaulGet", null, "planned", planned));
            if (answer == null) {
                listener.onError(NO_ANSWER);
            } else if (answer.getResult() == RESULT_OK) {
                // The content of an OK answer must be XML; otherwise parse throws on the scenario
                // thread and no listener method is called.
                listener.onParamsReceived(new NonOpBackhaulParams(parse(answer.getContent())));
            } else {
                listener.onRejected(answer.getResult());
            }
        });
    }

    @Override
    public Scenario createSetScenario(BackhaulParamsListener listener, NonOpBackhaulParams params) {
        // The body is built now, on the caller's thread, so later changes to the map do not reach
        // the order. The listener still gets the same params object on success.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<BackhaulParamKey, String> param : params.getParamMap().entrySet()) {
            // The escape is needed because order puts the body in as it is. Each element is named
            // after its key.
            body.append(order(param.getKey().getNodeName(), escape(param.getValue())));
        }
        return new Scenario(() -> {
            ResultMessage answer = request(order("backhaulSet", body.toString()));
            if (answer == null) {
                listener.onError(NO_ANSWER);
            } else if (answer.getResult() == RESULT_OK) {
                listener.onSuccess(params);
            } else {
                listener.onRejected(answer.getResult());
            }
        });
    }

    /**
     * Creates the scenario that uploads a software file to the BTS. The software listener is told the
     * state the BTS gives the uploaded software.
     */
    public Scenario createScenario(FileTransferListener transferListener, SoftwareManagementAdapter softwareListener,
            File file, boolean keep) {
        // The file is read and sent on the scenario thread, not when the scenario is created.
        return new Scenario(() -> {
            String name = file.getName();
            transferListener.onFileSelected(name);
            String content;
            try {
                // The whole file is read into memory. Base64 output has no characters that need
                // XML escaping, so it can go in the body as it is.
                content = Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                // A read failure reports code 0 and ends before any order is sent.
                transferListener.onFailure(0, "Cannot read " + file + ": " + e.getMessage());
                return;
            }
            transferListener.onProgress(name, 0);
            ResultMessage answer = request(order("swUpload", content, "name", name, "keep", keep));
            // An interrupt set by abort takes precedence over whatever answer was received.
            if (Thread.currentThread().isInterrupted()) {
                transferListener.onCancelled();
            } else if (answer == null) {
                transferListener.onError(NO_ANSWER);
            } else if (answer.getResult() != RESULT_OK) {
                transferListener.onFailure(answer.getResult(), null);
            } else {
                transferListener.onCompleted(name);
                // An OK answer must carry the state as a decimal number; otherwise
                // NumberFormatException is thrown after onCompleted has already been called.
                softwareListener.onStateChanged(Integer.parseInt(answer.getContent()));
            }
        });
    }
}
