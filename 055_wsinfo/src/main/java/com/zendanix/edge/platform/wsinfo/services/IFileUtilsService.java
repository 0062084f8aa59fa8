/*
 * File access for the workstation ID: reads resolve names against the common directory, while
 * writes take a full File.
 */
package com.zendanix.edge.platform.wsinfo.services;

import java.io.File;
import java.nio.file.OpenOption;
import java.util.List;

public interface IFileUtilsService {
    String getCommonDirectoryLocation();

    List<String> readFileLines(String fileName);

    void writeDataToFile(File file, Iterable<String> data, OpenOption... options);

    void secureOwnerOnlyFilePermissions(File file);
}
