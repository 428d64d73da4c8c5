package com.zenrorio.phoenix.util;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.ListIterator;

public class OrderedList<T> extends LinkedList<T> {

	private static final long serialVersionUID = 1L;

	private Comparator<T> comparator;

	public OrderedList(Comparator<T> comparator) {
		this.comparator = comparator;
	}

	/**
	 * Inserts before the first element that compares greater, so equal elements keep their
	 * insertion order. This is a linear scan.
	 */
	@Override
	public boolean add(T object) {
		ListIterator<T> itr = this.listIterator();

		while (itr.hasNext()) {
			T elementInList = itr.next();
			if (comparator.compare(elementInList, object) > 0) {
				// Steps back so the insert lands before that element.
				itr.previous();
				itr.add(object);
				return true;
			}
		}

		// the right position for the new element was not found, so place at the
		// end of the list
		itr.add(object);
		return true;
	}
}
