/*
 * Keeps a list of intervals clamped to a left and a right bound. An added interval is merged into
 * any entry it crosses, and a removed one is cut out, which splits an entry that surrounds it.
 * addInterval and removeInterval both first call trim, which changes the caller's interval object
 * in place. They then locate neighbours through the find methods, which rely on Interval's own
 * tests. Either the added object itself is stored, or its ends are copied into existing entries.
 */
package com.midaren.ui.view;

import java.util.ArrayList;

/**
 * 区间链表，用以保存多个时间区间段
 * 
 *
 */
public class IntervalList extends ArrayList<Interval>{
	
	private static final long serialVersionUID = 1L;
	//左右边界，定义在区间内
	private int leftBound = Integer.MIN_VALUE;
	/**
	 * The no-argument constructor keeps these extremes, so trim then leaves every interval
	 * unchanged.
	 */
	private int rightBound = Integer.MAX_VALUE;
	
	/**
	 * 默认构造函数，边界为左右值
	 */
	public IntervalList (){
		super();
	}
	
	/**
	 * 定义好边界，默认区间必须在边界之内
	 * @param leftBound
	 * @param rightBound
	 */
	public IntervalList (int leftBound,int rightBound) {
		// Throws VoidIntervalException when leftBound is not less than rightBound, for example
		// (10,10).
		super();
		if(leftBound < rightBound){
			this.leftBound = leftBound;
			this.rightBound = rightBound;
		}else throw new Interval.VoidIntervalException();
	}
	
	/**
	 * 添加区间
	 * 
	 */
	public void addInterval (Interval interval) {
		
		//首先修改区间边界
		trim (interval);
		//如果区间为空区间，则忽略
		if(interval.isEmpty()) return;		
		
		//查找原链表中有相同区间，直接包含
		Interval s = findSurroundedInterval(interval);
		// An interval already covered by an existing entry changes nothing.
		if(s != null) return;
		
		//移除原链表中被新区间完全包含的区间
		ArrayList<Interval> ins = findInsideIntervals(interval);
		removeAll(ins);
		
		//查找左边交叉区间
		Interval left = findLeftCross (interval);
		
		//查找右边交叉区间
		Interval right = findRightCross (interval);
		
		//无交叉区间，直接加入新区间
		if(left == null && right == null){
			add(interval);
		}
		//只有左区间
		else if(left != null && right == null){
			// A crossing neighbour is stretched instead of storing the new interval. When both
			// sides cross, the left entry takes the right entry's end and the right entry is
			// removed.
			left.setEnd(interval.getEnd());
		}
		//只有右区间
		else if(left == null && right != null){
			right.setStart(interval.getStart());
		}else if(left != null && right != null) {
			left.setEnd(right.getEnd());
			remove(right);
		}
		
		//移除空区间
		removeEmptyInterval();
	}
	
	/**
	 * 移除所要删除的区间
	 * 
	 */
	public void removeInterval (Interval interval) {
		
		//首先判断边界
		trim (interval);
		
		Interval s = findSurroundedInterval(interval);
		//包含在其中，需要新增一个区间
		if(s!= null) {
			// Splits the surrounding interval: an existing 60..600 minus 120..180 leaves 60..120
			// and a new 180..600.
			int end = s.getEnd();
			s.setEnd(interval.getStart());
			add(new Interval(interval.getEnd(), end));
			return;
		}else {
			//其他情况，仅包含左右交叉或直接包含关系
			ArrayList<Interval> ins = findInsideIntervals(interval);
			removeAll(ins);
			
			Interval left = findLeftCross(interval);
			//左边的交叉区间（只有左区间）
			if(left != null) left.setEnd(interval.getStart());
			
			Interval right = findRightCross(interval);
			//右边的交叉区间(只有右区间)
			if(right != null) right.setStart(interval.getEnd());
		}
	}
	
	/**
	 * 查找与之左交叉的区间
	 * 
	 */
	public Interval findLeftCross (Interval target){
		for (Interval interval : this) {
			if(interval.isLeftCross(target))
				return interval;
		}
		return null;
	}
	
	/**
	 *  查找与之右交叉的区间
	 * 
	 */
	public Interval findRightCross (Interval target){
		for (Interval interval : this) {
			if(interval.isRightCross(target))
				return interval;
		}
		return null;
	}
	
	/**
	 * 查找包含target的区间（全围住）
	 * 
	 */
	public Interval findSurroundedInterval (Interval target){
		for (Interval interval : this) {
			if(interval.include(target)) return interval;
		}
		return null;
	}
	
	/**
	 * 查找被target全包含的情况（要删除的）
	 * 
	 */
	public ArrayList<Interval> findInsideIntervals (Interval target) {
		ArrayList<Interval> list = new ArrayList<Interval>();
		for (Interval interval : this) {
			if(interval.within(target))
				list.add(interval);
		}
		return list;
	}
	
	/**
	 * 移除其中时长为空的区间
	 * 
	 */
	public void removeEmptyInterval(){
		// Walks backward so that removing by index does not skip the following entry.
		for (int i = this.size() -1;i>= 0;i--){
			Interval interval = this.get(i);
			if(interval.isEmpty()){
				this.remove(i);
			}
		}
	}
	
	/**
	 * 确定该dot是否在这些区间段内（任意一段）
	 * 
	 */
	public boolean include (int dot){
		for (Interval interval : this) {
			if(interval.include(dot))
				return true;
		}
		return false;
	}
	
	/**
	 * 修剪边界
	 * 由leftBound~rightBound 组成的区间
	 * 
	 */
	public void trim(Interval interval){
		//过掉左边偏移的
		if(interval.getStart() < leftBound){
			//先给个赋值，不然会出现左>右还有右<左的异常
			if(interval.getEnd()< leftBound)
				interval.setEnd(leftBound);
			interval.setStart(leftBound);
		}

		//过掉右边越界的
		if(interval.getEnd() > rightBound){
			//先给个赋值，不然会出现左>右还有右<左的异常
			if(interval.getStart() > rightBound)
				interval.setStart(rightBound);
			interval.setEnd(rightBound);
		}
	}
}
