/*
 * Looks up and classifies AntennaUnit nodes of a ConfigNodeContainer by comparing node types and
 * properties with entries of stringTable, which the static initializer fills once through decode.
 * The finder methods scan container.getNodes() in order and either return the first match or null,
 * or collect matches into a new list. Location lookup builds CellLocation values either from a
 * location property, through parseLocations and parseLocation, or from numeric index properties
 * resolved by findValueByIndex, and compares them with CellLocation.matches. After initialization
 * the class holds no mutable state.
 */
package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.bts.coreasset.configuration.ConfigNodeContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CellConfigUtil {
    /**
     * Entries are addressed by fixed index from 0 to 36, set in the static block, so reordering
     * that block changes what every lookup compares against.
     */
    private final static String[] stringTable;
    public static final String nameKeyA;
    public static final String nameKeyB;
    public static final String nameKeyC;

    public static AntennaUnit findByPosition(ConfigNodeContainer container, int position) {
        // This is a linear scan: the first node whose position equals the argument is returned,
        // later duplicates are never reached, and no match gives null.
        for (AntennaUnit node : container.getNodes()) {
            if (node.getPosition() == position) {
                return node;
            }
        }
        return null;
    }

    public static AntennaUnit findPrimaryEntry(ConfigNodeContainer container) {

        List<AntennaUnit> entries = findAllGroupEntries(container);
        // A lone group entry is returned without checking its property. With zero entries the loop
        // below does not run and the method returns null.
        if (entries.size() == 1) {
            return entries.get(0);
        }
        for (AntennaUnit entry : entries) {
            // The constant is the receiver of equals, so a null property yields false rather than
            // throwing. Among several entries, the first one with the matching value wins.
            if (stringTable[18].equals(entry.getProperty(stringTable[19]))) {
                return entry;
            }
        }
        return null;
    }

    public static List<AntennaUnit> findAllOfKind(ConfigNodeContainer container) {
        // A new list is built in container order; it may be empty but is never null.
        List<AntennaUnit> result = new ArrayList<AntennaUnit>();
        for (AntennaUnit cell : container.getNodes()) {
            if (stringTable[31].equals(cell.getType())) {

                result.add(cell);
            }
        }
        return result;
    }

    public static List<AntennaUnit> findAllGroupEntries(ConfigNodeContainer container) {
        List<AntennaUnit> result = new ArrayList<AntennaUnit>();
        for (AntennaUnit cell : container.getNodes()) {
            if (isGroupKind(cell)) {
                result.add(cell);
            }
        }
        return result;
    }

    public static boolean isGroupKind(AntennaUnit item) {
        return stringTable[11].equals(item.getType());
    }

    public static boolean isFirstKind(AntennaUnit item) {
        return stringTable[12].equals(item.getType());
    }

    public static boolean isSecondKind(AntennaUnit item) {
        return stringTable[7].equals(item.getType());
    }

    public static boolean isKindMatch(AntennaUnit node) {
        // Putting the constant first in equalsIgnoreCase makes a null property count as no match.
        return stringTable[10].equalsIgnoreCase(node.getProperty(stringTable[9]));
    }

    public static boolean isTypeMatch(AntennaUnit node) {
        return stringTable[14].equalsIgnoreCase(node.getProperty(stringTable[13]));
    }

    public static boolean isBlankField(AntennaUnit node) {
        // Only an exactly empty string counts as blank; a null or whitespace-only property returns
        // false.
        return "".equals(node.getProperty(stringTable[8]));
    }

    public static boolean isBlankOtherField(AntennaUnit node) {
        return "".equals(node.getProperty(stringTable[32]));
    }

    public static boolean isEnabled(AntennaUnit node) {
        return stringTable[35].equalsIgnoreCase(node.getProperty(stringTable[36]));
    }

    public static boolean isBlankAndDisabled(AntennaUnit node) {
        // True only when the other field is exactly empty and isEnabled is false, for example when
        // the enable property is missing or holds a non-matching value.
        if (isBlankOtherField(node)) {
            return !isEnabled(node);
        }
        return false;
    }

    public static boolean isSpecialType(AntennaUnit cell) {
        // The first test reads a property directly, while the other three compare the display
        // name, so an alias or a type-plus-suffix can also make a node special. getDisplayName is
        // recomputed for each of those comparisons.
        if (stringTable[24].equalsIgnoreCase(cell.getProperty(stringTable[27]))
                || stringTable[25].equalsIgnoreCase(getDisplayName(cell))
                || stringTable[26].equalsIgnoreCase(getDisplayName(cell))
                || stringTable[28].equalsIgnoreCase(getDisplayName(cell))) {
            return true;
        }

        return false;
    }

    public static String getDisplayName(AntennaUnit node) {
        // An alias wins only if it is non-null, not whitespace-only and not equal to
        // stringTable[15]. Otherwise the result is the type plus a suffix filtered the same way
        // against stringTable[16]. For example, a null alias, type "X" and suffix "2" give "X2",
        // provided "2" is not stringTable[16], and a blank suffix gives just "X".
        if (node.getAlias() != null && !node.getAlias().trim().isEmpty()
                && !stringTable[15].equals(node.getAlias())) {
            return node.getAlias();
        }
        String suffix = "";
        if (node.getSuffix() != null && !node.getSuffix().trim().isEmpty()
                && !stringTable[16].equals(node.getSuffix())) {
            suffix = node.getSuffix();
        }
        return node.getType() + suffix;
    }

    public static int getPrimaryIndex(AntennaUnit node) {

        // Defaults to 1 when the chosen property is absent; multi-part nodes read stringTable[21]
        // and others read stringTable[20]. A present but non-numeric value throws
        // NumberFormatException to the caller.
        int primary = 1;
        String pStr = null;
        if (node.isMultiPart()) {
            pStr = node.getProperty(stringTable[21]);
        } else {
            pStr = node.getProperty(stringTable[20]);
        }
        if (pStr != null) {
            primary = Integer.parseInt(pStr);
        }
        return primary;
    }

    public static int getSecondaryIndex(AntennaUnit node) {

        // Follows the same scheme as getPrimaryIndex with keys 29 and 30, including the default of
        // 1 and the NumberFormatException on non-numeric text.
        int secondary = 1;
        String sStr = null;
        if (node.isMultiPart()) {
            sStr = node.getProperty(stringTable[29]);
        } else {
            sStr = node.getProperty(stringTable[30]);
        }
        if (sStr != null) {
            secondary = Integer.parseInt(sStr);
        }
        return secondary;
    }

    public static boolean hasValidEntry(ConfigNodeContainer container) {
        // Returns true at the first node of type stringTable[17] whose field 8 is exactly empty,
        // which is enabled and whose type property does not match. Otherwise it returns false,
        // including for an empty container.
        for (AntennaUnit node : container.getNodes()) {
            if (stringTable[17].equals(node.getType())) {
                boolean blankEnabled = isBlankField(node) && isEnabled(node);
                if (blankEnabled && !isTypeMatch(node)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static AntennaUnit findEntryByFirstLocation(ConfigData configData, String kind, CellLocation location) {
        // The kind is compared case-insensitively with the type, the alias, or the type plus
        // suffix. Because parseLocations sorts its result, limit(1) tests only the smallest parsed
        // location, and a unit whose property yields no location never matches. A null property
        // throws NullPointerException inside parseLocations.
        for (AntennaUnit cfgUnit : configData.getContainer().getNodes()) {
            // Compares against the first location listed in the unit's property
            if ((kind.equalsIgnoreCase(cfgUnit.getType())
                    || kind.equalsIgnoreCase(cfgUnit.getAlias())
                    || kind.equalsIgnoreCase(cfgUnit.getType() + cfgUnit.getSuffix()))
                    && parseLocations(cfgUnit.isMultiPart()
                            ? cfgUnit.getProperty(stringTable[0])
                            : cfgUnit.getProperty(stringTable[1])).stream().limit(1).anyMatch(location::matches)) {
                return cfgUnit;
            }
        }
        return null;
    }

    public static AntennaUnit findEntryByCell(ConfigData configData, String kind, CellLocation location) {

        for (AntennaUnit cfgUnit : configData.getContainer().getNodes()) {
            if (kind.equalsIgnoreCase(cfgUnit.getType())
                    || kind.equalsIgnoreCase(cfgUnit.getAlias())
                    || kind.equalsIgnoreCase(cfgUnit.getType() + cfgUnit.getSuffix())) {

                int primary = 0;
                int secondary = 0;
                int sectorIndex = 0;
                // On the normal path, primary is the level of the node whose index equals the
                // stringTable[6] property (1 if there is none), and secondary and sector are
                // parsed directly. Any exception, including parseInt(null) for a missing property,
                // switches to the fallback below.
                try {

                    primary = findValueByIndex(configData, Integer.parseInt(cfgUnit.getProperty(stringTable[6])));
                    secondary = Integer.parseInt(cfgUnit.getProperty(stringTable[5]));
                    sectorIndex = Integer.parseInt(cfgUnit.getProperty(stringTable[3]));
                } catch (Exception e) {

                    // The fallback removes stringTable[2] matches from the position property and
                    // splits it into single characters. The first and third characters become
                    // primary and sector, and the unit's level becomes secondary. An exception
                    // here is not caught and propagates to the caller.
                    String[] posKind = cfgUnit.getProperty(stringTable[4]).replaceAll(stringTable[2], "").split("");
                    primary = Integer.parseInt(posKind[0]);
                    secondary = cfgUnit.getLevel();

                    sectorIndex = Integer.parseInt(posKind[2]);
                }
                StringBuilder locationStr = new StringBuilder();
                // The three numbers are joined with nothing between them, so primary 1, secondary
                // 2 and sector 3 give "123", which parseLocation then splits on stringTable[34].
                locationStr.append(primary).append("").append(secondary)
                        .append("").append(sectorIndex);
                CellLocation cellLocation = parseLocation(locationStr.toString());
                if (location.matches(cellLocation)) {
                    return cfgUnit;
                }
            }
        }
        return null;
    }

    public static CellLocation parseLocation(String cText) {
        CellLocation cellLocation = null;
        try {
            String[] cellInfo = cText.split(stringTable[34]);

            // Three parts map to (p0, 0, p1, p2), for example "1", "2", "3" to (1, 0, 2, 3). Any
            // other count is read as four parts, so one or two parts throw, and parts beyond four
            // are ignored.
            if (cellInfo.length == 3) {

                cellLocation = new CellLocation(Integer.valueOf(cellInfo[0]).intValue(),
                        0, Integer.valueOf(cellInfo[1]).intValue(), Integer.valueOf(cellInfo[2]).intValue());
            } else {
                cellLocation = new CellLocation(Integer.valueOf(cellInfo[0]).intValue(),
                        Integer.valueOf(cellInfo[1]).intValue(), Integer.valueOf(cellInfo[2]).intValue(),
                        Integer.valueOf(cellInfo[3]).intValue());
            }
        } catch (Exception e) {
            // Any failure, such as a non-numeric part, too few parts or null input, is logged with
            // the input text and becomes a null return that callers must check.
            ToolLog.info(stringTable[33] + cText);
        }
        return cellLocation;
    }

    public static int findValueByIndex(ConfigData configData, int index) {
        for (AntennaUnit node : configData.getContainer().getNodes()) {
            String kind = node.getType();
            // Returns the level of the first node of either listed type whose index equals the
            // argument. When none matches it returns 1, the same default that getPrimaryIndex
            // uses.
            if ((stringTable[23].equals(kind) || stringTable[22].equals(kind)) && node.getIndex() == index) {
                return node.getLevel();
            }
        }
        return 1;
    }

    public static List<CellLocation> parseLocations(String cText) {
        List<CellLocation> result = new ArrayList<CellLocation>();
        // split("") yields one string per character, so each character is parsed on its own and
        // the ones parseLocation rejects are dropped. An empty input gives one empty piece, which
        // fails to parse, leaving an empty list.
        String[] locatorStrs = cText.split("");
        for (String locatorStr : locatorStrs) {
            CellLocation cellLocation = parseLocation(locatorStr);
            if (cellLocation != null) {
                result.add(cellLocation);
            }
        }
        // Sorting uses CellLocation's natural order, so callers get locations in ascending order
        // whatever their order in the text.
        Collections.<CellLocation> sort(result);
        return result;
    }

    // Strings are stored XOR-masked and decoded once at class load.
    private static String decode(String encoded) {
        char[] stringCharArray = encoded.toCharArray();
        for (int charIndex = 0; charIndex < stringCharArray.length; charIndex++) {
            int xorKey;
            // The key repeats every five characters by position, so each output character depends
            // on both the input character and its offset.
            switch (charIndex % 5) {
            case 0: {
                xorKey = 63;
                break;
            }
            case 1: {
                xorKey = 49;
                break;
            }
            case 2: {
                xorKey = 36;
                break;
            }
            case 3: {
                xorKey = 113;
                break;
            }
            default: {
                xorKey = 14;
                break;
            }
            }
            // Applying XOR with the same key a second time restores the input, so one routine
            // serves both directions.
            stringCharArray[charIndex] = (char) (stringCharArray[charIndex] ^ xorKey);
        }
        // Interning makes equal decoded strings share one instance with other interned strings.
        return new String(stringCharArray).intern();
    }

    static {
        nameKeyB = decode("");
        nameKeyA = decode("");
        nameKeyC = decode("");
        String strings[] = new String[37];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        strings[21] = decode("");
        strings[22] = decode("");
        strings[23] = decode("");
        strings[24] = decode("");
        strings[25] = decode("");
        strings[26] = decode("");
        strings[27] = decode("");
        strings[28] = decode("");
        strings[29] = decode("");
        strings[30] = decode("");
        strings[31] = decode("");
        strings[32] = decode("");
        strings[33] = decode("");
        strings[34] = decode("");
        strings[35] = decode("");
        strings[36] = decode("");
        // stringTable is assigned only after all 37 slots are filled, so no method can see a
        // partly built table.
        stringTable = strings;
    }
}
