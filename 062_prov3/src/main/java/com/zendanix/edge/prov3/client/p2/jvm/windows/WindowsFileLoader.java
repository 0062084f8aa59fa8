/*
 * Reads and writes a Windows startup ini file through the StartupFileLoader base. processLine
 * turns each raw line into one entry, and serializeEntries turns entries back into lines,
 * numbering each kind of argument separately. addExtPathToClasspath inserts the ext wildcard
 * classpath entry after the last classpath argument, backs up the file and creates the ext folder
 * before storing.
 */
package com.zendanix.edge.prov3.client.p2.jvm.windows;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov3.client.p2.jvm.ClasspathArgument;
import com.zendanix.edge.prov3.client.p2.jvm.CommentIniFileEntry;
import com.zendanix.edge.prov3.client.p2.jvm.IniFileEntry;
import com.zendanix.edge.prov3.client.p2.jvm.IniFileEntryFactory;
import com.zendanix.edge.prov3.client.p2.jvm.JvmArgument;
import com.zendanix.edge.prov3.client.p2.jvm.OS;
import com.zendanix.edge.prov3.client.p2.jvm.ProgArument;
import com.zendanix.edge.prov3.client.p2.jvm.StartupFileLoader;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WindowsFileLoader extends StartupFileLoader {

    /**
     * Existing classpath values are compared to this by exact string equality, so a differently
     * written path does not count as already present.
     */
    public static final String EXT_CLASSPATH_WIN = "Common\\binary\\ext\\*";

    public WindowsFileLoader(String filePath, ILoggerService logger) {
        super(filePath,logger);
    }

    @Override
    protected List<IniFileEntry> processLine(String strLine) {
        IniFileEntry entry;
        // Blank and comment lines are wrapped as they are in a comment entry and are not split
        // into key and value.
        if (isEmptyLineOrComment(strLine)) {
            entry = new CommentIniFileEntry(strLine);
        } else {
            // Only the first '=' splits the line, so a value may itself contain '='. A non-comment
            // line without '=' makes indexOf return -1 and substring throw. The key is trimmed but
            // the value is not: "a = b" gives key "a" and value " b".
            int indexOfFirstEquals = strLine.indexOf("=");
            String key = strLine.substring(0, indexOfFirstEquals).trim();
            String propertyValue = strLine.substring(indexOfFirstEquals + 1, strLine.length());
            IniFileEntry iniFileEntry = IniFileEntryFactory.buildEntryFromIniFileLine(key, propertyValue, OS.WIN32);
            entry = iniFileEntry;
        }
        return Collections.singletonList(entry);
    }

    @Override
    protected List<String> serializeEntries(List<IniFileEntry> startupProperties) {
        List<String> iniFileContent = new LinkedList<>();
                // Program, JVM and classpath arguments are numbered separately, each starting at
                // 1. Entries prog, jvm, prog get indices 1, 1, 2, and any other entry is rendered
                // with 0.
                int argIdx = 1;
        int vmArgIdx = 1;
        int cpArgIdx = 1;
        for (IniFileEntry entry : startupProperties) {
            // we need to store properly the program args, vm args and class path
                        if (entry instanceof ProgArument) {
                iniFileContent.add(entry.asString(argIdx));
                                argIdx++;
            } else if (entry instanceof JvmArgument) {
                iniFileContent.add(entry.asString(vmArgIdx));
                                vmArgIdx++;
            } else if (entry instanceof ClasspathArgument) {
                iniFileContent.add(entry.asString(cpArgIdx));
                                cpArgIdx++;
            } else {
                iniFileContent.add(entry.asString(0));
            }
        }
        return iniFileContent;
    }


    @Override
    public int addExtPathToClasspath() throws IOException {
        // The result is -1 when there is no classpath argument and 0 when the ext entry is already
        // present. Otherwise it is the position of the last classpath argument, and the new entry
        // is inserted just after it.
        int index = -1;
        List<IniFileEntry> properties = getPropsFromFile();
        for (int i = 0; i < properties.size(); i++) {
            if (properties.get(i) instanceof ClasspathArgument) {
                index = i;
                ClasspathArgument classpathArgument = (ClasspathArgument) properties.get(i);
                if(classpathArgument.value.equals(EXT_CLASSPATH_WIN)){
                    index = 0;
                    break;
                }
            }
        }

        if (index > 0) {
            properties.add(index + 1, new ClasspathArgument(EXT_CLASSPATH_WIN, OS.WIN32));
            Path backupFile = backupFile(logger);
            createExtFolder(backupFile.getParent().resolve("Common/binary/ext"));
            storeNewProps(properties,logger);
        }
        return index;
    }
}
