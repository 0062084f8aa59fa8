package com.zendanix.edge.prov2.client.common.launcher;

import com.zendanix.edge.prov2.client.common.touchpoint.SetMacVMAction;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The macOS launcher keeps one JVM argument per shell-continuation line, so arguments are edited
 * as whole lines ending in a backslash.
 */
public class LauncherArgsMacAction extends SetMacVMAction {
    /**
     * For example, the value -Xmx2g becomes the line "     -Xmx2g \".
     */
    private static String LINE_FORMAT = "     %s \\";

    private static String FIRST_NO_ARG_LINE_PREFIX = "-cp \"$BASEDIR";

    @Override
    public boolean update(String key, String value, List<String> lines) {
        String newLine = null;
        boolean found = false;
        int basedirLine = -1;
        int fileLine = -1;

        Pattern p = Pattern.compile(key);
        int i = 0;
        for (; i < lines.size(); i++) {
            fileLine = i;

            String line = lines.get(i);
            Matcher m = p.matcher(line);

            if (m.find()) {
                // When the matched text already equals value, nothing changes and false is
                // returned. The matched text is replaced literally, so $ and \ in either are taken
                // as they are.
                if (!m.group(0).equals(value)) {
                    newLine = line.replace(m.group(0), value);
                }
                break;
            } else if (line.trim().startsWith(FIRST_NO_ARG_LINE_PREFIX)) {
                basedirLine = i;
                break;
            }
        }

        if (newLine != null) {
            lines.remove(fileLine);
            lines.add(fileLine, newLine);

            found = true;
        } else if (basedirLine > -1) {
            Matcher m = p.matcher(key);
            m.find();
            // a missing argument is inserted right before the classpath line
            lines.add(basedirLine, String.format(LINE_FORMAT, value));

            found = true;
        }

        return found;
    }

}
