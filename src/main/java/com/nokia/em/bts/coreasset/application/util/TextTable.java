/*
 * Collects header rows and body rows, then renders them in toString. A first pass over all rows
 * finds each column's width. Headers are written next, then a dash rule when there is any header,
 * then the body rows. Rows may differ in length, and a column is as wide as its widest cell in any
 * row that has it.
 */
package com.nokia.em.bts.coreasset.application.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plain text table: header rows, a rule, then the rows, each column as wide as its widest cell.
 */
public class TextTable {
    private final List<List<String>> headers = new ArrayList<List<String>>();
    private final List<List<String>> rows = new ArrayList<List<String>>();

    public void addHeader(String[] cells) {
        headers.add(Arrays.asList(cells));
    }

    public void addRow(List<String> cells) {
        rows.add(cells);
    }

    @Override
    public String toString() {
        List<Integer> widths = new ArrayList<Integer>();
        // Headers and rows are measured together, so a header wider than every cell still sets the
        // column width.
        List<List<String>> all = new ArrayList<List<String>>(headers);
        all.addAll(rows);
        for (List<String> row : all) {
            for (int i = 0; i < row.size(); i++) {
                int width = String.valueOf(row.get(i) == null ? "" : row.get(i)).length();
                // Columns are visited left to right, so a column seen for the first time always
                // has exactly the next index.
                if (i == widths.size()) {
                    widths.add(width);
                } else {
                    widths.set(i, Math.max(widths.get(i), width));
                }
            }
        }
        StringBuilder text = new StringBuilder();
        for (List<String> header : headers) {
            appendRow(text, header, widths);
        }
        if (!headers.isEmpty()) {
            int total = 0;
            for (int width : widths) {
                total += width + 2;
            }
            // Each column counts its width plus two spaces of gap: headers Id and Name over a row
            // 7, Alpha give widths 2 and 5 and an 11-dash rule.
            text.append("-".repeat(total)).append('\n');
        }
        for (List<String> row : rows) {
            appendRow(text, row, widths);
        }
        return text.toString();
    }

    private static void appendRow(StringBuilder text, List<String> row, List<Integer> widths) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < row.size(); i++) {
            String cell = row.get(i) == null ? "" : row.get(i);
            // Padding is width minus cell length plus two, never below two because the width is
            // the column maximum.
            line.append(cell).append(" ".repeat(widths.get(i) - cell.length() + 2));
        }
        text.append(line.toString().stripTrailing()).append('\n');
    }
}
