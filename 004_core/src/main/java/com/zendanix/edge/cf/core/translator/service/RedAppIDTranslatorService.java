/*
 * Translates between RedApp IDs and bundle symbolic names using two maps that are filled together
 * by refreshMapping from the bundles contributing to the RedApp extension point. Lookups return
 * null for unknown keys, and for every key until refreshMapping has run.
 */
package com.zendanix.edge.cf.core.translator.service;

import com.zendanix.edge.cf.common.translator.IRedAppIDTranslatorService;
import com.zendanix.edge.cf.common.utilities.ExtensionPointUtils;
import com.zendanix.edge.cf.core.helper.RegistryHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

public class RedAppIDTranslatorService implements IRedAppIDTranslatorService
{
    private Map<String, String> bundleNames;
    private Map<String, String> redappIds;

    /**
     * Create Service to translate from RedAppID to Bundle Symbolic Name
     */
    public RedAppIDTranslatorService()
    {
        bundleNames = new HashMap<String, String>();
        redappIds = new HashMap<String, String>();
    }

    @Override
    public void refreshMapping()
    {
        List<String> bundleNamesList = ExtensionPointUtils.getBundleSymbolicNames(ExtensionPointUtils.getExtensions("com.zendanix.edge.cf.redapp"));
        for (String symbolicName : bundleNamesList)
        {
            //Use bundle name to get RedApp ID
            String redappId = RegistryHelper.getRedAppId(Platform.getBundle(symbolicName));
            // Both directions are written in the same iteration so the maps stay inverse. If two
            // bundles report the same RedApp ID, the later bundle wins in bundleNames. Entries
            // from earlier refreshes are never removed.
            bundleNames.put(redappId, symbolicName);
            redappIds.put(symbolicName, redappId);
        }
    }

    public String getBundleSymbolicName(String redappid)
    {
        return bundleNames.get(redappid);
    }

    @Override
    public String getRedAppId(String bundleName)
    {
        return redappIds.get(bundleName);
    }
}
