package com.zendanix.edge.platform.core.common.timer;

import java.util.Collection;

/**
 * Class designed to store probes collected by timer.
 * TimerService uses ProbeFileWriter, which stores probes in a CSV file at the instance location.
 */
public interface ProbeWriter {
    /**
     * Stores probes.
     * @param probes
     */
    public void write(Collection<TimerItem> probes);
}
