/*
 * Wraps a response of any type with an ordered, mutable list of timed trace steps; the fluent
 * with-methods return this so calls chain.
 */
package com.zendanix.edge.cf.model;

import java.util.ArrayList;
import java.util.List;

public class FlowTracedResponse<T> {

    private T response;

    /**
     * The getter hands out this list itself, so callers append steps to it directly.
     */
    private List<FlowTraceStep> flowTraceSteps = new ArrayList<>();

    public T getResponse() {
        return response;
    }

    public FlowTracedResponse<T> withResponse(final T response) {
        this.response = response;
        return this;
    }

    public List<FlowTraceStep> getFlowTraceSteps() {
        return flowTraceSteps;
    }

    public static class FlowTraceStep {
        private String id;
        private long start;
        private long end;
        private long time;

        public String getId() {
            return id;
        }

        public FlowTraceStep withId(String id) {
            this.id = id;
            return this;
        }

        public long getStart() {
            return start;
        }

        public FlowTraceStep withStart(long start) {
            this.start = start;
            return this;
        }

        public long getEnd() {
            return end;
        }

        public FlowTraceStep withEnd(long end) {
            this.end = end;
            return this;
        }

        public long getTime() {
            return time;
        }

        /**
         * Call after withStart and withEnd: it stores end minus start at call time, e.g. start 100
         * and end 250 give 150, and unset fields count as zero.
         */
        public FlowTraceStep withTime() {
            this.time = end - start;
            return this;
        }
    }
}
