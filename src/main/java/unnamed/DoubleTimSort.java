package unnamed;

/**
 * A stable TimSort over a DoubleArray, ordered by a DoubleComparator that returns Ordering.
 */
public class DoubleTimSort {
	private final static int MIN_GALLOP = 7;

	private final DoubleArray array;
	private final DoubleComparator comparator;

	private int minGallop = MIN_GALLOP;

	private double[] tmp;

	private int stackSize;
	/**
	 * pushRun does no bounds check, so mergeCollapse must keep the stack under 38 runs.
	 */
	private final int[] runBase;
	private final int[] runLen;

	private DoubleTimSort(DoubleArray array, DoubleComparator comparator) {
		this.array = array;
		this.comparator = comparator;

		// Holds the shorter run during a merge; ensureTmp grows it on demand.
		tmp = new double[256];

		runBase = new int[38];
		runLen = new int[38];
	}

	private void pushRun(int base, int len) {
		runBase[stackSize] = base;
		runLen[stackSize] = len;
		++stackSize;
	}

	/**
	 * Merge runs on the stack until the run lengths satisfy the stack invariants.
	 */
	private void mergeCollapse() {
		// Merges until runLen[n-1] > runLen[n] + runLen[n+1] and runLen[n] > runLen[n+1]. If the
		// run below is shorter than the top run, the middle run merges with the one below.
		while(stackSize > 1) {
			int n = stackSize - 2;
			if(n > 0 && runLen[n - 1] <= runLen[n] + runLen[n + 1]) {
				if(runLen[n - 1] < runLen[n + 1])
					--n;
			}
			else if(runLen[n] > runLen[n + 1])
				return;
			mergeAt(n);
		}
	}

	/**
	 * Merge two adjacent runs.
	 * 
	 * @param index1 the left-most run.
	 * 
	 * @pre {@code index1} is at the second-last or third-last of the stack.
	 * @pre both runs are non-empty
	 * @pre the runs are adjacent 
	 * </br>
	 * 		runBase[index1] + runLen[index1] == runBase[index1 + 1]
	 */
	private void mergeAt(int index1) {
		// Invariants.
		assert stackSize >= 2 
			&& index1 >= 0 
			&& (index1 == stackSize - 2 || index1 == stackSize - 3);

		int base1 = runBase[index1];
		int len1 = runLen[index1];
		int base2 = runBase[index1 + 1];
		int len2 = runLen[index1 + 1];

		// Both runs are non-empty and adjacent.
		assert len1 > 0 && len2 > 0 && base1 + len1 == base2;

		// Merge the two consecutive runs.
		runLen[index1] = len1 + len2;
		// When the lower pair merges, the top run slides down into the freed slot.
		if(index1 == stackSize - 3) {
			runBase[index1 + 1] = runBase[index1 + 2];
			runLen[index1 + 1] = runLen[index1 + 2];
		}
		--stackSize;

		// Find where the first element of run2 goes in run1,
		// elements of run1 before that point are already in 
		// their final positions, then we can skip them.
		int offset = gallopRight(array.get(base2), array.range(base1, base1 + len1), 0, comparator);

		// The offset shouldn't be negative.
		assert offset >= 0;

		// Run1 elements not greater than run2's first element stay in place, which keeps equal
		// elements stable.
		base1 += offset;
		len1 -= offset;
		if(len1 == 0)
			return;

		// Find where the last element of run1 goes in run2, elements
		// after that point are already in their final positions.
		len2 = gallopLeft(array.get(base1 + len1 - 1),
				array.range(base2, base2 + len2), len2 - 1, comparator);

		// The length shouldn't be negative.
		assert len2 >= 0;
		if (len2 == 0)
			return;

		/*
		 * Merge the remaining elements, buffering the shorter run.
		 */
		if (len1 <= len2)
			mergeLo(base1, len1, base2, len2);
		else
			mergeHi(base1, len1, base2, len2);
	}

	private double[] ensureTmp(int size) {
		// Grows to twice the highest one bit, e.g. 300 gives 512. Past 2^30 the shift overflows
		// negative, and max falls back to size.
		if (tmp.length < size)
			tmp = new double[Math.max(Integer.highestOneBit(size) << 1, size)];
		return tmp;
	}

	/**
	 * Buffers run1 and fills the destination from the left, so writes never overtake unread run2
	 * elements. Requires len1 <= len2.
	 */
	private void mergeLo(int base1, int len1, int base2, int len2) {
		assert len1 > 0 && len2 > 0 && base1 + len1 == base2;

		// Copy the first run into a temp array.
		DoubleArray arr = array;
		double[] tmpArr = ensureTmp(len1);
		int tmpIdx = 0, cursor2 = base2, dest = base1;
		arr.copyTo(tmpArr, tmpIdx, base1, len1);

		// Move the first element of run2
		// to its final position.
		arr.set(dest++, arr.get(cursor2++));
		// Run2 is exhausted; copy the rest of run1.
		if (--len2 == 0) {
			arr.copyFrom(tmpArr, tmpIdx, dest, len1);
			return;
		}
		// Only one element of run1 is left; shift run2 and put it at the end.
		if (len1 == 1) {
			arr.copyWithin(cursor2, dest, len2);
			arr.set(dest + len2, tmpArr[tmpIdx]);
			return;
		}

		DoubleComparator c = comparator;
		int /* minimum */ gallop = minGallop;
		outer: for (;;) {
			// The number of times in succession that element of run2 is taken
			// from.
			int successiveTakeCount2 = 0;
			// The number of times in succession that element of run1 is taken
			// from.
			int successiveTakeCount1 = 0;

			/*
			 * Merge normally while counting the number of successive takes
			 * from the same run. Run1 has at least two elements and run2 has
			 * at least one element.
			 */
			do {
				assert len1 > 1 && len2 > 0;

				/*
				 * Be sure to use a stable comparison.
				 */
				if (c.compare(arr.get(cursor2), tmpArr[tmpIdx]) == Ordering.Ascending) {
					arr.set(dest++, arr.get(cursor2++));
					++successiveTakeCount2;
					successiveTakeCount1 = 0;
					if (--len2 == 0)
						break outer;
				}
				else {
					arr.set(dest++, tmpArr[tmpIdx++]);
					++successiveTakeCount1;
					successiveTakeCount2 = 0;
					if (--len1 == 1)
						break outer;
				}
			} while (successiveTakeCount1 < gallop || successiveTakeCount2 < gallop);

			/*
			 * Galloping mode: copy whole stretches found by galloping search.
			 * Run1 has at least two elements and run2 has at least one element.
			 */
			int k1, k2;
			do {
				assert len1 > 1 && len2 > 0;

				k1 = gallopRight(arr.get(cursor2), DoubleIndexed.slice(tmpArr, tmpIdx, len1), 0, c);
				if (k1 != 0) {
					arr.copyFrom(tmpArr, tmpIdx, dest, k1);
					dest += k1;
					tmpIdx += k1;
					if ((len1 -= k1) <= 1)
						break outer;
				}
				arr.set(dest++, arr.get(cursor2++));
				if (--len2 == 0)
					break outer;

				k2 = gallopLeft(tmpArr[tmpIdx], arr.range(cursor2, cursor2 + len2), 0, c);
				if (k2 != 0) {
					arr.copyWithin(cursor2, dest, k2);
					dest += k2;
					cursor2 += k2;
					if ((len2 -= k2) == 0)
						break outer;
				}
				arr.set(dest++, tmpArr[tmpIdx++]);
				if (--len1 == 1)
					break outer;

				// Each galloping round lowers the threshold; leaving gallop mode adds a penalty of
				// one.
				--gallop;
			} while ((k1 >= MIN_GALLOP) | (k2 >= MIN_GALLOP));
			if(gallop < 0)
				gallop = 0;
			gallop += 1;
		}
		// The threshold learned here carries into the next merge and never drops below 1.
		minGallop = Math.max(gallop, 1);

		switch (len1) {
			// Run1 cannot empty first unless the comparator is inconsistent.
			case 0: throw new IllegalArgumentException("Order violates contract!");
			case 1:
				assert len2 > 0;

				arr.copyWithin(cursor2,dest,len2);
				arr.set(dest + len2, tmpArr[tmpIdx]);
				break;
			default:
				assert len2 == 0;
				arr.copyFrom(tmpArr, tmpIdx, dest, len1);
		}
	}

	/**
	 * The mirror of mergeLo: buffers run2 and fills from the right. Requires len2 < len1.
	 */
	private void mergeHi(int base1, int len1, int base2, int len2) {
		assert len1 > 0 && len2 > 0 && base1 + len1 == base2;

		// Copy the second run into a temp array.
		DoubleArray arr = array;
		double[] tmpArr = ensureTmp(len2);
		arr.copyTo(tmpArr, 0, base2, len2);

		int cursor1 = base1 + len1 - 1;
		int tmpIdx = len2 - 1;
		int dest = base2 + len2 - 1;

		// Move the last element of run1
		// to its final position.
		arr.set(dest--, arr.get(cursor1--));
		// Run1 is exhausted; copy the rest of run2.
		if(--len1 == 0) {
			arr.copyFrom(tmpArr, 0, dest - (len2 - 1), len2);
			return;
		}
		// Only one element of run2 is left; shift run1 and put it in front.
		if(len2 == 1) {
			int target = dest - len1;
			arr.copyWithin(cursor1 - len1 + 1, target + 1, len1);
			arr.set(target, tmpArr[tmpIdx]);
			return;
		}
		
		DoubleComparator c = comparator;

		// Run1 has at least one element and run2 at least two.
		int gallop = minGallop;
		outer: for(;;) {
			int successiveTakeCount1 = 0;
			int successiveTakeCount2 = 0;

			do {
				assert len1 > 0 && len2 > 1;
				// Run1 is taken only when strictly greater, so equal elements keep their order.
				if(c.compare(tmpArr[tmpIdx], arr.get(cursor1)) == Ordering.Ascending) {
					arr.set(dest--, arr.get(cursor1--));
					++successiveTakeCount1;
					successiveTakeCount2 = 0;
					if (--len1 == 0)
						break outer;
				}
				else {
					arr.set(dest--, tmpArr[tmpIdx--]);
					++successiveTakeCount2;
					successiveTakeCount1 = 0;
					if(--len2 == 1)
						break outer;
				}
			} while( successiveTakeCount1 < gallop || successiveTakeCount2 < gallop );

			/*
			 * Galloping mode: copy whole stretches found by galloping search.
			 */
			int k1, k2;
			do {
				assert len1 > 0 && len2 > 1;

				k1 = len1 - gallopRight(tmpArr[tmpIdx], arr.range(base1, base1 + len1), len1 - 1, c);
				if(k1 != 0) {
					dest -= k1;
					cursor1 -= k1;
					len1 -= k1;
					arr.copyWithin(cursor1 + 1, dest + 1, k1);
					if (len1 == 0)
						break outer;
				}
				arr.set(dest--, tmpArr[tmpIdx--]);
				if(--len2 == 1)
					break outer;

				k2 = len2 - gallopLeft(arr.get(cursor1), DoubleIndexed.slice(tmpArr, 0, len2), len2 - 1, c);
				if(k2 != 0) {
					dest -= k2;
					tmpIdx -= k2;
					len2 -= k2;
					arr.copyFrom(tmpArr, tmpIdx + 1, dest + 1, k2);
					if(len2 <= 1)
						break outer;
				}
				arr.set(dest--, arr.get(cursor1--));
				if(--len1 == 0)
					break outer;

				--gallop;
			} while ( (k1 >= MIN_GALLOP) | (k2 >= MIN_GALLOP) );
			if(gallop < 0)
				gallop = 0;
			gallop += 1;
		}
		minGallop = Math.max(gallop, 1);

		switch (len2) {
			// Run2 cannot empty first unless the comparator is inconsistent.
			case 0: throw new IllegalArgumentException("Order is broken!");
			case 1:
				assert len1 > 0;

				int target = dest - len1;
				arr.copyWithin(cursor1 - len1 + 1, target + 1, len1);
				arr.set(target, tmpArr[tmpIdx]);
				break;
			default:
				assert len1 == 0 && len2 > 0;
				arr.copyFrom(tmpArr, 0, dest - (len2 - 1), len2);
		}
 	}

	/**
	 * Sorts the whole array in place. Fewer than two elements returns at once.
	 */
	public static void sort(DoubleArray array, DoubleComparator comparator) {
		int size = array.size();
		if(size < 2)
			return;

		DoubleTimSort sorter = new DoubleTimSort(array, comparator);

		int minRun = minRunLength(size);

		int lo = 0;
		int hi = size;
		do {
			// Find a run starting at lo end not greater than hi.
			int runLength = countRunAndMakeAscending(array, lo, hi, comparator);

			// If the run is too short, then extend it.
			if(runLength < minRun) {
				// Here size is the remaining count, so the extended run never passes hi.
				int min = Math.min(size, minRun);

				// The first runLength elements are already ascending; binarySort inserts the rest.
				binarySort(array.range(lo, lo + min), runLength, comparator);

				// Use the extended length.
				runLength = min;
			}

			// Append the run to the stack that will be merged at
			// somewhere.
			sorter.pushRun(lo, runLength);
			sorter.mergeCollapse();

			lo += runLength;
			size -= runLength;
		} while(size != 0);
		
		assert lo == hi;
		// Merges all remaining runs, whatever their lengths, into one.
		sorter.mergeForceCollapse();
		assert sorter.stackSize == 1;
	}

	private void mergeForceCollapse() {
		while(stackSize > 1) {
			int n = stackSize - 2;
			if(n > 0 && runLen[n - 1] < runLen[n + 1])
				--n;
			mergeAt(n);
		}
	}

	/**
	 * Compute the minimum run length for a slice of length {@code size}:
	 * the size is halved until it is below 16, and one is added if any
	 * shifted-out bit was set.
	 * 
	 * @pre size >= 0
	 */
	static int minRunLength(int size) {
		// For example, 100 halves to 50, 25, then 12; 25 was odd, so the result is 13.
		int r = 0;
		assert size >= 0;
		for(;size >= 16;) {
			r |= (size & 1);
			size >>= 1;
		}
		return size + r;
	}

	/**
	 * Sort {@code array} by binary insertion, applying comparator {@code c}.
	 * 
	 * Elements before {@code start} are assumed to be sorted already.
	 * 
	 * @pre 0 <= start <= size
	 * @pre elements in the range [0 : start) are sorted
	 */
	private static void binarySort(DoubleArray array, int start, DoubleComparator c) {
		int size = array.size();
		assert 0 <= start && start <= array.size();

		if(start == 0)
			++start;
		for (; start < size; ++start) {
			// Set left (and right) to the index where the pivot belongs.
			int left = 0, right = start;
			double pivot = array.get(right);
			/*
			 * Invariants: pivot >= all in [0; left) pivot < all in
			 * [right; start)
			 */
			assert left < right;
			do {
				int mid = (left + right) >> 1;
				// Using a stable sort.
				if (c.compare(pivot, array.get(mid)) == Ordering.Ascending)
					right = mid;
				else
					left = mid + 1;
			} while (left < right);
			assert left == right;

			// Shift the greater elements right and insert the pivot.
			for (int shift = start; shift > left; --shift)
				array.set(shift, array.get(shift - 1));
			array.set(left, pivot);
		}
	}

	/**
	 * Return the length of the run starting at {@code lo} and ending
	 * before {@code hi}. A strictly descending run is reversed to make
	 * it ascending.
	 * 
	 * @pre lo < hi
	 */
	private static int countRunAndMakeAscending(DoubleArray array, int lo, int hi, DoubleComparator c) {
		assert lo < hi;

		int runHi = lo + 1;
		if(runHi == hi)
			return 1;

		// Find where the run ends.
		if(c.compare(array.get(lo), array.get(runHi++)) == Ordering.Descending) {
			// A real strictly-descending run.
			while (runHi < hi && c.compare(array.get(runHi), array.get(runHi - 1)) == Ordering.Ascending)
				++runHi;
			array.reverse(lo, runHi - 1);
		}
		else {
			// A non-descending run, just find where the run ends.
			while (runHi < hi
					&& c.compare(array.get(runHi - 1),
						array.get(runHi)) != Ordering.Descending)
				++runHi;
		}
		return runHi - lo;
	}

	/**
	 * Locate the position at which to insert {@code key} into
	 * {@code array}, starting the search at {@code hint}: the return value
	 * {@code k} is such that all elements before {@code k} are less than
	 * {@code key}, and all elements from {@code k} on are not.
	 */
	private static int gallopLeft(double key, DoubleIndexed array, int hint, DoubleComparator c) {
		int size = array.size();
		
		assert hint >= 0 && hint < size;

		int prevOffs = 0;
		int currOffs = 1;
		int l, r;
		if(c.compare(array.get(hint), key) == Ordering.Ascending) {
			// array[hint] < key: gallop to the right.
			final int maxOffs = size - hint;
			while (currOffs < maxOffs) {
				if(c.compare(array.get(hint + currOffs), key) != Ordering.Ascending) {
					break;
				}

				prevOffs = currOffs;
				currOffs = (currOffs << 1) + 1;
				// Overflow.
				if(currOffs <= 0)
					currOffs = maxOffs;
			}
			if(currOffs > maxOffs)
				currOffs = maxOffs;
			l = prevOffs + hint;
			r = currOffs + hint;
		}
		else {
			// key <= array[hint]: gallop to the left.
			final int maxOffs = hint + 1;
			while (currOffs < maxOffs
					&& c.compare(array.get(hint - currOffs), key) != Ordering.Ascending) {
				prevOffs = currOffs;
				currOffs = (currOffs << 1) + 1;// equals 2n + 1
				// Overflow.
				if(currOffs <= 0)
					currOffs = maxOffs;
			}
			if(currOffs > maxOffs)
				currOffs = maxOffs;
			// Make the offsets relative to the start of the array.
			int tmp = prevOffs;
			prevOffs = hint - currOffs;
			currOffs = hint - tmp;
			l = prevOffs;
			r = currOffs;
		}

		assert -1 <= l && l < r && r <= size;

		/*
		 * Binary search for the position of key in (l, r].
		 */
		++l;
		for (;l < r;) {
			int m = l + ((r - l) >>> 1);

			if(c.compare(array.get(m), key) == Ordering.Ascending)
				l = m + 1;
			else
				r = m;
		}
		assert l == r;
		return r;
	}

	/**
	 * Like {@link #gallopLeft}, but returns the position after the last
	 * element that is not greater than {@code key}.
	 */
	private static int gallopRight(double key, DoubleIndexed array, int hint, DoubleComparator c) {
		final int size = array.size();
		
		assert hint >= 0 && hint < size;

		int prevOffs = 0;
		int currOffs = 1;
		int l, r;
		if(c.compare(key, array.get(hint)) == Ordering.Ascending) {
			// key < array[hint]: gallop to the left.
			final int maxOffs = hint + 1;
			while (currOffs < maxOffs
					&& (c.compare(key,array.get(hint - currOffs)) == Ordering.Ascending)) {
				prevOffs = currOffs;
				currOffs = (currOffs << 1) + 1;// equals 2n + 1
				// Overflow.
				if(currOffs <= 0)
					currOffs = maxOffs;
			}
			if(currOffs > maxOffs)
				currOffs = maxOffs;
			// Make the offsets relative to the start of the array.
			int tmp = prevOffs;
			prevOffs = hint - currOffs;
			currOffs = hint - tmp;
			l = prevOffs;
			r = currOffs;
		}
		else {
			// array[hint] <= key: gallop to the right.
			final int maxOffs = size - hint;
			while (currOffs < maxOffs
					&& (c.compare(key,array.get(hint + currOffs)) != Ordering.Ascending)) {
				prevOffs = currOffs;
				currOffs = (currOffs << 1) + 1;
				if(currOffs <= 0)
					currOffs = maxOffs;
			}
			if(currOffs > maxOffs)
				currOffs = maxOffs;
			l = prevOffs + hint;
			r = currOffs + hint;
		}
		
		assert -1 <= l && l < r && r <= size;

		// Binary search for the position of key in (l, r].
		++l;
		while (r > l) {
			int m = l + ((r - l) >>> 1);
			if(c.compare(key,array.get(m)) == Ordering.Ascending)
				r = m;
			else
				l = m + 1;
		}
		assert l == r;
		return r;
	}
}
