/*
 * Sorts a range of a long array in place with a recursive quicksort.
 */
package com.talsaria.xgx.util;

/**
 * 算法工具类
 */
public class AlgorithmUtil {

	/**
	 * 快速排序，将a[lo..hi]按从小到大排列
	 */
	public static void quicksort(long[] a, int lo, int hi) {
		if (lo >= hi) {
			return;
		}
		// Hoare-style partition around the middle value: for 3,1,2 with lo 0 and hi 2 the pivot is
		// 1, 3 and 1 swap, and i ends at 1 and j at 0, so the recursion sorts ranges 0..0 and
		// 1..2.
		long pivot = a[(lo + hi) >>> 1];
		int i = lo, j = hi;
		while (i <= j) {
			while (a[i] < pivot) i++;
			while (a[j] > pivot) j--;
			if (i <= j) {
				long t = a[i];
				a[i] = a[j];
				a[j] = t;
				i++;
				j--;
			}
		}
		quicksort(a, lo, j);
		quicksort(a, i, hi);
	}
}
