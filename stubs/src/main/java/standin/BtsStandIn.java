/*
 * Stand-in for a BTS (a device is not rebuilt here): a TCP server on 127.0.0.1 that answers the tools'
 * serialized messages from the state it reads from its data file (stubs/bts.xml) and keeps in memory.
 * While its FTP is on, it serves its packed scenario file over FTP at port 21 through MockFtpServer.
 * Start: java -cp target/coreasset-tools.jar standin.BtsStandIn <port> [data file]
 */
package standin;

import com.nokia.em.bts.coreasset.message.ResultMessage;
import com.nokia.em.bts.coreasset.message.ScenarioMessage;
import com.nokia.em.bts.coreasset.message.SetTiltResponse;
import com.nokia.em.bts.coreasset.scenario.ScenarioFactory;
import com.nokia.em.bts.rp.master.message.BtsAckMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.NackMessage;
import com.nokia.em.bts.rp.master.message.ScenarioRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.mockftpserver.core.command.CommandNames;
import org.mockftpserver.stub.StubFtpServer;
import org.mockftpserver.stub.command.RetrCommandHandler;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BtsStandIn {
    private static final Logger LOGGER = Logger.getLogger(BtsStandIn.class);
    private static final int OK = 36;
    private static final int UNKNOWN_TARGET = 86;
    private static final int INVALID_VALUE = 28;
    /** The delay of a unit's notification after its order: the time the unit takes to move. */
    private static final long UNIT_DELAY = 300;
    private static final int FTP_PORT = 21;

    private final Element bts;
    private final Timer notifier = new Timer("notifier", true);
    private int commissionedCode = -1;
    private StubFtpServer ftpServer;

    public BtsStandIn(File dataFile) throws Exception {
        bts = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
    }

    public static void main(String[] args) throws Exception {
        BtsStandIn standIn = new BtsStandIn(new File(args.length > 1 ? args[1] : "stubs/bts.xml"));
        standIn.serve(new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()));
    }

    /**
     * Takes links on the server socket until it is closed, each on its own thread.
     */
    public void serve(ServerSocket server) throws IOException {
        LOGGER.info("BTS " + bts.getAttribute("id") + " listening on port " + server.getLocalPort());
        while (!server.isClosed()) {
            Socket link;
            try {
                link = server.accept();
            } catch (IOException e) {
                return;
            }
            Thread thread = new Thread(() -> handle(link), "bts-link");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void handle(Socket link) {
        LOGGER.info("Link from " + link.getInetAddress().getHostAddress());
        try (Socket socket = link) {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            while (answer((BtsMessage) in.readObject(), out)) {
                // answers until the link closes or a reset drops it
            }
        } catch (IOException | ClassNotFoundException e) {
            LOGGER.info("Link closed");
        }
    }

    private static void send(ObjectOutputStream out, BtsMessage message) {
        synchronized (out) {
            try {
                out.writeObject(message);
                out.flush();
            } catch (IOException e) {
                LOGGER.info("Cannot answer: " + e.getMessage());
            }
        }
    }

    /**
     * Answers a message; false when the link is to be dropped.
     */
    private synchronized boolean answer(BtsMessage message, ObjectOutputStream out) throws IOException {
        int id = message.getScenarioId();
        if (message instanceof ScenarioRequest) {
            send(out, new ErrorMessage(id, answerHttp(((ScenarioRequest) message).getRequest()).getBytes(StandardCharsets.UTF_8)));
            return true;
        }
        if (!(message instanceof ScenarioMessage)) {
            send(out, new NackMessage(id));
            return true;
        }
        ScenarioMessage request = (ScenarioMessage) message;
        if (request.getContent() == null) {
            LOGGER.info("Scenario message of group " + request.getGroup() + ", type " + request.getType());
            send(out, new BtsAckMessage(id, true));
            send(out, new ResultMessage(id, request.getBtsId() == number(bts, "id") ? OK : UNKNOWN_TARGET, null));
            return true;
        }
        Element order;
        try {
            order = ScenarioFactory.parse(request.getContent());
        } catch (IllegalArgumentException e) {
            LOGGER.info("Refused a message to the " + request.getTarget() + " that is no order");
            send(out, new BtsAckMessage(id, false));
            return true;
        }
        String name = order.getTagName();
        LOGGER.info("Order " + name);
        if (name.equals("reset")) {
            LOGGER.info("Reset (ack " + order.getAttribute("ack") + ", kill " + order.getAttribute("kill") + "): dropping the link");
            send(out, new BtsAckMessage(id, true));
            send(out, new ResultMessage(id, OK, null));
            return false;
        }
        ResultMessage result = carryOut(id, name, order, out);
        send(out, new BtsAckMessage(id, result != null));
        if (result != null) {
            send(out, result);
        }
        return true;
    }

    /**
     * Carries out the order and returns its result, or null for an order this BTS does not know.
     */
    private ResultMessage carryOut(int id, String name, Element order, ObjectOutputStream out) throws IOException {
        switch (name) {
        case "config":
            Element config = (Element) bts.cloneNode(false);
            for (Element unit : children(bts, "unit")) {
                config.appendChild(unit.cloneNode(true));
            }
            return new ResultMessage(id, OK, toXml(config));
        case "tilt":
        case "calibrate":
        case "tiltRange":
            return new ResultMessage(id, orderUnit(name, order, out), null);
        case "scenarioFile":
            return new ResultMessage(id, OK, Base64.getEncoder().encodeToString(packedScenario()));
        case "ftp":
            boolean ftpOn = Boolean.parseBoolean(order.getAttribute("on"));
            bts.setAttribute("ftp", order.getAttribute("on"));
            LOGGER.info("FTP " + (ftpOn ? "on" : "off"));
            serveFtp(ftpOn);
            return new ResultMessage(id, OK, null);
        case "alarms":
            Element alarms = bts.getOwnerDocument().createElement("alarms");
            for (Element alarm : children(bts, "alarm")) {
                alarms.appendChild(alarm.cloneNode(true));
            }
            return new ResultMessage(id, OK, toXml(alarms));
        case "radChange":
            return new ResultMessage(id, changeRad(order), null);
        case "backhaulGet":
            return new ResultMessage(id, OK, toXml(children(bts, "backhaul")[0]));
        case "backhaulSet":
            Element backhaul = children(bts, "backhaul")[0];
            for (Element param : children(order, null)) {
                for (Element old : children(backhaul, param.getTagName())) {
                    backhaul.removeChild(old);
                }
                backhaul.appendChild(bts.getOwnerDocument().importNode(param, true));
            }
            return new ResultMessage(id, OK, null);
        case "swUpload":
            int size = Base64.getDecoder().decode(order.getTextContent()).length;
            bts.setAttribute("uploaded", order.getAttribute("name"));
            LOGGER.info("Took " + order.getAttribute("name") + " (" + size + " bytes), not installed");
            return new ResultMessage(id, OK, "0");
        case "template":
            return new ResultMessage(id, OK, children(bts, "template")[0].getTextContent());
        case "commission":
            commissionedCode = number(order, "code");
            LOGGER.info("Ran a commissioning file of " + order.getTextContent().length() + " characters under code " + commissionedCode);
            return new ResultMessage(id, OK, null);
        case "commissionResults":
            return new ResultMessage(id, number(order, "code") == commissionedCode ? OK : UNKNOWN_TARGET, null);
        default:
            return null;
        }
    }

    /**
     * Returns the scenario file packed with gzip, as the BTS keeps it.
     */
    private byte[] packedScenario() throws IOException {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(packed)) {
            zip.write(children(bts, "scenario")[0].getTextContent().getBytes(StandardCharsets.UTF_8));
        }
        return packed.toByteArray();
    }

    /**
     * Starts the FTP service, which answers every path with the packed scenario file, or stops it.
     */
    private void serveFtp(boolean on) throws IOException {
        if (on && ftpServer == null) {
            StubFtpServer server = new StubFtpServer();
            server.setServerControlPort(FTP_PORT);
            server.setCommandHandler(CommandNames.RETR, new RetrCommandHandler(packedScenario()));
            server.start();
            if (server.isStarted()) {
                ftpServer = server;
            } else {
                LOGGER.info("Cannot serve FTP at port " + FTP_PORT);
            }
        } else if (!on && ftpServer != null) {
            ftpServer.stop();
            ftpServer = null;
        }
    }

    /**
     * Sets the unit's tilt, calibration or tilt range and, once the unit has moved, announces its state.
     */
    private int orderUnit(String name, Element order, ObjectOutputStream out) {
        Element unit = null;
        for (Element candidate : children(bts, "unit")) {
            if (candidate.getAttribute("id").equals(order.getAttribute("unit"))) {
                unit = candidate;
            }
        }
        if (unit == null) {
            return UNKNOWN_TARGET;
        }
        if (name.equals("tiltRange")) {
            if (Float.parseFloat(order.getAttribute("lower")) > Float.parseFloat(order.getAttribute("upper"))) {
                return INVALID_VALUE;
            }
            unit.setAttribute("minTilt", order.getAttribute("lower"));
            unit.setAttribute("maxTilt", order.getAttribute("upper"));
        } else if (name.equals("calibrate")) {
            unit.setAttribute("calibrated", "true");
        } else if (order.hasAttribute("angle")) {
            unit.setAttribute("tilt", order.getAttribute("angle"));
        } else {
            unit.setAttribute("tilt", new String(Base64.getDecoder().decode(order.getTextContent()), StandardCharsets.UTF_8).trim());
        }
        LOGGER.info("Unit " + unit.getAttribute("id") + ": " + name + " done, tilt " + unit.getAttribute("tilt"));
        String parameters = "<parameters><unitId>" + unit.getAttribute("id") + "</unitId><tilt>" + unit.getAttribute("tilt")
                + "</tilt><state>READY</state></parameters>";
        notifier.schedule(new TimerTask() {
            @Override
            public void run() {
                send(out, new SetTiltResponse(10, parameters));
            }
        }, UNIT_DELAY);
        return OK;
    }

    /**
     * Stores the RAD parameter ranges of a unit's address, or the text of a single change (mode 1).
     */
    private int changeRad(Element order) {
        int mode = number(order, "mode");
        if (mode == 1) {
            bts.setAttribute("rad", order.getTextContent());
            return OK;
        }
        if (mode < 2 || mode > 4) {
            return INVALID_VALUE;
        }
        for (Element unit : children(bts, "unit")) {
            if (unit.getAttribute("id").equals(order.getAttribute("address"))) {
                StringBuilder ranges = new StringBuilder();
                for (Element range : children(order, "range")) {
                    ranges.append(range.getAttribute("low")).append('-').append(range.getAttribute("high")).append(' ');
                }
                unit.setAttribute("rad", ranges.toString().trim());
                unit.setAttribute("radMode", String.valueOf(mode));
                LOGGER.info("Unit " + unit.getAttribute("id") + ": RAD ranges " + ranges + "in mode " + mode);
                return OK;
            }
        }
        return UNKNOWN_TARGET;
    }

    /**
     * Answers an HTTP request: 200 for a request line of method, URI and protocol, 400 otherwise.
     */
    private static String answerHttp(String request) {
        String[] requestLine = request.split("\r?\n", 2)[0].split(" ");
        boolean wellFormed = requestLine.length == 3 && !requestLine[0].isEmpty() && requestLine[1].startsWith("/")
                && requestLine[2].startsWith("HTTP/");
        LOGGER.info("HTTP request " + (wellFormed ? "answered" : "malformed"));
        return wellFormed ? "HTTP/1.1 200 OK\r\n\r\n" : "HTTP/1.1 400 Bad Request\r\n\r\n";
    }

    private static int number(Element element, String attribute) {
        try {
            return Integer.parseInt(element.getAttribute(attribute));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns the child elements of the name, or all of them for null.
     */
    private static Element[] children(Element parent, String name) {
        List<Element> found = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (name == null || name.equals(node.getNodeName()))) {
                found.add((Element) node);
            }
        }
        return found.toArray(new Element[0]);
    }

    private static String toXml(Node node) {
        try {
            StringWriter text = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(text));
            return text.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
