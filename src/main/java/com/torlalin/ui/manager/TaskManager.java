/*
 * Process-wide stack of Operatable screens, kept in a linked list whose head is the top.
 * ContentManager pushes with addFirst, and on back reads the top with getFirst and pops with
 * popFirst, which returns the new top rather than the removed entry. The other operations insert
 * at a position, trim everything above one entry, or drop every entry of one class, each logging
 * through LogUtils.
 */
package com.torlalin.ui.manager;

import com.torlalin.utils.LogUtils;

import java.util.LinkedList;

public class TaskManager {

    private static TaskManager mTaskManager;

    /**
     * Index 0 is the top of the stack; higher indices are older screens.
     */
    private LinkedList<Operatable> mTaskList = new LinkedList<Operatable>();

    /**
     * 获取TaskManager实例
     * 
     * @return TaskManager
     */
    public static TaskManager getInstance() {
        // Created lazily on the first call and shared from then on.
        if (mTaskManager==null) {
            mTaskManager = new TaskManager();
        }
        return mTaskManager;
    }

    private TaskManager() {
    }

    /**
     * 将 ContentFragment 添加到堆栈顶部
     * 
     * @param operated
     *            Operatable
     */
    public void addFirst(Operatable operated) {
        mTaskList.addFirst(operated);
        LogUtils.i(operated.getClass().getSimpleName() + " 加入堆栈顶部");
    }

    /**
     * 将 ContentFragment 添加到堆栈底部
     * 
     * @param operated
     *            Operatable
     */
    public void addLast(Operatable operated) {
        mTaskList.addLast(operated);
        LogUtils.i(operated.getClass().getSimpleName() + " 加入堆栈底部");
    }

    /**
     * 将 ContentFragment 添加到堆栈对应位置
     * 
     * @param operated
     *            Operatable
     * @param index
     */
    public void add(Operatable operated, int index) {
        // index must lie between 0 and size(), or LinkedList throws IndexOutOfBoundsException.
        mTaskList.add(index, operated);
        LogUtils.i(operated.getClass().getSimpleName() + " 加入堆栈,  位置: " + index);
    }

    /**
     * 从堆栈移除 ContentFragment
     * 
     * @param operated
     *            Operatable
     */
    public boolean remove(Operatable operated) {
        LogUtils.i("弹出 " + operated.getClass().getSimpleName());
        // Removes only the first equal entry and returns false if there is none.
        return mTaskList.remove(operated);
    }

    /**
     * 将该 ContentFragment 位置上的ContentFragment 全部移除
     * 
     * @param operated
     *            Operatable
     */
    public void removeAll(Operatable operated) {
        // Removes every entry above the given one so it ends on top; e.g. [C, B, A] with A gives
        // index 2, removes C and B and leaves [A]. If it is absent, indexOf gives -1 and nothing
        // is removed.
        int index = mTaskList.indexOf(operated);
        for (int i = 0; i < index; i++) {
            Operatable remove = mTaskList.remove(0);
            LogUtils.i("弹出 " + remove.getClass().getSimpleName());
        }
        // getFirst throws NoSuchElementException if the list is empty at this point.
        LogUtils.i("此时 " + mTaskList.getFirst().getClass().getSimpleName() + " 处于栈顶");
    }

    /**
     * 将该 ContentFragment 对应的实例全部移除
     * 
     * @param clazz
     */
    @SuppressWarnings("unchecked")
    public void clear(Class<? extends Operatable> clazz) {
        // The index only advances when nothing was removed, because a removal shifts the next
        // entry into position i. The class must match exactly, so subclass instances stay.
        for (int i = 0; i < mTaskList.size();) {
            Operatable operatable = mTaskList.get(i);
            if (operatable.getClass() == clazz) {
                LogUtils.i("将" + clazz.getSimpleName() + "移除堆栈");
                mTaskList.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * 堆栈大小
     * 
     * @return 堆栈的 ContentFragment 数量
     */
    public int size() {
        return mTaskList.size();
    }

    /**
     * 获取堆栈顶部的 ContentFragment
     * 
     * @return ContentFragment
     */
    public Operatable getFirst() {
        // Throws NoSuchElementException on an empty stack, which is why ContentManager checks
        // size() first.
        Operatable first = mTaskList.getFirst();
        LogUtils.i("此时 " + first.getClass().getSimpleName() + " 处于栈顶");
        return first;
    }

    /**
     * 移除堆栈顶部的 ContentFragment
     * 
     * @return ContentFragment
     */
    public Operatable popFirst() {
        Operatable first = null;
        // The last entry is never popped: with one entry this returns null and leaves it; with [B,
        // A] it removes B and returns A.
        if (mTaskList.size() > 1) {
            Operatable removeFirst = mTaskList.removeFirst();
            first = mTaskList.getFirst();
            LogUtils.i("弹出 " + removeFirst.getClass().getSimpleName() + " 此时 "
                    + first.getClass().getSimpleName() + " 处于栈顶");
        }
        return first;
    }

    /**
     * 清除堆栈
     */
    public void clear() {
        mTaskList.clear();
    }

    /**
     * 能操作的 Fragment
     */
    public interface Operatable {
    }
}
