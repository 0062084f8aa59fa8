package com.zendanix.edge.cf.host.sds.data;

import com.zendanix.edge.cf.common.utilities.ICharacterConverter;
import com.zendanix.edge.cf.common.utilities.SdsCharactersConverter;
import com.zendanix.edge.cf.host.data.LockUnlockRequest;

/**
 * The request specific to the SDS connector service. Contains the data
 * required to build the SDS request command.
 */
public class SDSCommand extends LockUnlockRequest {

    /**
     * Defaults to "A". The constructors never change it, only the setter and clone do.
     */
    private String downloadAction = "A";
    private String applicationId;
    private String subsetId;
    private String actionCode;

    private static final ICharacterConverter SDS_CONVERTER =
            new SdsCharactersConverter();
    
    /**
     * 
     * the pattern for the SDS request &&& data(Download Action Code)
     * &&data(External System Application ID)^data(External System Subset ID)
     * &data(Action Code)
     */
    private static final String SDS_CMD_PATTERN = "&&&%s&&%s^%s&%s";

    /**
     *
     * @param applicationId
     *            the external system application ID
     * @param subsetId
     *            the external system subset ID
     * @param actionCode
     *            the action code
     */
    public SDSCommand(final String applicationId,
            final String subsetId, final String actionCode) {
        super();
        this.applicationId = applicationId;
        this.subsetId = subsetId;
        this.actionCode = actionCode;
    }

    /**
     *
     * @param applicationId
     *            the external system application ID
     * @param subsetId
     *            the external system subset ID
     * @param actionCode
     *            the action code
     * @param lockId
     *            Id of the lock that has been currently acquired on the
     *            resource
     */
    public SDSCommand(final String applicationId,
            final String subsetId, final String actionCode, final long lockId) {
        super(lockId);
        this.applicationId = applicationId;
        this.subsetId = subsetId;
        this.actionCode = actionCode;
    }

    /**
     * Returns the SDS request command text prepared for a sending to host
     * system
     * 
     * @return the prepared command
     */
    public String getTextCommand() {
        // Example: action "A", application "X", subset "Y", action code "Z" give "&&&A&&X^Y&Z".
        // Fields are not checked here, so a null would be formatted as "null".
        String cmd = String.format(SDS_CMD_PATTERN, downloadAction, applicationId,
                subsetId, actionCode);
        // The marker is appended after SDS encoding, so the converter never alters it.
        cmd = SDS_CONVERTER.encode(cmd);
        // end-of-request marker
        cmd += "\u0092";
        return cmd;
    }

    /**
     * @return the download action code
     */
    public String getDownloadAction() {
        return downloadAction;
    }

    /**
     * sets the download action code
     * @param downloadAction the download action code
     */
    public void setDownloadAction(String downloadAction) {
        this.downloadAction = downloadAction;
    }

    /**
     * @return the application id
     */
    public String getApplicationId() {
        return applicationId;
    }

    /**
     * sets the application id
     * @param applicationId the application id
     */
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * @return the subSetId, i.e. the subset id part of SDS
     * request command
     */
    public String getSubsetId() {
        return subsetId;
    }

    /**
     * sets the sub set id
     * @param subSetId the sub set id
     */
    public void setSubsetId(String subSetId) {
        this.subsetId = subSetId;
    }

    /**
     * @return the actionCode, i.e. the action code part of SDS request command
     */
    public String getActionCode() {
        return actionCode;
    }

    /**
     * Sets the action code
     * @param actionCode the action code
     */
    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    @Override
    public SDSCommand clone() {
        // Like HostCommand, the copy gets the lock id this request currently resolves to.
        SDSCommand copy = new SDSCommand(this.applicationId, this.subsetId, this.actionCode,
                this.getLockId());
        copy.setDownloadAction(this.downloadAction);
        return copy;
    }
}
