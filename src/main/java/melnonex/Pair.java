/*
 * Immutable two-value holder; getKey and getValue return the final fields set by the constructor.
 */
package melnonex;

class Pair<K, V>
{
    public final K strText;
    public final V distance;

    public V getValue() { return distance; }
    public K getKey() { return strText; }

    public
    Pair(K strText, V distance) {
        this.strText = strText;
        this.distance = distance;
    }
}
