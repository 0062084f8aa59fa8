package com.zendanix.edge.platform.core.common.timer;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.common.security.SensitiveDataFilter;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Default implementation of ITimerService. It remembers all probes since startup and saves all of them on disk on demand. User of TimerService should decide when collected statistics shoud be flushed
 * out. Timers are reset only if VM argument -Dcom.sabre.edge.platform.core.common.timer.measure=true was set. Probes are stored in memory, and are flushed to a CSV file by ProbeFileWriter.
 */
public class TimerService implements ITimerService {

    private static final ILoggerService logger = Activator.getDefault().getLoggerService();

    private Map<String, TimerItem> activeTimers;
    private List<TimerItem> probes;
    private ProbeWriter probeWriter;

    private static final String BASE_FILENAME = "timer_results";

    {
        // probes is copy-on-write, so saveProbesOnDisk iterates a snapshot while probe keeps
        // adding.
        activeTimers = new ConcurrentHashMap<>();
        probes = new CopyOnWriteArrayList<>();
        probeWriter = new ProbeFileWriter(BASE_FILENAME);
    }

    @Override
    public void reset(String name, String data) {
        // The property is read on every call. Unless it is "true", no timer is registered, and
        // later probe calls for that name do nothing.
        if (isMeasuringEnabled()) {
            long startTime = System.currentTimeMillis();
            logger.info("Timer '"+name+"' is being reseted");
            String filteredData = SensitiveDataFilter.filterText(data);
            TimerItem item = new TimerItem(name, startTime, filteredData);
            // Replaces any timer with the same name, which restarts its measurement.
            activeTimers.put(name, item);
        }
    }

    private boolean isMeasuringEnabled() {
        String measureProperty = System.getProperty("com.zendanix.edge.platform.core.common.timer.measure");
        return measureProperty != null ? Boolean.valueOf(measureProperty) : false;
    }

    @Override
    public void probe(String name, String additionalData) {
        // Not gated by the property. The timer stays active after probing, so each probe adds
        // another row with the same start.
        TimerItem item = activeTimers.get(name);
        if (item != null) {
            logger.info("Timer '"+name+"' is being probed");
            String filteredData = SensitiveDataFilter.filterText(additionalData);
            TimerItem result = item.probe(filteredData);
            probes.add(result);
        }
    }

    @Override
    public List<TimerItem> getProbes() {
        // A read-only view, not a copy, so later probes appear in it.
        return Collections.unmodifiableList(probes);
    }

    /**
     * Writes all probes into file that will be stored at the instance location. Each line represents single probe.
     */
    @Override
    public void saveProbesOnDisk() {
        // Probes are never cleared, so each save writes everything since startup to a new
        // timestamped file.
        probeWriter.write(probes);
    }

}
