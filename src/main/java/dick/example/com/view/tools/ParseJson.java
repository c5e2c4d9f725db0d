/*
 * Declares an empty public class with no fields or methods.
 */
package dick.example.com.view.tools;

public class ParseJson {
}
