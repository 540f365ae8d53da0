/*
 * Fits text into a TextView's width and line count, ending it with "..." and preferring to cut at
 * word boundaries. setEllipsizedText normalises the raw text (symbol runs and repeated commas
 * become ", ", whitespace collapses, edge punctuation is dropped). It stores the cleaned text and
 * line limit as view tags, registers a layout listener once, and calls ellipsize when the width is
 * known. ellipsize has a greedy word path for one line and a StaticLayout path for several lines.
 * Both paths use trimStopWords so a cut never ends on a dangling connective or punctuation.
 */
package app.guide;

import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

import com.calretec.jptv.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class TextEllipsizer {

    /**
     * Always included when measuring candidates, so the final string with this suffix still fits
     * the width.
     */
    private static final String ELLIPSIS = "...";
    /**
     * Matches runs of the listed symbol characters with surrounding whitespace. Its toPattern result is
     * used as a Pattern in setEllipsizedText.
     */
    public static final Regex symbolPattern = new Regex("\\s*[\u2606\u2605\u25ce\u25c7\u25c6\u25bd\u25bc\u25a0\u25a1\u25cf\u25cb\u266a\u266b]+\\s*");
    /**
     * Matches two or more commas with any whitespace around them; these collapse to a single ", ".
     */
    public static final Regex commaPattern = new Regex("\\s*,\\s*,+\\s*");

    /**
     * Lowercase Vietnamese connectives and articles. A cut ending on one of them loses that word.
     */
    public static final Set<String> stopWords = SetsKt.setOf(
        new String[]{"và", "với", "của", "cho", "tại", "ở", "trong", "về", "từ", "như", "để", "hay", "hoặc", "cùng", "theo", "qua", "bởi", "nhờ", "tới", "đến", "vào", "lúc", "khi", "là", "các", "những", "một"}
    );

    /**
     * Sets view text, cut to fit maxLines lines of maxWidth pixels. A zero or negative width or
     * line count, or empty text, shows the text uncut.
     */
    public static void ellipsize(TextView view, String text, int maxLines, int maxWidth) {
        if (maxWidth <= 0 || text.length() == 0 || maxLines <= 0) {
            if (!Intrinsics.areEqual(view.getText().toString(), text)) {
                view.setText(text);
            }
            return;
        }
        // Single-line path: whole words are added greedily, with an optional character-level
        // extension into the next word.
        if (maxLines == 1) {
            Paint paint = view.getPaint();
            if (paint.measureText(text) <= maxWidth) {
                if (!Intrinsics.areEqual(view.getText().toString(), text)) {
                    view.setText(text);
                    return;
                }
                return;
            }
            Iterable<String> parts = StringsKt.split(text, new char[]{' '}, false, 0);
            ArrayList words = new ArrayList();
            for (String part : parts) {
                if (part.length() > 0) {
                    words.add(part);
                }
            }
            if (!words.isEmpty()) {
                // Each word is accepted only if the joined text plus "..." still fits. count is
                // the number of leading words that fit.
                StringBuilder fittingWords = new StringBuilder();
                int count = 0;
                for (Object obj : words) {
                    String candidate = (String) obj;
                    if (fittingWords.length() != 0) {
                        candidate = fittingWords.toString() + " " + candidate;
                    }
                    if (!(paint.measureText(candidate + ELLIPSIS) <= maxWidth)) {
                        break;
                    }
                    fittingWords.setLength(0);
                    fittingWords.append(candidate);
                    count++;
                }
                String best = fittingWords.toString();
                // Example with maxWidth 500: if best plus "..." measures 400, that is at least 390
                // (78%), so best is used. At 300 the next word is examined for a partial fit.
                if (count >= words.size() || (best.length() != 0 && paint.measureText(best + ELLIPSIS) >= 0.78f * maxWidth)) {
                    String finalTitle = trimStopWords(best);
                    if (finalTitle.length() > 0) {
                        finalTitle = finalTitle + ELLIPSIS;
                    } else {
                        // Nothing survived trimming. The word chosen by kotlin.collections.first is shortened with
                        // kotlin.text.dropLast until it fits, stopping once it is 3 characters or fewer.
                        String word = (String) CollectionsKt.first(words);
                        int finalizedLen = word.length();
                        while (finalizedLen > 3 && paint.measureText(word + ELLIPSIS) > maxWidth) {
                            word = StringsKt.dropLast(word, 1);
                            finalizedLen = word.length();
                        }
                        finalTitle = word + ELLIPSIS;
                    }
                    if (!Intrinsics.areEqual(view.getText().toString(), finalTitle)) {
                        view.setText(finalTitle);
                        return;
                    }
                    return;
                }
                // count is less than words.size() here, so this index is the first word that did
                // not fit.
                String nextWord = (String) words.get(count);
                boolean hasCJK = false;
                for (int i = 0; i < nextWord.length(); i++) {
                    char ch = nextWord.charAt(i);
                    // Characters in the CJK symbols, kana and ideograph blocks (U+3000–U+9FFF) or
                    // the fullwidth forms (U+FF00–U+FFEF) can be split anywhere. This also applies
                    // to any word of 14 or more characters.
                    if (('\u3000' <= ch && ch < '\ua000') || ('\uff00' <= ch && ch < '\ufff0')) {
                        hasCJK = true;
                        break;
                    }
                }
                if (hasCJK || nextWord.length() >= 14) {
                    String chars = best.length() != 0 ? best + " " : "";
                    StringBuilder sb = new StringBuilder(chars);
                    int extra = 0;
                    while (true) {
                        if (extra >= nextWord.length()) break;
                        char ch = nextWord.charAt(extra);
                        String test = sb.toString() + ch + ELLIPSIS;
                        if (paint.measureText(test) > maxWidth) break;
                        sb.append(ch);
                        extra++;
                    }
                    String extendedBest = sb.toString();
                    String trimmed = trimStopWords(extendedBest);
                    // The character-level extension is used only if it is still longer than the
                    // word-level result after trimming.
                    if (trimmed.length() > best.length()) {
                        best = trimmed;
                    }
                }
                String finalTitle = trimStopWords(best);
                if (finalTitle.length() > 0) {
                    finalTitle = finalTitle + ELLIPSIS;
                } else {
                    String word = (String) CollectionsKt.first(words);
                    int finalizedLen = word.length();
                    while (finalizedLen > 3 && paint.measureText(word + ELLIPSIS) > maxWidth) {
                        word = StringsKt.dropLast(word, 1);
                        finalizedLen = word.length();
                    }
                    finalTitle = word + ELLIPSIS;
                }
                if (!Intrinsics.areEqual(view.getText().toString(), finalTitle)) {
                    view.setText(finalTitle);
                    return;
                }
                return;
            }
            // Reached when no non-empty words remain. The text is set without the comparison
            // guard.
            view.setText(text);
            return;
        }
        // Multi-line path: line breaks are taken from a layout that matches the view's own paint
        // and spacing.
        StaticLayout staticLayout = buildLayout(view, text, maxWidth);
        if (staticLayout.getLineCount() <= maxLines) {
            if (!Intrinsics.areEqual(view.getText().toString(), text)) {
                view.setText(text);
                return;
            }
            return;
        }
        // The end offset of the last permitted line. This value, with 1 and the text length, goes
        // to RangesKt.coerceIn.
        int safeEnd = staticLayout.getLineEnd(maxLines - 1);
        int safeEnd2 = RangesKt.coerceIn(safeEnd, 1, text.length());
        // If the cut lands inside a word (the character at the cut fails kotlin.text.isWhitespace), the cut moves
        // back to the space found by kotlin.text.lastIndexOf when it returns an index above 0.
        if (safeEnd2 < text.length() && !CharsKt.isWhitespace(text.charAt(safeEnd2))) {
            int lastSpace = text.lastIndexOf(' ', safeEnd2 - 1);
            if (lastSpace > 0) {
                safeEnd2 = lastSpace;
            }
        }
        String substr = text.substring(0, safeEnd2);
        String finalTitle = trimStopWords(substr);
        int attempts = 0;
        // Re-measures with "..." because the suffix can push the text onto another line. At most
        // 16 rounds, which limits how many layouts are built.
        while (attempts < 16 && finalTitle.length() > 0 && buildLayout(view, finalTitle + ELLIPSIS, maxWidth).getLineCount() > maxLines) {
            // If a space index above 0 exists, the text is cut there. Otherwise the text goes
            // through kotlin.text.dropLast and trailing characters that pass kotlin.text.isWhitespace are removed.
            int lastWordStart = finalTitle.lastIndexOf(' ');
            if (lastWordStart > 0) {
                String shortened = finalTitle.substring(0, lastWordStart);
                finalTitle = trimStopWords(shortened);
            } else {
                String trimmedStr = StringsKt.dropLast(finalTitle, 1);
                Object end = "";
                int endIdx = trimmedStr.length() - 1;
                if (endIdx >= 0) {
                    int skipIdx = endIdx;
                    while (true) {
                        int previous = skipIdx - 1;
                        if (!CharsKt.isWhitespace(trimmedStr.charAt(skipIdx))) {
                            end = trimmedStr.subSequence(0, skipIdx + 1);
                            break;
                        } else {
                            if (previous < 0) {
                                break;
                            }
                            skipIdx = previous;
                        }
                    }
                }
                finalTitle = end.toString();
            }
            attempts++;
        }
        if (finalTitle.length() > 0) {
            finalTitle = finalTitle + ELLIPSIS;
        } else {
            // Everything was trimmed away, so the text returned by take(text, 8) plus "..." is
            // used instead.
            finalTitle = StringsKt.take(text, 8) + ELLIPSIS;
        }
        if (!Intrinsics.areEqual(view.getText().toString(), finalTitle)) {
            view.setText(finalTitle);
        }
    }

    /**
     * Removes trailing punctuation and then up to 4 trailing stop words. Example, when kotlin.text.lastIndexOf
     * returns the last space: "Phim hay của" loses "của" and then "hay", leaving "Phim".
     */
    public static String trimStopWords(String text) {
        String trimmed = trimTrailingPunctuation(text);
        int iterations = 0;
        while (iterations < 4 && trimmed.length() > 0) {
            int spaceIdx = trimmed.lastIndexOf(' ');
            // Stops at a single word (no space, or a space at index 0), so the text is never
            // reduced to empty by this loop.
            if (spaceIdx <= 0) break;
            String lastWordRaw = trimmed.substring(spaceIdx + 1);
            String lowerWord = lastWordRaw.toLowerCase(Locale.ROOT);
            // Compared in lowercase using Locale.ROOT, so "Và" and "và" are both dropped.
            if (stopWords.contains(lowerWord)) {
                trimmed = trimmed.substring(0, spaceIdx);
                trimmed = trimTrailingPunctuation(trimmed);
                iterations++;
            } else {
                break;
            }
        }
        return trimmed;
    }

    /**
     * Scans from the end past characters in the listed set or passing kotlin.text.isWhitespace, and keeps
     * everything up to the first other character. Example: "Tin tức, &" becomes "Tin tức" if
     * kotlin.text.isWhitespace accepts the space.
     */
    public static String trimTrailingPunctuation(String text) {
        Object punct = "";
        int lastIdx = text.length() - 1;
        if (lastIdx >= 0) {
            int skipIdx = lastIdx;
            while (true) {
                int previous = skipIdx - 1;
                char ch = text.charAt(skipIdx);
                if (!CharsKt.isWhitespace(ch)
                        && ch != ',' && ch != ';' && ch != ':'
                        && ch != '-' && ch != '/' && ch != '\u00b7'
                        && ch != '&' && ch != '+' && ch != '('
                        && ch != '[' && ch != '\u201c' && ch != '"'
                        && ch != '\u2606' && ch != '\u2605'
                        && ch != '\u30fb' && ch != '\u2022') {
                    punct = text.subSequence(0, skipIdx + 1);
                    break;
                }
                if (previous >= 0) {
                    skipIdx = previous;
                } else break;
            }
        }
        // Returns the empty string when every character was skipped, including for empty input.
        return punct.toString();
    }

    /**
     * Built with the view's paint, line spacing and font padding, so getLineCount matches what the
     * TextView would show at that width.
     */
    public static StaticLayout buildLayout(TextView view, String text, int width) {
        StaticLayout build = StaticLayout.Builder.obtain(text, 0, text.length(), view.getPaint(), width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(view.getLineSpacingExtra(), view.getLineSpacingMultiplier())
            .setIncludePad(view.getIncludeFontPadding())
            .build();
        return build;
    }

    /**
     * Entry point for the whole process. It can be called repeatedly on the same view; only the
     * latest text and line count are kept in the tags.
     */
    public static void setEllipsizedText(TextView view, String rawText, int lines) {
        String cleaned1 = symbolPattern.toPattern().matcher(rawText).replaceAll(", ");
        String cleaned2 = commaPattern.toPattern().matcher(cleaned1).replaceAll(", ");
        // Line breaks and whitespace runs become single spaces, so the single-line path can split
        // on ' '.
        String cleaned3 = Pattern.compile("[\\r\\n\\s]+").matcher(cleaned2).replaceAll(" ");
        String raw2 = StringsKt.trim(cleaned3).toString();

        // Leading and trailing commas, spaces, semicolons and colons are stripped with two scans:
        // first forward to the first kept character, then backward from the end. Example: ", ;Tin
        // tức: " becomes "Tin tức".
        char[] junkChars = {',', ' ', ';', ':'};
        int start = 0;
        int end = raw2.length() - 1;
        boolean startBool = false;
        while (start <= end) {
            char ch = raw2.charAt(startBool ? end : start);
            boolean isJunk = false;
            for (char junkChar : junkChars) {
                if (ch == junkChar) {
                    isJunk = true;
                    break;
                }
            }
            if (!startBool) {
                if (!isJunk) startBool = true;
                else start++;
            } else {
                if (!isJunk) break;
                end--;
            }
        }
        String cleaned4 = raw2.subSequence(start, end + 1).toString();

        // The cleaned text and line limit are stored on the view itself for later use.
        view.setTag(R.id.tagEllipsizedCleaned, cleaned4);
        view.setTag(R.id.tagEllipsizedMaxLines, lines);

        // The flag tag makes sure the layout listener is added only once per view, however often
        // this is called.
        Object tagListener = view.getTag(R.id.tagEllipsizedListener);
        if (!Intrinsics.areEqual(tagListener, Boolean.TRUE)) {
            view.setTag(R.id.tagEllipsizedListener, Boolean.TRUE);
            view.addOnLayoutChangeListener(new TextLayoutChangeListener());
        }

        // Before the view is measured the width is 0 or less, so the cleaned text is shown uncut.
        int availWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (availWidth > 0) {
            ellipsize(view, cleaned4, lines, availWidth);
            return;
        }
        if (!Intrinsics.areEqual(view.getText().toString(), cleaned4)) {
            view.setText(cleaned4);
        }
    }
}
