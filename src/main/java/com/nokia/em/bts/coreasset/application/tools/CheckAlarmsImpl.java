/*
 * Gathers alarms per target device, keeps those that pass an optional whitelist, and reports them
 * as a table and a one-line summary. runOperation stores the call's parameters so that every later
 * config lookup reads them. handleResult takes each AlarmCheckingResult, filters its alarms, logs
 * the count and records it by device in the results map. getDetails and getResultSummary read that
 * map, so they reflect only results already handled. Labels, headers and date patterns come from a
 * static string table built once at class load.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ReportFormatter;
import com.nokia.em.bts.coreasset.application.util.TextUtils;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.rp.master.alarm.Alarm;
import com.nokia.em.poseidon.util.StringDecoder;
import com.nokia.em.poseidon.util.ToolParams;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CheckAlarmsImpl extends ToolImpl {
    protected static final String keyPrefix;

    /**
     * These formatters are per instance and are used only by formatTime, which picks one by the
     * input's length.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(strings[37]);
    private SimpleDateFormat timestampDateFormat = new SimpleDateFormat(strings[38]);
    private SimpleDateFormat basicDateFormat = new SimpleDateFormat(strings[36]);

    /**
     * Keyed by target device id; a second result for the same device replaces the first.
     */
    private Map<String, AlarmCheckingResult> results;
    /**
     * Lazily filled caches for getNoneText and getUnit; null means not yet computed.
     */
    private String noneText = null;
    private String unitLabel = null;
    /**
     * Starts empty, so config lookups made before runOperation find only what a fresh ToolParams
     * holds.
     */
    protected ToolParams dataSource = new ToolParams();

    private static final String[] strings;

    static {
        // Index order matters: every strings[n] use in the class relies on the position at which
        // each entry is appended here.
        String[] s = new String[39];
        int i = 0;
        keyPrefix = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        s[i++] = decode("");
        strings = s;
    }

    /**
     * XOR-decodes an embedded string.
     */
    private static String decode(String text) {
        // Each char is XORed with a key chosen by its index mod 5, so the key pattern repeats
        // every five chars; the result is interned.
        char[] chars = text.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    public CheckAlarmsImpl(String name) {
        super(name);
        results = new HashMap<>();
    }

    @Override
    public String getName() {
        // The name keeps spaces, while getFileTag joins the words with no separator.
        return buildSummary(" ");
    }

    @Override
    public String getDescription() {
        return strings[26];
    }

    @Override
    public String getFileTag() {
        return buildSummary("");
    }

    private String buildSummary(String separator) {
        // This default title is kept unless exactly one config file is listed and it has a line
        // with the expected prefix.
        String title = strings[28] + separator + strings[30];
        List<String> configList = getConfigList(strings[29]);
        if (configList != null && configList.size() == 1) {
            String value = findValueWithPrefix(configList.get(0), strings[31]);
            if (value != null) {
                // With separator "" a value such as "Active Alarms" becomes "ActiveAlarms", which
                // gives a file tag without spaces.
                title = value.replaceAll(" ", separator);
            }
        }
        return title;
    }

    @Override
    public OperationResult runOperation(OperationContext ctx, ToolParams params) {
        // Must be set before the superclass runs, because handleResult and the label helpers read
        // config through dataSource.
        dataSource = params;
        return super.runOperation(ctx, params);
    }

    /**
     * Returns the rest of the first line in the file that starts with the prefix.
     */
    private String findValueWithPrefix(String path, String prefix) {
        try {
            // Stops at the first matching line; an IOException is logged and gives null, so
            // callers keep their defaults.
            for (String line : readLines(path)) {
                if (line.startsWith(prefix)) {
                    return line.substring(line.indexOf("") + 1);
                }
            }
        } catch (IOException e) {
            Logger.getLogger(getClass()).error(strings[2] + prefix + strings[1] + path, e);
        }
        return null;
    }

    @Override
    public String getDetails() {
        List<String[]> rows = new ArrayList<>();
        for (AlarmCheckingResult result : results.values()) {
            rows.addAll(toRows(result));
        }
        // Rows from all devices are put together under eight headers; the order of devices follows
        // the HashMap and is not fixed.
        return formatTable(rows, new String[]{strings[25], strings[21], strings[18], strings[23], strings[20], strings[19], strings[22], strings[24]});
    }

    @Override
    public String getResultSummary() {
        try {
            // Counts the alarms of whichever result the map iterator returns first, not a total
            // over all devices.
            int alarmCount = results.get(results.keySet().iterator().next()).getAlarms().size();
            if (alarmCount == 0) {
                return getNoneText();
            } else {
                return alarmCount + ReportFormatter.pluralize(strings[9], alarmCount);
            }
        } catch (Exception e) {
            return strings[8];
        }
    }

    protected String formatTable(List<String[]> rows, String[] headers) {
        String[][] allRows = new String[rows.size()][];
        for (int r = 0; r < rows.size(); r++) {
            allRows[r] = rows.get(r);
        }
        return ReportFormatter.toTable(allRows, headers);
    }

    @Override
    protected ToolBase createToolBase() {
        return new AlarmChecker();
    }

    @Override
    protected void handleResult(OperationResult oRes) {
        String deviceId = oRes.getTarget();
        AlarmCheckingResult result = (AlarmCheckingResult) oRes;
        List<Alarm> alarms = filterAlarms(result.getAlarms());
        result.setAlarms(alarms);
        results.put(deviceId, result);
        // A failed result is still stored, so getDetails lists it.
        if (result.isSuccess()) {
            int count = alarms.size();
            ToolLog.info(strings[35] + count + " " + ReportFormatter.pluralize(getUnit(), count) + strings[33] + deviceId);
            if (count > 0) {
                // Any alarm left after filtering sets error code 37, but only when this config key
                // is present.
                if (getConfigList(strings[32]) != null) {
                    oRes.setErrorCode(37);
                }
            }
        } else {
            ToolLog.error(strings[34] + deviceId);
        }
    }

    private List<String[]> toRows(AlarmCheckingResult result) {
        List<String[]> rows = new ArrayList<>();
        // Each alarm row has eight cells, and alarmToRow leaves the first three null for the
        // device columns.
        for (Alarm alarm : result.getAlarms()) {
            rows.add(alarmToRow(alarm));
        }
        if (!result.isCompleted()) {
            // An incomplete result adds a two-cell row with target and message after any alarm
            // rows and skips the none text.
            rows.add(new String[]{result.getTarget(), result.getMessage()});
            return rows;
        }
        if (rows.isEmpty()) {
            rows.add(new String[]{result.getTarget(), result.getMessage(), getNoneText()});
        } else {
            /*
            fill the result's columns into the first row
             */
            rows.get(0)[0] = result.getTarget();
            rows.get(0)[1] = result.getMessage();
            rows.get(0)[2] = strings[10];
        }
        return rows;
    }

    private List<Alarm> filterAlarms(List<Alarm> alarms) {
        // Each configured entry is read as a file, and all of its normalized lines are merged into
        // one whitelist.
        List<String> whiteList = expandLines(getConfigList(strings[7]));
        // Filtering is active only when this key exists in the parameters, whatever the whitelist
        // holds.
        boolean skipFiltering = getConfigList(strings[6]) == null;

        List<Alarm> ret = new ArrayList<>();
        if (alarms != null) {
            for (Alarm alarm : alarms) {
                // without the filter switch every alarm is kept, otherwise only listed ones
                if (!skipFiltering && !whiteList.contains(String.valueOf(alarm.getAlarmNumber()))
                        && !whiteList.contains("" + alarm.getFaultId())
                        && !whiteList.contains(extractKeyPrefix(alarm))) {
                    continue;
                }
                ret.add(alarm);
            }
        }
        return ret;
    }

    private String extractKeyPrefix(Alarm alarm) {
        try {
            // Needs more than four characters: "ABCDE" gives "ABCD", while "ABCD" gives "".
            if (TextUtils.hasText(alarm.getText()) && alarm.getText().length() > 4) {
                return alarm.getText().substring(0, 4);
            }
        } catch (Exception e) { /* ignored */ }
        return "";
    }

    private String getUnit() {
        if (unitLabel == null) {
            // Computed once; a config file listed under the key overrides the default only when
            // exactly one file is listed.
            unitLabel = strings[5];
            List<String> configList = getConfigList(strings[3]);
            if (configList != null && configList.size() == 1) {
                String value = findValueWithPrefix(configList.get(0), strings[4]);
                if (value != null) {
                    unitLabel = value;
                }
            }
        }
        return unitLabel;
    }

    private String getNoneText() {
        if (noneText == null) {
            // Uses the same lookup as getUnit, but with its own key and prefix.
            noneText = strings[17];
            List<String> configList = getConfigList(strings[16]);
            if (configList != null && configList.size() == 1) {
                String value = findValueWithPrefix(configList.get(0), strings[15]);
                if (value != null) {
                    noneText = value;
                }
            }
        }
        return noneText;
    }

    protected List<String> expandLines(List<String> dataParams) {
        List<String> ret = new ArrayList<>();
        try {
            if (null != dataParams) {
                for (String l : dataParams) {
                    ret.addAll(normalizeLines(readLines(l)));
                }
            }
        } catch (IOException e) {
            // One unreadable file ends the loop, but lines already read from earlier files are
            // kept.
            ToolLog.error(strings[0] + e.getMessage(), e);
        }
        return ret;
    }

    private List<String> normalizeLines(List<String> lines) {
        List<String> ret = new ArrayList<>();
        for (String line : lines) {
            ret.add(StringDecoder.normalize(line));
        }
        return ret;
    }

    protected List<String> getConfigList(String key) {
        return dataSource.getValues(key);
    }

    protected String[] alarmToRow(Alarm a) {
        String[] ret = new String[8];
        ret[3] = ReportFormatter.describe(a);
        String prefix = extractKeyPrefix(a);
        // If the text is too short for a prefix, the column falls back to the numeric id.
        ret[4] = prefix.isEmpty() ? getAlarmId(a) : prefix;
        ret[5] = getLabelForCode(a.getSeverity());
        ret[6] = formatTime(a.getTime());
        ret[7] = a.getAdditionalInfo();
        return ret;
    }

    protected String getAlarmId(Alarm a) {
        int id = a.getFaultId();
        // A fault id of 0 counts as absent: fault id 0 with code 1234 gives "1234", while fault id
        // 56 gives "56".
        if (id == 0) {
            return String.valueOf(a.getCode());
        }
        return String.valueOf(id);
    }

    protected String formatTime(String s) {
        try {
            Date d;
            // Strings longer than 19 characters try the timestamp pattern first, then the
            // date-time pattern; shorter ones use the basic pattern.
            if (s.length() > 19) {
                try {
                    d = timestampDateFormat.parse(s);
                } catch (Exception e) {
                    d = dateTimeFormat.parse(s);
                }
            } else {
                d = basicDateFormat.parse(s);
            }
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            return ReportFormatter.formatDate(c);
        } catch (ParseException e) {
            Logger.getLogger(getClass()).error(strings[27], e);
            // If the text can't be parsed, it is shown unchanged instead of failing the report.
            return s;
        }
    }

    protected String getLabelForCode(int code) {
        // Only severities 16, 17 and 18 have their own labels; every other code shares the default
        // label.
        switch (code) {
            case 16:
                return strings[11];
            case 17:
                return strings[12];
            case 18:
                return strings[14];
            default:
                return strings[13];
        }
    }
}
