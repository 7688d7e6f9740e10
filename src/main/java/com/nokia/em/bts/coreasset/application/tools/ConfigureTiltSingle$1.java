package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.AntennaTiltListener;

class ConfigureTiltSingle$1 extends Thread {
    final ConfigureTiltSingle owner;
    private final AntennaTiltListener tiltListener;
    private final AntennaUnit unit;
    private static final String[] strings;

    static {
        // Decodes the string table.
        String[] arr = new String[8];
        String[] current = arr;
        int current_idx = 0;
        String cond = "";
        int k = -1;
        decode:
        while (true) {
            int nextState = k;
            char[] s = cond.toCharArray();
            int len = s.length;
            int idx = 0;
            while (idx < len) {
                s[idx] = (char) (s[idx] ^ (idx % 5 != 0 ? idx % 5 != 1 ? idx % 5 != 2 ? idx % 5 != 3 ? 91 : 67 : 111 : 61 : 118));
                idx++;
            }
            String v = new String(s).intern();
            switch (nextState) {
                case 0:
                    current[current_idx] = v;
                    k = 1;
                    current = arr;
                    current_idx = 2;
                    cond = "";
                    break;
                case 1:
                    current[current_idx] = v;
                    k = 2;
                    current = arr;
                    current_idx = 3;
                    cond = "";
                    break;
                case 2:
                    current[current_idx] = v;
                    k = 3;
                    current = arr;
                    current_idx = 4;
                    cond = "";
                    break;
                case 3:
                    current[current_idx] = v;
                    k = 4;
                    current = arr;
                    current_idx = 5;
                    cond = "";
                    break;
                case 4:
                    current[current_idx] = v;
                    k = 5;
                    current = arr;
                    current_idx = 6;
                    cond = "";
                    break;
                case 5:
                    current[current_idx] = v;
                    k = 6;
                    current = arr;
                    current_idx = 7;
                    cond = "";
                    break;
                case 6:
                    current[current_idx] = v;
                    strings = arr;
                    break decode;
                default:
                    current[current_idx] = v;
                    k = 0;
                    current = arr;
                    current_idx = 1;
                    cond = "";
                    break;
            }
        }
    }

    ConfigureTiltSingle$1(ConfigureTiltSingle configureTiltSingle, AntennaTiltListener antennaTiltListener, AntennaUnit antennaUnit) {
        super();
        this.owner = configureTiltSingle;
        this.tiltListener = antennaTiltListener;
        this.unit = antennaUnit;
    }

    public void run() {
        synchronized (this.tiltListener) {
            try {
                this.owner.scenario.setTilt(this.tiltListener, this.unit.getId(), ConfigureTiltSingle.tiltValueOf(this.owner, this.unit), this.owner.fileData).start();
                this.tiltListener.wait();
            } catch (Exception e) {
                ToolLog.error(new StringBuilder(strings[3]).append(this.unit.getId()).append(strings[5]).append(this.owner.siteName).toString(), e);
                this.owner.success = false;
            }
        }
        if (this.owner.success) {
            synchronized (this.unit) {
                try {
                    if (this.owner.waiting) {
                        this.unit.wait(60000 + this.owner.extraTimeout);
                    }
                    if (this.owner.waiting) {
                        ToolLog.error(new StringBuilder(strings[2]).append(this.unit.getId()).append(strings[1]).append(this.owner.siteName).toString());
                        this.owner.success = false;
                    } else {
                        ToolLog.info(new StringBuilder(strings[7]).append(this.unit.getId()).append(strings[6]).append(this.owner.siteName).toString());
                    }
                } catch (InterruptedException e2) {
                    ToolLog.error(new StringBuilder(strings[4]).append(this.unit.getId()).append(strings[0]).append(this.owner.siteName).toString(), e2);
                    this.owner.success = false;
                }
            }
        }
        synchronized (this) {
            notify();
        }
    }
}
