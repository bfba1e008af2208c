/*
 * A PosResponse with no fields of its own; parsing is left wholly to the base class.
 */
package unnamed;

public class SimpleResponse extends PosResponse {
}
