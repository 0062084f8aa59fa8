package com.zendanix.edge.platform.core.common.timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Part of timer service, holds data for single probe.
 */
public class TimerItem {

    private String name;
    private long startTime;
    private long endTime;
    private List<String> data;

    /**
     * Creates timer, remembers it's name, data and starting timestamp to measure probes deltas
     * 
     * @param name
     *            unique name of the timer
     * @param startTime
     *            timer stars measuring from this moment
     * @param data
     *            arbitrary data that describes this moment
     */
    public TimerItem(String name, long startTime, String... data) {
        super();
        this.name = name;
        this.startTime = startTime;
        // Copies the varargs into a new list, so later changes to the caller's array do not affect
        // this item.
        this.data = new ArrayList<>(Arrays.asList(data));
    }

    /**
     * @return name of timer
     */
    public String getName() {
        return name;
    }

    /**
     * @return this timer starts time
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @return this timer's probe time
     */
    public long getEndTime() {
        // Zero unless the item came from probe. For a directly constructed item, getDelta
        // therefore returns minus the start time.
        return endTime;
    }

    /**
     * @return delta of start and end (probe) time
     */
    public long getDelta() {
        return endTime - startTime;
    }

    /**
     * @return unmodifiable representation of data
     */
    public List<String> getData() {
        return Collections.unmodifiableList(data);
    }

    /**
     * Creates new TimerItem and concatenates data from current one and additional.
     * 
     * @param additionalData
     * @return new item with the current time as end time
     */
    public TimerItem probe(String... additionalData) {
        // Leaves this item unchanged, so the same start can be probed repeatedly. For example,
        // start 1000 probed at 1250 gives a delta of 250.
        long endTime = System.currentTimeMillis();
        List<String> data = new ArrayList<>(this.data);
        data.addAll(Arrays.asList(additionalData));
        TimerItem item = new TimerItem(this.name, this.startTime, data.toArray(new String[data.size()]));
        // Set after construction because the constructor takes no end time.
        item.endTime = endTime;
        return item;
    }

}
