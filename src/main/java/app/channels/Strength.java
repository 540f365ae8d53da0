/*
 * Three ordered strength levels, from STRONG down to WEAK.
 */
package app.channels;

public enum Strength {
    STRONG,
    MEDIUM,
    WEAK
}
