/*
 * Empty class with no fields or methods; only its implicit no-argument constructor exists.
 */
package sol.security;

public class GroupActions {

}
