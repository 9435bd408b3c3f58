/*
 * Empty class with no fields or methods, so its instances carry no state.
 */
package sol.security;

public class Group {

}
