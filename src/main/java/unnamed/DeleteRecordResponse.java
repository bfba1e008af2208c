/*
 * Delete-record reply type that adds nothing to PosResponse.
 */
package unnamed;

public class DeleteRecordResponse extends PosResponse {
}
