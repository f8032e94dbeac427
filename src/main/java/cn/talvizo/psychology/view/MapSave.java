/*
 * Parses the text into an insertion-ordered map, and gives null instead of a partial map as soon
 * as any line is malformed.
 */
package cn.talvizo.psychology.view;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the progress score a training reports: one "hexTime|value" pair a line, such as
 * "1c378|12\n1f99e|25".
 */
public class MapSave {

    /**
     * Returns the pairs in their order, time in ms to value, or null when a line does not parse.
     */
    public static Map<Long, Integer> string2Map(String text) {
        Map<Long, Integer> map = new LinkedHashMap<>();
        try {
            // Lines are trimmed, so a trailing carriage return is dropped and blank lines are
            // skipped; empty text gives an empty map.
            for (String line : text.split("\n")) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] pair = line.trim().split("\\|");
                // For example, "a|5" maps 10 to 5. A line with no '|' throws on pair[1], and a
                // repeated time keeps its first position but takes the last value.
                map.put(Long.parseLong(pair[0], 16), Integer.parseInt(pair[1]));
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return map;
    }
}
