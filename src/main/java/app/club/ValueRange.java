package app.club;

import java.util.List;

/**
 * Holds a list with its minimum and maximum. The list reference is stored as given, not copied.
 */
public final class ValueRange {
    public final List values;
    public final double minValue;
    public final double maxValue;

    public ValueRange(List values, double minValue, double maxValue) { this.values = values; this.minValue = minValue; this.maxValue = maxValue; }
}
