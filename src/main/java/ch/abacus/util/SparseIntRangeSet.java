package ch.abacus.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A set of int values optimized for ranges of consecutive values.
 * <p>
 * For example, <code>[1, 3, 4, 5, 7, 9, 10, 12]</code> represents a set of 8 elements.
 * Internally, it is represented as a linear sequence of disjoint intervals,
 * namely:<br>
 * <code>[[1, 1], [3, 5], [7, 7], [9, 10], [12, 12]]</code><br>
 * Such a representation is very efficient when large ranges exist
 * <p>
 * Internally, nodes that represent a range interval are linked
 * both ways forwards and backwards.
 * Externally, these nodes are seen as <code>IntRange</code> objects.
 * <p>
 * This class is not thread-safe.
 */
public class SparseIntRangeSet extends BasicTraversable<SparseIntRangeSet.SetCursor> implements Collection<IntRange>
{
   /**
    * Compile-time switch; when true, every mutation runs the full debugValidation() walk.
    */
   private static final boolean DEBUG = false;

   /**
    * A range that is also a link in the set's doubly linked list. Nodes are kept sorted by value,
    * hold disjoint values and are never adjacent to each other.
    */
   public static class IntRangeNode extends IntRange
   {
      public IntRangeNode(int initdFirst, int initdLast)
      {
         super(initdFirst, initdLast);
      }

      public IntRangeNode next;
      public IntRangeNode prev;
   }

   protected IntRangeNode head = null;
   protected IntRangeNode tail = null;

   /**
    * size counts values and nodeCount counts ranges. Collection.size() returns nodeCount, and
    * setSize() returns size.
    */
   protected int size = 0;  // number of values in set
   protected int nodeCount = 0; // the number of IntRangeNode


   /**
    * Returns the index of a value equal to <code>ref</code> in a sorted array of integers,
    * otherwise the index of the smallest value greater than <code>ref</code>, or -1 if there is none.
    */
   private static int upperBoundIndex(int[] items, int ref)
   {
      int first = 0;
      int last = items.length - 1;
      int result = -1;

      while (first <= last)
      {
         // + binds tighter than >>>, so this is (first + last) >>> 1. The unsigned shift keeps the
         // midpoint correct even if the sum overflows.
         final int median = first + last >>> 1;
         final int current = items[median];
         if (current < ref)
         {
            first = median + 1;
         }
         else if (current > ref)
         {
            // Remember this candidate and keep searching left for a smaller value that is still >=
            // ref.
            result = median;
            last = median - 1;
         }
         else
         {
            result = median;
            break;
         }
      }
      return result;
   }

   /**
    * Returns an index in a sorted array of integers that contains the
    * nearest value of <code>ref</code>, or -1 if no such value could be found.
    */
   private static int nearestIndex(int[] items, int ref)
   {
      int first = 0;
      int last = items.length - 1;
      int before = -1;
      int after = -1;
      
      while (first <= last)
      {
         final int median = first + last >>> 1;
         final int current = items[median];
         if (current < ref)
         {
            before = median;
            first = median + 1;
         }
         else if (current > ref)
         {
            after = median;
            last = median - 1;
         }
         else
         {
            // An exact match is both the nearest value below and the nearest value above.
            before = after = median;
            break;
         }
      }
      if (before < 0)
      {
         return after;
      }
      if (after < 0)
      {
         return before;
      }
      // On a tie the lower index wins. Example: items {2, 6}, ref 4 returns the index of 2.
      if (ref - items[before] <= items[after] - ref)
      {
         return before;
      }
      else
      {
         return after;
      }
   }

   /**
    * Checks the internal consistency of the node list and of the cursors.
    * @throws IllegalStateException if an inconsistency is found
    */
   public void debugValidation()
   {
      // Cursors with a null currentRange are past the end and need no checking; the rest must each
      // sit on a listed node.
      Set<SetCursor> orphans = new HashSet<SetCursor>(getCursors());
      for (Iterator<SetCursor> it = orphans.iterator(); it.hasNext(); )
      {
         SetCursor c = it.next();
         if (c.currentRange == null)
         {
            it.remove();
         }
      }

      if ((head == null) != (tail == null))
      {
         throw new IllegalStateException("inconsistent anchors");
      }
      if (head == null && size != 0)
      {
         throw new IllegalStateException("inconsistent set size");
      }
      if (head == null && nodeCount != 0)
      {
         throw new IllegalStateException("inconsistent nodeCount");
      }

      int baseOrdinal = 0;
      IntRangeNode node = head;
      int i = 0;
      while (node != null)
      {
         for (Iterator<SetCursor> it = orphans.iterator(); it.hasNext(); )
         {
            SetCursor c = it.next();
            if (c.currentRange == node)
            {
               // A cursor's baseOrdinal must equal the number of values in all nodes before its
               // range.
               if (baseOrdinal != c.baseOrdinal)
               {
                  throw new IllegalStateException("invalid baseOrdinal");
               }
               it.remove();
            }
         }
         if (node.prev == null && node != head)
         {
            throw new IllegalStateException("invalid head anchor");
         }
         if (node.next == null && node != tail)
         {
            throw new IllegalStateException("invalid tail anchor");
         }
         if (node.next != null && node.next.prev != node)
         {
            throw new IllegalStateException("invalid back link");
         }
         baseOrdinal += node.size();
         i++;
         node = node.next;
      }
      // Any cursor left here points at a node that is no longer in the list.
      if (!orphans.isEmpty())
      {
         throw new IllegalStateException("zombie cursors (" + orphans.size() + " instances)");
      }
      if (baseOrdinal != size)
      {
         throw new IllegalStateException("invalid set size");
      }
      if (i != nodeCount)
      {
         throw new IllegalStateException("invalid nodeCount");
      }
   }


   /**
    * Returns the node (<code>IntRange</code> object) whose range contains
    * the specified range, assuming the node list is sorted.
    * @param _first the lower bound of the containee range
    * @param _last the upper bound of the containee range
    *
    * @return the IntRange node having the specified range, or <code>null</code> if no such node was found
    */
   public IntRangeNode rangeContaining(int _first, int _last)
   {
      int order = 0;
      IntRangeNode node = head;
      while (node != null)
      {
         // Walks from head only; the backward branch can trigger only on the first node, where
         // prev is null. A range that spans a gap between two nodes stops the walk and yields
         // null.
         if (IntRangeNode.contains(node, _first, _last))
         {
            return node;
         }
         // The order flag stops the walk from turning around once it has picked a direction.
         if (order >= 0 && _first > node.last)
         {
            order = 1;
            node = node.next;
         }
         else if (order <= 0 && _last < node.first)
         {
            order = -1;
            node = node.prev;
         }
         else
         {
            break;
         }
      }
      return null;
   }

   /**
    * Returns the first node (<code>IntRange</code> object) whose range intersects
    * the specified range, assuming the node list is sorted.
    * @param _first the lower bound of the range
    * @param _last the upper bound of the range
    *
    * @return the IntRange node or <code>null</code> if no such node was found
    */
   public IntRangeNode firstRangeIntersecting(int _first, int _last)
   {
      int order = 0;
      IntRangeNode node = head;
      while (node != null)
      {
         // Nodes are sorted, so the first match in walking order is the lowest intersecting node.
         if (IntRangeNode.intersects(node, _first, _last))
         {
            return node;
         }
         if (order >= 0 && _first > node.last)
         {
            order = 1;
            node = node.next;
         }
         else if (order <= 0 && _last < node.first)
         {
            order = -1;
            node = node.prev;
         }
         else
         {
            break;
         }
      }
      return null;
   }

   public IntRangeNode rangeContaining(int _x)
   {
      return rangeContaining(_x, _x);
   }

   /**
    * Adds a range to the set.
    * @param _minx the lower bound of the range
    * @param _maxx the upper bound of the range
    */
   public IntRangeNode insert(int _minx, int _maxx)
   {
      IntRangeNode refNode = null;
      IntRangeNode anchorNode = head;

      // scan to reach the position for new range addition without breaking order
      while (anchorNode != null)
      {
         // Stop at the first node that touches the new range or lies wholly above it; nodes before
         // it end more than one below _minx.
         if (IntRange.isAdjacent(anchorNode, _minx, _maxx) || anchorNode.first > _maxx)
         {
            break;
         }
         anchorNode = anchorNode.next;
      }
      if (anchorNode == null)
      {
         // With no such node, the new range goes after the last node.
         anchorNode = tail;
      }

      if (anchorNode != null)
      {
         // reuse an existing node for performance
         if (IntRangeNode.isAdjacent(anchorNode, _minx, _maxx))
         {
            refNode = anchorNode; // anchorNode is adjacent to or overlaps the new range, use it
            // The node's old size is taken out now and its merged size added back at the end, so
            // size stays exact.
            size -= refNode.size(); // subtracting its size as we will add a new size later
            IntRangeNode.merge(refNode, refNode, _minx, _maxx); // extension of the range
         }
         else
         {
            refNode = new IntRangeNode(_minx, _maxx);
            // Neither branch links the node when it straddles the anchor; reaching this else means
            // the anchor is not adjacent, so one branch applies.
            if (refNode.first > anchorNode.last)
            {
               append(anchorNode, refNode);
            }
            else if (refNode.last < anchorNode.first)
            {
               prepend(refNode, anchorNode);
            }
            nodeCount++;
         }

         IntRangeNode priorNode = refNode.prev;
         IntRangeNode firstAffectedNode = null;
         IntRangeNode newHead = null;
         // look to the left if previous nodes are also adjacent
         while (priorNode != null && IntRangeNode.isAdjacent(priorNode, _minx, _maxx))
         {
            IntRangeNode.merge(refNode, refNode, priorNode); // extension to the left
            size -= priorNode.size();
            nodeCount--;
            if (priorNode == head)
            {
               newHead = refNode; // fix head anchor later for absorbed nodes
            }
            firstAffectedNode = priorNode;
            priorNode = priorNode.prev;
         }
         // to remove the absorbed adjacent nodes AND to reset the neighboring relations
         if (firstAffectedNode != null)
         {
             // Splices out the whole chain of absorbed nodes in one step; only the outer end of
             // the chain needs clearing.
             refNode.prev = firstAffectedNode.prev;
             if (refNode.prev != null)
             {
                 refNode.prev.next = refNode;
             }
             firstAffectedNode.next = null;
             firstAffectedNode.prev = null;
         }

         IntRangeNode nextNode = refNode.next;
         IntRangeNode lastAffectedNode = null;
         IntRangeNode newTail = null;
         // look to the right if successive nodes are also adjacent
         while (nextNode != null && IntRangeNode.isAdjacent(nextNode, _minx, _maxx))
         {
            IntRangeNode.merge(refNode, refNode, nextNode); // extension to the right
            size -= nextNode.size();
            nodeCount--;
            if (nextNode == tail)
            {
               newTail = refNode; // fix tail anchor later for absorbed nodes
            }
            lastAffectedNode = nextNode;
            nextNode = nextNode.next;
         }
         if (lastAffectedNode != null)
         {
             // Same splice on the right side, after refNode has taken in every adjacent successor.
             refNode.next = lastAffectedNode.next;
             if (refNode.next != null)
             {
                 refNode.next.prev = refNode;
             }
             lastAffectedNode.next = null;
             lastAffectedNode.prev = null;
         }

         // fix anchors
         if (newHead != null)
         {
            head = newHead;
         }
         if (newTail != null)
         {
            tail = newTail;
         }
         if (tail == null)
         {
            tail = head;
         }
         size += refNode.size();
         // Cursors keep ordinals and node references, and any insert can change both.
         invalidateCursors();
      }
      else
      {
         refNode = new IntRangeNode(_minx, _maxx);
         // No anchor was found, so the list must be empty; anything else means the counters and
         // links have drifted apart.
         if (size != 0 || head != null)
         {
            throw new IllegalStateException();
         }
         head = refNode;
         tail = refNode;
         size += refNode.size();
         nodeCount++;

         invalidateCursors();
      }

      if (DEBUG)
      {
         debugValidation();
      }

      return refNode;
   }

   /**
    * Removes all integers from this set that are in a particular range.
    * A range for removal is identified by its lower bound and upper bound.
    * @param _minx the lower bound of a range to remove from the set
    * @param _maxx the upper bound of a range to remove from the set
    * @return the number of values removed
    */
   public int remove(int _minx, int _maxx)
   {
      int oldSize = size;

      IntRangeNode affectedNode;

      // first and last of the nodes that are removed entirely
      IntRangeNode priorNode = null, nextNode = null;

      // Starts at the lowest intersecting node and trims, splits or marks each node up to the end
      // of the removed range.
      affectedNode = firstRangeIntersecting(_minx, _maxx);
      while (affectedNode != null && IntRangeNode.intersects(_minx, _maxx, affectedNode.first, affectedNode.last))
      {
         // fully remove the node as it is entirely covered by the specified range
         if (IntRangeNode.contains(_minx, _maxx, affectedNode.first, affectedNode.last))
         {
            size -= affectedNode.size();
            if (priorNode == null)
            {
               // Fully covered nodes form one run; only its ends are kept and it is unlinked as a
               // block after the loop.
               priorNode = affectedNode;
            }
            nextNode = affectedNode;
            nodeCount--;
         }
         else if (affectedNode.first >= _minx)
         {
            // Trims the low end: the node starts inside the range and extends past _maxx. Example:
            // node [5, 9] minus [3, 6] leaves [7, 9] and removes 2 values.
            size -= (_maxx + 1) - affectedNode.first;
            affectedNode.first = _maxx + 1;
         }
         else if (affectedNode.last <= _maxx)
         {
            size -= affectedNode.last - _minx + 1;
            // Trims the high end. Example: node [1, 5] minus [4, 8] leaves [1, 3] and removes 2
            // values.
            affectedNode.last = _minx - 1;
         }
         else
         {
            // break the current node into two sub-nodes as the specified range lies strictly
            // inside the node coverage
            IntRangeNode newRangeNode = new IntRangeNode(_maxx + 1, affectedNode.last);
            // The new upper part is linked right after the current node, so the loop visits it
            // next; it starts at _maxx + 1, so intersects() fails and the loop ends.
            append(affectedNode, newRangeNode);
            nodeCount++;

            affectedNode.last = _minx - 1;
            size -= (_maxx - _minx + 1);
         }
         affectedNode = affectedNode.next;
      }
      if (priorNode != null)
      {
         if (priorNode == head)
         {
            // The covered run held the head, so the first survivor after the run becomes the head.
            head = nextNode.next;
            if (head != null)
            {
               head.prev = null;
            }
         }
         if (nextNode == tail)
         {
            tail = priorNode.prev;
            if (tail != null)
            {
               tail.next = null;
            }
         }
         // Joins the neighbours on both sides of the removed run; either may be missing at the
         // ends of the list.
         if (priorNode.prev != null)
         {
            priorNode.prev.next = nextNode.next;
         }
         if (nextNode.next != null)
         {
            nextNode.next.prev = priorNode.prev;
         }
      }

      // Invalidated even when nothing was removed.
      invalidateCursors();

      if (DEBUG)
      {
         debugValidation();
      }

      return oldSize - size;
   }

   /**
    * Adds a value to the set.
    * @param _x the new value to add
    */
   public IntRangeNode insert(int _x)
   {
      return insert(_x, _x);
   }


   /**
    * Removes a value of the set.
    * @param _x the value to remove from the set
    * @return the number of values removed
    */
   public int delete(int _x)
   {
      return remove(_x, _x);
   }

   /**
    * Returns the ordinal of an element or -1 if it could not be found.
    */
   public int ordinalOfValue(int ref)
   {
      IntRangeNode node = head;
      int resultOrdinal = 0;
      while (node != null)
      {
         if (IntRange.contains(node, ref))
         {
            // Ordinal counts values from 0 across all nodes. Example: set {1, 3, 4, 5}, ref 4
            // gives 2.
            return resultOrdinal + (ref - node.first);
         }
         resultOrdinal += node.size();

         node = node.next;
      }
      return -1;
   }

   /**
    * Returns the ordinal of ref if ref is an element of this container.
    * Otherwise returns the ordinal of the greatest element less than ref, or -1 if there is none.
    * @param ref a value to be searched for
    *
    * @return the ordinal of ref or of its predecessor
    */
   public int ordinalOfLowerBound(int ref)
   {
      IntRangeNode node = head;
      int resultOrdinal = -1;
      while (node != null)
      {
         if (IntRange.contains(node, ref))
         {
            // resultOrdinal starts at -1, so +1 gives the zero-based ordinal of ref itself.
            return resultOrdinal + (ref - node.first) + 1;
         }
         if (node.first > ref)
         {
            // ref falls in a gap, so the result is the ordinal of the last value of the previous
            // node, or -1 when ref is below every value.
            return resultOrdinal;
         }
         resultOrdinal += node.size();

         node = node.next;
      }
      return resultOrdinal;
   }

   public int valueAtOrdinal(int _ordinal)
   {
      IntRangeNode node = head;
      int baseOrdinal = 0;
      while (node != null)
      {
         // Returns -1 for an ordinal past the end, and for a negative ordinal only when the set is
         // empty. A negative ordinal on a non-empty set resolves inside the first node.
         if (_ordinal < baseOrdinal + node.size())
         {
            return node.first + (_ordinal - baseOrdinal);
         }
         baseOrdinal += node.size();
         node = node.next;
      }
      return -1;
   }

   /**
    * Checks if the set contains a particular value.
    * @param _x the int value to check for
    * @return <code>true</code> if the set contains the specified value
    * <code>false</code> otherwise.
    */
   public boolean contains(int _x)
   {
      return rangeContaining(_x) != null;
   }

   public int setSize()
   {
      return size;
   }

   /**
    * Returns the number of range intervals in the set.
    * For example : [1, 2, 5, 6, 7, 29, 35] is mapped to [ [1,2], [5,7], [29,29], [35,35] ]
    * whose range set size is 4
    *
    * @return  the number of range intervals.
    */
   public int size()
   {
      return nodeCount;
   }


   /**
    * Elements are the set's own live nodes, one per range. Changing their bounds changes the set.
    */
   public Object[] toArray()
   {
      Object[] array = new Object[nodeCount];
      Iterator<IntRange> it = iterator();
      int i = 0;
      while (it.hasNext())
      {
         array[i++] = it.next();
      }
      // Never runs here; the array length is nodeCount, the same as the number of elements
      // iterated.
      while (i < array.length)
      {
         array[i++] = null;
      }
      return array;
   }

   @SuppressWarnings({"unchecked"})
   public <T> T[] toArray(T[] array)
   {
      if (array.length < nodeCount)
      {
         // Allocates an array of the caller's component type when the given one is too small,
         // following the Collection.toArray(T[]) contract.
         array = (T[]) Array.
               newInstance(array.getClass().getComponentType(), nodeCount);
      }
      int i = 0;
      Iterator<IntRange> it = iterator();
      while (it.hasNext())
      {
         array[i++] = (T) it.next();
      }
      // nulls in case the collection was smaller than the array
      while (i < array.length)
      {
         array[i++] = null;
      }
      return array;
   }

   public boolean add(IntRange range)
   {
      // insert() never returns null, so this always reports a change, even when the range was
      // already fully covered.
      return insert(range.first, range.last) != null;
   }

   public boolean addAll(Collection<? extends IntRange> ranges)
   {
      boolean changed = false;
      for (IntRange it : ranges)
      {
         changed |= add(it);
      }
      return changed;
   }

   public void clear()
   {
      head = null;
      tail = null;
      size = 0;
      nodeCount = 0;
      invalidateCursors();
   }

   public boolean contains(Object o)
   {
      if (o instanceof IntRange)
      {
         IntRange squ = (IntRange) o;
         // A range counts as contained only if a single node covers all of it.
         return rangeContaining(squ.first, squ.last) != null;
      }
      else if (o instanceof Integer)
      {
         return rangeContaining(((Integer) o).intValue()) != null;
      }
      else
      {
         return false;
      }
   }

   public boolean containsAll(Collection<?> c)
   {
      for (Object squ : c)
      {
         if (!contains(squ))
         {
            return false;
         }
      }
      return true;
   }

   public boolean isEmpty()
   {
      return size == 0;
   }

   /**
    * Drops one whole node and its values. Used by the iterator, whose nodes are always in this
    * set.
    */
   private void remove(IntRangeNode squ)
   {
      unlink(squ);
      size -= squ.size();
      nodeCount--;
      invalidateCursors();
   }

   protected SetCursor newCursor()
   {
      return new SetCursor();
   }

   /**
    * A cursor over values by ordinal position. It tracks its current node and baseOrdinal, the
    * count of values before that node; a null currentRange means past the end.
    */
   public class SetCursor extends BasicCursor
   {
      private int baseOrdinal; // result value for this.position == baseOrdinal
      public IntRangeNode currentRange;

      /**
       * Runs on every structural change and sends the cursor back to ordinal 0 at the head.
       */
      protected void invalidate()
      {
         position = 0;
         baseOrdinal = 0;
         currentRange = head;
      }

      public int getStart()
      {
         return 0;
      }

      public int getEnd()
      {
         return size;
      }

      public boolean moveToPosition(int _position)
      {
         if (_position < 0 || _position >= size)
         {
            return false;
         }
         else
         {
            // Direction of travel from the current position. If the cursor is past the end, the
            // walk restarts at the head going forward.
            int order = Integer.signum(_position - position);
            if (order == 0)
            {
               return true;
            }

            // Stays -1 unless a node holding _position is found.
            position = -1;
            if (currentRange == null)
            {
               currentRange = head;
               baseOrdinal = 0;
               order = 1;
            }

            if (order > 0)
            {
               do
               {
                  if (baseOrdinal <= _position && _position < baseOrdinal + currentRange.size())
                  {
                     position = _position;
                     break;
                  }
                  moveToNextRange();
               } while (currentRange != null);
            }
            else
            {
               do
               {
                  if (baseOrdinal <= _position && _position < baseOrdinal + currentRange.size())
                  {
                     position = _position;
                     break;
                  }
                  moveToPrevRange();
               } while (currentRange != null);
            }
            return position >= 0;
         }
      }

      public int getValue()
      {
         if (currentRange == null)
         {
            throw new NoSuchElementException();
         }
         if (position < 0)
         {
            throw new NoSuchElementException();
         }
         return currentRange.first + (position - baseOrdinal);
      }

      /**
       * A complementary ordinal is value of complementary elements preceding this element.
       */
      public int moveToComplementaryOrdinal(int myBaseOrdinal, int ordinal)
      {
         if (size > 0)
         {
            // Steps back while the count of gap values before this node exceeds ordinal, then
            // steps forward while it does not. The cursor ends on the first node with more than
            // ordinal gap values before it, or past the end.
            while (getComplementaryOrdinal(myBaseOrdinal) > ordinal && moveToPrevRange())
            {
               if (DEBUG)
               {
                  debugValidation();
               }
            }
            while (getComplementaryOrdinal(myBaseOrdinal) <= ordinal && moveToNextRange())
            {
               if (DEBUG)
               {
                  debugValidation();
               }
            }
         }

         return baseOrdinal;
      }

      private int getComplementaryOrdinal(int myBaseOrdinal)
      {
         // Values missing from the set before currentRange.first, counted from myBaseOrdinal.
         // Example: myBaseOrdinal 0, node first 10, baseOrdinal 4 gives 6. Past the end counts as
         // Integer.MAX_VALUE.
         return currentRange == null ? Integer.MAX_VALUE : (currentRange.first - baseOrdinal - myBaseOrdinal);
      }

      public boolean moveToRangeContaining(int _first, int _last)
      {
         int order = 0;
         while (currentRange != null)
         {
            if (IntRange.contains(currentRange, _first, _last))
            {
               // Converts the value _first into its ordinal within the whole set.
               position = _first - currentRange.first + baseOrdinal;
               if (DEBUG)
               {
                  debugValidation();
               }
               return true;
            }
            if (order >= 0 && _first > currentRange.last)
            {
               order = 1;
               moveToNextRange();
            }
            else if (order <= 0 && _last < currentRange.first)
            {
               order = -1;
               moveToPrevRange();
            }
            else
            {
               break;
            }
         }
         return false;
      }

      /**
       * The steps and the result are the same as in moveToRangeContaining(int, int).
       */
      public boolean moveToComplementaryRangeContaining(int _first, int _last)
      {
         int order = 0;
         while (currentRange != null)
         {
            if (IntRange.contains(currentRange, _first, _last))
            {
               position = _first - currentRange.first + baseOrdinal;
               if (DEBUG)
               {
                  debugValidation();
               }
               return true;
            }
            if (order >= 0 && _first > currentRange.last)
            {
               order = 1;
               moveToNextRange();
            }
            else if (order <= 0 && _last < currentRange.first)
            {
               order = -1;
               moveToPrevRange();
            }
            else
            {
               break;
            }
         }
         return false;
      }

      public boolean moveToRangeContaining(int _x)
      {
         return moveToRangeContaining(_x, _x);
      }

      public boolean moveToNextRange()
      {
         if (currentRange != null)
         {
            // baseOrdinal keeps growing past the last node, so a past-the-end cursor still
            // remembers the total size.
            baseOrdinal += currentRange.size();
            currentRange = currentRange.next;
            position = baseOrdinal; // position at the start of the new range
            return true;
         }
         else
         {
            return false;
         }
      }

      public boolean moveToPrevRange()
      {
         if (currentRange == null)
         {
            currentRange = head;
            // past the end: step back onto the last range
            if (baseOrdinal > 0)
            {
               currentRange = tail;
               if (currentRange != null)
               {
                  baseOrdinal -= currentRange.size();
               }
            }
            else
            {
               baseOrdinal = 0;
            }
            position = baseOrdinal;
            // Returns true even when the list is empty and currentRange stays null.
            return true;
         }
         else if (currentRange != head)
         {
            currentRange = currentRange.prev;
            baseOrdinal -= currentRange.size();
            position = baseOrdinal;
            return true;
         }
         else
         {
            return false;
         }
      }
   }

   public Iterator<IntRange> iterator()
   {
       return new Iterator<IntRange>()
       {
           // The node most recently returned by next(); remove() unlinks it.
           IntRangeNode last = null;
           IntRangeNode current = head;

           public boolean hasNext()
           {
               return current != null;
           }

           public IntRange next()
           {
               if (current == null)
               {
                   throw new NoSuchElementException();
               }
               last = current;
               // Advances before returning, so removing the returned node does not break the walk.
               current = current.next;
               return last;
           }

           public void remove()
           {
               // last is not reset after removal, so a second remove() adjusts the counters again
               // for a node that is already unlinked.
               if (last == null)
               {
                   throw new NoSuchElementException();
               }
               SparseIntRangeSet.this.remove(last);
           }
       };
   }

   public boolean remove(Object o)
   {
      if (o instanceof IntRange)
      {
         IntRange squ = (IntRange) o;
         // Returns true if any value in the range was removed, even a single value.
         if (remove(squ.first, squ.last) > 0)
         {
            return true;
         }
      }
      return false;
   }

   public boolean removeAll(Collection<?> c)
   {
      boolean changed = false;
      for (Object squ : c)
      {
         changed |= remove(squ);
      }
      return changed;
   }

   /**
    * Not supported; it throws UnsupportedOperationException on every call.
    */
   public boolean retainAll(Collection<?> c)
   {
      throw new UnsupportedOperationException();
   }

   private void unlink(IntRangeNode node)
   {
      if (node == head)
      {
         head = node.next;
      }
      if (node == tail)
      {
         tail = node.prev;
      }
      if (node.prev != null)
      {
         node.prev.next = node.next;
      }
      if (node.next != null)
      {
         node.next.prev = node.prev;
      }
      node.prev = null;
      node.next = null;
   }

   /**
    * Links the second node directly after the first and moves the set's tail if needed. The
    * parameters shadow the head and tail fields.
    */
   private void append(IntRangeNode head, IntRangeNode tail)
   {
      if (head.next != null)
      {
         head.next.prev = tail;
      }
      tail.next = head.next;
      tail.prev = head;
      head.next = tail;
      if (head == this.tail)
      {
         this.tail = tail;
      }
   }

   /**
    * Links the first node directly before the second and moves the set's head if needed.
    */
   private void prepend(IntRangeNode head, IntRangeNode tail)
   {
      head.prev = tail.prev;
      head.next = tail;
      if (head.prev != null)
      {
         head.prev.next = head;
      }
      tail.prev = head;
      if (tail == this.head)
      {
         this.head = head;
      }
   }

   public void moveDataFrom(SparseIntRangeSet reference)
   {
      // Moving into itself would clear the data on the source side, so the call does nothing.
      if (reference == this)
      {
         return;
      }
      // Takes over the node chain without copying it; the source is emptied so the two sets never
      // share nodes.
      head = reference.head;
      tail = reference.tail;
      size = reference.size;
      nodeCount = reference.nodeCount;

      reference.head = null;
      reference.tail = null;
      reference.size = 0;
      reference.nodeCount = 0;
      reference.invalidateCursors();

      invalidateCursors();
   }
}
