/*
 * Returns the numbers 0 to n-1 in random order. Each step removes the entry at a uniformly random
 * index of the remaining pool, whose size is tracked by range. An n of 0 gives an empty array.
 */
package com.quaberia.xiuchang.widget.game.Jigsaw;

import java.util.LinkedList;

public final class JigsawShuffle {
    public static int[] randomPermutation(int n) {
        LinkedList<Integer> pool = new LinkedList<Integer>();
        for (int i = 0; i < n; i++) {
            pool.add(i);
        }
        int[] ret = new int[n];
        int range = n;
        for (int i = 0; i < n; i++) {
            ret[i] = pool.remove((int) (Math.random() * range));
            --range;
        }
        return ret;
    }
}
