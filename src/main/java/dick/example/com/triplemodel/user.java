/*
 * Declares an empty class with no fields, constructors or methods.
 */
package dick.example.com.triplemodel;

public class user
{
}
