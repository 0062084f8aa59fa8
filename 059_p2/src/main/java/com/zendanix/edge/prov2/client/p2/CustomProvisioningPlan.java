package com.zendanix.edge.prov2.client.p2;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;

/**
 * @brief Plugin class encapsulating provisioning plan together with the sets
 *        of installable units to be added and removed.
 * 
 */
public class CustomProvisioningPlan
{
    /**
     * Field represents provisioning plan. Use accessor and
     * {@link CustomProvisioningPlan#getStatus() getStatus()} instead.
     */
    private IProvisioningPlan provisioningPlan;
    /**
     * Installable units to be removed.
     */
    protected Set<IInstallableUnit> removals;
    /**
     * Installable units to be added.
     */
    protected Set<IInstallableUnit> additions;

    public CustomProvisioningPlan(IProvisioningPlan provisioningPlan)
    {
        this.provisioningPlan = provisioningPlan;
    }

    public IProvisioningPlan getProvisioningPlan()
    {
        return provisioningPlan;
    }

    public IStatus getStatus()
    {
        return provisioningPlan.getStatus();
    }

    public void setStatus(IStatus newStatus)
    {
        provisioningPlan.setStatus(newStatus);
    }

    public Set<IInstallableUnit> getRemovals()
    {
        return removals;
    }

    public void setRemovals(Set<IInstallableUnit> removals)
    {
        this.removals = removals;
    }

    public Set<IInstallableUnit> getAdditions()
    {
        return additions;
    }

    public void setAdditions(Set<IInstallableUnit> additions)
    {
        this.additions = additions;
    }

    /**
     * Both sets must have been set before calling, as they are dereferenced without a null check.
     * Examples: 0 removals and 2 additions give a product of 0, so false; 1 removal and 3
     * additions give 3, so true.
     */
    public boolean isUpdateNotEmpty()
    {
        Boolean isUpdateNotEmpty = false;
        // A zero product means at least one side is empty, so a pure install or a pure removal is
        // reported as not an update.
        if (removals.size() * additions.size() == 0)
        {
            isUpdateNotEmpty = false; // NO
        }
        else
        {
            if (removals.size() * additions.size() > 1)
            {
                isUpdateNotEmpty = true; // YES
            }
            else
            { // number of additions and removals equals to 1
                IInstallableUnit[] iuAdditions = additions.toArray(new IInstallableUnit[1]);
                IInstallableUnit[] iuRemovals = removals.toArray(new IInstallableUnit[1]);
                // With exactly one unit on each side, the update counts as empty when the added
                // unit carries the same properties as the removed one.
                Map<String, String> additionProps = iuAdditions[0].getProperties();
                Map<String, String> removalProps = iuRemovals[0].getProperties();

                isUpdateNotEmpty = !compareProperties(additionProps, removalProps);
            }
        }
        return isUpdateNotEmpty;
    }

    /**
     * Compares two properties, each is presented by
     * {@link Map<String, String>}, for equality by checking sizes, keys and
     * values. Two properties are equal only if corresponding sizes, keys and
     * values are equal.
     * 
     * @param properties
     *            first of two properties to compare
     * @param removalProps
     *            second of two properties to compare
     * @return - {@link Boolean#TRUE} if sizes, keys and values of both
     *         properties are equal, i.e. both properties are equal. -
     *         {@link Boolean#FALSE} otherwise
     */
    protected boolean compareProperties(Map<String, String> properties, Map<String, String> removalProps)
    {
        Boolean compareProperties = true; // YES

        int additionPropsSize = properties.size();
        int removalPropsSize = removalProps.size();
        // Equal sizes plus every key of the first map being found in the second with an equal
        // value means the key sets match too. So one pass over the first map is enough.
        if (additionPropsSize == removalPropsSize)
        {
            for (Map.Entry<String, String> property : properties.entrySet())
            {
                String propKey = property.getKey();
                String propValue = property.getValue();
                if (removalProps.containsKey(propKey))
                {
                    String removalPropValue = removalProps.get(propKey);
                    if (!removalPropValue.equals(propValue))
                    {
                        compareProperties = false; // NO
                        break;
                    }
                }
                else
                {
                    compareProperties = false; // NO
                    break;
                }
            }
        }
        else
        {
            compareProperties = false; // NO
        }
        return compareProperties;
    }
}
