/*
 * Declares an empty public class with no fields or methods.
 */
package dravalor;

public class Jodupada
{
}
