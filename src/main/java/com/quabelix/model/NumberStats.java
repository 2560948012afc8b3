/*
 * Statistics of a list of numbers: count, total, average, median, minimum, maximum, and a
 * percentage set by the caller.
 */
package com.quabelix.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps every number so the median can be found. Total, average and the extremes are computed
 * again on each call.
 */
public class NumberStats {

    private String name;
    private int index;
    /**
     * Not derived from the numbers; it is only stored and read back.
     */
    private int percentage;
    private final List<Double> numbers = new ArrayList<>();

    public void addNumber(double number) {
        numbers.add(number);
    }

    /**
     * Adds the other object's numbers only; its name, index and percentage are not merged.
     */
    public void addStat(NumberStats stats) {
        numbers.addAll(stats.numbers);
    }

    public int getCount() {
        return numbers.size();
    }

    public double getTotal() {
        // An empty list sums to 0.
        return numbers.stream().mapToDouble(Double::doubleValue).sum();
    }

    public double getAverage() {
        // An empty list gives 0 instead of the NaN from 0/0.
        return numbers.isEmpty() ? 0 : getTotal() / numbers.size();
    }

    public double getMedian() {
        if (numbers.isEmpty()) {
            return 0;
        }
        // Sorts a copy, so the stored insertion order is kept.
        List<Double> sorted = new ArrayList<>(numbers);
        Collections.sort(sorted);
        int middle = sorted.size() / 2;
        // An odd count takes the middle value: {3,1,2} sorts to {1,2,3}, giving 2. An even count
        // averages the two middle values: {4,1,3,2} gives (2+3)/2 = 2.5.
        return sorted.size() % 2 == 1 ? sorted.get(middle) : (sorted.get(middle - 1) + sorted.get(middle)) / 2;
    }

    public double getMin() {
        // An empty list gives 0 rather than an infinity.
        return numbers.stream().mapToDouble(Double::doubleValue).min().orElse(0);
    }

    public double getMax() {
        return numbers.stream().mapToDouble(Double::doubleValue).max().orElse(0);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }
}
