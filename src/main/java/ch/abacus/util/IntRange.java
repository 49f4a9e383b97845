package ch.abacus.util;

/**
 * Inclusive integer interval [first, last]. The public constructor and create() reject first >
 * last, so a built range holds at least one value, but the fields are public and later writes are
 * not checked.
 */
public class IntRange
{

   /** the inclusive lower bound of the range */
   public int first;
   /** the inclusive upper bound of the range */
   public int last;

   /**
    * Compares the bounds with a pair of ints without building a temporary range.
    */
   public boolean equals(int initdFirst, int initdLast)
   {
      return this.first == initdFirst && this.last == initdLast;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o)
      {
         return true;
      }
      // The instanceof test also accepts subclasses, so an IntRangeNode equals a plain IntRange
      // with the same bounds; the link fields are ignored.
      if (o == null || !(o instanceof IntRange))
      {
         return false;
      }

      IntRange intRange = (IntRange) o;

      if (first != intRange.first)
      {
         return false;
      }
      return last == intRange.last;
   }

   @Override
   public int hashCode()
   {
      // Combines both bounds the same way equals compares them, so equal ranges always hash alike.
      int result = first;
      result = 31 * result + last;
      return result;
   }

   /**
    * Standard Java toString() implementation.
    * @return descriptive string
    */
   @Override
   public String toString()
   {
      return "IntRange{" +
             "first=" + first +
             ", last=" + last +
             '}';
   }

   /**
    * Returns the size of the range
    */
   public int size()
   {
      // Inclusive count, so [3, 5] gives 3. The int subtraction overflows for very wide ranges
      // such as [Integer.MIN_VALUE, Integer.MAX_VALUE].
      return last - first + 1;
   }

   /**
    * Returns true if a range is completely covered by this range.
    */
   public static boolean contains(IntRange that, int initdFirst, int initdLast) {
      // The static helpers take the range as the first argument and never modify it.
      return contains(that.first, that.last, initdFirst, initdLast);
   }

   /**
    * Returns true if a value is covered by this range.
    */
   public static boolean contains(IntRange that, int init)
   {
      return contains(that.first, that.last, init, init);
   }

   /**
    * Returns true if a range is completely covered by this range.
    */
   public static boolean contains(IntRange that, IntRange squ)
   {
      return contains(that.first, that.last, squ.first, squ.last);
   }

   /**
    * Returns true if a range is adjacent to this range.
    */
   public static boolean isAdjacent(IntRange that, int _first, int _last)
   {
      return isAdjacent(that.first, that.last, _first, _last);
   }

   /**
    * Returns true if a range is adjacent to this range.
    */
   public static boolean isAdjacent(IntRange that, IntRange _range)
   {
      return isAdjacent(that.first, that.last, _range.first, _range.last);
   }

   /**
    * Returns true if the argument range has a non-empty intersection with this one.
    */
   public static boolean intersects(IntRange that, int squ, int squLast)
   {
      return intersects(that.first, that.last, squ, squLast);
   }

   /**
    * Returns true if the argument value is covered by this range.
    */
   public static boolean intersects(IntRange that, int squ)
   {
      return intersects(that.first, that.last, squ, squ);
   }

   /**
    * Returns true if the argument range has a non-empty intersection with this one.
    */
   public static boolean intersects(IntRange that, IntRange squ)
   {
      return intersects(that.first, that.last, squ.first, squ.last);
   }

   /**
    * Checks if the two arguments represent a valid range and stores them in existingRange,
    * or in a new range if existingRange is null.
    */
   public static IntRange create(IntRange existingRange, int _first, int _last)
   {
      checkRange(_first, _last);
      // Reuses the caller's object when one is given, so no allocation is needed in that case.
      IntRange reallyRange = existingRange != null ? existingRange : new IntRange();
      reallyRange.first = _first;
      reallyRange.last = _last;
      return reallyRange;
   }

   /**
    * Merge into outRange two ranges.
    * @param outRange the range to receive the result of the merge
    * @param first the first range for the merge
    * @param second the second range for the merge
    */
   public static void merge(IntRange outRange, IntRange first, IntRange second)
   {
      // Adjacent also covers overlap, so the min/max union below never spans a gap. Example: [1,
      // 3] and [4, 6] merge to [1, 6].
      if (!isAdjacent(first, second))
      {
         throw new IllegalArgumentException("cannot merge non-adjacent ranges");
      }
      // outRange may be one of the inputs. Each input field is read before its matching output
      // field is written, so aliasing is fine.
      outRange.first = Math.min(first.first, second.first);
      outRange.last = Math.max(first.last, second.last);
   }

   /**
    * Merge into outRange a range and a pair of ints that represent a range.
    * @param outRange the range to receive the result of the merge
    * @param range the range for the merge
    * @param initdFirst the first value for the merge, representing a range
    * @param initdLast the last value for the merge, representing a range
    */
   public static void merge(IntRange outRange, IntRange range, int initdFirst, int initdLast)
   {
      // Same rule as the two-range overload: an adjacent or overlapping pair only, or the union
      // would swallow values that are in neither range.
      if (!isAdjacent(range, initdFirst, initdLast))
      {
         throw new IllegalArgumentException("cannot merge non-adjacent ranges");
      }
      outRange.first = Math.min(range.first, initdFirst);
      outRange.last = Math.max(range.last, initdLast);
   }

   /**
    * Used only by create(), which sets both bounds after checking them.
    */
   private IntRange()
   {
   }

   /**
    * Create a range with inclusive bounds.
    * @param initdFirst the lower bound for the range
    * @param initdLast the upper bound for the range
    */
   public IntRange(int initdFirst, int initdLast)
   {
      checkRange(initdFirst, initdLast);
      this.first = initdFirst;
      this.last = initdLast;
   }

   private static void checkRange(int _first, int _last)
   {
      if (_first > _last)
      {
         throw new IllegalArgumentException("first must be <= last");
      }
   }

   /**
    * Calculates whether the base range completely covers the second range.
    * @param baseFirst the lower bound of the base range
    * @param baseLast the upper bound of the base range
    * @param covFirst the lower bound of the covered range
    * @param covLast the upper bound of the covered range
    * @return true if the base range covers the second range
    */
   public static boolean contains(int baseFirst, int baseLast, int covFirst, int covLast) {
      // Every bound is inclusive, so a range always contains itself.
      return baseFirst <= covFirst && covLast <= baseLast;
   }

   /**
    * Calculates whether two ranges have a non-empty intersection.
    * @param firstFirst the lower bound of the first range
    * @param firstLast the upper bound of the first range
    * @param secondFirst the lower bound of the second range
    * @param secondLast the upper bound of the second range
    * @return true if the ranges have a non-empty intersection
    */
   public static boolean intersects(int firstFirst, int firstLast, int secondFirst, int secondLast) {
      // Overlap test on inclusive bounds. Example: [1, 3] and [3, 5] intersect at 3; [1, 3] and
      // [4, 5] do not.
      return firstFirst <= secondLast && secondFirst <= firstLast;
   }

   /**
    * Calculates whether two ranges are adjacent.
    * @param firstFirst the lower bound of the first range
    * @param firstLast the upper bound of the first range
    * @param secondFirst the lower bound of the second range
    * @param secondLast the upper bound of the second range
    * @return true if ranges are adjacent
    */
   public static boolean isAdjacent(int firstFirst, int firstLast, int secondFirst, int secondLast) {
      // Like intersects() but widened by one on each side, so touching ranges count. Example: [1,
      // 3] and [4, 5] are adjacent, [1, 3] and [5, 6] are not. The +1 and -1 overflow at
      // Integer.MAX_VALUE and Integer.MIN_VALUE.
      return firstFirst <= secondLast + 1 && secondFirst - 1 <= firstLast;
   }
}
