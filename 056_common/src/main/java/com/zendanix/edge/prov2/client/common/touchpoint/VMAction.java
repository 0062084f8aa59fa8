/*
 * Sets a VM location property in the launcher ini file as a p2 provisioning action, and puts the
 * ini back on undo. execute takes the VM_KEY property of the installable unit, or builds a jvm.dll
 * path from the unit's id and version, and passes it through updateVmLocation to updateProperty.
 * updateProperty copies the ini to a timestamped backup in the plugin data directory, then
 * rewrites the ini from that backup through writePropertyFile. undo copies the same backup over
 * the ini and deletes it, so it finds the backup only on the instance whose execute created it.
 */
package com.zendanix.edge.prov2.client.common.touchpoint;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.common.Activator;
import com.zendanix.edge.prov2.client.properties.IProvisioningConfigurator;
import com.zendanix.edge.prov2.client.properties.ProvisioningConfiguratorImpl;
import com.zendanix.edge.prov2.client.properties.ProvisioningUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;

public abstract class VMAction extends ProvisioningAction {

    /**
     * Both services are set once, when the class loads, and only if an activator exists at that
     * moment; otherwise they stay null.
     */
    protected static ILoggerService logger;
    protected static IBrandingService brandingService;
    static {
        if (Activator.getDefault() != null) {
            logger = Activator.getDefault().getLoggerService();
            brandingService = Activator.getDefault().getBrandingService();
        }
    }

    private String iniFileNameWithTimestamp;

    /**
     * The name is built on the first call as "<current millis>.<ini name>" and cached, so the
     * backup written by execute and the file restored by undo share one name.
     */
    public String getIniFileNameWithTimestamp() {
        if (iniFileNameWithTimestamp == null) {
            iniFileNameWithTimestamp = System.currentTimeMillis() + "." + getIniFile(); // NOSONAR
        }
        return iniFileNameWithTimestamp;
    }

    /**
     * getJvmLocation picks the "server" folder on x86_64 and this one on every other architecture.
     */
    private static String JVM_DLL_SUBFOLDER_X86 = "client";
    private static String JVM_DLL_SUBFOLDER_X86_64 = "server";

    /**
     * The ${jre} placeholder is replaced in execute with "<unit id>_<unit version>".
     */
    protected static String VM_LOCATION_LINE = "Common" + File.separator + "binary" + File.separator + "${jre}"
            + File.separator + "bin" + File.separator;

    /**
     * Key read from the installable unit and written to the ini. Nothing in this class assigns it.
     */
    protected String VM_KEY;

    protected IProvisioningConfigurator provisioningConfigurator = new ProvisioningConfiguratorImpl(
            ProvisioningUtils.getBaseDirectory());

    /**
     * Located under the launcher profile's .data folder and created on demand. The result of
     * mkdirs is not checked.
     */
    protected File getPluginsDataDirectory() {
        File pluginsDataDirectory = new File(provisioningConfigurator.getLauncherProfileDirectory() + File.separator
                + ".data" + File.separator + "com.zendanix.edge.prov2.client.common");
        if (!pluginsDataDirectory.exists()) {
            pluginsDataDirectory.mkdirs();
        }
        return pluginsDataDirectory;
    }

    @Override
    public IStatus undo(Map<String, Object> parameters) {
        logger.info("VMAction undoing");
        IStatus status = Status.OK_STATUS;
        // Resolves to the backup that updateProperty wrote, because the cached timestamped name is
        // reused.
        File tempIni = new File(getPluginsDataDirectory(), getIniFileNameWithTimestamp());
        /* report an error if a backup copy of ini file does not exist */
        if (!tempIni.exists()) {
            status = new Status(IStatus.ERROR, "com.zendanix.edge.prov2.client.common",
                    "Temporary ini file " + tempIni.getPath() + " does not exist");
        } else {
            String iniFile = provisioningConfigurator.getBaseDirectory() + File.separator + getIniFile();
            try {
                // If the copy fails, the backup is kept and an error status is returned.
                FileUtils.copyFile(tempIni, new File(iniFile));
            } catch (IOException e) {
                logger.warning("Unable to copy " + tempIni + " to " + iniFile, e);
                return new Status(IStatus.ERROR, "com.zendanix.edge.prov2.client.common",
                        "Unable to copy " + tempIni + " to " + iniFile, e);
            }
            // Reached only after a successful copy, so a failed restore leaves the backup in
            // place.
            tempIni.delete(); // NOSONAR
        }
        return status;
    }

    @Override
    public IStatus execute(Map<String, Object> parameters) {
        logger.info("SetVMAction executing");
        IInstallableUnit iu = (IInstallableUnit) parameters.get("iu");
        String vmLocationProperty = iu.getProperty(VM_KEY);
        logger.info("SetVMAction vmLocationProperty=" + vmLocationProperty);
        // A null or empty property falls back to a derived path. For example, unit id "jre" with
        // version "1.8.0" on x86_64 gives Common/binary/jre_1.8.0/bin/server/jvm.dll, using the
        // platform separator.
        if (vmLocationProperty == null || vmLocationProperty.equals("")) {
            vmLocationProperty = getJvmLocation().replace("${jre}", iu.getId() + "_" + iu.getVersion());
            logger.info("SetVMAction vmLocationProperty not set in properties. Setting it to:" + vmLocationProperty);
        }
        return updateVmLocation(vmLocationProperty);

    }

    protected IStatus updateVmLocation(String vmLocation) {
        // An error status is returned when updateProperty could not change the ini.
        if (!updateProperty(new File(getPathToIniFile()), new File(getPluginsDataDirectory(), getIniFileNameWithTimestamp()),
                VM_KEY, vmLocation)) {
            return new Status(IStatus.ERROR, "com.zendanix.edge.prov2.client.common",
                    "Unable to set " + VM_KEY + " in " + getPathToIniFile());
        }
        return Status.OK_STATUS;
    }

    /**
     * Returns true only when both the backup copy and writePropertyFile finish without an
     * IOException. Failures are logged rather than thrown. A null value is written as an empty
     * string.
     */
    public boolean updateProperty(File file, File backupFile, String key, String value) {
        logger.info("updateProperty: " + file + ", " + backupFile + ", " + key + ", " + value);
        boolean status = false;
        BufferedReader reader = null;
        BufferedWriter writer = null;
        if (value == null) {
            value = ""; // NOSONAR
        }
        try {
            // The backup must exist before the FileWriter opens, because opening it truncates the
            // ini. After that, the reader takes the original contents from the copy.
            FileUtils.copyFile(file, backupFile);
            reader = new BufferedReader(new FileReader(backupFile));
            writer = new BufferedWriter(new FileWriter(file));
            writePropertyFile(writer, reader, key, value);
            status = true;
        } catch (FileNotFoundException e) {
            logger.warning("FileNotFoundException occured", e);
        } catch (IOException e) {
            logger.warning("IOException occured", e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                logger.warning("IOException occured during closing reader", e);
            }
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                logger.warning("IOException occured during closing writer", e);
            }
        }
        return status;
    }

    /* copies the backup read by reader to writer with the given property set; does nothing unless overridden */
    protected void writePropertyFile(BufferedWriter writer, BufferedReader reader, String key, String value)
            throws FileNotFoundException, IOException {}

    /**
     * Uses the first ini name when that file exists in the base directory, and the second name
     * otherwise.
     */
    protected String getIniFile() {
        String path = provisioningConfigurator.getBaseDirectory() + File.separator + "sabrered.ini";
        if (new File(path).exists()) {
            return "sabrered.ini";
        }
        return "agencyworkspace.ini";
    }

    public String getPathToIniFile() {
        String path = provisioningConfigurator.getBaseDirectory() + File.separator;
        path += getIniFile();
        return path;
    }

    /**
     * Returns the same path as getPathToIniFile.
     */
    public String getPathForUpdate() throws IOException {
        return getPathToIniFile();
    }

    /**
     * Always returns false in this class and changes nothing.
     */
    public boolean update(String key, String oldValue, List<String> values) {
        return false;
    }

    /**
     * Completes VM_LOCATION_LINE with an architecture-dependent folder and jvm.dll. The ${jre}
     * placeholder is left for the caller to replace.
     */
    protected String getJvmLocation() {
        return VM_LOCATION_LINE
                + (Platform.getOSArch().equals("x86_64") ? JVM_DLL_SUBFOLDER_X86_64 : JVM_DLL_SUBFOLDER_X86)
                + File.separator + "jvm.dll";
    }

}
