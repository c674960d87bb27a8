/*
 * Closed integer range whose start never exceeds its end: the constructor and both setters throw
 * VoidIntervalException rather than store start > end. The other methods test whether points or
 * other intervals lie inside.
 */
package com.midaren.ui.view;

import java.io.Serializable;

/**
 * @ClassName: Interval
 * @Description: 闭区间
 */
public class Interval implements Serializable {

    private static final long serialVersionUID = 7270582087889474137L;

    private int start = 0;
    private int end = 0;

    public Interval(int start, int end) {
        // [5,3] throws; [3,3] is allowed.
        if (start > end) {
            throw new VoidIntervalException();
        } else {
            this.start = start;
            this.end = end;
        }
    }

    public boolean include(int dot) {
        return dot <= end && dot >= start;
    }

    /**
     * True when target starts inside this but ends past it: [2,5] with [4,8].
     */
    public boolean isLeftCross(Interval target) {
        return this.include(target.getStart()) && !this.include(target.getEnd());
    }

    /**
     * The mirror case: [2,5] with [0,3] is true.
     */
    public boolean isRightCross(Interval target) {
        return !this.include(target.getStart()) && this.include(target.getEnd());
    }

    public boolean include(Interval target) {
        return this.include(target.getStart()) && this.include(target.getEnd());
    }

    public boolean within(Interval target) {
        return target.include(start) && target.include(end);
    }

    /**
     * Zero width counts as empty, although include still accepts its single point.
     */
    public boolean isEmpty() {
        return start == end;
    }

    public Interval copy() {
        return new Interval(start, end);
    }

    public int getStart() {
        return start;
    }

    /**
     * To move both ends upward, set end first: moving [2,5] to [7,9] with setStart(7) first
     * throws, because 7 > 5.
     */
    public void setStart(int start) {
        if (start > end) {
            throw new VoidIntervalException();
        }
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        if (end < start) {
            throw new VoidIntervalException();
        }
        this.end = end;
    }

    public static class VoidIntervalException extends RuntimeException {

        public VoidIntervalException() {
            super("无效的区间信息！");
        }

    }
}
