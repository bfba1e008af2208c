/*
 * Cancel reply type that adds nothing to PosResponse.
 */
package unnamed;

public class CancelResponse extends PosResponse {
}
