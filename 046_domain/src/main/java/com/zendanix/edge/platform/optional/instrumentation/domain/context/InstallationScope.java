/*
 * A mutable holder for the installation part of an instrumentation context: type, id, version, app
 * id and profile id, filled through the five-argument constructor or the setters. equals and
 * hashCode cover all five fields, so scopes with the same values compare equal and hash alike.
 * Because every field has a setter, changing a scope after using it as a hash key changes its hash
 * and it can no longer be found.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.context;

import java.util.Objects;

/**
 * Installation scope: installation type and id, marketing version, application id and profile id
 * 
 */
public class InstallationScope {

    private InstallationType type;
    private String id;
    private String version;
    private String appId;
    private String profileId;

    /**
     * Leaves every field null; two scopes built this way are equal.
     */
    public InstallationScope() {
    }

    public InstallationScope(InstallationType type, String id, String version, String appId, String profileId) {
        this.type = type;
        this.id = id;
        this.version = version;
        this.appId = appId;
        this.profileId = profileId;
    }

    public InstallationType getType() {
        return type;
    }

    public void setType(InstallationType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id, version, appId, profileId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // An instanceof check, so an instance of a subclass can equal a plain InstallationScope
        // with the same values.
        if (!(obj instanceof InstallationScope)) return false;
        InstallationScope other = (InstallationScope) obj;
        // type is compared by reference with ==, the other four fields with Objects.equals, so
        // null matches null.
        return type == other.type && Objects.equals(id, other.id) && Objects.equals(version, other.version)
            && Objects.equals(appId, other.appId) && Objects.equals(profileId, other.profileId);
    }

    @Override
    public String toString() {
        return "InstallationScope [type=" + type + ", id=" + id + ", version=" + version + ", appId=" + appId + ", profileId=" + profileId + "]";
    }

}
