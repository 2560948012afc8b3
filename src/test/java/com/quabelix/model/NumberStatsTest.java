/*
 * Checks the six figures of the number statistics, read as one list, for three added numbers, for
 * a merge of those stats into another object, and for an object with no numbers.
 */
package com.quabelix.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class NumberStatsTest {

    private static List<Double> figures(NumberStats stats) {
        return List.of((double) stats.getCount(), stats.getTotal(), stats.getAverage(), stats.getMedian(), stats.getMin(),
                stats.getMax());
    }

    @Test
    void statsOfTheNumbersAndOfMergedStats() {
        NumberStats stats = new NumberStats();
        for (double number : new double[] {8, -2, 5}) {
            stats.addNumber(number);
        }
        // For 8, -2 and 5 the figures are count 3, total 11, average 11/3, median 5 (the middle of
        // -2, 5, 8), min -2 and max 8.
        assertEquals(List.of(3.0, 11.0, 11 / 3.0, 5.0, -2.0, 8.0), figures(stats));
        NumberStats more = new NumberStats();
        more.addNumber(10);
        more.addStat(stats);
        // Adding 10 and then merging gives -2, 5, 8 and 10: total 21, average 21/4 = 5.25, and
        // median (5 + 8) / 2 = 6.5, since the count is even.
        assertEquals(List.of(4.0, 21.0, 5.25, 6.5, -2.0, 10.0), figures(more));
        // With no numbers, every figure is zero.
        assertEquals(List.of(0.0, 0.0, 0.0, 0.0, 0.0, 0.0), figures(new NumberStats()));
    }
}
