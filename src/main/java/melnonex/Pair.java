package melnonex;

/**
 * The type parameters are named String and Integer and hide the java.lang types here.
 */
class Pair<String, Integer>
{
    public final String strText;
    public final Integer distance;

    public Integer getValue() { return distance; }
    public String getKey() { return strText; }

    public
    Pair(String strText, Integer distance) {
        this.strText = strText;
        this.distance = distance;
    }
}
