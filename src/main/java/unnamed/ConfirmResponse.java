/*
 * Response type that adds nothing to the parent's deserialization.
 */
package unnamed;

public class ConfirmResponse extends PosResponse {
}
