/*
 * Writes a key=value line into a properties-style file. The new entry is written first, then every
 * input line is copied except those starting with the key followed by "=", so any earlier values
 * for that key are dropped.
 */
package com.zendanix.edge.prov2.client.common.touchpoint;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SetVMAction extends VMAction {

    public SetVMAction() {
        VM_KEY = "vm.location";
    }
    
    @Override
    protected void writePropertyFile(BufferedWriter writer, BufferedReader reader, String key, String value)
            throws FileNotFoundException, IOException {
        // With an empty value no entry is written, so the filter below removes the key entirely.
        if (!value.equals("")) {
            writer.write(key + "=" + value);
            writer.write(System.getProperty("line.separator"));
        }

        String currentLine;
        /*
         * Read through the input stream to add all the properties that should be
         * copied to the output stream
         */
        while ((currentLine = reader.readLine()) != null) {
            // The prefix must start the line exactly, so an indented entry for the same key is
            // kept.
            if (!currentLine.startsWith(key + "=")) {
                writer.write(currentLine);
                writer.write(System.getProperty("line.separator"));
            }
        }
    }
}
