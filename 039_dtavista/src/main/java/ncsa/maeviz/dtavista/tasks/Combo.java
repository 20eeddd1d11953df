package ncsa.maeviz.dtavista.tasks;

/**
 * a Combo enumerates all combinations of K elements chosen from a pool of
 * N elements. for example, a pool of 3 elements {1, 2, 3}
 * has the following 3 combinations if K=2 {1, 2}, {1, 3}, {2 , 3}.
 *
 * the clear implication of the definition is that K<=N
 */
public class Combo {
  private int lo;
  private int hi;
  private int n;

  private int c[] = null;

  /**
   * initializes the combo in preparation for enumerating all of them.
   */
  private int[] init() {
    // The first combination is the n consecutive values starting at lo: lo, lo+1, …, lo+n-1.
    c = new int[n];
    int lo = this.lo;
    for (int i=0; i<n; i++)
      c[i] = lo++;
    return c;
  }

  /**
   * find and return the index of the element that is at its pivot position
   * and should be increased next to enumerate the next combination.
   */
  private int findPivot() {
    if (c == null)    // init not called on this Combo; covered in hasMoreElements
      return 0;
    // Scans from the right for the last slot that can still grow. Slot p may rise only while c[p]
    // <= hi-(n-p). Example: lo=1, hi=3, n=2 and c={1,3}. Slot 1 fails (3 > 2) and slot 0 passes (1
    // <= 1), so the pivot is 0.
    int pivot = n;
    while (--pivot >= 0)
      if (c[pivot] <= (hi-(n-pivot)))
        return pivot;
    return -1;
  }

  /**
   * creates a new Combo object initialized to enumerate all combinations
   * of n chosen from (lo) to (hi) inclusive.
   *
   * no error checking is performed, the responsibility for that lies with the caller.
   */
  public Combo(int lo, int hi, int n) {
    this.lo = lo;
    this.hi = hi;
    this.n = n;
  }

  /**
   * returns true if this combo has any unenumerated combinations, false otherwise.
   */
  public boolean hasMoreElements() {
    if (findPivot() >= 0)
      return true;
    return false;
  }

  /**
   * returns the next combination, array of integers.
   *
   * no check is made to see if there are any additional combinations, use hasMoreElements
   * for that.
   */
  public Object nextElement() {
    if (c == null)
      return init();

    int pivot = findPivot();
    if (pivot < 0)
      return null;      // no more combinations

    int start = c[pivot];
    // Bumps the pivot, then refills every slot to its right with the next consecutive values. This
    // keeps each combination strictly increasing.
    while (pivot < n)
      c[pivot++] = ++start;
    // The same array instance is returned and changed on every call, so a caller that keeps a
    // combination must copy it.
    return c;
  }

}
