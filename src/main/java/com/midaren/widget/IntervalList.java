/*
 * Keeps Interval values clamped to fixed bounds, merging them on add and cutting them on remove.
 * addInterval and removeInterval clamp their argument in place, then use the find helpers to
 * choose whether to skip, merge, split or trim entries. Each helper scans in list order and
 * returns the first match.
 */
package com.midaren.widget;

import java.util.ArrayList;

import com.midaren.ui.view.Interval;

public class IntervalList extends ArrayList<Interval> {

	private static final long serialVersionUID = 1L;
	private int leftBound = Integer.MIN_VALUE;// 最左边界值
	private int rightBound = Integer.MAX_VALUE;// 最右边界值

	public IntervalList() {

	}

	public IntervalList(int leftBound, int rightBound) {
		// Equal or reversed bounds are rejected; the no-argument constructor leaves the bounds at
		// the int limits.
		if (leftBound >= rightBound) {
			throw new Interval.VoidIntervalException();
		}
		this.leftBound = leftBound;
		this.rightBound = rightBound;
	}

	/**
	 * 增加区间
	 */
	public void addInterval(Interval interval) {
		// 获取范围内的值
		trim(interval);

		if (interval.isEmpty()) {
			return;
		}

		Interval si = findSurroundedInterval(interval);
		if (si != null) {
			// 如果包含于list中的某个interval,则不加入该区间
		} else {

			// 查找list中属于interval范围内的所有区间
			ArrayList<Interval> insides = findInsideIntervals(interval);
			// Covered entries are collected first and removed afterwards, since removing inside
			// the for-each scan would throw ConcurrentModificationException.
			removeAll(insides);

			// 查找左交区间
			Interval left = findLeftCross(interval);
			// 查找右交区间
			Interval right = findRightCross(interval);

			// When both neighbours match, the left one is stretched to the right one's end and the
			// right one removed; when neither does, the argument object itself is stored.
			if (left == null && right == null) {// 在插入的区间在当前区域内没有左右交界区
				add(interval);
			} else if (left != null && right == null) {
				left.setEnd(interval.getEnd());
			} else if (left == null && right != null) {
				right.setStart(interval.getStart());
			} else if (left != null && right != null) {
				left.setEnd(right.getEnd());
				remove(right);
			}
			removeEmptyInterval();// 　移除无效区间
		}
	}

	/**
	 * 从list中移除某一区间
	 */
	public void removeInterval(Interval interval) {
		trim(interval);

		Interval si = findSurroundedInterval(interval);
		if (si != null) {
			// 如果interval位于list中某一区间内部，拆分该区间
			Interval si_up = new Interval(interval.getEnd(), si.getEnd());
			si.setEnd(interval.getStart());
			add(si_up);
		} else {
			// 移除在interval范围内的所有区间
			ArrayList<Interval> insides = findInsideIntervals(interval);
			removeAll(insides);

			Interval left = findLeftCross(interval);
			if (left != null) {
				left.setEnd(interval.getStart());
			}
			Interval right = findRightCross(interval);
			if (right != null) {
				right.setStart(interval.getEnd());
			}
		}
	}

	/**
	 * 查找list中与传入区间左交的区间
	 */
	public Interval findLeftCross(Interval interval) {
		for (Interval t : this) {
			if (t.isLeftCross(interval))
				return t;
		}
		return null;
	}

	/**
	 * 查找list中与传入区间右交的区间
	 */
	public Interval findRightCross(Interval interval) {
		for (Interval t : this) {
			if (t.isRightCross(interval))
				return t;
		}
		return null;
	}

	/**
	 * 原有区间包含interval
	 */
	public Interval findSurroundedInterval(Interval interval) {
		for (Interval t : this) {
			if (t.include(interval))
				return t;
		}
		return null;
	}

	/**
	 * 找出被interval包含的所有区间
	 */
	public ArrayList<Interval> findInsideIntervals(Interval interval) {
		ArrayList<Interval> list = new ArrayList<Interval>();

		for (Interval t : this) {
			if (t.within(interval)) {
				list.add(t);
			}
		}

		return list;
	}

	/**
	 * 清除所有无效区间
	 */
	public void removeEmptyInterval() {
		// Walks backwards so that removing by index does not shift entries still to be checked.
		for (int i = this.size() - 1; i >= 0; i--) {
			Interval t = this.get(i);
			if (t.isEmpty()) {
				this.remove(i);
			}
		}
	}

	/**
	 * 若含在某区间，则返回true,否则返回false
	 */
	public boolean include(int value) {
		for (Interval t : this) {
			if (t.include(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取范围内的值
	 */
	public void trim(Interval interval) {
		// An interval wholly outside the bounds collapses onto the nearest bound: with bounds
		// 0..1440, -30..-10 becomes 0..0 and 1400..1500 becomes 1400..1440.
		if (interval.getStart() < leftBound) {
			if (interval.getEnd() < leftBound) {
				interval.setEnd(leftBound);
			}
			interval.setStart(leftBound);
		}
		if (interval.getEnd() > rightBound) {
			if (interval.getStart() > rightBound) {
				interval.setStart(rightBound);
			}
			interval.setEnd(rightBound);
		}
	}
}
