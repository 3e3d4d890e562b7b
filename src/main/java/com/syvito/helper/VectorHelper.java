/*
 * Static helpers for raw Vectors: sorting with an ordering given as two predicates, and appending
 * elements from an Enumeration, Iterator or another Vector, either all of them or only those not
 * yet present. Every append method returns without change when the target or the source is null,
 * and the Vector overloads delegate to the Enumeration ones.
 */
package com.syvito.helper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class VectorHelper {
	
	/**
	 * Ordering given as two predicates instead of a three-way result; sort derives the comparison
	 * from both.
	 */
	public interface Compare
	{
		public abstract boolean lessThan(Object a,Object b);
		public abstract boolean lessThanOrEqual(Object a,Object b);
	}
	
	public static void sort(Vector vector,final Compare compare)
	{
		Collections.sort(vector, new Comparator() {
			
			@Override
			public int compare(Object lhs, Object rhs) {
				// The three-way result is derived from the predicates: with numbers, 2 vs 3 gives
				// -1, 3 vs 3 fails lessThan and gives 0, and 4 vs 3 fails lessThanOrEqual and
				// gives 1.
				if (compare.lessThanOrEqual(lhs, rhs))
				{
					if (compare.lessThan(lhs, rhs))
						return -1;
					
					return 0;
				}
				return 1;
			}
			
			@Override
			public boolean equals(Object _b) {
				return compare(this,_b)==0;
			}
		});
	}
	
	private static void swap(Vector vector,int a,int b)
	{
		Object o = vector.elementAt(a);
		vector.setElementAt(vector.elementAt(b),a);
		vector.setElementAt(o,b);
	}

	public static void addAllElements(Vector vector, Enumeration e) {
		if (vector==null)
			return;
		if (e==null)
			return;
		for(;e.hasMoreElements();)
		{
			vector.add(e.nextElement());
		}
	}

	public static void addAllElements(Vector vector, Vector _vector) {
		if (vector==null)
			return;
		if (_vector==null)
			return;
		addAllElements(vector,_vector.elements());
	}

	public static void addAllElementsUniquely(Vector vector, Enumeration e) {
		if (vector == null)
			return;
		if (e == null)
			return;
		for (; e.hasMoreElements(); ) {
			Object o = e.nextElement();
			// Uniqueness is checked against the target as it grows, so duplicates within the
			// source are also added once; contains uses equals and scans the whole vector, so each
			// element costs time linear in its size.
			if (!vector.contains(o))
				vector.add(o);
		}
	}
	public static void addAllElementsUniquely(Vector vector, Iterator i) {
		if (vector == null)
			return;
		if (i == null)
			return;
		for (; i.hasNext(); ) {
			Object o = i.next();
			if (!vector.contains(o))
				vector.add(o);
		}
	}

	public static void addAllElementsUniquely(Vector vector, Vector _vector) {
		if (vector==null)
			return;
		if (_vector==null)
			return;
		addAllElementsUniquely(vector,_vector.elements());
	}
}
