/*
 * A first-in, first-out queue over a LinkedList. Every method locks the queue instance, so threads
 * can share it.
 */
package com.solveren.weilian.plugins.im.utils;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * 先进先出队列；空队列remove抛出NoSuchElementException
 */
public class LoopQueue<T> {

	private final LinkedList<T> items = new LinkedList<T>();

	public synchronized void add(T item) {
		items.addLast(item);
	}

	/**
	 * A length check followed by remove is two separate locked calls, so a caller sharing the
	 * queue may still get NoSuchElementException.
	 */
	public synchronized T remove() throws NoSuchElementException {
		return items.removeFirst();
	}

	public synchronized int length() {
		return items.size();
	}
}
