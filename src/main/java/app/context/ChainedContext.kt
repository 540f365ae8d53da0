package app.context

import function.FoldOperation
import java.io.Serializable

/**
 * A [Context] implementation that stores exactly one [Context] [element] with a link to the
 * underlying rest of the [Context].
 */
@PublishedApi
internal class ChainedContext(
    @JvmField val element: ContextElement,
    @JvmField val left: Context,
) : Context, Serializable {

    // Counts the elements by walking the left links instead of recursing.
    private fun length(): Int {
        // Starts at 2 because this node's element counts as one and the non-chained tail at the
        // end of the left links counts as one more; for C -> B -> A, the loop moves from C to B,
        // sees A is not chained and returns 3.
        var current = this
        var length = 2
        while (true) {
            current = current.left as? ChainedContext ?: return length
            length++
        }
    }

    /**
     * Checks this node's element first and then walks the left links, so the newest element for a
     * key is found before older ones; the non-chained tail answers the lookup itself.
     */
    override fun <T> get(key: ContextKey<T>): ContextElement? {
        var current = this
        while (true) {
            current.element.get(key)?.let { return it }
            val next = current.left
            if (next is ChainedContext) {
                current = next
            } else {
                return next.get(key)
            }
        }
    }

    /**
     * Folds the left side first and this element last, so the operation sees elements from the
     * innermost tail outward.
     */
    override fun <R> fold(initial: R, operation: FoldOperation<R>): R =
        operation(left.fold(initial, operation), element)

    /**
     * A matching element here is dropped by returning left unchanged. Otherwise the removal
     * recurses leftward, and this node is reused when nothing changed.
     */
    override fun minusKey(key: ContextKey<*>): Context {
        element.get(key)?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            // If only this element is left, it is returned on its own, which avoids a chain node
            // around an empty context.
            newLeft === EmptyContext -> element
            else -> ChainedContext(element, newLeft)
        }
    }

    override fun plus(context: Context): Context =
        if (context === EmptyContext) this else context.fold<Context>(this, ContextFoldOperations.PLUS)

    /**
     * Matches by key and then compares with ==, so a different element under the same key does not
     * count.
     */
    private fun contains(element: ContextElement): Boolean = get(element.key) == element

    private fun containsAll(context: ChainedContext): Boolean {
        var current = context
        while (true) {
            if (!contains(current.element)) return false
            val next = current.left
            if (next is ChainedContext) {
                current = next
            } else {
                // Relies on the tail of a chain being a single ContextElement.
                return contains((next as ContextElement))
            }
        }
    }

    override fun equals(other: Any?): Boolean =
        this === other ||
                (other as? ChainedContext)?.let {
                    // Equal lengths plus every element of this chain found in the other make
                    // equality independent of element order.
                    it.length() == length() && it.containsAll(this)
                } == true

    /**
     * A sum of the parts does not depend on order, which keeps it consistent with equals.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    /**
     * Because fold visits the tail first, elements print from innermost to outermost, separated by
     * commas.
     */
    override fun toString(): String =
        "[" + fold("") { acc, element ->
            if (acc.length == 0) "" + element else "$acc, $element"
        } + "]"
}
