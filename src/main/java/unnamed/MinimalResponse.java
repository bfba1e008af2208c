/*
 * A PosResponse with no fields of its own; all parsing is inherited.
 */
package unnamed;

public class MinimalResponse extends PosResponse {
}
