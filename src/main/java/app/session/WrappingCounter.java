/*
 * Step function for an int counter; a negative input stays negative, so -5 maps to -4.
 */
package app.session;

import java.util.function.IntUnaryOperator;

public final class WrappingCounter implements IntUnaryOperator {
    // Increments and wraps back to 0 after 999999.
    @Override
    public final int applyAsInt(int i) {
        return (i + 1) % 1000000;
    }
}
